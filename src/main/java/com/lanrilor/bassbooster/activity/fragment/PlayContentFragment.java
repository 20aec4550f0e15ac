/*
 * Drives the now-playing screen by copying AudioController state into views (title, artist,
 * duration, position, play/pause, shuffle and loop) and turning clicks and seek-bar drags back
 * into AudioController calls. initViews binds the views, then reads the current state by calling
 * onMusicStart and onSwitchChanged itself. It also applies the current theme and registers with
 * BassTempoPitch, which onDestroyView undoes. Waveform data comes from EqualizerDataHelper: this
 * fragment is handed to it in onResume and replaced by null in onPause. onSwitchChanged also turns
 * the helper's listener on or off with playback. mPlayingMusic, set in onMusicChanged, is read by
 * the lyric search, the options menu and the favorite action.
 */
package com.lanrilor.bassbooster.activity.fragment;

import android.os.Bundle;
import android.support.v4.widget.ImageViewCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lb.library.AndroidUtil;
import com.lb.library.ColorUtil;
import com.lb.library.DensityUtil;
import com.lb.library.DrawableUtil;
import com.lb.library.ToastUtil;
import com.lb.library.ViewUtils;
import com.soundbooster.virtrualizer.equalizer.musicplayer.R;
import com.lanrilor.bassbooster.activity.ActivityEqualizer;
import com.lanrilor.bassbooster.activity.base.BaseFragment;
import com.lanrilor.bassbooster.dialog.LyricSearchDialog;
import com.lanrilor.bassbooster.dialog.MusicMenuDialog;
import com.lanrilor.bassbooster.dialog.SoundEffectDialog;
import com.lanrilor.bassbooster.dialog.TempoPopup;
import com.lanrilor.bassbooster.entity.Music;
import com.lanrilor.bassbooster.model.player.effects.BassTempoPitch;
import com.lanrilor.bassbooster.model.player.equalizer.EqualizerCallbacks;
import com.lanrilor.bassbooster.model.player.equalizer.EqualizerDataHelper;
import com.lanrilor.bassbooster.model.player.equalizer.VisualizerView;
import com.lanrilor.bassbooster.model.player.mode.PlayMode;
import com.lanrilor.bassbooster.model.player.mode.PlayModeUtils;
import com.lanrilor.bassbooster.model.player.module.AudioController;
import com.lanrilor.bassbooster.model.theme.Theme;
import com.lanrilor.bassbooster.model.theme.ThemeManager;
import com.lanrilor.bassbooster.support.TimeUtil;
import com.lanrilor.bassbooster.view.CustomToolbarLayout;
import com.lanrilor.bassbooster.view.SeekBar;

public class PlayContentFragment extends BaseFragment implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, EqualizerCallbacks.EqualizerListener, BassTempoPitch.Listener {
    private TextView mTitleTV;
    private TextView mSubTitleTV;
    private TextView mCurrTimeTV;
    private TextView mTotalTimeTV;
    private SeekBar mPlayProgressSB;

    private ImageView mPlayPauseBtn;
    private ImageView mRandomBtn;
    private ImageView mLoopBtn;
    private ImageView mTempoBtn;

    private Music mPlayingMusic;
    private MenuItem mFavoriteMenuItem;
    private VisualizerView mVisualizerView;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_play_content;
    }

    /**
     * Takes a playback position, despite the method's name, and moves both the seek bar and the
     * current-time label to it.
     */
    @Override
    public void onPlayModeChanged(int position) {
        // While the user holds the seek bar, position updates would pull the thumb away from the
        // finger, so only the time label changes then.
        if (!mPlayProgressSB.isPressed()) {
            mPlayProgressSB.setProgress(position);
        }

        mCurrTimeTV.setText(TimeUtil.formatTime(position));
    }

    @Override
    protected void initViews(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        CustomToolbarLayout customToolbarLayout = rootView.findViewById(R.id.custom_toolbar_layout);
        customToolbarLayout.setupToolbar(activity, "");
        mTitleTV = rootView.findViewById(R.id.music_play_title);
        mSubTitleTV = rootView.findViewById(R.id.music_play_artist);
        mCurrTimeTV = rootView.findViewById(R.id.music_play_curr_time);
        mTotalTimeTV = rootView.findViewById(R.id.music_play_total_time);
        mPlayProgressSB = rootView.findViewById(R.id.music_play_progress);
        mPlayProgressSB.setOnSeekBarChangeListener(this);
        mPlayPauseBtn = rootView.findViewById(R.id.control_play_pause);
        mRandomBtn = rootView.findViewById(R.id.control_mode_random);
        mLoopBtn = rootView.findViewById(R.id.control_mode_loop);

        mLoopBtn.setOnClickListener(this);
        mRandomBtn.setOnClickListener(this);
        mPlayPauseBtn.setOnClickListener(this);

        rootView.findViewById(R.id.music_play_more).setOnClickListener(this);
        rootView.findViewById(R.id.music_play_lrc_search).setOnClickListener(this);
        rootView.findViewById(R.id.control_previous).setOnClickListener(this);
        rootView.findViewById(R.id.control_next).setOnClickListener(this);
        rootView.findViewById(R.id.music_play_sound_effect).setOnClickListener(this);
        mTempoBtn = rootView.findViewById(R.id.music_play_tempo);
        mTempoBtn.setOnClickListener(this);
        mVisualizerView = rootView.findViewById(R.id.music_play_visualizer);

        // These calls bring the mode icons and play/pause state in line with the controller at
        // once, before any callback arrives.
        onMusicStart();
        onSwitchChanged(AudioController.getInstance().isPlaying());

        // Only on first creation; after recreation the child fragment manager restores
        // MusicPlayFragment itself, and replacing it again would discard the restored instance.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction().replace(R.id.fragment_content_pager_container, new MusicPlayFragment()).commit();
        }

        Theme theme = ThemeManager.getInstance().getTheme();
        onEventReceived(theme);

        // Paired with removeListener in onDestroyView so the static listener set does not keep
        // this fragment after its views are gone.
        BassTempoPitch.addListener(this);
    }

    @Override
    public void onMusicChanged(Music music) {
        super.onMusicChanged(music);
        mPlayingMusic = music;
        mTitleTV.setText(music.getTitle());
        mSubTitleTV.setText(music.getArtist());
        mTotalTimeTV.setText(TimeUtil.formatTime(music.getDuration()));
        mPlayProgressSB.setMax(music.getDuration());
        // An id of -1 is treated, as in the lyric search click, as no queued music, so seeking is
        // turned off.
        mPlayProgressSB.setEnabled(music.getId() != -1);
        // The options menu may not be created yet; onCreateOptionsMenu then sets the same icon
        // from mPlayingMusic itself.
        if (mFavoriteMenuItem != null) {
            mFavoriteMenuItem.setIcon(music.isFavorite() ? R.drawable.vector_favorite_select : R.drawable.vector_favorite);
        }
    }

    @Override
    public void onEventReceived(Theme theme) {
        // Each control gets the same fixed colour for its unselected state and the theme's primary
        // colour for its selected or progress state.
        mPlayProgressSB.setProgressDrawable(DrawableUtil.createProgressDrawable(0x4dffffff, theme.getPrimaryColor(), DensityUtil.dp2px(activity, 4.0f)));
        ImageViewCompat.setImageTintList(mTempoBtn, ColorUtil.createSelectedStateList(0x4dffffff, theme.getPrimaryColor()));
        ImageViewCompat.setImageTintList(mLoopBtn, ColorUtil.createSelectedStateList(0x4dffffff, theme.getPrimaryColor()));
        ImageViewCompat.setImageTintList(mRandomBtn, ColorUtil.createSelectedStateList(0x4dffffff, theme.getPrimaryColor()));
        ViewUtils.setBackground(rootView.findViewById(R.id.control_play_pause_background), DrawableUtil.createStateDrawable(theme.getPrimaryColor(), 0x33ffffff));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // setProgress calls from onPlayModeChanged also reach this callback with fromUser false,
        // so without this check every position update would seek the player again.
        if (fromUser) {
            AudioController.getInstance().setProgress(progress);
        }
    }

    @Override
    public void onChanged(boolean enable, float left, float right) {
        if (mTempoBtn != null) {
            // The button shows as selected only when the effect is enabled and left or right
            // differs from 0.5. For example, enable true with left 0.5 and right 0.6 selects it,
            // while 0.5 and 0.5 does not.
            mTempoBtn.setSelected(enable && (left != 0.5f || right != 0.5f));
        }
    }

    @Override
    public void onVisualizerData(byte[] waveform) {
        mVisualizerView.setVisualizerData(waveform);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onSwitchChanged(boolean open) {
        // The same flag drives the play/pause icon, the visualizer's enabled state and whether
        // EqualizerDataHelper delivers to its listener.
        mPlayPauseBtn.setSelected(open);
        mVisualizerView.setEnabled(open);
        EqualizerDataHelper.getInstance().setListenerEnabled(open);
    }

    @Override
    public void onMusicStart() {
        PlayMode playMode = AudioController.getInstance().getAudioMode();
        mRandomBtn.setImageResource(PlayModeUtils.randomIcon(playMode));
        // Shuffle shows as selected when getShuffleMode() is 0, and loop shows as selected unless
        // getLoopMode() is 2.
        mRandomBtn.setSelected(playMode.getShuffleMode() == 0);
        mLoopBtn.setImageResource(PlayModeUtils.loopIcon(playMode));
        mLoopBtn.setSelected(playMode.getLoopMode() != 2);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.music_play_sound_effect:
                SoundEffectDialog.newInstance().show(getSupportFm(), null);
                break;
            case R.id.music_play_lrc_search:
                // A placeholder song with id -1 has nothing to search for, so a toast replaces the
                // dialog.
                if (mPlayingMusic.getId() == -1) {
                    ToastUtil.show(activity, R.string.no_music_enqueue);
                    break;
                }
                LyricSearchDialog.newInstance(mPlayingMusic).show(getSupportFm(), null);
                break;
            case R.id.music_play_more:
                // An empty queue has no song for the menu.
                if (AudioController.getInstance().getMusicCount() == 0) {
                    ToastUtil.show(activity, R.string.list_is_empty);
                    break;
                }
                MusicMenuDialog.newInstance(AudioController.getInstance().getCurrentMusic()).show(getSupportFm(), null);
                break;
            case R.id.music_play_tempo:
                (new TempoPopup(activity)).show(v);
                break;
            case R.id.control_play_pause:
                AudioController.getInstance().playOrPause();
                break;
            case R.id.control_mode_loop:
                // The toggle helpers return the next mode, and the controller is handed that mode
                // to apply.
                AudioController.getInstance().setAudioMode(PlayModeUtils.toggleLoop());
                break;
            case R.id.control_mode_random:
                AudioController.getInstance().setAudioMode(PlayModeUtils.toggleShuffle());
                break;
            case R.id.control_previous:
                AudioController.getInstance().previous();
                break;
            case R.id.control_next:
                AudioController.getInstance().next();
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first keeps only this fragment's items, so entries inflated earlier do not
        // stack up.
        menu.clear();
        inflater.inflate(R.menu.menu_fragment_play_content, menu);
        mFavoriteMenuItem = menu.findItem(R.id.menu_favorite);
        mFavoriteMenuItem.setIcon(mPlayingMusic.isFavorite() ? R.drawable.vector_favorite_select : R.drawable.vector_favorite);
    }

    @Override
    public void onDestroyView() {
        BassTempoPitch.removeListener(this);
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_equalizer) {
            AndroidUtil.start(activity, ActivityEqualizer.class);
        } else if (item.getItemId() == R.id.menu_list_menu) {
            activity.onFragmentVisibility(new PlayQueueFragment(), true);
        } else if (item.getItemId() == R.id.menu_favorite) {
            // Only songs with a positive id can be marked as favorite, so a missing song or an id
            // of 0 or below gets a toast.
            if (mPlayingMusic == null || mPlayingMusic.getId() <= 0) {
                ToastUtil.show(activity, R.string.list_is_empty);
                return true;
            }
            AudioController.getInstance().toggleFavorite(mPlayingMusic);
        }
        // Every item is reported as handled, including ids matched by no branch.
        return true;
    }

    @Override
    public void onPause() {
        // Pairs with onResume: null is passed here and the fragment itself there, so waveform
        // callbacks are tied to the resumed state.
        EqualizerDataHelper.getInstance().addListener(null);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resyncs the seek bar and time label on return without waiting for the next position
        // update.
        onPlayModeChanged(AudioController.getInstance().getCurrentPosition());
        EqualizerDataHelper.getInstance().addListener(PlayContentFragment.this);
    }
}

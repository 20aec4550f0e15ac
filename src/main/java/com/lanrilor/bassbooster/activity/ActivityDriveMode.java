/*
 * Full-screen drive-mode player screen. It shows the current track's title, artist, favourite
 * state and a circular progress view, and its buttons send previous, next, play/pause, shuffle,
 * loop and favourite actions to the shared AudioController. The display is driven by player
 * callbacks inherited from BaseActivity: onMusicChanged, onSwitchChanged, onMusicStart and
 * onPlayModeChanged. initViews calls each of these once with the controller's current values, so
 * the screen is filled in before the first event arrives. The music field keeps the track from the
 * last onMusicChanged, so the favourite button acts on the track being shown.
 */
package com.lanrilor.bassbooster.activity;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.ImageViewCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lb.library.AndroidUtil;
import com.lb.library.DrawableUtil;
import com.lb.library.SelectorUtil;
import com.lb.library.ToastUtil;
import com.lb.library.ViewUtils;
import com.soundbooster.virtrualizer.equalizer.musicplayer.R;
import com.lanrilor.bassbooster.activity.base.BaseActivity;
import com.lanrilor.bassbooster.activity.base.BaseFragment;
import com.lanrilor.bassbooster.entity.Music;
import com.lanrilor.bassbooster.model.player.mode.PlayMode;
import com.lanrilor.bassbooster.model.player.mode.PlayModeUtils;
import com.lanrilor.bassbooster.model.player.module.AudioController;
import com.lanrilor.bassbooster.model.theme.Theme;
import com.lanrilor.bassbooster.model.theme.ThemeManager;
import com.lanrilor.bassbooster.support.AppSettings;
import com.lanrilor.bassbooster.support.TimeUtil;
import com.lanrilor.bassbooster.view.CircleProgressView;

public class ActivityDriveMode extends BaseActivity implements View.OnClickListener {
    private TextView titleView;
    private TextView artistView;
    private ImageView playPauseButton;
    private ImageView loopButton;
    private ImageView randomButton;
    private ImageView favoriteButton;
    private CircleProgressView progressView;
    private Music music;

    /**
     * Entry point. While AppSettings says the drive reminder should be shown, the warning screen
     * opens instead. ActivityDriveRemind clears that setting on confirm, so later calls open drive
     * mode directly.
     */
    public static void start(Context context) {
        AndroidUtil.start(context, AppSettings.getInstance().isShowDriveRemind() ? ActivityDriveRemind.class : ActivityDriveMode.class);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_drive_mode;
    }

    @Override
    protected void initViews(View contentView, Bundle savedInstanceState) {
        titleView = contentView.findViewById(R.id.drive_mode_title);
        artistView = contentView.findViewById(R.id.drive_mode_artist);
        playPauseButton = contentView.findViewById(R.id.drive_mode_play_pause);
        loopButton = contentView.findViewById(R.id.drive_mode_loop);
        randomButton = contentView.findViewById(R.id.drive_mode_random);
        favoriteButton = contentView.findViewById(R.id.drive_mode_favorite);
        progressView = contentView.findViewById(R.id.drive_mode_progress);
        contentView.findViewById(R.id.drive_mode_close).setOnClickListener(this);
        contentView.findViewById(R.id.drive_mode_queue).setOnClickListener(this);
        contentView.findViewById(R.id.drive_mode_previous).setOnClickListener(this);
        contentView.findViewById(R.id.drive_mode_next).setOnClickListener(this);
        playPauseButton.setOnClickListener(this);
        loopButton.setOnClickListener(this);
        randomButton.setOnClickListener(this);
        favoriteButton.setOnClickListener(this);
        // Seeds the display from the controller's current state. onMusicChanged runs first, so the
        // music field and progressView's maximum are in place before the last call applies the
        // progress position.
        onMusicChanged(AudioController.getInstance().getCurrentMusic());
        onSwitchChanged(AudioController.getInstance().isPlaying());
        onMusicStart();
        onPlayModeChanged(AudioController.getInstance().getCurrentPosition());
    }

    @Override
    public void onFragmentVisibility(BaseFragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The four animations are, in order, enter, exit, pop-enter and pop-exit. The fragment is
        // laid over the whole content area and tagged with its simple class name.
        transaction.setCustomAnimations(R.anim.right_in, R.anim.fade_out, R.anim.fade_in, R.anim.right_out);
        transaction.add(android.R.id.content, fragment, fragment.getClass().getSimpleName());
        // With addToBackStack the fragment goes on the back stack, so Back removes it with the pop
        // animations.
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    @Override
    public void onClick(View v) {
        AudioController controller = AudioController.getInstance();
        PlayMode audioMode;
        switch (v.getId()) {
            case R.id.drive_mode_close:
                onBackPressed();
                break;
            case R.id.drive_mode_queue:
                ActivityPlayQueue.start(this);
                break;
            case R.id.drive_mode_previous:
                controller.previous();
                break;
            case R.id.drive_mode_next:
                controller.next();
                break;
            case R.id.drive_mode_play_pause:
                controller.playOrPause();
                break;
            case R.id.drive_mode_random:
                // toggleShuffle returns the new mode, which is handed straight to the controller.
                // This handler does not touch the buttons; their icons and selected state are
                // refreshed only in onMusicStart.
                audioMode = PlayModeUtils.toggleShuffle();
                controller.setAudioMode(audioMode);
                break;
            case R.id.drive_mode_loop:
                audioMode = PlayModeUtils.toggleLoop();
                controller.setAudioMode(audioMode);
                break;
            case R.id.drive_mode_favorite:
                // Favouriting needs a current track with a positive id. A null track, or an id of
                // 0 or below (such as the -1 that onMusicChanged treats as having no duration),
                // shows the empty-list toast instead.
                if (music != null && music.getId() > 0) {
                    controller.toggleFavorite(music);
                } else {
                    ToastUtil.show(this, R.string.list_is_empty);
                }
                break;
        }
    }

    @Override
    public void onMusicStart() {
        // Both buttons are drawn from this one PlayMode snapshot. Shuffle is selected only when
        // getShuffleMode() is 0, and loop is selected for every loop mode except 2.
        PlayMode audioMode = AudioController.getInstance().getAudioMode();

        // Shuffle
        randomButton.setImageResource(PlayModeUtils.randomIcon(audioMode));
        randomButton.setSelected(audioMode.getShuffleMode() == 0);

        // Loop
        loopButton.setImageResource(PlayModeUtils.loopIcon(audioMode));
        loopButton.setSelected(audioMode.getLoopMode() != 2);
    }

    @Override
    public void onMusicChanged(Music music) {
        // Cached so the favourite handler in onClick acts on the track that is displayed.
        this.music = music;
        titleView.setText(music.getTitle());
        artistView.setText(music.getArtist());
        favoriteButton.setSelected(music.isFavorite());
        // An id of -1 gets a maximum of 0, so the ring has no range for that entry. Any other id
        // uses the track's duration as the maximum, and onPlayModeChanged then sets the position
        // against it.
        if (music.getId() != -1) {
            progressView.setMax(music.getDuration());
        } else {
            progressView.setMax(0);
        }
    }

    @Override
    public void onSwitchChanged(boolean isPlaying) {
        playPauseButton.setSelected(isPlaying);
    }

    @Override
    public void onPlayModeChanged(int position) {
        progressView.setProgress(position);
    }

    @Override
    public void onEventReceived(Theme theme) {
        super.onEventReceived(theme);
        // Each branch matches one type value passed in by ThemeManager. Types not listed here fall
        // through unchanged.
        ThemeManager.getInstance().applyTheme(contentView, new ThemeManager.ViewThemer() {
            @Override
            public void applyCustom(Theme theme, Object type, View v) {
                ColorStateList list;
                if ("driveProgress".equals(type)) {
                    CircleProgressView progressCircle = (CircleProgressView) v;
                    // The ring background is translucent white (alpha 0x33), and the progress arc
                    // uses the theme's primary colour.
                    progressCircle.setBackgroundColor(0x33FFFFFF);
                    progressCircle.setProgressColor(theme.getPrimaryColor());
                } else if ("playPauseButton".equals(type)) {
                    ViewUtils.setViewBackground(v, DrawableUtil.createSelector(theme.getPrimaryColor(), 0x33FFFFFF));
                } else {
                    if ("controlButton".equals(type)) {
                        ViewUtils.setViewBackground(v, DrawableUtil.createSelector(0x33FFFFFF, 0x33FFFFFF));
                        ImageViewCompat.setImageTintList((ImageView) v, ColorStateList.valueOf(Color.WHITE));
                    } else if ("modeButton".equals(type)) {
                        list = SelectorUtil.createColorStateList(0x80FFFFFF, theme.getPrimaryColor());
                        ImageViewCompat.setImageTintList((ImageView) v, list);
                    } else if ("playFavorite".equals(type)) {
                        ((ImageView) v).setImageDrawable(SelectorUtil.createDrawableSelector(ActivityDriveMode.this, new int[]{R.drawable.vector_drive_favorite, R.drawable.vector_drive_favorite_select}));
                        list = SelectorUtil.createColorStateList(0xB3FFFFFF, 0xFFFF5A5A);
                        ImageViewCompat.setImageTintList((ImageView) v, list);
                    }
                }
            }
        });
    }

    @Override
    protected boolean shouldInterceptCreate(Bundle savedInstanceState) {
        // The window is set up before delegating to the base class, so it is configured before the
        // base create handling runs.
        TimeUtil.setupWindow(this);
        TimeUtil.setWindowFlag(this, true);
        return super.shouldInterceptCreate(savedInstanceState);
    }
}

/*
 * Shows a compact now-playing bar with a progress bar, a play/pause and a next button, and a
 * looping pager of song pages that can be swiped to change track. The playback callbacks keep a
 * local copy of the play list in step with AudioController: onMusicStop rebuilds it,
 * onMusicChanged rebinds pages, and syncPager moves the pager to the current song. A user swipe
 * goes back through playItemAt, which finds the song in the controller's list and starts it. The
 * pages read the shared playlist field by position, so it must be rebuilt before the adapter is
 * refreshed.
 */
package com.lanrilor.bassbooster.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lb.library.AndroidUtil;
import com.lb.library.DisplayUtil;
import com.lb.library.DrawableUtil;
import com.soundbooster.virtrualizer.equalizer.musicplayer.R;
import com.lanrilor.bassbooster.activity.MusicPlayActivity;
import com.lanrilor.bassbooster.activity.base.BaseFragment;
import com.lanrilor.bassbooster.entity.Music;
import com.lanrilor.bassbooster.model.image.AlbumArtLoader;
import com.lanrilor.bassbooster.model.player.module.AudioController;
import com.lanrilor.bassbooster.model.player.module.MusicUtils;
import com.lanrilor.bassbooster.model.theme.Theme;
import com.lanrilor.bassbooster.model.theme.ThemeManager;
import com.lanrilor.bassbooster.support.AppSettings;
import com.lanrilor.bassbooster.view.viewpager.LoopViewPager;
import com.lanrilor.bassbooster.view.viewpager.PagerAdapterBase;

import java.util.ArrayList;
import java.util.List;

public class MainControlFragment extends BaseFragment implements View.OnClickListener, LoopViewPager.OnPageListener {
    private ProgressBar progressBar;
    /**
     * Shuffle state as of the last rebuild; onMusicStart compares it with the live mode to tell
     * when the list order has to be rebuilt.
     */
    private boolean shuffleEnabled;
    private Music currentMusic;

    /**
     * Pager contents: the controller's songs in shuffle order when shuffle is on, else in list
     * order, with a placeholder when empty or a doubled copy when there are two songs.
     */
    private final List<Music> playlist = new ArrayList<Music>();
    private LoopViewPager pager;
    private ControlPagerAdapter adapter;
    private ImageView playPauseButton;

    // Moves the pager to the playing index, or to the current music when that index holds another item
    private Runnable syncRunnable = new Runnable() {
        @Override
        public void run() {
            int current = AudioController.getInstance().getCurrentIndex();
            // The index can be out of range or hold another song, as with the doubled two-item list.
            // indexOf then picks the first copy of the current song, or -1 if it is absent.
            if (current < 0 || current >= playlist.size() || !playlist.get(current).equals(currentMusic)) {
                current = playlist.indexOf(currentMusic);
            }
            pager.setCurrentPosition(current, false);
        }
    };

    public static MainControlFragment newInstance() {
        MainControlFragment fragment = new MainControlFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /**
     * Drops any pending sync before posting, so several calls in a row give one pager move, run
     * after the current UI-thread work has finished.
     */
    private void syncPager() {
        pager.removeCallbacks(syncRunnable);
        pager.post(syncRunnable);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main_control;
    }

    @Override
    public void onPlayModeChanged(int pos) {
        progressBar.setProgress(pos);
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
    }

    @Override
    public void playItemAt(int position, boolean byUser) {
        if (!byUser) {
            return;
        }
        // The first user swipe turns the hint off for good and rewrites every page's artist line,
        // because showsSwitchTip is now false.
        if (adapter.showsSwitchTip()) {
            adapter.switchTipShown = false;
            AppSettings.getInstance().setShowSwitchTip(false);

            for (PagerAdapterBase.PagerItemHolder holder : adapter.getHolders()) {
                ((ControlPageHolder) holder).setArtistForState(adapter.showsSwitchTip());
            }
        }
        // The pager position indexes the local list, which may be shuffled or doubled, so the song
        // is looked up in the controller's list to get the index to play.
        int pos = MusicUtils.indexOf(AudioController.getInstance().getPlaylistSnapshot(true), playlist.get(position));
        AudioController.getInstance().setMusicListAt(null, pos);
    }

    @Override
    public void initViews(View contentView, LayoutInflater inflater, Bundle savedInstanceState) {
        // These two values must be read before onMusicStop below, which builds the list from
        // shuffleEnabled, and onSwitchChanged, which compares pages with currentMusic.
        currentMusic = AudioController.getInstance().getCurrentMusic();
        shuffleEnabled = AudioController.getInstance().getAudioMode().isShuffle();

        progressBar = contentView.findViewById(R.id.main_music_progress);
        playPauseButton = contentView.findViewById(R.id.main_control_play_pause);

        pager = contentView.findViewById(R.id.main_control_pager);
        adapter = new ControlPagerAdapter(inflater);
        pager.setAdapter(adapter);
        pager.addPageListener(this);

        playPauseButton.setOnClickListener(this);
        contentView.findViewById(R.id.main_control_next).setOnClickListener(this);

        onSwitchChanged(AudioController.getInstance().isPlaying());
        // The adapter already exists here, so this call fills the list, refreshes the pages and
        // sets the progress bar.
        onMusicStop();
        onEventReceived(ThemeManager.getInstance().getTheme());
    }

    @Override
    public void onMusicChanged(Music music) {
        if (music == null) {
            return;
        }

        currentMusic = music;
        progressBar.setMax(music.getDuration());
        // A song with id 0 starts the bar at zero instead of keeping the previous song's progress.
        if (music.getId() == 0) {
            progressBar.setProgress(0);
        }

        syncPager();
        // Every live page is rebound so the hint or artist text and the play state match the new
        // song.
        for (PagerAdapterBase.PagerItemHolder holder : adapter.getHolders()) {
            int position = holder.getPosition();
            ((ControlPageHolder) holder).bind(playlist.get(position), adapter.showsSwitchTip());
        }
    }

    @Override
    public void onEventReceived(Theme theme) {
        super.onEventReceived(theme);
        // Track is white at alpha 0x4D (about 30% opacity), the filled part uses the theme's
        // primary color, and the height is 4dp in pixels.
        progressBar.setProgressDrawable(DrawableUtil.createProgressDrawable(0x4DFFFFFF, theme.getPrimaryColor(),
                DisplayUtil.dpToPx(activity, 4.0F)));
    }

    @Override
    public void onPageStateChanged(int state) {
    }

    @Override
    public void onSwitchChanged(boolean playing) {
        playPauseButton.setSelected(playing);
        // Only pages that show the current song get the play state; other copies of the pager keep
        // theirs.
        for (PagerAdapterBase.PagerItemHolder holder : adapter.getHolders()) {
            ControlPageHolder pageHolder = (ControlPageHolder) holder;
            if (currentMusic.equals(pageHolder.boundMusic)) {
                pageHolder.setSelectedState(playing);
            }
        }
    }

    @Override
    public void onMusicStart() {
        boolean shuffleApplied = AudioController.getInstance().getAudioMode().isShuffle();
        // Shuffle toggled since the last rebuild: the local order is stale, so the list is rebuilt
        // as if playback had stopped.
        if (shuffleEnabled != shuffleApplied) {
            shuffleEnabled = shuffleApplied;
            onMusicStop();
        }
    }

    @Override
    public void onMusicStop() {
        List<Music> source = AudioController.getInstance().getPlaylistSnapshot(false);

        playlist.clear();
        // The shuffle order holds indexes into the source; any index past its end is skipped, e.g.
        // source [a,b,c] with order [2,0,5,1] gives [c,a,b].
        if (shuffleEnabled) {
            int[] shufflePlaylist = AudioController.getInstance().getAudioMode().getOrder();
            for (int each : shufflePlaylist) {
                if (each < source.size()) {
                    playlist.add(source.get(each));
                }
            }
        } else {
            playlist.addAll(source);
        }

        // An empty list shows a placeholder; a two-item list is doubled for the looping pager
        if (playlist.isEmpty()) {
            playlist.add(Music.createEmpty());
        } else if (playlist.size() == 2) {
            for (int i = 0; i < 2; i++) {
                playlist.add(playlist.get(i));
            }
        }

        // Before initViews creates the adapter only the list is filled; the views are updated
        // later.
        if (adapter != null) {
            adapter.refresh();
            syncPager();
            onPlayModeChanged(AudioController.getInstance().getCurrentPosition());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_control_play_pause:
                AudioController.getInstance().playOrPause();
                break;
            case R.id.main_control_next:
                AudioController.getInstance().next();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        onPlayModeChanged(AudioController.getInstance().getCurrentPosition());
    }

    private class ControlPageHolder extends PagerAdapterBase.PagerItemHolder implements View.OnClickListener {
        ImageView albumView;
        TextView titleView;
        TextView artistView;
        /**
         * Song last shown on this page; needsRebind and onSwitchChanged compare against it.
         */
        Music boundMusic;

        ControlPageHolder(View v) {
            super(v);
            titleView = v.findViewById(R.id.item_main_control_title);
            artistView = v.findViewById(R.id.item_main_control_artist);

            albumView = v.findViewById(R.id.item_main_control_album);

            v.setOnClickListener(this);
        }

        void bind(Music music, boolean showTip) {
            boundMusic = music;

            AlbumArtLoader.loadInto(albumView, music, R.drawable.th_music_small);

            titleView.setText(music.getTitle());
            if (showTip) {
                artistView.setText(R.string.sliding_to_swtich);
            } else {
                artistView.setText(music.getArtist());
            }
            setSelectedState(AudioController.getInstance().isPlaying());
        }

        void setSelectedState(boolean playing) {
        }

        void setArtistForState(boolean showTip) {
            if (showTip) {
                artistView.setText(R.string.sliding_to_swtich);
            } else {
                // Falls back to the fixed text when the page has never been bound.
                artistView.setText(boundMusic != null ? boundMusic.getArtist() : "Artist");
            }
        }

        @Override
        public void onClick(View v) {
            AndroidUtil.start(activity, MusicPlayActivity.class);
        }
    }

    private class ControlPagerAdapter extends PagerAdapterBase {
        private LayoutInflater inflater;
        /**
         * Read once from settings when the adapter is created and cleared by the first user swipe.
         */
        private boolean switchTipShown;

        ControlPagerAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
            switchTipShown = AppSettings.getInstance().isShowSwitchTip();
        }

        /**
         * A list with one entry, including the empty placeholder, never shows the swipe hint.
         */
        private boolean showsSwitchTip() {
            return switchTipShown && getItemCount() > 1;
        }

        @Override
        public int getItemCount() {
            return playlist.size();
        }

        @Override
        public PagerItemHolder createHolder(int position) {
            return new ControlPageHolder(inflater.inflate(R.layout.item_main_control_pager, null));
        }

        @Override
        public void bindHolder(PagerItemHolder holder) {
            Music music = playlist.get(holder.getPosition());
            ControlPageHolder pageHolder = (ControlPageHolder) holder;
            pageHolder.bind(music, showsSwitchTip());
        }

        @Override
        public boolean needsRebind(PagerItemHolder holder) {
            ControlPageHolder pageHolder = (ControlPageHolder) holder;
            return !playlist.get(holder.getPosition()).equals(pageHolder.boundMusic);
        }
    }
}

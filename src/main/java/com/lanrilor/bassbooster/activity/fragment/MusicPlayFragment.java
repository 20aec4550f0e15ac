/*
 * Shows the play queue as pages, one per song, each with album art, a lyric view and a banner
 * slot. setMusicList builds musicList from AudioController's playlist snapshot, reordered by the
 * shuffle order while shuffle is on, and PlayPagerAdapter binds each page by its position in that
 * list. On a song change the pager moves to the matching page and reloads art and lyrics there,
 * and a page change reported as fromUser asks AudioController to play that page's song. Tapping
 * art or lyrics toggles the static keepScreenOn flag, which both shows lyrics on all pages and
 * sets the window's keep-screen-on flag.
 */
package com.lanrilor.bassbooster.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.lb.library.ListUtil;
import com.soundbooster.virtrualizer.equalizer.musicplayer.R;
import com.lanrilor.bassbooster.activity.base.BaseFragment;
import com.lanrilor.bassbooster.entity.Music;
import com.lanrilor.bassbooster.model.image.AlbumArtLoader;
import com.lanrilor.bassbooster.model.lyric.LyricController;
import com.lanrilor.bassbooster.model.player.module.AudioController;
import com.lanrilor.bassbooster.model.player.module.MusicUtils;
import com.lanrilor.bassbooster.model.theme.ThemeManager;
import com.lanrilor.bassbooster.support.AdManager;
import com.lanrilor.bassbooster.view.lyric.LyricView;
import com.lanrilor.bassbooster.view.viewpager.PagerAdapterBase;
import com.lanrilor.bassbooster.view.viewpager.PagerAdapterBase.PagerItemHolder;
import com.lanrilor.bassbooster.view.viewpager.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class MusicPlayFragment extends BaseFragment implements ViewPager.OnPageListener {

    /**
     * Static, so it outlives this fragment instance; needsRebind compares every page against it.
     */
    public static boolean keepScreenOn = false;
    private Music currentMusic;
    private boolean shuffleEnabled;
    /**
     * Never empty after setMusicList, which adds an empty Music when the source has nothing.
     */
    private final ArrayList<Music> musicList = new ArrayList<Music>();
    private ViewPager pager;
    private PlayPagerAdapter pagerAdapter;

    /**
     * Returns 0 when the song is missing, so the pager falls back to the first page.
     */
    private int indexOfMusic(final Music music) {
        for (int i = 0; i < musicList.size(); i++) {
            if (MusicUtils.isSameMusic(musicList.get(i), music)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Updates pages that already exist; pages bound later pick up the flag through bindHolder.
     */
    private void updateKeepScreenOn() {
        for (PagerItemHolder holder : pagerAdapter.getHolders()) {
            PlayPagerItem pagerItem = (PlayPagerItem) holder;
            pagerItem.lyricView.setVisibility(keepScreenOn ? View.VISIBLE : View.INVISIBLE);
        }
        if (keepScreenOn) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    private void syncPagerPosition() {
        int index = AudioController.getInstance().getCurrentIndex();
        // if no item or another song is at this index, find the location of current music
        if (index < 0 || index >= musicList.size() ||
                !musicList.get(index).equals(currentMusic)) {
            index = indexOfMusic(currentMusic);
        }
        pager.setCurrentPosition(index, false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.music_play_fragment_pager;
    }

    @Override
    public void onPlayModeChanged(int mode) {
        // Callers here pass the playback position, which is forwarded only to the page showing the
        // current song.
        if (currentMusic == null) {
            return;
        }
        for (PagerItemHolder holder : pagerAdapter.getHolders()) {
            PlayPagerItem pagerItem = (PlayPagerItem) holder;
            if (currentMusic.equals(pagerItem.music)) {
                pagerItem.lyricView.setCurrentTime(mode);
            }
        }
    }

    @Override
    public void onPageStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
    }

    @Override
    public void playItemAt(int position, boolean fromUser) {
        // Ignores changes that are not from the user and positions outside the list.
        if (fromUser && !ListUtil.isOutOfBounds(musicList, position)) {
            AudioController.getInstance().setMusicListWithItem(null, musicList.get(position));
        }
    }

    @Override
    protected void initViews(View root, LayoutInflater inflater, Bundle savedInstanceState) {
        // shuffleEnabled mirrors the shuffle mode. onMusicStart compares it again to decide whether
        // to rebuild the list.
        shuffleEnabled = AudioController.getInstance().getAudioMode().isShuffle();
        pager = root.findViewById(R.id.music_play_pager);
        pagerAdapter = new PlayPagerAdapter(inflater);
        pager.setAdapter(pagerAdapter);
        pager.addPageListener(this);
        // Loads the initial list; pagerAdapter already exists, so the pager is notified and
        // positioned.
        onMusicStop();
        updateKeepScreenOn();
    }

    @Override
    public void onMusicChanged(Music music) {
        currentMusic = music;
        syncPagerPosition();
        // Brings the new song's lyrics to the current playback position.
        onPlayModeChanged(AudioController.getInstance().getCurrentPosition());
        for (PagerItemHolder holder : pagerAdapter.getHolders()) {
            PlayPagerItem pagerItem = (PlayPagerItem) holder;
            if (currentMusic.equals(pagerItem.music)) {
                AlbumArtLoader.loadInto(pagerItem.albumImage, music, R.drawable.th_music_large);
                LyricController.showLoadFailed(pagerItem.lyricView, pagerItem.music);
            }
        }
    }

    public void setMusicList(List<Music> list) {
        musicList.clear();
        // Order indexes beyond the list are skipped: a 3-song list with order [2, 0, 5, 1] gives
        // songs 2, 0 and 1.
        if (shuffleEnabled) {
            int[] order = AudioController.getInstance().getAudioMode().getOrder();
            for (int index : order) {
                if (index < list.size()) {
                    musicList.add(list.get(index));
                }
            }
        } else {
            musicList.addAll(list);
        }
        if (musicList.isEmpty()) {
            musicList.add(Music.createEmpty());
        }

        // A call before initViews only fills the list; initViews positions the pager later.
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
            syncPagerPosition();
            onPlayModeChanged(AudioController.getInstance().getCurrentPosition());
        }
    }

    @Override
    public void onMusicStart() {
        boolean enabled = AudioController.getInstance().getAudioMode().isShuffle();
        // The list is rebuilt only when shuffle mode changed since the last check, because the
        // page order depends on it.
        if (shuffleEnabled != enabled) {
            shuffleEnabled = enabled;
            onMusicStop();
        }
    }

    @Override
    public void onMusicStop() {
        setMusicList(AudioController.getInstance().getPlaylistSnapshot(false));
    }

    @Override
    public void onDestroyView() {
        // Removes the listener added in initViews so the pager holds no reference to this view.
        pager.removePageListener(this);
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    // item holder for the pager
    private class PlayPagerItem extends PagerItemHolder implements View.OnClickListener {

        public Music music;
        /**
         * The keepScreenOn value at the last bind; needsRebind compares it to detect a toggle.
         */
        private boolean lyricVisible;
        private ViewGroup adLayout;
        private LyricView lyricView;
        private ImageView albumImage;

        PlayPagerItem(View root) {
            super(root);
            adLayout = root.findViewById(R.id.play_ad_layout);
            lyricView = root.findViewById(R.id.music_play_lrc);
            lyricView.setCurrentTextColor(ThemeManager.getInstance().getTheme().getPrimaryColor());
            albumImage = root.findViewById(R.id.music_play_pager_item_image);
            lyricView.setOnClickListener(this);
            albumImage.setOnClickListener(this);
        }

        void bind(Music music, boolean lyricVisible) {
            this.music = music;
            this.lyricVisible = lyricVisible;
            AlbumArtLoader.loadInto(albumImage, music, R.drawable.th_music_large);
            LyricController.showLoadFailed(lyricView, music);
            // Only the page of the current song is moved to the playback position.
            if (music != null && music.equals(currentMusic)) {
                lyricView.setCurrentTime(AudioController.getInstance().getCurrentPosition());
            }
            lyricView.setVisibility(lyricVisible ? View.VISIBLE : View.INVISIBLE);
            AdManager.loadBanner(adLayout);
        }

        @Override
        public void onClick(View view) {
            // Toggles the shared flag, so the change applies to every page and to the window.
            keepScreenOn = !keepScreenOn;
            updateKeepScreenOn();
        }
    }

    private class PlayPagerAdapter extends PagerAdapterBase {

        private LayoutInflater inflater;

        PlayPagerAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public int getItemCount() {
            return musicList.size();
        }

        @Override
        public PagerItemHolder createHolder(int position) {
            // Inflated without a parent, because the pager adds the view itself.
            View root = inflater.inflate(R.layout.music_play_pager_item, null);
            return new PlayPagerItem(root);
        }

        @Override
        public void bindHolder(PagerItemHolder holder) {
            Music music = musicList.get(holder.getPosition());
            PlayPagerItem item = (PlayPagerItem) holder;
            // The second argument is keepScreenOn, which the page stores as lyricVisible.
            item.bind(music, MusicPlayFragment.keepScreenOn);
        }

        @Override
        public boolean needsRebind(PagerItemHolder holder) {
            PlayPagerItem item = (PlayPagerItem) holder;
            Music music = musicList.get(holder.getPosition());
            // Rebinds when the flag changed since the last bind or a different song now sits at
            // this position.
            return item.lyricVisible != MusicPlayFragment.keepScreenOn
                    || !music.equals(item.music);
        }
    }
}

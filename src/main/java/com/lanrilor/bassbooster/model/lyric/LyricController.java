/*
 * Ties lyric loading to a LyricView. Each show method builds a LyricRequest from the Music, plus a
 * LyricViewController that acts as the LyricCallback, and passes both to fetchLyric. fetchLyric
 * reports onStart and fails at once for music id -1. It answers from LyricCache on a hit.
 * Otherwise it reports onLoading and hands the request to LyricLoader, whose disk task can fall
 * back to LyricDownloader. updateLyric pushes a new lyric path to the Music object, the database,
 * the cache and the player queue.
 */
package com.lanrilor.bassbooster.model.lyric;

import android.support.v7.content.res.AppCompatResources;
import android.view.View;

import com.lb.library.ToastUtil;
import com.soundbooster.virtrualizer.equalizer.musicplayer.R;
import com.lanrilor.bassbooster.activity.base.BaseActivity;
import com.lanrilor.bassbooster.dialog.LyricSearchDialog;
import com.lanrilor.bassbooster.entity.Lyric;
import com.lanrilor.bassbooster.entity.Music;
import com.lanrilor.bassbooster.model.database.DBManager;
import com.lanrilor.bassbooster.model.player.module.AudioController;
import com.lanrilor.bassbooster.model.player.module.AudioPlayerQueue;
import com.lanrilor.bassbooster.view.lyric.LyricView;
import com.lanrilor.bassbooster.view.lyric.TextLyricDrawer;

/**
 * 歌词显示控制器
 */
public class LyricController {

    /**
     * 更新歌曲的歌词路径
     */
    public static void updateLyric(Music music, String lyricPath) {
        //修改歌曲的歌词
        music.setLyricPath(lyricPath);
        //保存到数据库中
        DBManager.getInstance().updateLyrics(music.getId(), lyricPath);
        //移除缓存的歌词的数据结构
        LyricCache.removeLyric(new LyricRequest(music));
        //更新播放模块中对应歌曲的歌词路径
        AudioController.getInstance().updateMusicItem(music, new AudioPlayerQueue.ItemReplacer<Music>() {
            @Override
            public void replace(Music oldItem, Music newItem) {
                // Only the lyric path is copied onto the queued item; its other fields are kept.
                oldItem.setLyricPath(newItem.getLyricPath());
            }
        });
    }

    /**
     * 开始获取歌词并展示，源头
     */
    private static void fetchLyric(LyricRequest request, LyricCallback callback) {
        // onStart is always sent first, even when the request then fails or hits the cache.
        callback.onStart(request);
        // An id of -1 fails immediately, without touching the cache, the disk or the network.
        if (request.getMusicId() == -1) {
            callback.onFailed(request);
            return;
        }
        // The cache key compares music path and lyric path, so a request for the same file with a
        // changed lyric path misses here.
        Lyric lyric = LyricCache.getLyric(request);
        if (lyric != null) {
            callback.onLoaded(request, lyric);
            return;

        }
        // onLoading is sent only on a cache miss, before the asynchronous load is queued.
        callback.onLoading(request);
        //缓存中没有，异步从本地或网络加载歌词
        LyricLoader.load(request, callback);

    }

    /**
     * 显示加载中
     */
    public static void showLyricLoading(LyricView inLyricView, Music music) {
        LyricRequest request = new LyricRequest(music);
        LyricViewController lyricViewController = new LyricViewController(inLyricView);
        // The default drawer shows the loading text taken from the view's context.
        lyricViewController.setDefaultDrawer(new TextLyricDrawer(inLyricView.getContext().getString(R.string.lyric_loading)));
        // The alternate drawer here is empty text, unlike in showLoadFailed, where it carries the
        // failure text and a search action.
        lyricViewController.setAltDrawer(new TextLyricDrawer(""));
        fetchLyric(request, lyricViewController);
    }

    /**
     * 重新显示加载中
     */
    public static void resetLyricLoading(LyricView inLyricView, Music music) {
        LyricRequest request = new LyricRequest(music);
        // This uses the same setup as showLyricLoading, with a new LyricViewController built for
        // each call.
        LyricViewController lyricViewController = new LyricViewController(inLyricView);
        lyricViewController.setDefaultDrawer(new TextLyricDrawer(inLyricView.getContext().getString(R.string.lyric_loading)));
        lyricViewController.setAltDrawer(new TextLyricDrawer(""));
        fetchLyric(request, lyricViewController);
    }

    /**
     * 加载歌词，失败时显示搜索入口
     */
    public static void showLoadFailed(final LyricView lyricView, final Music music) {
        LyricRequest request = new LyricRequest(music);
        LyricViewController lyricViewController = new LyricViewController(lyricView);
        lyricViewController.setDefaultDrawer(new TextLyricDrawer(lyricView.getContext().getString(R.string.lyric_loading)));
        // The failure drawer pairs the failure text with a search icon and a click handler.
        lyricViewController.setAltDrawer(new TextLyricDrawer(lyricView.getContext().getString(R.string.lyric_load_failed),
                AppCompatResources.getDrawable(lyricView.getContext(), R.drawable.vector_menu_search), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id is checked again at click time; for -1 the handler shows a toast instead
                // of a dialog.
                if (music.getId() == -1) {
                    ToastUtil.show(lyricView.getContext(), R.string.list_is_empty);
                } else {
                    // The search dialog needs a BaseActivity's fragment manager, so clicks from
                    // any other context do nothing.
                    if (lyricView.getContext() instanceof BaseActivity) {
                        LyricSearchDialog dialog = LyricSearchDialog.newInstance(music);
                        dialog.show(((BaseActivity) lyricView.getContext()).getSupportFragmentManager(), null);
                    }
                }
            }
        }));
        fetchLyric(request, lyricViewController);
    }


}

/*
 * Collects playlist reorder writes. schedule keeps only the latest music list and playlist id and
 * re-arms a one-second callback on the main thread. run then hands that snapshot to
 * DBManager.updateMusicSort on the default executor.
 */
package com.lanrilor.bassbooster.model.database;

import android.os.Handler;
import android.os.Looper;

import com.lanrilor.bassbooster.entity.Music;
import com.lanrilor.bassbooster.model.player.executor.ExecutorProvider;

import java.util.List;

/**
 * 延迟播放列表更新
 *
 */
public class DelayedPlaylistUpdater implements Runnable {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private List<Music> pending;
    private int pendingPlaylistId;

    /**
     * A call made within 1000 ms of the previous one replaces it, so only the last list and
     * playlist id are written.
     */
    public void schedule(List<Music> pending, int playlistId) {
        // Removing the queued callback first restarts the wait instead of queuing a second write.
        handler.removeCallbacks(this);
        handler.postDelayed(this, 1000);
        this.pending = pending;
        pendingPlaylistId = playlistId;
    }

    @Override
    public void run() {
        // Copies and then clears the fields, so a later schedule call sets up a new write without
        // changing this one.
        final List<Music> toUpdate = pending;
        final int playlistId = pendingPlaylistId;
        pending = null;
        pendingPlaylistId = 0;
        ExecutorProvider.getDefaultExecutor().execute(new Runnable() {
            @Override
            public void run() {
                DBManager.getInstance().updateMusicSort(toUpdate, playlistId);
            }
        });
    }
}

/*
 * Delays saving the play queue: schedule() posts this under the key "QueueSaver" for 3 seconds.
 * run() takes a playlist snapshot on the calling thread, then writes it to the database on the
 * default executor.
 */
package com.lanrilor.bassbooster.model.player.module;

import com.lanrilor.bassbooster.entity.Music;
import com.lanrilor.bassbooster.model.database.DBManager;
import com.lanrilor.bassbooster.model.player.executor.ExecutorProvider;
import com.lanrilor.bassbooster.support.DelayedTasks;

import java.util.List;

public class QueueSaver implements Runnable {

    public void schedule() {
        DelayedTasks.postDelayed("QueueSaver", this, 3000L);
    }

    @Override
    public void run() {
        final List<Music> snapshot = AudioController.getInstance().getPlaylistSnapshot(false);
        ExecutorProvider.getDefaultExecutor().execute(new Runnable() {
            @Override
            public void run() {
                DBManager.getInstance().replacePlaylistMusics(snapshot, -9);
            }
        });
    }
}

/*
 * Counts a play once a tracked song passes three quarters of its duration. startTracking writes
 * the play time to the database and arms tracking. onProgress, fed with playback progress, fires
 * at most once for each startTracking: it raises the play count on a background thread, then tells
 * AudioController listeners on the main thread that the current track was updated.
 */
package com.lanrilor.bassbooster.model.player.module;

import com.lb.library.MainHandler;
import com.lanrilor.bassbooster.entity.Music;
import com.lanrilor.bassbooster.model.database.BackgroundRunner;
import com.lanrilor.bassbooster.model.database.DBManager;

public class PlayRecorder {
    private Music trackedMusic;

    public void onProgress(int progress, int duration) {
        if (trackedMusic == null) {
            return;
        }
        // The threshold comes from the music's own duration: 200000 ms gives 150000. Tracking is
        // cleared before the id check, so tracks without a positive id are disarmed too.
        if (progress >= trackedMusic.getDuration() * 3 / 4) {
            final Music music = trackedMusic;
            trackedMusic = null;
            if (music.getId() <= 0) {
                return;
            }
            BackgroundRunner.execute(new Runnable() {
                @Override
                public void run() {
                    DBManager.getInstance().increaseCount(music.getId());
                    MainHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            AudioController.getInstance().notifyMusicUpdated(AudioController.getInstance().getCurrentMusic());
                        }
                    });
                }
            });
        }
    }

    public void startTracking(final Music music, int duration) {
        // Fills in a missing duration from the player's value, so the threshold isn't computed
        // from zero.
        if (music.getDuration() <= 0) {
            if (duration != 0) {
                music.setDuration(duration);
            }
        }
        BackgroundRunner.execute(new Runnable() {
            @Override
            public void run() {
                DBManager.getInstance().updatePlayTime(music.getId(), System.currentTimeMillis(), music.getDuration());
            }
        });
        trackedMusic = music;
    }
}

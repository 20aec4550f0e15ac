/*
 * Wraps one MediaPlayer for a file path. Playback, seeking and position calls do nothing until
 * prepare() has succeeded, because they check the prepared flag. A runnable on a main-thread
 * Handler polls the position every PROGRESS_INTERVAL ms while playing, reports it to the listener
 * and enforces the end bound. onCompletion handles the song's own end. release() stops the polling
 * and drops the player.
 */
package com.lanrilor.bassbooster.model.soundclip;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

/**
 * Previews a song between a start and an end time: play starts at the start (or where a seek
 * put it inside the range) and pauses back at the start on reaching the end. The listener hears
 * the position while playing and each change of the playing state.
 */
public class AudioPlayer implements MediaPlayer.OnCompletionListener {

    private static final int PROGRESS_INTERVAL = 50;
    private static final int STEP_TIME = 1000;

    private final String path;
    private MediaPlayer player;
    private boolean prepared;
    private int start;
    /**
     * Integer.MAX_VALUE leaves no end bound, so playback runs until onCompletion.
     */
    private int end = Integer.MAX_VALUE;
    private OnPlayerListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Reposts itself only while playing and below the end. At the end it calls pause(), which
     * stops the polling and reports false, then jumps back to start.
     */
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (!isPlaying()) {
                return;
            }
            int position = player.getCurrentPosition();
            if (position >= end) {
                pause();
                seekTo(start);
            } else {
                if (listener != null) {
                    listener.onProgressChanged(position);
                }
                handler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    public AudioPlayer(String path) {
        this.path = path;
    }

    public void setOnPlayerListener(OnPlayerListener listener) {
        this.listener = listener;
    }

    /**
     * Prepares synchronously. On any exception the stack trace is printed and false is returned,
     * so the playback and position methods stay no-ops.
     */
    public boolean prepare() {
        try {
            player = new MediaPlayer();
            player.setDataSource(path);
            player.setOnCompletionListener(this);
            player.prepare();
            prepared = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return prepared;
    }

    public int getDuration() {
        return prepared ? player.getDuration() : 0;
    }

    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    public int getCurrentPosition() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public void togglePlay() {
        if (isPlaying()) {
            pause();
        } else {
            play();
        }
    }

    /**
     * Starts from the start time unless the position already lies inside the range.
     */
    public void play() {
        if (!prepared) {
            return;
        }
        int position = player.getCurrentPosition();
        // With start 5000 and end 10000, a position of 12000 seeks to 5000, while a position of
        // 7000 resumes where it is.
        if (position < start || position >= end) {
            player.seekTo(start);
        }
        player.start();
        if (listener != null) {
            listener.onPlayStateChanged(true);
        }
        // Removing the task first keeps a single polling task running, even when play is called
        // twice.
        handler.removeCallbacks(progressTask);
        handler.post(progressTask);
    }

    public void pause() {
        // Only a playing player is paused, so a second call reports no state change.
        if (isPlaying()) {
            player.pause();
            handler.removeCallbacks(progressTask);
            if (listener != null) {
                listener.onPlayStateChanged(false);
            }
        }
    }

    public void seekTo(int time) {
        if (prepared) {
            player.seekTo(time);
            if (listener != null) {
                listener.onProgressChanged(time);
            }
        }
    }

    /**
     * Steps back one STEP_TIME, not before the start.
     */
    public void rewind() {
        // With start 5000 and position 5600, this seeks to max(5000, 4600) = 5000.
        seekTo(Math.max(start, getCurrentPosition() - STEP_TIME));
    }

    /**
     * Steps on one STEP_TIME, not past the end.
     */
    public void fastForward() {
        // The end bound is capped by the song length, because end may still be Integer.MAX_VALUE.
        seekTo(Math.min(Math.min(end, getDuration()), getCurrentPosition() + STEP_TIME));
    }

    public void release() {
        handler.removeCallbacks(progressTask);
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
    }

    /**
     * pause() does nothing once the player has stopped, so the state change is reported here and
     * the position is set back to start.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        handler.removeCallbacks(progressTask);
        if (listener != null) {
            listener.onPlayStateChanged(false);
        }
        seekTo(start);
    }

    public interface OnPlayerListener {
        void onProgressChanged(int progress);

        void onPlayStateChanged(boolean playing);
    }
}

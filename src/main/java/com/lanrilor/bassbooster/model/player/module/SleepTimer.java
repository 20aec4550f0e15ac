/*
 * Counts down to a sleep deadline, then stops playback or shuts the app down. start() sets an end
 * time on the elapsed-realtime clock and triggers a handler that re-posts itself every second and
 * sends the remaining time to listeners. At zero it either hands off to AudioController to stop
 * after the current song or calls onTimeUp(). dispatchState keeps state writes and listener calls
 * on the main thread.
 */
package com.lanrilor.bassbooster.model.player.module;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.lb.library.LibraryContext;
import com.lb.library.MainHandler;
import com.lb.library.ToastUtil;
import com.soundbooster.virtrualizer.equalizer.musicplayer.R;
import com.lanrilor.bassbooster.activity.base.MyApplication;
import com.lanrilor.bassbooster.support.AppSettings;
import com.lanrilor.bassbooster.support.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class SleepTimer {
    private static SleepTimer instance;
    private List<SleepListener> listeners = new ArrayList<>();
    // 0: counting down, 1: time is up while music is playing, 2: not running
    private int state = 2;
    private long endTime;
    private int sleepMinutes;
    /**
     * Bound to the looper of the thread that first calls getInstance, so that thread must have
     * one.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Elapsed realtime keeps counting during deep sleep and ignores wall-clock changes, so
            // the deadline holds.
            long duration = endTime - SystemClock.elapsedRealtime();
            if (duration > 0) {
                dispatchState(0, duration);
                sendEmptyMessageDelayed(0, 1000);
            } else {
                // With stop-after-current-song on and music playing, state 1 is published and
                // AudioController.startSleepTimer takes over. No message is re-posted, so the
                // ticks end here.
                if (AppSettings.getInstance().isStopAfterCurrentSong() && AudioController.getInstance().isPlaying()) {
                    dispatchState(1, 0);
                    AudioController.getInstance().startSleepTimer();
                } else {
                    onTimeUp();
                }
            }
        }
    };

    private SleepTimer(){

    }

    /**
     * Off the main thread it posts itself to the main handler, so state is only written and
     * listeners are only called on the main thread.
     */
    private void dispatchState(final int state, final long remaining) {
        if (TimeUtil.isMainThread()) {
            this.state = state;
            for (SleepListener listener : listeners) {
                if (listener != null) {
                    listener.onSleepStateChanged(state, remaining);
                }
            }
        } else {
            MainHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    dispatchState(state, remaining);
                }
            });
        }
    }

    public static SleepTimer getInstance() {
        if (instance == null) {
            synchronized (SleepTimer.class) {
                if (instance == null) {
                    instance = new SleepTimer();
                }
            }
        }
        return instance;
    }

    /**
     * Listeners are notified only if the timer was running, so repeated cancels stay silent.
     */
    public void cancel() {
        handler.removeMessages(0);
        if (state != 2) {
            dispatchState(2, 0);
        }
    }

    /**
     * Zero or fewer minutes turns the timer off, which also cancels AudioController's wait for the
     * song to end. Otherwise the deadline is minutes * 60000 ms from now: 30 minutes gives 1800000
     * ms. Pending ticks are removed first, so a restart runs one countdown instead of two.
     */
    public void start(Context context, int minutes) {
        sleepMinutes = minutes;
        if (minutes <= 0) {
            ToastUtil.show(context, R.string.sleep_close);
            AudioController.getInstance().cancelSleepTimer();
            cancel();
        } else {
            ToastUtil.show(context, context.getString(R.string.sleep_mode_tips, String.valueOf(minutes)));
            endTime = SystemClock.elapsedRealtime() + minutes * 60 * 1000;
            handler.removeMessages(0);
            handler.sendEmptyMessage(0);
        }
    }

    public void addListener(SleepListener callback) {
        if (!listeners.contains(callback)) {
            listeners.add(callback);
        }
    }

    /**
     * A sleep operation of 0 stops playback; any other value shuts the app down.
     */
    public void onTimeUp() {
        MyApplication app = (MyApplication) LibraryContext.getInstance().getApplication();
        ToastUtil.show(app, R.string.sleep_close);
        dispatchState(2, 0);
        int type = AppSettings.getInstance().getSleepOperation();
        if (type == 0) {
            AudioController.getInstance().stop();
        } else {
            app.shutdown();
        }
    }

    public void removeListener(SleepListener callback) {
        listeners.remove(callback);
    }

    /**
     * Returns 0 when the timer isn't running, so callers see no active selection.
     */
    public int getSleepMinutes() {
        if (state != 2) {
            return sleepMinutes;
        }
        return 0;
    }

    public int getState() {
        return state;
    }

    /**
     * Goes negative once the deadline has passed; the value is only meaningful while the state
     * isn't 2.
     */
    public long getRemainingMillis() {
        return endTime - SystemClock.elapsedRealtime();
    }

    /**
     * Sends the current state and remaining time again, for example to a listener that has just
     * been added.
     */
    public void refresh() {
        dispatchState(getState(), getRemainingMillis());
    }

    public interface SleepListener {
        void onSleepStateChanged(int state, long remaining);
    }
}

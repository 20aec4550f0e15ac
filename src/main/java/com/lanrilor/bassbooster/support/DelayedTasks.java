package com.lanrilor.bassbooster.support;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Delayed tasks on the main thread, one per tag: posting under a tag replaces the task still
 * pending under it, and {@link #cancel(String)} cancels it. Safe to call from any thread.
 */
public class DelayedTasks {

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final Map<String, Runnable> pending = new HashMap<>();

    public static void postDelayed(final String tag, final Runnable runnable, long delayMillis) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                synchronized (pending) {
                    if (pending.get(tag) != this) {
                        return;
                    }
                    pending.remove(tag);
                }
                runnable.run();
            }
        };
        synchronized (pending) {
            Runnable old = pending.put(tag, task);
            if (old != null) {
                handler.removeCallbacks(old);
            }
        }
        handler.postDelayed(task, delayMillis);
    }

    /** Cancels the task pending under the tag, if any. */
    public static void cancel(String tag) {
        synchronized (pending) {
            Runnable old = pending.remove(tag);
            if (old != null) {
                handler.removeCallbacks(old);
            }
        }
    }
}

/*
 * A self-reposting Runnable that ticks on a Handler. Each run increments tickCount, posts itself
 * again with the delay that DelayProvider gives for the new count, and then passes valueFor(count)
 * to every non-null listener. Ticking needs both the static enabled switch and this instance's
 * running flag. It starts only when the caller sets running true and posts or calls run().
 * Clearing either flag ends the chain at the next run, because no new post is made.
 */
package com.lanrilor.bassbooster.support;

import android.os.Handler;
import android.os.SystemClock;

import java.util.Set;

public class RepeatingTimer implements Runnable {

    /**
     * Static, so one switch pauses every instance at its next run.
     */
    private static boolean enabled = true;

    private RepeatingTimer.DelayProvider delayProvider;
    private Handler handler;
    /**
     * The caller's set is kept as given; null entries are skipped when notifying.
     */
    private Set<RepeatingTimer.TickListener> listeners;
    private boolean running;
    private RepeatingTimer.TimeTracker timeTracker;
    private int tickCount;

    public RepeatingTimer(Handler handler, RepeatingTimer.DelayProvider delayProvider,
                          Set<RepeatingTimer.TickListener> listeners) {
        this.handler = handler;
        this.delayProvider = delayProvider;
        this.listeners = listeners;
        this.timeTracker = new TimeTracker();
    }

    private void scheduleTick() {
        if (this.timeTracker.getElapsed() != 0L) {
            this.handler.postDelayed(this, this.timeTracker.getElapsed());
        } else {
            this.handler.postDelayed(this, this.delayProvider.delayFor(this.tickCount));
        }

        this.timeTracker.start();
        this.timeTracker.reset();
    }

    private void notifyListeners(int count) {
        for (TickListener listener : this.listeners) {
            if (listener != null)
                listener.onTick(count);
        }
    }

    public static void setEnabled(boolean enabled) {
        RepeatingTimer.enabled = enabled;
    }

    /**
     * True lets the chain tick once run() is posted or called; false stops it at its next run.
     */
    public void setRunning(boolean running) {
        this.running = running;
    }

    @Override
    public void run() {
        this.timeTracker.reset();
        if (enabled && this.running) {
            this.tickCount++;
            // The next tick is posted before listeners run, so a listener that throws does not
            // stop the schedule. For example, the first run moves the count from 0 to 1, posts
            // with delayFor(1), and then sends valueFor(1).
            this.scheduleTick();
            this.notifyListeners(this.delayProvider.valueFor(this.tickCount));
        }
    }

    public interface DelayProvider {
        int delayFor(int tick);

        int valueFor(int tick);
    }

    public interface TickListener {
        void onTick(int value);
    }

    private final class TimeTracker {
        private long elapsed;
        private long startTime;

        void start() {
            this.startTime = SystemClock.elapsedRealtime();
        }

        void reset() {
            this.elapsed = 0L;
        }

        long getElapsed() {
            return this.elapsed;
        }
    }
}

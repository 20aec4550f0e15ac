/*
 * Lazily builds two process-wide executors on first request. Double-checked locking on the class
 * keeps concurrent first callers from creating two instances.
 */
package com.lanrilor.bassbooster.model.player.executor;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ExecutorProvider {
    private static Executor defaultExecutor;
    private static Executor priorityExecutor;

    public static Executor getPriorityExecutor() {
        if (priorityExecutor == null) {
            synchronized (ExecutorProvider.class) {
                if (priorityExecutor == null) {
                    // One thread, so tasks run one at a time in the order they were queued.
                    priorityExecutor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MINUTES, new LinkedBlockingQueue<Runnable>());
                }
            }
        }
        return priorityExecutor;
    }

    public static Executor getDefaultExecutor() {
        if (defaultExecutor == null) {
            synchronized (ExecutorProvider.class) {
                if (defaultExecutor == null) {
                    // The unbounded queue never rejects work, and ThreadPoolExecutor adds threads
                    // beyond the core only on rejection. So this pool stays at one thread and runs
                    // tasks one at a time. The one-minute keep-alive applies only to extra
                    // threads.
                    defaultExecutor = new ThreadPoolExecutor(1, 2, 1L, TimeUnit.MINUTES, new LinkedBlockingQueue<Runnable>());
                }
            }
        }
        return defaultExecutor;
    }

}

/*
 * Runs tasks one at a time on a single worker, where each new task cancels queued and running
 * tasks whose priority is not above its own. execute wraps plain Runnables at priority 1, prunes
 * the queue, flags the running task, then queues the new one. PriorityTask records the running
 * instance in a static reference and its worker thread, so cancel can interrupt it.
 */
package com.lanrilor.bassbooster.model.player.executor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class SerialExecutor implements Executor
{
    private ThreadPoolExecutor executor;

    public SerialExecutor()
    {
        // One thread and an unbounded queue give strict FIFO order. Survivors re-queued by
        // cancelQueued keep their relative order.
        executor = new ThreadPoolExecutor(1, 1, 1L, TimeUnit.MINUTES, new LinkedBlockingQueue<Runnable>());
    }

    private void cancelCurrent(PriorityTask task)
    {
        PriorityTask running = PriorityTask.getCurrent();
        // Sets the flag and interrupts the worker. A task already running stops early only if
        // its code checks isCancelled.
        if (running != null && running.priority <= task.priority)
        {
            running.cancel();
        }
    }

    // Cancels and drops queued tasks whose priority does not exceed the new one, then re-queues the rest.
    private void cancelQueued(PriorityTask task)
    {
        List<Runnable> queued = new ArrayList<>();
        // drainTo empties the queue into the list, so every survivor must be executed again below.
        executor.getQueue().drainTo(queued);
        if (!queued.isEmpty())
        {
            for (Iterator<Runnable> iterator = queued.iterator(); iterator.hasNext();)
            {
                // The cast holds because execute only ever queues PriorityTask instances.
                PriorityTask pending = (PriorityTask)iterator.next();
                // Example with a new task of priority 1: a queued priority 2 task is kept, while
                // priority 1 or 0 tasks are cancelled. An equal priority is replaced, so the
                // latest task wins.
                if (pending.priority > task.priority)
                {
                    continue;
                }
                pending.cancel();
                iterator.remove();
            }

            for (Runnable runnable : queued)
            {
                executor.execute(runnable);
            }
        }
    }

    @Override
    public void execute(Runnable runnable)
    {
        PriorityTask task;
        if (runnable instanceof PriorityTask)
        {
            task = (PriorityTask)runnable;
        } else
        {
            task = new PriorityTask(1, runnable);
        }
        // Pruning happens before the new task is queued, so the new task is never cancelled by its
        // own call.
        cancelQueued(task);
        cancelCurrent(task);
        executor.execute(task);
    }

    public static class PriorityTask
        implements Runnable
    {
        /**
         * This is static, so it reflects whichever PriorityTask is running in any SerialExecutor
         * instance.
         */
        private static final AtomicReference<PriorityTask> current = new AtomicReference<>();
        private final AtomicBoolean cancelled;
        final int priority;
        private Runnable runnable;
        /**
         * Volatile so that cancel on another thread sees the worker set in run.
         */
        private volatile Thread worker;

        static PriorityTask getCurrent()
        {
            return current.get();
        }

        /**
         * Subclass hook that runs after the wrapped runnable. It is skipped when that runnable
         * throws.
         */
        protected void afterRun()
        {
        }

        public void cancel()
        {
            cancelled.set(true);
            Thread running = worker;
            if (running != null)
            {
                running.interrupt();
            }
        }

        public boolean isCancelled()
        {
            return cancelled.get();
        }

        /**
         * Without a runnable, the task's work must come from an afterRun override.
         */
        public PriorityTask(int priority)
        {
            cancelled = new AtomicBoolean(false);
            this.priority = priority;
        }

        public PriorityTask(int priority, Runnable runnable)
        {
            cancelled = new AtomicBoolean(false);
            this.priority = priority;
            this.runnable = runnable;
        }

        @Override
        public final void run()
        {
            // A task cancelled while it waited in the queue returns without doing any work.
            if (isCancelled())
            {
                return;
            }
            current.set(this);
            worker = Thread.currentThread();
            try
            {
                if (runnable != null)
                {
                    runnable.run();
                }
                afterRun();
            }
            catch (Exception exception)
            {
                // Exceptions are printed and swallowed, so the worker thread survives and later
                // tasks still run.
                exception.printStackTrace();
            }
            finally
            {
                // Clearing this stops cancelCurrent from flagging a task that has already
                // finished.
                current.set(null);
                worker = null;
            }
        }

    }

}

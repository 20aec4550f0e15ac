// Working replacement of the helper library com.lb.library.
package com.lb.library;

/**
 * A flag one thread sets to ask another to stop.
 */
public class CancelFlag {

    private volatile boolean cancelled;

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}

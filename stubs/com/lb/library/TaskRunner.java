// Working replacement of the helper library com.lb.library.
package com.lb.library;

/**
 * Hands work from background threads back to the main thread.
 */
public class TaskRunner {

    private static final TaskRunner INSTANCE = new TaskRunner();

    public static TaskRunner getInstance() {
        return INSTANCE;
    }

    public void post(Runnable runnable) {
        MainHandler.getInstance().post(runnable);
    }
}

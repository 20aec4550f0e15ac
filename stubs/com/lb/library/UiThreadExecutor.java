// Working replacement of the helper library com.lb.library.
package com.lb.library;

import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Runs tasks on the main thread: at once when already there, else posted to it.
 */
public class UiThreadExecutor implements Executor {

    private static final UiThreadExecutor INSTANCE = new UiThreadExecutor();

    public static UiThreadExecutor getInstance() {
        return INSTANCE;
    }

    @Override
    public void execute(Runnable command) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            command.run();
        } else {
            MainHandler.getInstance().post(command);
        }
    }
}

// Working replacement of the helper library com.lb.library.
package com.lb.library;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the Application and tells listeners when the app goes to the foreground or background
 * (its started-activity count goes 0->1 or 1->0) and when its screen state changes. The screen
 * state is the number of the app's started activities while the screen is on, and 0 while the
 * screen is off; listeners hear each change of it.
 */
public class LibraryContext {

    /**
     * Called with 1 when the app comes to the foreground and 0 when it leaves.
     */
    public interface ForegroundListener {
        void onForegroundChanged(int state);
    }

    /**
     * Called with the new screen state (0: no activity of the app on a lit screen).
     */
    public interface ScreenStateListener {
        void onScreenStateChanged(int state);
    }

    private static final LibraryContext INSTANCE = new LibraryContext();

    private Application application;
    private boolean initialized;
    private int startedCount;
    private boolean screenOn = true;
    private final List<ForegroundListener> foregroundListeners = new ArrayList<>();
    private final List<ScreenStateListener> screenStateListeners = new ArrayList<>();

    private final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            startedCount++;
            if (startedCount == 1) {
                notifyForeground(1);
            }
            notifyScreenState();
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (startedCount > 0) {
                startedCount--;
                if (startedCount == 0) {
                    notifyForeground(0);
                }
                notifyScreenState();
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            screenOn = !Intent.ACTION_SCREEN_OFF.equals(intent.getAction());
            notifyScreenState();
        }
    };

    public static LibraryContext getInstance() {
        return INSTANCE;
    }

    public void init(Application app) {
        if (initialized) {
            return;
        }
        application = app;
        app.registerActivityLifecycleCallbacks(lifecycleCallbacks);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        app.registerReceiver(screenReceiver, filter);
        initialized = true;
    }

    /**
     * Stops listening and forgets the listeners. The Application stays reachable for the
     * clean-up code that runs after this.
     */
    public void release() {
        if (!initialized) {
            return;
        }
        application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        try {
            application.unregisterReceiver(screenReceiver);
        } catch (IllegalArgumentException ignored) {
        }
        synchronized (this) {
            foregroundListeners.clear();
            screenStateListeners.clear();
        }
        startedCount = 0;
        initialized = false;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public Application getApplication() {
        return application;
    }

    public Context getContext() {
        return application;
    }

    public void setDebug(boolean debug) {
        LibraryConfig.DEBUG = debug;
    }

    public int getScreenState() {
        return screenOn ? startedCount : 0;
    }

    public synchronized void register(ForegroundListener listener) {
        if (!foregroundListeners.contains(listener)) {
            foregroundListeners.add(listener);
        }
    }

    public synchronized void register(ScreenStateListener listener) {
        addScreenStateListener(listener);
    }

    public synchronized void addScreenStateListener(ScreenStateListener listener) {
        if (!screenStateListeners.contains(listener)) {
            screenStateListeners.add(listener);
        }
    }

    public synchronized void removeScreenStateListener(ScreenStateListener listener) {
        screenStateListeners.remove(listener);
    }

    private void notifyForeground(int state) {
        List<ForegroundListener> copy;
        synchronized (this) {
            copy = new ArrayList<>(foregroundListeners);
        }
        for (ForegroundListener listener : copy) {
            listener.onForegroundChanged(state);
        }
    }

    private void notifyScreenState() {
        int state = getScreenState();
        List<ScreenStateListener> copy;
        synchronized (this) {
            copy = new ArrayList<>(screenStateListeners);
        }
        for (ScreenStateListener listener : copy) {
            listener.onScreenStateChanged(state);
        }
    }
}

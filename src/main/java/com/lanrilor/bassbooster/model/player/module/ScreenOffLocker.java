/*
 * Opens LockActivity when the screen turns off, but only if the lock setting and a pending flag
 * are both on. register() attaches a receiver for screen-off broadcasts and loads the setting from
 * AppSettings. Callers set the pending flag through setLockPending, and lockIfNeeded checks both
 * flags before posting the activity start.
 */
package com.lanrilor.bassbooster.model.player.module;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.lb.library.MainHandler;
import com.lanrilor.bassbooster.activity.LockActivity;
import com.lanrilor.bassbooster.support.AppSettings;

public class ScreenOffLocker {
    private static ScreenOffLocker instance;
    /**
     * Replaced from AppSettings on each register(); setLockEnabled can change it afterwards.
     */
    private boolean lockEnabled = true;
    /**
     * Starts false, so no lock screen appears until a caller sets it.
     */
    private boolean lockPending = false;
    private BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                lockIfNeeded(context);
            }
        }
    };

    /**
     * Creates the shared instance lazily on the first call.
     */
    public static ScreenOffLocker getInstance() {
        if (instance == null) {
            synchronized (ScreenOffLocker.class) {
                if (instance == null) {
                    instance = new ScreenOffLocker();
                }
            }
        }
        return instance;
    }

    public void register(Context context) {
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        context.registerReceiver(screenOffReceiver, intentFilter);

        setLockEnabled(AppSettings.getInstance().isScreenLockEnabled());
    }

    public void setLockEnabled(boolean enabled) {
        lockEnabled = enabled;
    }

    public void unregister(Context context) {
        context.unregisterReceiver(screenOffReceiver);
    }

    public void setLockPending(boolean lockPending) {
        this.lockPending = lockPending;
    }

    protected void lockIfNeeded(final Context context) {
        if (!lockEnabled) {
            return;
        }
        if (!lockPending) {
            return;
        }
        // The activity start goes through the main handler instead of running inside onReceive.
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                LockActivity.start(context);
            }
        });
    }
}

/*
 * Sets up process-wide libraries at startup and offers shutdown, which stops scanning, playback,
 * the repeating timer and the sleep timer and releases the library context. attachBaseContext and
 * onCreate both kill the process at once if getResources() returns null.
 */
package com.lanrilor.bassbooster.activity.base;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Process;
import android.util.Log;

import com.lb.library.AndroidUtil;
import com.lb.library.AppTracker;
import com.lb.library.LibraryConfig;
import com.lb.library.LibraryContext;
import com.lanrilor.bassbooster.model.player.module.AudioController;
import com.lanrilor.bassbooster.model.player.module.ForegroundRegistrar;
import com.lanrilor.bassbooster.model.player.module.SleepTimer;
import com.lanrilor.bassbooster.model.player.module.PlayStateSaver;
import com.lanrilor.bassbooster.service.MediaScanService;
import com.lanrilor.bassbooster.support.DisplayOptions;
import com.lanrilor.bassbooster.support.RepeatingTimer;
import com.lanrilor.file.storage.SdCardPreference;

public class MyApplication extends Application {

    private void killIfReplacing() {
        if (getResources() == null) {
            if (LibraryConfig.DEBUG) {
                Log.e("MyApplication", "app is replacing...kill");
            }
            // Ends the process at once when the application has no resources; the log line appears
            // only when DEBUG is true.
            Process.killProcess(Process.myPid());
        }
    }

    public void shutdown() {
        // The scan service is stopped only when it reports that it is running.
        if (MediaScanService.isRunning()) {
            MediaScanService.stop(getApplicationContext());
        }
        LibraryContext.getInstance().release();
        RepeatingTimer.setEnabled(false);
        AudioController.getInstance().stop();
        SleepTimer.getInstance().cancel();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        killIfReplacing();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Resets DisplayOptions before the superclass dispatches the configuration change.
        DisplayOptions.reset();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        killIfReplacing();
        // Forced false before any use, so setDebug receives false and the tracker initialization
        // below always runs.
        LibraryConfig.DEBUG = false;
        AndroidUtil.init(this, 1016944382, 385276342);
        LibraryContext.getInstance().init(this);
        SdCardPreference.getInstance().init(this);
        LibraryContext.getInstance().setDebug(LibraryConfig.DEBUG);
        LibraryContext.getInstance().register(new ForegroundRegistrar());
        LibraryContext.getInstance().register(new PlayStateSaver());
        if (!LibraryConfig.DEBUG) {
            AppTracker.getInstance().init("MusicPlayerEQTen");
        }
    }
}

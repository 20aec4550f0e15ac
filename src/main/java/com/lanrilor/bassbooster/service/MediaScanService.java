/*
 * Runs one library scan at a time on its own thread. The first start sets running and spawns the
 * thread, and starts that come while it is set only return. When the scan ends, the thread clears
 * the flag and calls stopSelf with the start id that launched it.
 */
package com.lanrilor.bassbooster.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.lanrilor.bassbooster.model.database.MusicScanner;

/**
 * Reads the media store into the library in the background (new, changed and removed songs),
 * then stops itself. MusicScanner tells the screens when the library changed.
 */
public class MediaScanService extends Service {

    /**
     * Volatile because the scan thread clears it while the main thread reads it in isRunning and
     * onStartCommand.
     */
    private static volatile boolean running;

    public static void start(Context context) {
        context.startService(new Intent(context, MediaScanService.class));
    }

    public static boolean isRunning() {
        return running;
    }

    public static void stop(Context context) {
        context.stopService(new Intent(context, MediaScanService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // Guards against a second concurrent scan when start is called during a scan.
        if (!running) {
            running = true;
            new Thread() {

                @Override
                public void run() {
                    MusicScanner.getInstance().scanLibrary(getApplicationContext());
                    running = false;
                    stopSelf(startId);
                }
            }.start();
        }
        // If the process is killed during a scan, the service is not restarted.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Clears the flag when the service is stopped from outside, for example through stop();
        // onDestroy does not end the scan thread.
        running = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

/*
 * Turns content change notifications into music rescans run from the main thread. Each rescan
 * waits until at least six seconds after the previous one.
 */
package com.lanrilor.bassbooster.model.database;

import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 监听内容变化，并延迟触发音乐扫描
 *
 */
public class MusicChangeObserver extends ContentObserver {
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            MusicScanner.getInstance().scanAsync();
            lastChangeTime = System.currentTimeMillis();
        }
    };

    private long lastChangeTime;

    public MusicChangeObserver() {
        super(null);
    }

    @Override
    public void onChange(boolean selfChange) {
        if (!selfChange) {
            // Drops a pending scan, so a burst of changes leads to a single scan.
            handler.removeMessages(1);
            long interval = System.currentTimeMillis() - lastChangeTime;
            // Example: a change 2000 ms after the last scan waits 4000 ms; before any scan
            // lastChangeTime is 0, so the delay is 0.
            long delay = Math.max(0, 6000 - interval);
            handler.sendEmptyMessageDelayed(1, delay);
        }
    }
}

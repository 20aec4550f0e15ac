/*
 * Starts the ad setup and asks for read and write storage access. Once read access is held,
 * LibraryLoadThread loads the library and posts message 4 to the handler. The handler passes the
 * launching intent to MusicScanner, opens MainActivity and finishes this activity. A denial that
 * leaves read access missing ends the launcher with a toast.
 */
package com.lanrilor.bassbooster.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.lb.library.ToastUtil;
import com.lb.library.permission.PermissionHelper;
import com.soundbooster.virtrualizer.equalizer.musicplayer.R;
import com.lanrilor.bassbooster.activity.base.BaseActivity;
import com.lanrilor.bassbooster.model.database.MusicScanner;
import com.lanrilor.bassbooster.model.scan.LibraryLoadThread;
import com.lanrilor.bassbooster.support.AdManager;

import java.util.List;

/**
 * The launcher. Asks for the storage permission, loads the library from the media store, plays an
 * audio file another app opened with the player, then opens the main screen.
 */
public class WelcomeActivity extends BaseActivity {

    /**
     * Passed with the request; neither permission callback checks it.
     */
    private static final int REQUEST_STORAGE = 1;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // 4: LibraryLoadThread finished.
            if (msg.what == 4 && !isFinishing()) {
                // The isFinishing check keeps a late load from opening the main screen after a
                // denial or back has already finished this activity.
                MusicScanner.getInstance().handleScanIntent(getApplicationContext(), getIntent());
                startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
                finish();
            }
        }
    };

    @Override
    protected boolean needsWelcome() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_welcome;
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        AdManager.initAds(getApplicationContext());
        PermissionHelper.requestPermissions(this, REQUEST_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // The granted list may hold only the write permission, so read access is checked directly;
        // the library load starts only when it is held.
        if (PermissionHelper.hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            LibraryLoadThread.startLoad(this, handler);
        }
    }

    /**
     * Without access to the music files there is no library to show.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // The denied list may hold only the write permission. In that case read access is still
        // held, and the launcher carries on instead of closing.
        if (!PermissionHelper.hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            ToastUtil.show(this, R.string.permission_storage_denied);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Drops a pending message 4, so a load that finishes after destruction does not start the
        // main screen.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}

/*
 * Maps each media-button key press to one AudioController call, acting only on the key-down event.
 */
package com.lanrilor.bassbooster.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.lanrilor.bassbooster.model.player.module.AudioController;

/**
 * Media buttons (headset, lock screen) handed to AudioController, as BaseActivity.onKeyDown does.
 */
public class MediaButtonReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        // Each press arrives as a down and an up event; acting on both would make play/pause
        // toggle twice.
        if (event == null || event.getAction() != KeyEvent.ACTION_DOWN) {
            return;
        }
        // Key codes not listed below are ignored.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                AudioController.getInstance().pause();
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                AudioController.getInstance().play();
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                AudioController.getInstance().next();
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                AudioController.getInstance().previous();
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            // The single headset button toggles play and pause.
            case KeyEvent.KEYCODE_HEADSETHOOK:
                AudioController.getInstance().playOrPause();
                break;
        }
    }
}

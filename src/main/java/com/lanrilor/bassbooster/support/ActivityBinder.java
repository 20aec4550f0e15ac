package com.lanrilor.bassbooster.support;

import android.app.Activity;
import android.media.AudioManager;

/**
 * Ties a screen to the player: while it shows, the volume keys change the music volume.
 */
public class ActivityBinder {

    public void bind(Activity activity) {
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }
}

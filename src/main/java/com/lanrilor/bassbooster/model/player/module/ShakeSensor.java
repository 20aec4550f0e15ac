/*
 * Skips to the next track when the phone is shaken during playback. register() and unregister()
 * attach and detach the listener on the default accelerometer, and each register() clears the last
 * sample, so the first reading after it only sets the baseline. onSensorChanged keeps samples at
 * least 70 ms apart, turns the change in acceleration into a rate, and calls next() when the rate
 * reaches 1500, at most once a second.
 */
package com.lanrilor.bassbooster.model.player.module;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.lb.library.LibraryContext;

public class ShakeSensor implements SensorEventListener {
    private static ShakeSensor instance;
    private SensorManager sensorManager;
    private long lastSampleTime;
    private boolean registered = false;
    private boolean hasLastSample = false;
    private float lastX;
    private float lastY;
    private float lastZ;
    private long lastShakeTime;

    private ShakeSensor(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public static ShakeSensor getInstance() {
        if (instance == null) {
            synchronized (ShakeSensor.class) {
                if (instance == null) {
                    instance = new ShakeSensor(LibraryContext.getInstance().getApplication());
                }
            }
        }
        return instance;
    }

    public void setActive(boolean active) {
        if (active) {
            register();
        } else {
            unregister();
        }
    }

    public void register() {
        if (!registered) {
            // The registered flag keeps repeated calls from adding the listener twice.
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
            registered = true;
        }
        hasLastSample = false;
    }

    public void unregister() {
        if (registered) {
            sensorManager.unregisterListener(this);
            registered = false;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] values = event.values;
        if (hasLastSample) {
            long now = System.currentTimeMillis();
            long duration = now - lastSampleTime;
            if (duration < 70L) {
                return;
            }
            lastSampleTime = now;
            float dx = values[0] - lastX;
            float dy = values[1] - lastY;
            float dz = values[2] - lastZ;
            // Length of the change vector divided by the elapsed ms, times 10000. A change of 10
            // over 100 ms gives 1000, below the threshold; a change of 12 over 80 ms gives exactly
            // 1500.
            double force = Math.sqrt(dx * dx + dy * dy + dz * dz) / duration * 10000;
            if (force >= 1500) {
                // lastShakeTime is set only when a skip happens, so shakes while paused don't
                // start the one-second cooldown.
                if (now - lastShakeTime > 1000) {
                    if (AudioController.getInstance().isPlaying()) {
                        lastShakeTime = now;
                        AudioController.getInstance().next();
                    }
                }
            }
        } else {
            hasLastSample = true;
        }

        // The baseline updates on every sample that gets past the 70 ms check, including the first
        // one.
        lastX = values[0];
        lastY = values[1];
        lastZ = values[2];
    }
}

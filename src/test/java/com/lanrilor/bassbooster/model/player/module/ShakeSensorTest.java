/*
 * Plays two silent songs with shaking turned on and feeds a fake accelerometer three readings,
 * then waits for the second song to be playing. A test accelerometer is registered on
 * Robolectric's sensor manager, and the shake_enabled flag is written to the app_settings
 * preferences, before a bare activity is built and the songs start. Each reading goes straight to
 * the listeners registered by then.
 */
package com.lanrilor.bassbooster.model.player.module;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.lanrilor.bassbooster.service.PlayerSteps;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.concurrent.TimeUnit;

/**
 * With shaking turned on, a shake of the phone skips to the next song.
 */
@RunWith(RobolectricTestRunner.class)
public class ShakeSensorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void shakeSkips() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The accelerometer and the preference are both set before the activity and the songs
        // start, so they are in place before playback begins.
        ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(accelerometer);
        // commit() writes the preference synchronously, so the value is stored before the next
        // line runs.
        app.getSharedPreferences("app_settings", Context.MODE_PRIVATE).edit().putBoolean("shake_enabled", true).commit();
        Robolectric.buildActivity(Activity.class).setup();
        PlayerSteps.play(tmp.getRoot(), "Alpha", "Bravo");
        // Two still readings and then a jump to 40 on x give the sudden change; 9.8 on z is
        // resting gravity.
        for (float x : new float[]{0, 0, 40}) {
            // Each reading comes 100 ms after the last on both the wall clock and the main
            // looper's clock, so the readings are spaced out whichever clock times them.
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{x, 0, 9.8f}).build());
        }
        // Fails after 3 s if Bravo is not current and playing by then.
        PlayerSteps.awaitPlaying("Bravo", true);
    }
}

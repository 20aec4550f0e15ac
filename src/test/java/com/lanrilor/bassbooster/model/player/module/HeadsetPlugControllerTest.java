package com.lanrilor.bassbooster.model.player.module;

import android.app.Activity;
import android.content.Intent;

import com.lanrilor.bassbooster.service.PlayerSteps;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * With the app in the foreground, unplugging the headset pauses the music.
 */
@RunWith(RobolectricTestRunner.class)
public class HeadsetPlugControllerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void unplugPauses() throws Exception {
        Robolectric.buildActivity(Activity.class).setup();
        PlayerSteps.play(tmp.getRoot(), "Alpha");
        // Plug events in the first second after registering are the sticky replay and are ignored.
        Thread.sleep(1100);
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        PlayerSteps.awaitPlaying("Alpha", false);
    }
}

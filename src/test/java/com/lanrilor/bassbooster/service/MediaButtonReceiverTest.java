/*
 * Plays two songs and sends media button broadcasts to the application. After each press it waits
 * for the player's state: the first hook press pauses Alpha, the second resumes it, and the next
 * key moves to Bravo playing.
 */
package com.lanrilor.bassbooster.service;

import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The headset button pauses and plays, the next key skips.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaButtonReceiverTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void mediaKeysPlayPauseAndSkip() throws Exception {
        PlayerSteps.play(tmp.getRoot(), "Alpha", "Bravo");
        // A press sends a down and an up event, and one toggle is expected per press, so the pair
        // must act once.
        press(KeyEvent.KEYCODE_HEADSETHOOK);
        PlayerSteps.awaitPlaying("Alpha", false);
        press(KeyEvent.KEYCODE_HEADSETHOOK);
        PlayerSteps.awaitPlaying("Alpha", true);
        press(KeyEvent.KEYCODE_MEDIA_NEXT);
        PlayerSteps.awaitPlaying("Bravo", true);
    }

    /** The broadcasts the system sends for one press: key down, then key up. */
    private static void press(int keyCode) {
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
            intent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, keyCode));
            // The broadcast goes out through the application context.
            RuntimeEnvironment.getApplication().sendBroadcast(intent);
        }
    }
}

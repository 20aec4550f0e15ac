/*
 * Drives MusicScanProgressView's animation on Robolectric's paused main looper. Whether message 0
 * is still queued on the view's handler after a long idle is read as whether the sweep is still
 * turning.
 */
package com.lanrilor.bassbooster.model.scan;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The folder scan's sweep: a requested stop ends at the rest angle, a new scan sets it turning.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicScanProgressViewTest {

    /**
     * Advances the looper clock by millis and runs every message due in that span, so 5000 ms
     * covers many frames.
     */
    private static void turnFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void aScanStartedWhileTheLastOneStopsKeepsTurning() {
        MusicScanProgressView view = new MusicScanProgressView(RuntimeEnvironment.getApplication(), null);
        view.startAnimation();
        turnFor(300);
        // The stop is requested and a new scan starts at once, before any frame runs.
        view.requestStop();
        view.startAnimation();
        turnFor(5000);
        assertTrue(view.handler.hasMessages(0));
    }

    @Test
    public void aStopFromAFractionalProgressEnds() {
        MusicScanProgressView view = new MusicScanProgressView(RuntimeEnvironment.getApplication(), null);
        // A progress of 0.5 means the stop does not begin at a whole turn, yet the queue must
        // still empty within 5 s.
        view.setProgress(0.5f);
        view.startAnimation();
        view.requestStop();
        turnFor(5000);
        assertFalse(view.handler.hasMessages(0));
    }
}

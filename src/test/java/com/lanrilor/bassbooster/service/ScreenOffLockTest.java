/*
 * Checks the screen-off lock in two rounds on one playing song. With the lock setting off, a
 * screen-off broadcast must start no activity. With it on and a new service running, the broadcast
 * must start LockActivity, which shows the song's title. A second test checks that a
 * LockRightLayout made from code takes touches and scrolls.
 */
package com.lanrilor.bassbooster.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.TextView;

import com.lanrilor.bassbooster.activity.LockActivity;
import com.lanrilor.bassbooster.model.lock.LockRightLayout;
import com.lanrilor.bassbooster.support.AppSettings;
import com.soundbooster.virtrualizer.equalizer.musicplayer.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * While music plays, turning the screen off opens the lock screen, unless the setting is off.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenOffLockTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void screenOffWhilePlayingOpensTheLockScreenAsTheSettingSays() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The setting is turned off before anything plays, so the first service starts with it
        // off.
        AppSettings.getInstance().setLockScreenEnabled(false);
        PlayerSteps.play(tmp.getRoot(), "Alpha");
        ServiceController<MusicPlayService> service = PlayerSteps.deliver(null);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        // Null means no activity at all was started by the screen-off broadcast.
        assertNull(shadowOf(app).getNextStartedActivity());
        // The first service is destroyed, and deliver(null) below builds a new one with the
        // setting on.
        service.destroy();

        AppSettings.getInstance().setLockScreenEnabled(true);
        // Queues a start intent, so deliver(null) has something to build the second service from.
        MusicPlayService.sendAction(app, "ACTION_UPDATE_NOTIFICATION");
        PlayerSteps.deliver(null);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LockActivity.class.getName(), started.getComponent().getClassName());

        // The lock screen is built from the exact intent the broadcast started.
        LockActivity lock = Robolectric.buildActivity(LockActivity.class, started).setup().get();
        assertEquals("Alpha", ((TextView) lock.findViewById(R.id.lock_play_title)).getText().toString());
    }

    @Test
    public void lockSlideLayoutMadeInCodeTakesTouchesAndFrames() {
        // Made with a context only, with no attribute set as inflation would give.
        LockRightLayout layout = new LockRightLayout(RuntimeEnvironment.getApplication());
        // A down event at (1, 1) must be consumed; obtain takes down time, event time, action, x,
        // y and meta state.
        assertTrue(layout.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0)));
        // Passes if no exception is thrown.
        layout.computeScroll();
    }
}

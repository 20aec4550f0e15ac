/*
 * Plays two songs and hands the start intent to MusicPlayService through PlayerSteps.deliver. It
 * then reads the service's last foreground notification. The test checks the title, the artist and
 * the four actions, then fires actions 2, 1 and 3 in turn. Each PendingIntent.send only queues a
 * start intent, so deliver must run after it before the player state is awaited.
 */
package com.lanrilor.bassbooster.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.concurrent.Callable;

/**
 * Playing starts the service, whose notification shows the song and whose buttons act.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicPlayServiceTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void notificationShowsTheSongAndItsButtonsAct() throws Exception {
        PlayerSteps.play(tmp.getRoot(), "Alpha", "Bravo");
        // With null, deliver builds the service from the first start intent it finds.
        final ServiceController<MusicPlayService> service = PlayerSteps.deliver(null);
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("Alpha", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Artist Alpha", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(4, notification.actions.length);

        // Action 2 skips: Bravo is expected playing.
        notification.actions[2].actionIntent.send();
        PlayerSteps.deliver(service);
        PlayerSteps.awaitPlaying("Bravo", true);
        // Delivers the intents the song change started, so the next notification read shows Bravo.
        PlayerSteps.deliver(service);
        notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("Bravo", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // Action 1 pauses: Bravo is expected paused.
        notification.actions[1].actionIntent.send();
        PlayerSteps.deliver(service);
        PlayerSteps.awaitPlaying("Bravo", false);

        // Action 3 should make the service stop itself.
        notification.actions[3].actionIntent.send();
        PlayerSteps.deliver(service);
        PlayerSteps.await(new Callable<Boolean>() {
            public Boolean call() {
                // Delivers again each round, since the stop may follow intents queued after the
                // last delivery.
                PlayerSteps.deliver(service);
                return shadowOf(service.get()).isStoppedBySelf();
            }
        });
    }
}

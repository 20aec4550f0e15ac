/*
 * Creates one widget from each of the three providers on Robolectric's widget manager and plays
 * two songs. The main looper then runs so the player's update reaches the widgets, and their text
 * views are read. Clicking the wide widget's next button starts the service; deliver hands it that
 * intent, and the small widget must then show Bravo.
 */
package com.lanrilor.bassbooster.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.view.View;
import android.widget.TextView;

import com.soundbooster.virtrualizer.equalizer.musicplayer.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The player's update broadcast fills the widgets, and their buttons reach the service.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetProviderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void updateFillsTheWidgetsAndTheirButtonsReachTheService() throws Exception {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        // createWidget makes the provider with the given layout and returns the widget's id;
        // getViewFor gives the view its latest update built.
        int small = widgets.createWidget(WidgetProvider2x2.class, R.layout.widget_2x2);
        int wide = widgets.createWidget(WidgetProvider4x1.class, R.layout.widget_four_transparent);
        int white = widgets.createWidget(WidgetProvider4x1White.class, R.layout.widget_four_white);

        PlayerSteps.play(tmp.getRoot(), "Alpha", "Bravo");
        // Moves the main looper clock 100 ms on and runs what is due before the widget views are
        // read.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals("Alpha", text(widgets.getViewFor(small), R.id.widget_tv_small_music_title));
        // The small widget splits the song over two views, the artist view beginning with " - ".
        assertEquals(" - Artist Alpha", text(widgets.getViewFor(small), R.id.widget_tv_small_music_artist));
        // The wide and white widgets put both in one view as "title - artist".
        assertEquals("Alpha - Artist Alpha", text(widgets.getViewFor(wide), R.id.widget_tv_small_music_title));
        assertEquals("Alpha - Artist Alpha", text(widgets.getViewFor(white), R.id.widget_tv_small_music_title));

        widgets.getViewFor(wide).findViewById(R.id.btnNext).performClick();
        // deliver(null) builds a service from the intent the click started.
        PlayerSteps.deliver(null);
        PlayerSteps.awaitPlaying("Bravo", true);
        // Lets the update that follows the song change reach the widgets.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals("Bravo", text(widgets.getViewFor(small), R.id.widget_tv_small_music_title));
    }

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }
}

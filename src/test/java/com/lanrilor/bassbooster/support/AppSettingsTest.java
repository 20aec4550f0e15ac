package com.lanrilor.bassbooster.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanrilor.bassbooster.entity.MusicSet;
import com.lanrilor.bassbooster.model.database.DBManager;
import com.lanrilor.bassbooster.model.player.module.AudioController;
import com.lanrilor.bassbooster.model.sort.MusicSortManager;
import com.lb.library.LibraryContext;
import com.soundbooster.virtrualizer.equalizer.musicplayer.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/**
 * Settings that one screen writes and another part reads.
 */
@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

    @After
    public void tearDown() throws Exception {
        LibraryContext.getInstance().release();
        for (Class<?> type : new Class<?>[]{AudioController.class, DBManager.class, AppSettings.class}) {
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    @Test
    public void readersSeeWhatWritersStored() {
        AppSettings settings = AppSettings.getInstance();
        // The sleep screen's choices, as the sleep timer reads them.
        settings.setSleepOperation(1);
        settings.setStopAfterCurrentSong(true);
        assertEquals(1, settings.getSleepOperation());
        assertTrue(settings.isStopAfterCurrentSong());
        // The lock screen's "turn off", as the screen-off locker reads it.
        settings.setLockScreenEnabled(false);
        assertFalse(settings.isScreenLockEnabled());
        // The cutter's confirmed warning is not shown again.
        assertTrue(settings.isShortClipWarning());
        settings.setClipWarningConfirmed(true);
        assertFalse(settings.isShortClipWarning());
        // Desktop lyrics closed from their window stay off at the next start.
        settings.setDeskLrcEnabled(false);
        assertFalse(settings.isDeskLrcEnabled());

        // A sort menu choice, as the index bar and the database queries read it.
        MusicSortManager.applySortMenu(R.id.menu_sort_album, new MusicSet(-1));
        MusicSortManager.applySortMenu(R.id.menu_sort_reverse, new MusicSet(-1));
        assertEquals("album", settings.getMusicSortBy(-1));
        assertEquals(" order by album COLLATE LOCALIZED desc, title COLLATE LOCALIZED desc",
                DBManager.getInstance().buildOrderClause(-1));
        MusicSortManager.applySortMenu(R.id.menu_sort_album_year, new MusicSet(-5));
        assertTrue(DBManager.getInstance().buildAlbumOrder().startsWith(" order by year COLLATE LOCALIZED asc"));
    }
}

/*
 * Tests the library database and the media scan on one WAV file in a temporary folder that the
 * media provider stub serves. Opening the database must seed the preset effect and tempo rows and
 * put the favourites playlist first. A first scan then stores the file with its title from the
 * file name and its album from the folder name. A second scan of the unchanged file reports
 * nothing new or changed. The singletons are nulled by reflection after the test.
 */
package com.lanrilor.bassbooster.model.database;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.provider.MediaStore;

import com.lanrilor.bassbooster.entity.Music;
import com.lanrilor.bassbooster.model.player.module.AudioController;
import com.lanrilor.bassbooster.support.AppSettings;
import com.lanrilor.stubs.MediaStoreStub;
import com.lb.library.LibraryContext;
import com.soundbooster.virtrualizer.equalizer.musicplayer.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/**
 * The library database: made on first use with its preset rows, then filled by a scan of the
 * media folder (through the media provider stand-in) and read back.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicScannerTest {

    /**
     * JUnit makes a fresh temporary folder for each test and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() throws Exception {
        // The singletons outlive the test's application: the next test starts them afresh.
        LibraryContext.getInstance().release();
        // Each listed class keeps its singleton in a static field named "instance"; setting it to
        // null makes the next getInstance build a new one.
        for (Class<?> type : new Class<?>[]{AudioController.class, DBManager.class, AppSettings.class, MusicScanner.class}) {
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    @Test
    public void scanStoresTheSongsOfTheMediaFolder() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The folder name becomes the album: the file sits in "Music/Blue Album".
        File album = tmp.newFolder("Music", "Blue Album");
        AudioFormat format = new AudioFormat(8000, 16, 1, true, false);
        // Zero-filled bytes make a silent 8000 Hz, 16-bit, mono, signed, little-endian WAV that
        // the scan can read.
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[8000 * 2 * 5 / 2]), format, 20000),
                AudioFileFormat.Type.WAVE, new File(album, "First Song.wav"));
        Robolectric.setupContentProvider(MediaStoreStub.class, MediaStore.AUTHORITY);
        // The stub is given the parent "Music" folder, so the scan must look into its subfolder.
        MediaStoreStub.setFolder(album.getParentFile());

        DBManager db = DBManager.getInstance();
        // Opening the database must already have made 13 preset effect rows and 13 tempo rows.
        assertEquals(13, db.queryAllEffects().size());
        assertEquals(13, db.queryAllTempos().size());
        assertEquals(context.getString(R.string.my_favrite), db.queryPlaylists(true).get(0).getName());

        MusicScanner.ScanResult first = MusicScanner.getInstance().scanLibrary(context);
        // newCount counts files not in the database before; one file gives 1.
        assertEquals(1, first.newCount);
        List<Music> musics = db.queryAllMusics();
        assertEquals(1, musics.size());
        Music music = musics.get(0);
        assertEquals("First Song", music.getTitle());
        assertEquals("Blue Album", music.getAlbum());
        // The file date the scan keeps makes the song recently added, and an unchanged file no
        // change on the next scan.
        assertEquals(1, db.queryMusicsBySetId(-3).size());
        MusicScanner.ScanResult second = MusicScanner.getInstance().scanLibrary(context);
        // A file whose date and content did not change is neither new nor modified.
        assertEquals(0, second.newCount + second.modifiedCount);
    }
}

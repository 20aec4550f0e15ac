package com.lanrilor.bassbooster.model.player.bass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;

import com.lanrilor.bassbooster.entity.Music;
import com.lanrilor.bassbooster.model.database.MusicScanner;
import com.lanrilor.stubs.MediaStoreStub;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.concurrent.Callable;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/**
 * A WAV file in the media folder goes through the library scan into the player, which plays,
 * pauses, seeks and reaches its end through the engine stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class WavPlaybackTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private int completed;
    private int lastProgress = -1;

    @Test
    public void wavFromMediaFolderPlaysPausesSeeksAndEnds() throws Exception {
        File dir = tmp.newFolder("Music");
        File wav = new File(dir, "Quiet Song.wav");
        // 3 s of 16-bit mono silence at 8 kHz
        AudioFormat format = new AudioFormat(8000, 16, 1, true, false);
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[8000 * 2 * 3]), format, 8000 * 3),
                AudioFileFormat.Type.WAVE, wav);
        Robolectric.setupContentProvider(MediaStoreStub.class, MediaStore.AUTHORITY);
        MediaStoreStub.setFolder(dir);

        Context context = RuntimeEnvironment.getApplication();
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID}, MediaStore.Audio.Media.DATA + "=?",
                new String[]{wav.getAbsolutePath()}, null);
        assertTrue(cursor.moveToFirst());
        Music music = MusicScanner.getInstance().scanMusicFile(context,
                ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0)));
        cursor.close();
        assertEquals("Quiet Song", music.getTitle());
        assertEquals(3000, music.getDuration());

        final BassPlayer player = new BassPlayer();
        player.setEffectsEnabled(false);
        player.setListener(new PlayerListener() {
            @Override
            public void onComplete() {
                completed++;
            }

            @Override
            public void onMusicChanged(Music music) {
            }

            @Override
            public void onPlayingChanged(boolean playing) {
            }

            @Override
            public void onError(int bassError) {
                fail("engine error " + bassError);
            }

            @Override
            public void onProgress(int progress, int duration) {
                lastProgress = progress;
            }
        });

        player.setDataSource(music, 1);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return player.isPlaying();
            }
        });
        assertEquals(3000, player.getDuration());
        Thread.sleep(300);
        assertTrue(player.getCurrentPosition() >= 250);

        player.pauseEngine();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return !player.isPlaying();
            }
        });
        int pausedAt = player.getCurrentPosition();
        Thread.sleep(200);
        assertEquals(pausedAt, player.getCurrentPosition());

        player.seekTo(2600);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return lastProgress >= 0 && Math.abs(lastProgress - 2600) <= 5;
            }
        });
        assertEquals(2600, player.getCurrentPosition(), 5);
        assertFalse(player.isPlaying());

        player.resumeEngine();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return completed == 1;
            }
        });
        assertFalse(player.isPlaying());
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, completed);
    }

    /** Runs the main looper until the condition holds, for at most 3 s. */
    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 3000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}

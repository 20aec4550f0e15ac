package com.lanrilor.bassbooster.service;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.lanrilor.bassbooster.entity.Music;
import com.lanrilor.bassbooster.model.player.module.AudioController;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/**
 * Steps the service tests share: songs written as WAV files and played, posted work run, and the
 * intents started for the play service handed to it as Android would.
 */
public class PlayerSteps {

    /** Writes the songs (two minutes of silence each) into dir and plays them from the first. */
    public static List<Music> play(File dir, String... titles) throws Exception {
        AudioFormat format = new AudioFormat(8000, 8, 1, true, false);
        List<Music> songs = new ArrayList<Music>();
        for (int i = 0; i < titles.length; i++) {
            File file = new File(dir, titles[i] + ".wav");
            AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[960000]), format, 960000),
                    AudioFileFormat.Type.WAVE, file);
            Music music = new Music(i + 1);
            music.setTitle(titles[i]);
            music.setArtist("Artist " + titles[i]);
            music.setPath(file.getAbsolutePath());
            music.setDuration(120000);
            songs.add(music);
        }
        AudioController.getInstance().setMusicListAt(songs, 0);
        awaitPlaying(titles[0], true);
        return songs;
    }

    /** Waits until the given song is current and playing (or paused). */
    public static void awaitPlaying(final String title, final boolean playing) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                AudioController controller = AudioController.getInstance();
                return controller.getCurrentMusic().getTitle().equals(title) && controller.isPlaying() == playing;
            }
        });
    }

    /** Runs the main looper until the condition holds, for at most 3 s. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.nanoTime() + 3000000000L;
        while (!condition.call()) {
            if (System.nanoTime() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Hands every intent started for the play service to it, creating it first when needed (null:
     * not running yet); returns the service.
     */
    public static ServiceController<MusicPlayService> deliver(ServiceController<MusicPlayService> service) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (MusicPlayService.class.getName().equals(intent.getComponent().getClassName())) {
                if (service == null) {
                    service = Robolectric.buildService(MusicPlayService.class, intent).create();
                }
                service.withIntent(intent).startCommand(0, 1);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        return service;
    }
}

/*
 * Checks that a WAV handed to MainActivity in an ACTION_VIEW intent becomes the controller's
 * current music, is playing and shows its title in the mini player. The test needs musicFolder to
 * have written Golf.wav.
 */
package com.lanrilor.bassbooster.activity;

import static com.lanrilor.bassbooster.StartProgram.musicFolder;
import static com.lanrilor.bassbooster.StartProgram.open;
import static com.lanrilor.bassbooster.StartProgram.shownTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.lanrilor.bassbooster.model.player.module.AudioController;
import com.soundbooster.virtrualizer.equalizer.musicplayer.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

/**
 * An audio file opened with the player from another app plays.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class OpenAudioFileTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void fileFromAnotherAppPlays() throws Exception {
        File golf = new File(musicFolder(tmp.newFolder("Music")), "Golf.wav");
        Intent view = new Intent(Intent.ACTION_VIEW);
        // The intent carries the file's path as a file: Uri and its audio type, as another app
        // would send it.
        view.setDataAndType(Uri.fromFile(golf), "audio/x-wav");
        // The file's own folder is given as the music folder, and the view intent as the launch
        // intent.
        MainActivity main = open(golf.getParentFile(), view);
        assertEquals(golf.getAbsolutePath(), AudioController.getInstance().getCurrentMusic().getPath());
        assertTrue(AudioController.getInstance().isPlaying());
        assertTrue(shownTexts(main.findViewById(R.id.main_control_container)).contains("Golf"));
    }
}

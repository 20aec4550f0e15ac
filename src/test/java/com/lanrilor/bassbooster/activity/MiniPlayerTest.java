/*
 * Opens the main screen on a folder of songs, taps "Alpha" in the library and then checks, through
 * the AudioController singleton and the texts shown in the mini player, that playback follows the
 * play/pause button, the next button and a swipe on the mini player's pager. Each action is
 * followed by settle before anything is asserted, and the expected titles run in list order:
 * Alpha, then Bravo, then Charlie.
 */
package com.lanrilor.bassbooster.activity;

import static com.lanrilor.bassbooster.StartProgram.musicFolder;
import static com.lanrilor.bassbooster.StartProgram.open;
import static com.lanrilor.bassbooster.StartProgram.settle;
import static com.lanrilor.bassbooster.StartProgram.shownTexts;
import static com.lanrilor.bassbooster.StartProgram.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.lanrilor.bassbooster.model.player.module.AudioController;
import com.lanrilor.bassbooster.view.viewpager.LoopViewPager;
import com.soundbooster.virtrualizer.equalizer.musicplayer.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A tap on a song plays it, and the mini player follows: play/pause, next and a swipe.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class MiniPlayerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Title of the controller's current song; called only after a tap has started one.
     */
    private static String playing() {
        return AudioController.getInstance().getCurrentMusic().getTitle();
    }

    @Test
    public void tapPlaysSongAndMiniPlayerFollows() throws Exception {
        MainActivity main = open(musicFolder(tmp.newFolder("Music")), null);
        View control = main.findViewById(R.id.main_control_container);
        tap(main.findViewById(R.id.main_fragment_container), "Alpha");
        settle(main);
        assertTrue(AudioController.getInstance().isPlaying());
        assertEquals("Alpha", playing());
        assertTrue(shownTexts(control).contains("Alpha"));

        // Pausing first shows that the next button still moves on to the following song while
        // nothing is playing.
        main.findViewById(R.id.main_control_play_pause).performClick();
        settle(main);
        assertFalse(AudioController.getInstance().isPlaying());
        main.findViewById(R.id.main_control_next).performClick();
        settle(main);
        assertEquals("Bravo", playing());
        assertTrue(shownTexts(control).contains("Bravo"));

        LoopViewPager pager = main.findViewById(R.id.main_control_pager);
        // Dragging by a negative amount moves the pages left, towards the next song; 70% of the
        // width (336 px on a 480 px wide pager) is a full swipe rather than a nudge that snaps
        // back.
        pager.beginFakeDrag();
        pager.fakeDragBy(-pager.getWidth() * 0.7f);
        pager.endFakeDrag();
        settle(main);
        assertEquals("Charlie", playing());
        assertTrue(shownTexts(control).contains("Charlie"));
    }
}

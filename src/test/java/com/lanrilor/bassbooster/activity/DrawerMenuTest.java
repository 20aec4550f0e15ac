/*
 * Starts the program on a fresh, empty music folder and clicks each item of the side drawer. Four
 * items start activities, and each one is checked against the class name of the next started
 * intent. The playlist and queue items instead replace the fragment in the main container, which
 * is checked after settling.
 */
package com.lanrilor.bassbooster.activity;

import static com.lanrilor.bassbooster.StartProgram.musicFolder;
import static com.lanrilor.bassbooster.StartProgram.open;
import static com.lanrilor.bassbooster.StartProgram.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.lanrilor.bassbooster.activity.fragment.PlayQueueFragment;
import com.lanrilor.bassbooster.activity.fragment.PlaylistFragment;
import com.soundbooster.virtrualizer.equalizer.musicplayer.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The drawer's items open their screens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class DrawerMenuTest {

    /**
     * A fresh temporary folder per test, deleted afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void itemsOpenTheirScreens() throws Exception {
        MainActivity main = open(musicFolder(tmp.newFolder("Music")), null);
        // Parallel arrays: clicking items[i] must start screens[i].
        int[] items = {R.id.slidingmenu_now_playing, R.id.slidingmenu_equalizer, R.id.slidingmenu_drive_mode, R.id.slidingmenu_setting};
        Class<?>[] screens = {MusicPlayActivity.class, ActivityEqualizer.class, ActivityDriveRemind.class, SettingActivity.class};
        for (int i = 0; i < items.length; i++) {
            // The drawer is opened before every click so each item's view is shown.
            main.openDrawer();
            main.findViewById(items[i]).performClick();
            // getNextStartedActivity hands out started intents oldest first, so each round reads
            // the intent its own click started.
            assertEquals(screens[i].getName(),
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        }
        // These two items start no activity; they swap the main fragment, and settle lets the
        // transaction run before the check.
        main.findViewById(R.id.slidingmenu_playlist).performClick();
        settle(main);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container) instanceof PlaylistFragment);
        main.findViewById(R.id.slidingmenu_queue).performClick();
        settle(main);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container) instanceof PlayQueueFragment);
    }
}

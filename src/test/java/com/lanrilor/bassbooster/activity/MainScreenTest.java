package com.lanrilor.bassbooster.activity;

import static com.lanrilor.bassbooster.StartProgram.musicFolder;
import static com.lanrilor.bassbooster.StartProgram.open;
import static com.lanrilor.bassbooster.StartProgram.settle;
import static com.lanrilor.bassbooster.StartProgram.shownTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrilor.bassbooster.activity.fragment.PlayQueueFragment;
import com.lanrilor.bassbooster.activity.fragment.PlaylistFragment;
import com.lanrilor.bassbooster.model.player.module.AudioController;
import com.lanrilor.bassbooster.view.viewpager.LoopViewPager;
import com.soundbooster.virtrualizer.equalizer.musicplayer.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The main screen's jobs, each from the start of the program.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class MainScreenTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private MainActivity start() throws Exception {
        return open(musicFolder(tmp.newFolder("Music")), null);
    }

    /**
     * Taps the row (or button) holding the text shown on screen under root.
     */
    private static void tap(View root, String text) {
        View view = find(root, text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static View find(View view, String text) {
        if (view.isShown() && view instanceof TextView && text.contentEquals(((TextView) view).getText())
                && view.getGlobalVisibleRect(new android.graphics.Rect())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String playing() {
        return AudioController.getInstance().getCurrentMusic().getTitle();
    }

    @Test
    public void libraryTabsAndSetSongList() throws Exception {
        MainActivity main = start();
        View index = main.findViewById(R.id.recyclerview_index);
        RecyclerView tracks = ((View) index.getParent()).findViewById(R.id.recyclerview);
        // The A-Z index shows while the list scrolls; a touch at its bottom brings the last
        // letter's song to the top.
        tracks.smoothScrollBy(0, 64);
        settle(main);
        long now = SystemClock.uptimeMillis();
        index.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, index.getHeight() - 2, 0));
        index.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, index.getHeight() - 2, 0));
        settle(main);
        assertTrue(((LinearLayoutManager) tracks.getLayoutManager()).findFirstVisibleItemPosition() > 5);
        tap(tracks, "Papa");
        tracks.scrollToPosition(0);
        settle(main);
        assertFalse(shownTexts(tracks).contains("Papa"));
        // "Locate playing" scrolls back to the song playing.
        main.findViewById(R.id.recyclerview_location).performClick();
        settle(main);
        assertEquals(main.getString(R.string.local_succeed), ShadowToast.getTextOfLatestToast());
        assertTrue(shownTexts(tracks).contains("Papa"));

        TabLayout tabs = main.findViewById(R.id.tab_layout);
        assertEquals(5, tabs.getTabCount());
        // Artists, albums, genres, folders of the untagged songs in the folder "Music".
        String[] sets = {"<unknown>", "Music", "Unknown", "Music"};
        View page = main.findViewById(R.id.main_fragment_container);
        for (int tab = 1; tab <= 4; tab++) {
            tabs.getTabAt(tab).select();
            settle(main);
            System.out.println("TAB " + tab + " " + shownTexts(page));
            assertTrue(shownTexts(page).contains(sets[tab - 1]));
        }
        tap(page, "Music");
        settle(main);
        assertTrue(shownTexts(main.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("Alpha", "Bravo")));
    }

    @Test
    public void tapPlaysSongAndMiniPlayerFollows() throws Exception {
        MainActivity main = start();
        View control = main.findViewById(R.id.main_control_container);
        tap(main.findViewById(R.id.main_fragment_container), "Alpha");
        settle(main);
        assertTrue(AudioController.getInstance().isPlaying());
        assertEquals("Alpha", playing());
        assertTrue(shownTexts(control).contains("Alpha"));

        main.findViewById(R.id.main_control_play_pause).performClick();
        settle(main);
        assertFalse(AudioController.getInstance().isPlaying());
        main.findViewById(R.id.main_control_next).performClick();
        settle(main);
        assertEquals("Bravo", playing());
        assertTrue(shownTexts(control).contains("Bravo"));

        LoopViewPager pager = main.findViewById(R.id.main_control_pager);
        pager.beginFakeDrag();
        pager.fakeDragBy(-pager.getWidth() * 0.7f);
        pager.endFakeDrag();
        settle(main);
        assertEquals("Charlie", playing());
        assertTrue(shownTexts(control).contains("Charlie"));
    }

    @Test
    public void drawerItemsOpenTheirScreens() throws Exception {
        MainActivity main = start();
        int[] items = {R.id.slidingmenu_now_playing, R.id.slidingmenu_equalizer, R.id.slidingmenu_drive_mode, R.id.slidingmenu_setting};
        Class<?>[] screens = {MusicPlayActivity.class, ActivityEqualizer.class, ActivityDriveRemind.class, SettingActivity.class};
        for (int i = 0; i < items.length; i++) {
            main.openDrawer();
            main.findViewById(items[i]).performClick();
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
        main.findViewById(R.id.slidingmenu_playlist).performClick();
        settle(main);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container) instanceof PlaylistFragment);
        main.findViewById(R.id.slidingmenu_queue).performClick();
        settle(main);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container) instanceof PlayQueueFragment);
    }

    @Test
    public void audioFileOpenedFromAnotherAppPlays() throws Exception {
        File golf = new File(musicFolder(tmp.newFolder("Music")), "Golf.wav");
        Intent view = new Intent(Intent.ACTION_VIEW);
        view.setDataAndType(Uri.fromFile(golf), "audio/x-wav");
        MainActivity main = open(golf.getParentFile(), view);
        assertEquals(golf.getAbsolutePath(), AudioController.getInstance().getCurrentMusic().getPath());
        assertTrue(AudioController.getInstance().isPlaying());
        assertTrue(shownTexts(main.findViewById(R.id.main_control_container)).contains("Golf"));
    }
}

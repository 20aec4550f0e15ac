package com.lanrilor.bassbooster.activity;

import static com.lanrilor.bassbooster.StartProgram.musicFolder;
import static com.lanrilor.bassbooster.StartProgram.open;
import static com.lanrilor.bassbooster.StartProgram.settle;
import static com.lanrilor.bassbooster.StartProgram.shownTexts;
import static com.lanrilor.bassbooster.StartProgram.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.lanrilor.bassbooster.view.index.RecyclerIndexBar;
import com.soundbooster.virtrualizer.equalizer.musicplayer.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * The Library: the songs with their A-Z index and "locate playing", the artist, album, genre and
 * folder tabs, and a set's own song list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class LibraryScreenTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The app's singletons outlive each test: drop them so that the next test starts afresh. */
    @After
    public void quit() throws Exception {
        NowPlayingTest.reset();
    }

    @Test
    public void tabsIndexLocateAndSetSongs() throws Exception {
        MainActivity main = open(musicFolder(tmp.newFolder("Music")), null);
        View index = main.findViewById(R.id.recyclerview_index);
        RecyclerView tracks = ((View) index.getParent()).findViewById(R.id.recyclerview);
        // The index shows while the list scrolls; a touch at its bottom brings the last letter's
        // song to the top.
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
        main.findViewById(R.id.recyclerview_location).performClick();
        settle(main);
        assertEquals(main.getString(R.string.local_succeed), ShadowToast.getTextOfLatestToast());
        assertTrue(shownTexts(tracks).contains("Papa"));

        // Artists, albums, genres and folders of the untagged songs in the folder "Music".
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        String[] sets = {"<unknown>", "Music", "Unknown", "Music"};
        View page = main.findViewById(R.id.main_fragment_container);
        for (int tab = 1; tab <= 4; tab++) {
            tabs.getTabAt(tab).select();
            settle(main);
            assertTrue(shownTexts(page).contains(sets[tab - 1]));
        }
        tap(page, "Music");
        settle(main);
        assertTrue(shownTexts(page).containsAll(Arrays.asList("Alpha", "Bravo")));
    }

    /** The letter that a touch at y on the index picks. */
    private static String pick(RecyclerIndexBar index, float y) {
        long now = SystemClock.uptimeMillis();
        index.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
        String letter = index.getCurrentLetter();
        index.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, y, 0));
        return letter;
    }

    @Test
    public void indexKeepsTheCurrentLetterInViewAndSpreadsANewList() throws Exception {
        MainActivity main = open(musicFolder(tmp.newFolder("Music")), null);
        RecyclerIndexBar index = main.findViewById(R.id.recyclerview_index);
        index.show();
        settle(main);
        // Letters of 60sp don't fit: the bar scrolls to the current letter and keeps it in view.
        index.setTextSize(60);
        index.setCurrentLetter("P");
        settle(main);
        index.setTextSize(60);
        settle(main);
        assertEquals("P", pick(index, index.getHeight() - 2));
        index.setCurrentLetter("A");
        settle(main);
        assertEquals("A", pick(index, 2));
        // Fewer letters at the same height are spread over all of it.
        index.setIndexStrings(Arrays.asList("A", "B", "C", "D"));
        settle(main);
        assertEquals("D", pick(index, index.getHeight() - 2));
    }
}

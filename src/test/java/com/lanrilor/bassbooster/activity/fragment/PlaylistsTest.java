/*
 * Runs the playlists page of the main screen through its list and menus. It checks the preset rows
 * and the all-songs count, and the favourites count as a song is marked and unmarked through the
 * player singleton. It also makes, fills, renames, reorders, plays and deletes a playlist, and
 * checks that the page keeps its scroll place across a reload and a back press. Some playlists are
 * written straight to the database, then a refresh call makes the page reload. The after-method
 * resets the app singletons so each test starts anew.
 */
package com.lanrilor.bassbooster.activity.fragment;

import static com.lanrilor.bassbooster.StartProgram.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lanrilor.bassbooster.activity.NowPlayingTest;
import com.lanrilor.bassbooster.entity.Music;
import com.lanrilor.bassbooster.entity.MusicSet;
import com.lanrilor.bassbooster.model.database.DBManager;
import com.lanrilor.bassbooster.model.player.module.AudioController;
import com.lanrilor.bassbooster.view.recycle.RecycleItemMoveListener;
import com.soundbooster.virtrualizer.equalizer.musicplayer.R;

import org.junit.After;
import org.junit.Test;

/**
 * The playlists screen: its rows and counts (favourites as marked), a new playlist with songs added, rename, drag, play and delete.
 */
public class PlaylistsTest extends ListScreens {

    /** The app's singletons outlive each test: drop them so that the next test starts afresh. */
    @After
    public void quit() throws Exception {
        // NowPlayingTest.reset drops the singletons; without it the database and player of this
        // test would leak into the next.
        NowPlayingTest.reset();
    }

    @Test
    public void playlistsNewAddRenameReorderPlayDelete() throws Exception {
        start(1);
        // "16 songs" is the count on the all-songs row: the library the screen starts with has 16
        // songs.
        shows(string(R.string.all_music), string(R.string.recently_added), string(R.string.most_played), string(R.string.my_favrite), "16 songs");
        Music alpha = DBManager.getInstance().queryMusics(new MusicSet(-1)).get(0);
        // Marking and unmarking the same song checks the singular "1 song" and then a count back
        // at zero, both shown on the favourites row.
        AudioController.getInstance().toggleFavorite(alpha);
        until(() -> "1 song".equals(count(string(R.string.my_favrite))));
        AudioController.getInstance().toggleFavorite(alpha);
        until(() -> "0 songs".equals(count(string(R.string.my_favrite))));
        option(main, R.id.menu_new_list);
        // No text is typed, so the dialog keeps its proposed name, which becomes "New playlist 1"
        // below.
        dialog(R.id.dialog_button_ok, null);
        tap("Alpha", 0);
        tap("Bravo", 0);
        // The two taps only pick songs; the OK button adds both to the new list, hence "2 songs".
        main.findViewById(R.id.add_to_list_ok).performClick();
        shows("New playlist 1", "2 songs");

        tap("New playlist 1", R.id.music_item_menu);
        menu(R.string.list_rename);
        dialog(R.id.dialog_button_ok, "Road");
        DBManager.getInstance().createPlaylist("Home");
        // createPlaylist writes to the database only, so the page is told to reload before "Home"
        // can show.
        AudioController.getInstance().notifyListenersRefresh();
        shows("Road", "Home");
        // Dragging "Home" (row 5) above "Road" (row 4) keeps the new order.
        RecyclerView rows = page().findViewById(R.id.recyclerview);
        ((RecycleItemMoveListener) rows.getAdapter()).onItemMove(5, 4);
        until(() -> "Home".equals(DBManager.getInstance().queryPlaylists(false).get(0).getName()));

        tap("Road", R.id.music_item_menu);
        menu(R.string.operation_play);
        until(() -> "Alpha".equals(playing()));
        tap("Road", R.id.music_item_menu);
        menu(R.string.list_delete);
        dialog(R.id.dialog_button_ok, null);
        until(() -> !texts().contains("Road"));
    }

    /** The count shown on the row named so. */
    String count(String name) throws Exception {
        View row = find(page(), name);
        // Climbs from the matching text view to the whole row, the child of the RecyclerView, so
        // the count is read from that same row.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        return ((TextView) row.findViewById(R.id.music_item_artist)).getText().toString();
    }

    /** A playlist opened while the list reloads: back returns to the rows it was opened from. */
    @Test
    public void backKeepsTheScrollOfAReloadingList() throws Exception {
        start(1);
        for (int i = 1; i <= 15; i++) {
            DBManager.getInstance().createPlaylist("List " + i);
        }
        AudioController.getInstance().notifyListenersRefresh();
        shows("List 1");
        RecyclerView rows = page().findViewById(R.id.recyclerview);
        // Position 18 lies past the first screenful, so the first visible row after the scroll
        // should be above zero, as asserted below.
        rows.scrollToPosition(18);
        settle(main);
        int first = ((LinearLayoutManager) rows.getLayoutManager()).findFirstVisibleItemPosition();
        // The reload is started just before the tap, so the playlist opens while the list is being
        // rebuilt.
        AudioController.getInstance().notifyListenersRefresh();
        // first + 1 is a row that is surely laid out; clicking it opens that playlist's page.
        rows.getLayoutManager().findViewByPosition(first + 1).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        settle(main);
        main.onBackPressed();
        settle(main);
        // The view is looked up again because back may build the page anew; the first visible row
        // must still be the one seen before the click.
        rows = page().findViewById(R.id.recyclerview);
        assertTrue(first > 0);
        assertEquals(first, ((LinearLayoutManager) rows.getLayoutManager()).findFirstVisibleItemPosition());
    }
}

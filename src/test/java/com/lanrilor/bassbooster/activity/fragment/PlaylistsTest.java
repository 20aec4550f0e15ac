package com.lanrilor.bassbooster.activity.fragment;

import android.support.v7.widget.RecyclerView;

import com.lanrilor.bassbooster.model.database.DBManager;
import com.lanrilor.bassbooster.model.player.module.AudioController;
import com.lanrilor.bassbooster.view.recycle.RecycleItemMoveListener;
import com.soundbooster.virtrualizer.equalizer.musicplayer.R;

import org.junit.Test;

/**
 * The playlists screen: its rows and counts, a new playlist with songs added, rename, drag, play and delete.
 */
public class PlaylistsTest extends ListScreens {

    @Test
    public void playlistsNewAddRenameReorderPlayDelete() throws Exception {
        start(1);
        shows(s(R.string.all_music), s(R.string.recently_added), s(R.string.most_played), s(R.string.my_favrite), "16 songs");
        option(main, R.id.menu_new_list);
        dialog(R.id.dialog_button_ok, null);
        tap("Alpha", 0);
        tap("Bravo", 0);
        main.findViewById(R.id.add_to_list_ok).performClick();
        shows("New playlist 1", "2 songs");

        tap("New playlist 1", R.id.music_item_menu);
        menu(R.string.list_rename);
        dialog(R.id.dialog_button_ok, "Road");
        DBManager.getInstance().createPlaylist("Home");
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
}

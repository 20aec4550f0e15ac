package com.lanrilor.bassbooster.activity.fragment;

import android.support.v7.widget.RecyclerView;

import com.lanrilor.bassbooster.activity.ActivityMusicAdd;
import com.lanrilor.bassbooster.model.database.DBManager;
import com.lanrilor.bassbooster.model.player.module.AudioController;
import com.lanrilor.bassbooster.view.recycle.RecycleItemMoveListener;
import com.lanrilor.bassbooster.view.recycle.RecycleItemTouchListener;
import com.soundbooster.virtrualizer.equalizer.musicplayer.R;

import org.junit.Test;

import java.util.Arrays;

/**
 * The play queue: jump, drag (kept), remove, save as a playlist and clear.
 */
public class PlayQueueTest extends ListScreens {

    @Test
    public void playQueueJumpReorderRemoveSaveClear() throws Exception {
        start(0);
        tap("Alpha", 0);
        option(main, R.id.menu_queue);
        shows(s(R.string.slidingmenu_queue) + "(1/16)");
        tap("Charlie", 0);
        until(() -> "Charlie".equals(playing()));
        RecyclerView rows = page().findViewById(R.id.recyclerview);
        RecyclerView.ViewHolder dragged = rows.findViewHolderForAdapterPosition(0);
        ((RecycleItemMoveListener) rows.getAdapter()).onItemMove(0, 1);
        ((RecycleItemTouchListener) dragged).onItemClear();
        until(() -> Arrays.asList("Bravo", "Alpha").equals(titles(-9).subList(0, 2)));
        tap("Delta", R.id.music_item_menu);
        menu(R.string.dlg_remove);
        until(() -> AudioController.getInstance().getRepeatMode() == 15);

        option(main, R.id.menu_save);
        ActivityMusicAdd add = next(ActivityMusicAdd.class);
        option(add, R.id.menu_new_list);
        dialog(R.id.dialog_button_ok, "Saved queue");
        until(() -> titles(DBManager.getInstance().queryPlaylists(false).get(0).getId()).size() == 15);
        option(main, R.id.menu_clear);
        dialog(R.id.dialog_button_ok, null);
        until(() -> AudioController.getInstance().getRepeatMode() == 0);
    }
}

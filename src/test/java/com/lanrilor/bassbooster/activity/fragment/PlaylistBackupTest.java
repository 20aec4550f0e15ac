/*
 * Checks deleting empty playlists and restoring a playlist backup. The test backs up one empty and
 * one three-song playlist, deletes the empty ones from the menu, and drops the full one straight
 * in the database. It then restores the first backup from the dialog, so both lists and the count
 * of three songs must come back.
 */
package com.lanrilor.bassbooster.activity.fragment;

import android.widget.ListView;

import com.lanrilor.bassbooster.entity.MusicSet;
import com.lanrilor.bassbooster.model.database.DBManager;
import com.soundbooster.virtrualizer.equalizer.musicplayer.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * Deleting the empty playlists, and a backup of the playlists restored.
 */
public class PlaylistBackupTest extends ListScreens {

    @Test
    public void deleteEmptyListsBackUpAndRestore() throws Exception {
        start(1);
        DBManager db = DBManager.getInstance();
        db.createPlaylist("Empty");
        MusicSet full = db.createPlaylist("Full");
        db.addMusicsToSet(db.queryMusics(new MusicSet(-1)).subList(0, 3), full);
        option(main, R.id.menu_backup_list);
        toast(R.string.list_backup_succeed);
        option(main, R.id.menu_delete_empty);
        until(() -> !texts().contains("Empty") && texts().contains("Full"));
        // Removed behind the screen's back, so only the restore can bring "Full" back; "Empty" is
        // already gone through the menu.
        db.deletePlaylist(full);

        option(main, R.id.menu_recovery_list);
        ListView backups = ShadowDialog.getLatestDialog().findViewById(R.id.music_add_listview);
        // performItemClick needs a row view, so the adapter builds the view of position 0, the
        // first backup in the dialog's list.
        backups.performItemClick(backups.getAdapter().getView(0, null, backups), 0, 0);
        toast(R.string.list_recovery_succeed);
        shows("Empty", "Full", "3 songs");
    }
}

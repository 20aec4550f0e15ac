/*
 * Works through each entry of a song's menu on the songs page, watching the effect each leaves
 * behind. Those effects are the player's now-playing song and queue, the favourites list, the
 * system ringtone setting, the share chooser and the song's new title. They also include an
 * artwork file in the database and a deleted file gone from disk and list. Activity results and
 * dialogs come from Robolectric's shadows.
 */
package com.lanrilor.bassbooster.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.widget.EditText;

import com.lanrilor.bassbooster.activity.ActivityMusicAdd;
import com.lanrilor.bassbooster.entity.MusicSet;
import com.lanrilor.bassbooster.model.database.DBManager;
import com.lanrilor.bassbooster.model.player.module.AudioController;
import com.soundbooster.virtrualizer.equalizer.musicplayer.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/**
 * The menu of a song in a list: play next, queue, add to a playlist, ringtone, share, details, artwork and delete.
 */
public class SongMenuTest extends ListScreens {

    @Test
    public void songMenu() throws Exception {
        start(0);
        tap("Bravo", R.id.music_item_menu);
        // With nothing queued, play next starts the song, so Bravo becomes the one playing.
        menu(R.string.play_next);
        until(() -> "Bravo".equals(playing()));
        tap("Delta", R.id.music_item_menu);
        menu(R.string.operation_enqueue);
        // Enqueue appends Delta behind Bravo, giving a queue of exactly those two.
        until(() -> Arrays.asList("Bravo", "Delta").equals(titles(AudioController.getInstance().getPlaylistSnapshot(false))));
        tap("Delta", R.id.music_item_menu);
        menu(R.string.add_to_list);
        ActivityMusicAdd add = next(ActivityMusicAdd.class);
        // On the add screen, tapping the favourites row adds Delta there; the favourites list is
        // then read by its id, 1.
        tap(add.findViewById(R.id.recyclerview), string(R.string.my_favrite), 0);
        until(() -> Arrays.asList("Delta").equals(titles(1)));

        tap("Bravo", R.id.music_item_menu);
        menu(R.string.dlg_ringtone);
        // The ringtone URI ends in the song's media id, which is compared with the id the database
        // holds for the file's path.
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(main, RingtoneManager.TYPE_RINGTONE);
        assertEquals(DBManager.getInstance().getMusicIdByPath(new File(folder, "Bravo.wav").getPath()),
                Integer.parseInt(ringtone.getLastPathSegment()));
        tap("Bravo", R.id.music_item_menu);
        menu(R.string.dlg_share_music);
        // Share starts a chooser intent around the actual send.
        assertEquals(Intent.ACTION_CHOOSER, started().getAction());

        tap("Bravo", R.id.music_item_menu);
        menu(R.string.dlg_song_detail);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.music_edit_name)).setText("Bravo Live");
        dialog(R.id.dialog_button_ok, null);
        shows("Bravo Live");

        tap("Golf", R.id.music_item_menu);
        menu(R.string.dlg_manage_artwork);
        dialog(R.id.artwork_pick, null);
        // Picking artwork starts an activity for a result with a get-content intent; the result is
        // delivered by hand below.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File image = tmp.newFile("cover.png");
        // An empty file is enough: only the stored artwork path and the existence of its file are
        // checked.
        new FileOutputStream(image).close();
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        until(() -> {
            // The database list and titles(-1) are read in the same order, so the index of "Golf"
            // finds its Music row.
            String artwork = DBManager.getInstance().queryMusics(new MusicSet(-1)).get(titles(-1).indexOf("Golf")).getArtwork();
            return artwork != null && new File(artwork).exists();
        });

        tap("Echo", R.id.music_item_menu);
        menu(R.string.dlg_delete_file);
        dialog(R.id.dialog_button_ok, null);
        // Both the file on disk and its row in the list must be gone.
        until(() -> !new File(folder, "Echo.wav").exists() && !texts().contains("Echo"));
    }
}

/*
 * Starts on the library page, sorts by title in reverse and waits until Papa is shown and Alpha is
 * not, then sorts by title again. In batch edit Alpha and Bravo are selected and favoured, after
 * which the selection clears. Alpha is then selected, shared through a chooser and deleted, and
 * the test waits until its file is gone and the set of all songs drops from 16 to 15.
 */
package com.lanrilor.bassbooster.activity.fragment;

import static com.lanrilor.bassbooster.StartProgram.shownTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.lanrilor.bassbooster.activity.ActivityEdit;
import com.soundbooster.virtrualizer.equalizer.musicplayer.R;

import org.junit.Test;

import java.io.File;
import java.util.Arrays;

/**
 * The sort chosen is the order shown; batch edit selects songs to favour, share and delete.
 */
public class BatchEditTest extends ListScreens {

    @Test
    public void batchEditAndSort() throws Exception {
        start(0);
        option(main, R.id.menu_sort_title_reverse);
        until(() -> texts().contains("Papa") && !texts().contains("Alpha"));
        option(main, R.id.menu_sort_title);

        option(main, R.id.menu_batch_edit);
        final ActivityEdit edit = next(ActivityEdit.class);
        View rows = edit.findViewById(R.id.recyclerview);
        // Id 0 taps the whole row, which toggles the song's selection.
        tap(rows, "Alpha", 0);
        tap(rows, "Bravo", 0);
        assertTrue(shownTexts(edit.getWindow().getDecorView()).contains("2 songs selected"));
        edit.findViewById(R.id.main_info_favourite).performClick();
        // Favouring puts both songs in set 1 and clears the selection, so "0 song selected" shows.
        until(() -> Arrays.asList("Alpha", "Bravo").equals(titles(1))
                && shownTexts(edit.getWindow().getDecorView()).contains("0 song selected"));
        tap(rows, "Alpha", 0);
        edit.findViewById(R.id.main_info_share).performClick();
        assertEquals(Intent.ACTION_CHOOSER, started().getAction());
        edit.findViewById(R.id.main_info_delete).performClick();
        // No name is typed; OK in the delete dialog confirms.
        dialog(R.id.dialog_button_ok, null);
        until(() -> !new File(folder, "Alpha.wav").exists() && titles(-1).size() == 15);
    }
}

package com.lanrilor.bassbooster.activity.fragment;

import static org.junit.Assert.assertFalse;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.soundbooster.virtrualizer.equalizer.musicplayer.R;

import org.junit.Test;

import java.util.Arrays;

/**
 * Search finds songs, albums and artists; a tap opens the set or plays the song.
 */
public class SearchTest extends ListScreens {

    @Test
    public void searchSongsAlbumsArtists() throws Exception {
        start(1);
        option(main, R.id.menu_search);
        EditText query = page().findViewById(R.id.search_src_text);
        query.setText("ch");
        shows(string(R.string.track), "Charlie");
        assertFalse(texts().contains("Alpha"));
        tap("Charlie", 0);
        until(() -> "Charlie".equals(playing()));
        // The untagged songs' artist matches too: 16 songs, 1 artist and 2 headers.
        query.setText("unknown");
        final RecyclerView rows = page().findViewById(R.id.recyclerview);
        until(() -> {
            rows.scrollToPosition(18);
            return rows.getAdapter().getItemCount() == 19 && texts().containsAll(Arrays.asList(string(R.string.artist), "<unknown>"));
        });
        query.setText("mus");
        shows(string(R.string.album), "Music");
        tap("Music", 0);
        shows("Alpha", "Bravo");
    }
}

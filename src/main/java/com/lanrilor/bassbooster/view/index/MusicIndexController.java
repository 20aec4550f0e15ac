/*
 * Links a song RecyclerView to a RecyclerIndexBar letter strip and a CenterToast. refreshIndex
 * decides from the set id and sort field whether the strip is enabled, and buildIndex records each
 * letter's first row in list order. Scrolling maps the first fully visible row back to a letter
 * for the strip. Touches on the strip show the toast and jump the list to the chosen letter's
 * first row.
 */
package com.lanrilor.bassbooster.view.index;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.soundbooster.virtrualizer.equalizer.musicplayer.R;
import com.lanrilor.bassbooster.entity.Music;
import com.lanrilor.bassbooster.entity.MusicSet;
import com.lanrilor.bassbooster.support.AppSettings;

import java.util.ArrayList;
import java.util.List;

public class MusicIndexController extends RecyclerView.OnScrollListener implements View.OnTouchListener, RecyclerIndexBar.OnLetterChangedListener {
    private RecyclerView recyclerView;
    private RecyclerIndexBar indexBar;
    private CenterToast toast;

    /**
     * Entries are appended in ascending position order, one per distinct letter, and
     * letterForPosition relies on that order.
     */
    private final List<IndexEntry> entries = new ArrayList<>();

    public MusicIndexController(RecyclerView recyclerView, RecyclerIndexBar indexBar) {
        this.recyclerView = recyclerView;
        this.indexBar = indexBar;

        indexBar.setTextSize(12);
        indexBar.setEnabled(false);

        Context context = this.recyclerView.getContext();
        toast = new CenterToast((Activity) context);


        indexBar.setColors(recyclerView.getResources().getColor(R.color.item_title_color), recyclerView.getResources().getColor(R.color.item_des_color));

        this.recyclerView.addOnScrollListener(this);
        indexBar.setOnLetterChangedListener(this);
        indexBar.setOnTouchListener(this);
    }

    /**
     * Returns the letter of the last entry starting at or before position. With entries A@0, B@5
     * and C@9, position 7 gives B. A position before the first entry, such as -1 when no row is
     * fully visible, gives the first letter, and an empty list gives "#".
     */
    private String letterForPosition(int position) {
        IndexEntry previousEntry = null;
        for (IndexEntry indexEntry : entries) {
            if (position < indexEntry.position) {
                if (previousEntry == null)
                    return indexEntry.letter;
                return previousEntry.letter;
            }
            previousEntry = indexEntry;
        }
        return previousEntry != null ? previousEntry.letter : "#";
    }

    private String letterOf(String name) {
        if (!TextUtils.isEmpty(name)) {
            // Only ASCII letters get their own letter, and lowercase is shifted down by 32, so 'b'
            // (98) becomes 'B' (66). Digits, symbols and other scripts fall to "#".
            int c = name.charAt(0);
            if (c >= 'A' && c <= 'Z')
                return String.valueOf((char) c);
            else if (c >= 'a' && c <= 'z')
                return String.valueOf((char) (c - 32));
        }
        return "#";
    }

    private int positionOfLetter(String letter) {
        for (IndexEntry indexEntry : entries) {
            if (indexEntry.letter.equals(letter))
                return indexEntry.position;
        }
        // An unknown letter scrolls to row 0.
        return 0;
    }

    /**
     * Only schedules the toast's removal and does not show it.
     */
    public void flashToast() {
        toast.displayBriefly();
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // The strip shows during any drag or fling and hides 3 seconds after the list goes idle.
        if (indexBar.isEnabled()) {
            if (newState != RecyclerView.SCROLL_STATE_IDLE)
                indexBar.show();
            else
                indexBar.hideDelayed();
        } else {
            indexBar.setVisibility(View.GONE);
        }
        super.onScrollStateChanged(recyclerView, newState);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (indexBar.isEnabled()) {
            if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                int firstCompletelyVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager())
                        .findFirstCompletelyVisibleItemPosition();
                indexBar.setCurrentLetter(letterForPosition(firstCompletelyVisibleItemPosition));
            }
        }
    }

    //控制index显示
    public void refreshIndex(MusicSet musicSet, List<Music> musicList) {
        // Only these set ids get an index, and any other set disables the strip.
        boolean canShowIndex = musicSet.getId() == -1 || musicSet.getId() == -5 || musicSet.getId() == -4 || musicSet.getId() == -6 || musicSet.getId() == -8;

        if (!canShowIndex) {
            setIndexEnabled(false);
        } else {
            String sortOrder = AppSettings.getInstance().getMusicSortBy(musicSet.getId());
            List<String> strings = new ArrayList<>(musicList.size());
            if ("title".equals(sortOrder)) {
                for (Music music : musicList) {
                    // Items with id -5 get the shared marker constant instead of a name, so
                    // buildIndex skips them.
                    strings.add(music.getId() != -5 ? music.getTitle() : "LETTER_GIFT");
                }
            } else if ("album".equals(sortOrder)) {
                for (Music music : musicList) {
                    strings.add(music.getId() != -5 ? music.getAlbum() : "LETTER_GIFT");
                }
            } else if ("artist".equals(sortOrder)) {
                for (Music music : musicList) {
                    strings.add(music.getId() != -5 ? music.getArtist() : "LETTER_GIFT");
                }
            } else {
                setIndexEnabled(false);
                return;
            }

            setIndexEnabled(true);
            buildIndex(strings);
        }
    }

    @Override
    public void onLetterChanged(String letter, boolean fromTouch) {
        // Only touch-picked letters move the list. The fromTouch=false callbacks raised when
        // onScrolled updates the strip are ignored, so scroll-driven updates do not start another
        // scroll.
        if (indexBar.isEnabled() && fromTouch && letter != null) {
            toast.setMessage(letter);
            ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(positionOfLetter(letter), 0);
        }
    }

    public void buildIndex(List<String> strings) {
        List<String> indexStrings = new ArrayList<>();
        entries.clear();
        int size = strings.size();
        for (int i = 0; i < size; i++) {
            // the gift entry is marked by the very same constant instance, so it is compared by reference
            if (strings.get(i) != "LETTER_GIFT") {
                String letter = letterOf(strings.get(i));
                // Leading "#" names are dropped until a real letter appears, after which "#" may
                // enter once like any other letter. For ["1abc", "apple", "#x"] the entries are
                // A@1 and #@2.
                if (!indexStrings.isEmpty() || !"#".equals(letter)) {
                    if (!indexStrings.contains(letter)) {
                        entries.add(new IndexEntry(letter, i));
                        indexStrings.add(letter);
                    }
                }
            }
        }
        // When no letter was found, the strip still shows a single "#" while entries stay empty,
        // so picking it scrolls to row 0.
        if (indexStrings.isEmpty())
            indexStrings.add("#");
        indexBar.setIndexStrings(indexStrings);
        // Re-syncs the strip's current letter with the list, because setIndexStrings reset it to
        // the first string.
        onScrolled(recyclerView, 0, 0);
    }

    public void setIndexEnabled(boolean indexEnabled) {
        indexBar.setEnabled(indexEnabled);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Runs before the strip's own onTouchEvent and returns false, so the strip still handles
        // the event. On press, the toast shows the letter that was current before selection, and
        // onLetterChanged replaces it when the press picks another letter.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                toast.setMessage(indexBar.getCurrentLetter());
                toast.show();
                return false;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lift or cancel keeps the toast for one more second instead of removing it at
                // once.
                toast.displayBriefly();
                return false;
        }
        return false;
    }

    private class IndexEntry {
        String letter;
        int position;

        public IndexEntry(String letter, int position) {
            this.letter = letter;
            this.position = position;
        }

        /**
         * Equality and hash use only the letter, so entries with the same letter at different
         * positions compare equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            IndexEntry that = (IndexEntry) o;

            return letter != null ? letter.equals(that.letter) : that.letter == null;

        }

        @Override
        public int hashCode() {
            return letter != null ? letter.hashCode() : 0;
        }
    }
}

package com.lanrilor.bassbooster.entity;

import java.util.List;

/**
 * A parsed lyric: its lines sorted by time.
 */
public class Lyric {

    private final List<LyricLine> lines;

    public Lyric(List<LyricLine> lines) {
        this.lines = lines;
    }

    public int getLineCount() {
        return lines.size();
    }

    public LyricLine getLine(int index) {
        return lines.get(index);
    }

    /** Index of the last line that starts at or before the time in ms; 0 before the first line. */
    public int getLineIndex(long time) {
        int index = 0;
        for (int i = 0; i < lines.size(); i++) {
            if (lines.get(i).getTime() <= time) {
                index = i;
            } else {
                break;
            }
        }
        return index;
    }
}

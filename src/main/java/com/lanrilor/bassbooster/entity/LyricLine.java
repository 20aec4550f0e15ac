package com.lanrilor.bassbooster.entity;

/**
 * One timed line of a lyric. The text may hold several lines joined by '\n' when they share a
 * time.
 */
public class LyricLine {

    private long time;
    private String text;

    public LyricLine(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}

package com.lanrilor.res;

import com.soundbooster.virtrualizer.equalizer.musicplayer.R;

/**
 * Attribute arrays for the custom views, in the order the views read them by index (the ids
 * ascend in this order, as obtainAttributes needs).
 */
public class Res {

    public static class Styleable {

        /**
         * 0 showTicks, 1 vertical, 2 max, 3 progress, 4 progressDrawable, 5 thumbSize, 6 thumb.
         */
        public static final int[] SeekBar = {
                R.attr.seekShowTicks, R.attr.seekVertical, R.attr.seekMax, R.attr.seekProgress,
                R.attr.seekProgressDrawable, R.attr.seekThumbSize, R.attr.seekThumb
        };
    }
}

package com.lanrilor.res.attrs;

import com.soundbooster.virtrualizer.equalizer.musicplayer.R;

/**
 * Attribute array of LyricView, in the order it reads them by index.
 */
public class LyricViewStyleable {

    /**
     * 0 currentTextColor, 1 normalTextSize, 2 maxLines, 3 normalTextColor, 4 currentTextSize,
     * 5 lineSpacing.
     */
    public static final int[] LyricView = {
            R.attr.lrcCurrentTextColor, R.attr.lrcNormalTextSize, R.attr.lrcMaxLines,
            R.attr.lrcNormalTextColor, R.attr.lrcCurrentTextSize, R.attr.lrcLineSpacing
    };
}

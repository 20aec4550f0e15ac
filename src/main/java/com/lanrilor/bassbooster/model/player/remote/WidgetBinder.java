package com.lanrilor.bassbooster.model.player.remote;

import android.graphics.Bitmap;

import com.lanrilor.bassbooster.entity.Music;

/**
 * getWidth and getHeight size the album art loaded for bind.
 */
public interface WidgetBinder {

    int getWidth();

    void bind(Music music, Bitmap bitmap);

    int getHeight();
}

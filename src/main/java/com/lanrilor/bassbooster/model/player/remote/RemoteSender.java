/*
 * Contract for publishing track metadata, artwork and play state to a system remote-control
 * client.
 */
package com.lanrilor.bassbooster.model.player.remote;

import android.graphics.Bitmap;

import com.lanrilor.bassbooster.entity.Music;

public interface RemoteSender {

    void register();

    void updateMetadata(Music music, Bitmap bitmap);

    void setPlaying(boolean playing);

    void unregister();

    boolean isAvailable();
}

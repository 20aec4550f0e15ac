/*
 * Callbacks BassPlayer's handler delivers on the main thread, covering playback state, track
 * changes, errors and progress in milliseconds.
 */
package com.lanrilor.bassbooster.model.player.bass;

import com.lanrilor.bassbooster.entity.Music;

public interface PlayerListener {
    void onComplete();

    void onMusicChanged(Music music);

    void onPlayingChanged(boolean playing);

    void onError(int bassError);

    void onProgress(int progress, int duration);
}

package com.lanrilor.bassbooster.model.lyric;

import com.lanrilor.bassbooster.entity.Lyric;

/**
 * Callback interface for lyric events.
 */
public interface LyricCallback {
    // Notifies that the lyric loading process has started
    void onStart(LyricRequest request);

    // Notifies that the lyric has been loaded successfully
    void onLoaded(LyricRequest request, Lyric lyric);

    // Notifies that the lyric is loading asynchronously
    void onLoading(LyricRequest request);

    // Notifies that the lyric loading has failed
    void onFailed(LyricRequest request);
}

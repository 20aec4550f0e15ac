package com.lanrilor.bassbooster.model.lyric;

import android.util.LruCache;

import com.lanrilor.bassbooster.entity.Lyric;

/**
 * Cache for storing lyrics.
 */
public class LyricCache {
    // Cache object that stores lyrics with LyricRequest as key
    private static final LruCache<LyricRequest, Lyric> cache = new LruCache<>(20);

    /**
     * Retrieves the Lyric object from the cache based on the LyricRequest key.
     *
     * @param request the LyricRequest to look up in the cache
     * @return the corresponding Lyric object, or null if not found
     */
    public static Lyric getLyric(LyricRequest request) {
        return cache.get(request);
    }

    /**
     * Puts a Lyric object into the cache with the given LyricRequest key.
     *
     * @param request the LyricRequest associated with the Lyric
     * @param lyric   the Lyric object to be cached
     */
    public static void putLyric(LyricRequest request, Lyric lyric) {
        cache.put(request, lyric);
    }

    /**
     * Removes a Lyric object from the cache with the given LyricRequest key.
     *
     * @param request the LyricRequest associated with the Lyric to be removed
     */
    public static void removeLyric(LyricRequest request) {
        cache.remove(request);
    }
}

package com.lanrilor.bassbooster.support;

import android.content.Context;
import android.util.SparseArray;

import com.lanrilor.bassbooster.entity.MusicSet;
import com.lb.library.LibraryContext;
import com.soundbooster.virtrualizer.equalizer.musicplayer.R;

/**
 * What the lists show for sets: the built-in sets with their names, the placeholder art per kind
 * of set, and the count texts. Names are read once per configuration (see {@link #reset()}).
 */
public class DisplayOptions {

    private static final SparseArray<String> names = new SparseArray<>();

    /** Drops the cached names, so they are read again in the new configuration's language. */
    public static void reset() {
        synchronized (names) {
            names.clear();
        }
    }

    private static String getName(Context context, int res) {
        synchronized (names) {
            String name = names.get(res);
            if (name == null) {
                name = context.getString(res);
                names.put(res, name);
            }
            return name;
        }
    }

    /** The whole library (-1): the default set the player and the track list use. */
    public static MusicSet getDefaultSet(Context context) {
        return new MusicSet(-1, getName(context, R.string.all_music), 0);
    }

    /** First row of the playlist screen: the whole library (-1). */
    public static MusicSet getAllMusicSet(Context context) {
        return new MusicSet(-1, getName(context, R.string.all_music), 0);
    }

    /** Second row of the playlist screen: the tracks added in the last 180 days (-3). */
    public static MusicSet getRecentSet(Context context) {
        return new MusicSet(-3, getName(context, R.string.recently_added), 0);
    }

    /** Third row of the playlist screen: the most played tracks (-11). */
    public static MusicSet getMostPlayedSet(Context context) {
        return new MusicSet(-11, getName(context, R.string.most_played), 0);
    }

    /**
     * Fourth row of the playlist screen: the favourites (playlist 1), which the user playlists
     * below it leave out. Its count changes as songs are marked, so the screen refreshes it.
     */
    public static MusicSet getFavoriteSet(Context context) {
        return new MusicSet(1, getName(context, R.string.my_favrite), 0);
    }

    /**
     * The placeholder art of a kind of set. Playlists (user or built-in) share one; 1 is the
     * favourites. The flag asks for the large form, which is the same drawable here.
     */
    public static int getDefaultArtwork(int setId, boolean large) {
        switch (setId) {
            case 1:
                return R.drawable.vector_default_favorite;
            case -4:
                return R.drawable.vector_default_artist;
            case -5:
                return R.drawable.vector_default_album;
            case -6:
                return R.drawable.vector_default_folder;
            case -8:
                return R.drawable.vector_default_genre;
            case -2:
            case -3:
            case -11:
                return R.drawable.vector_default_playlist;
            default:
                return setId > 1 ? R.drawable.vector_default_playlist : R.drawable.vector_default_music;
        }
    }

    /** "1 song", "12 songs". */
    public static String formatMusicCount(int count) {
        return LibraryContext.getInstance().getContext().getResources().getQuantityString(R.plurals.music_count, count, count);
    }

    /** "1 album", "3 albums". */
    public static String formatAlbumCount(int count) {
        return LibraryContext.getInstance().getContext().getResources().getQuantityString(R.plurals.album_count, count, count);
    }
}

/*
 * Static helpers for Music: finding a track in a list by id and type, building song-count text,
 * and registering a track file as a row in the MediaStore audio table.
 */
package com.lanrilor.bassbooster.model.player.module;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import com.lanrilor.bassbooster.entity.Music;

import java.io.File;
import java.util.List;

public class MusicUtils {
    /**
     * Returns -1 when there is no match or audio is null.
     */
    public static int indexOf(List<Music> list, Music audio) {
        // Matching goes through isSameMusic, so a different object with the same id and type
        // counts as a hit, and the first such index is returned.
        if (audio != null) {
            for (int i = 0; i < list.size(); ++i) {
                if (isSameMusic(list.get(i), audio)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * count is formatted into the string. For 0 or 1 it replaces the plural "songs" with
     * "song", which only affects text containing that word.
     */
    public static String getSongCountText(Context context, int resId, int count){
        String songs = context.getResources().getString(resId, count);
        if (count <= 1){
            songs = songs.replace("songs","song");
        }
        return songs;
    }

    /**
     * Builds a row from the Music fields and always writes the MIME type as audio/mpeg. Any
     * existing row with the same file path is deleted first, so the insert leaves one row for that
     * path. On success the new row id replaces the music's id, which changes how isSameMusic
     * matches it; a null insert result returns false.
     */
    public static boolean saveToMediaStore(Context context, Music music) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.AudioColumns.TITLE, music.getTitle());
        values.put(MediaStore.Audio.AudioColumns.DISPLAY_NAME, new File(music.getPath()).getName());
        values.put(MediaStore.Audio.AudioColumns.MIME_TYPE, "audio/mpeg");
        values.put(MediaStore.Audio.AudioColumns.DATA, music.getPath());
        values.put(MediaStore.Audio.AudioColumns.SIZE, music.getSize());
        values.put(MediaStore.Audio.AudioColumns.DURATION, music.getDuration());
        values.put(MediaStore.Audio.AudioColumns.ALBUM, music.getAlbum());
        values.put(MediaStore.Audio.AudioColumns.ALBUM_ID, music.getAlbumId());
        values.put(MediaStore.Audio.AudioColumns.ARTIST, music.getArtist());
        values.put(MediaStore.Audio.AudioColumns.DATE_MODIFIED, music.getDateModified());
        values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, true);

        context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_data=?",new String[]{music.getPath()});

        Uri uri = context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        if (uri != null) {
            // parseId returns a long, which is cast to the int id field.
            music.setId((int) ContentUris.parseId(uri));
            return true;
        }
        return false;
    }

    /**
     * Two nulls count as the same and a single null never matches; otherwise both the id and the
     * type must be equal.
     */
    public static boolean isSameMusic(Music a, Music b) {
        if (a == null) {
            return b == null;
        }
        if (b == null) {
            return false;
        }
        return a.getId() == b.getId() && a.getType() == b.getType();
    }
}

/*
 * Copies genre names from the media store into the library on the IntentService worker thread. It
 * indexes all library tracks by id, walks every external genre and the audio ids of its members,
 * and renames the tracks whose stored genre differs. It then writes only those tracks back in one
 * DBManager call and asks AudioController to notify its listeners.
 */
package com.lanrilor.bassbooster.service;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;

import com.lanrilor.bassbooster.entity.Music;
import com.lanrilor.bassbooster.model.database.DBManager;
import com.lanrilor.bassbooster.model.player.module.AudioController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fills the library's genre column from the media store's genres (the scanner stores "Unknown"),
 * then tells the screens the library changed.
 */
public class GenresUpdateService extends IntentService {

    public GenresUpdateService() {
        super("GenresUpdateService");
    }

    public static void start(Context context) {
        context.startService(new Intent(context, GenresUpdateService.class));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Keyed by library id so each member row finds its track with one lookup; member audio ids
        // are matched against these ids directly.
        Map<Integer, Music> musics = new HashMap<Integer, Music>();
        for (Music music : DBManager.getInstance().queryAllMusics()) {
            musics.put(music.getId(), music);
        }
        List<Music> changed = new ArrayList<Music>();
        ContentResolver resolver = getContentResolver();
        Cursor genres = resolver.query(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Genres._ID, MediaStore.Audio.Genres.NAME}, null, null, null);
        // With no genres cursor nothing is written and no refresh is sent.
        if (genres == null) {
            return;
        }
        try {
            while (genres.moveToNext()) {
                String name = genres.getString(1);
                Cursor members = resolver.query(MediaStore.Audio.Genres.Members.getContentUri("external", genres.getLong(0)),
                        new String[]{MediaStore.Audio.Genres.Members.AUDIO_ID}, null, null, null);
                if (members == null) {
                    // A genre whose members can't be queried is skipped; the other genres are
                    // still applied.
                    continue;
                }
                while (members.moveToNext()) {
                    Music music = musics.get(members.getInt(0));
                    // A null genre name leaves the track as it is; a track listed under two genres
                    // ends with the name of the genre walked last.
                    if (music != null && name != null && !name.equals(music.getGenres())) {
                        music.setGenres(name);
                        changed.add(music);
                    }
                }
                members.close();
            }
        } finally {
            genres.close();
        }
        // When no track changed, there is no database write and no refresh.
        if (!changed.isEmpty()) {
            DBManager.getInstance().updateMusicsInfo(changed);
            AudioController.getInstance().notifyListenersRefresh();
        }
    }
}

// Stand-in for Android's media provider (MediaStore.Audio media, playlists and genres), listing the audio files of one folder.
package com.lanrilor.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

/**
 * Serves content://media/&lt;volume&gt;/audio/media[/id], .../audio/playlists[/id][/members] and
 * .../audio/genres[/id][/members] from an in-memory database (no playlists or genres until some
 * are inserted: untagged files have none). Before each call the media table is
 * brought in line with the folder: its audio files (subfolders too) are added with their real
 * title, duration (WAV, through javax.sound.sampled), size, path and type, and rows whose file is
 * gone are dropped. Selections, arguments and sort orders are plain SQL over these columns.
 * <p>
 * Registered by the start (test code) under {@link MediaStore#AUTHORITY}; the folder comes from
 * {@link #setFolder(File)}, else from the system property {@code media.folder}.
 */
public class MediaStoreStub extends ContentProvider {

    public static final String FOLDER_PROPERTY = "media.folder";

    private static final String AUDIO = "audio";
    private static final String PLAYLISTS = "playlists";
    private static final String MEMBERS = "members";
    private static final String GENRES = "genres";
    private static final String GENRE_MEMBERS = "genre_members";
    private static final int MATCH_AUDIO = 1;
    private static final int MATCH_AUDIO_ID = 2;
    private static final int MATCH_PLAYLISTS = 3;
    private static final int MATCH_PLAYLIST_ID = 4;
    private static final int MATCH_MEMBERS = 5;
    private static final int MATCH_GENRES = 6;
    private static final int MATCH_GENRE_ID = 7;
    private static final int MATCH_GENRE_MEMBERS = 8;
    private static final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
    private static final Map<String, String> mimeTypes = new HashMap<>();
    private static volatile File folder;

    static {
        matcher.addURI(MediaStore.AUTHORITY, "*/audio/media", MATCH_AUDIO);
        matcher.addURI(MediaStore.AUTHORITY, "*/audio/media/#", MATCH_AUDIO_ID);
        matcher.addURI(MediaStore.AUTHORITY, "*/audio/playlists", MATCH_PLAYLISTS);
        matcher.addURI(MediaStore.AUTHORITY, "*/audio/playlists/#", MATCH_PLAYLIST_ID);
        matcher.addURI(MediaStore.AUTHORITY, "*/audio/playlists/#/members", MATCH_MEMBERS);
        matcher.addURI(MediaStore.AUTHORITY, "*/audio/genres", MATCH_GENRES);
        matcher.addURI(MediaStore.AUTHORITY, "*/audio/genres/#", MATCH_GENRE_ID);
        matcher.addURI(MediaStore.AUTHORITY, "*/audio/genres/#/members", MATCH_GENRE_MEMBERS);
        mimeTypes.put("mp3", "audio/mpeg");
        mimeTypes.put("wav", "audio/x-wav");
        mimeTypes.put("ogg", "audio/ogg");
        mimeTypes.put("flac", "audio/flac");
        mimeTypes.put("m4a", "audio/mp4");
        mimeTypes.put("aac", "audio/aac");
        mimeTypes.put("amr", "audio/amr");
        mimeTypes.put("wma", "audio/x-ms-wma");
        mimeTypes.put("ape", "audio/x-ape");
        mimeTypes.put("mid", "audio/midi");
    }

    private SQLiteDatabase db;

    /** The folder whose audio files the provider lists. */
    public static void setFolder(File folder) {
        MediaStoreStub.folder = folder;
    }

    private static File getFolder() {
        if (folder != null) return folder;
        String path = System.getProperty(FOLDER_PROPERTY);
        return TextUtils.isEmpty(path) ? null : new File(path);
    }

    @Override
    public boolean onCreate() {
        // The database lives in memory and is made anew with each provider, so inserted playlists
        // and genres and all ids are lost between runs, whereas Android's media database persists
        // on the device.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE " + AUDIO + " ("
                + MediaStore.Audio.Media._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + MediaStore.Audio.Media.DATA + " TEXT, "
                + MediaStore.Audio.Media.TITLE + " TEXT, "
                + MediaStore.Audio.Media.DISPLAY_NAME + " TEXT, "
                + MediaStore.Audio.Media.SIZE + " INTEGER, "
                + MediaStore.Audio.Media.MIME_TYPE + " TEXT, "
                + MediaStore.Audio.Media.DATE_ADDED + " INTEGER, "
                + MediaStore.Audio.Media.DATE_MODIFIED + " INTEGER, "
                + MediaStore.Audio.Media.DURATION + " INTEGER, "
                + MediaStore.Audio.Media.ARTIST + " TEXT, "
                + MediaStore.Audio.Media.ALBUM + " TEXT, "
                + MediaStore.Audio.Media.ALBUM_ID + " INTEGER, "
                + MediaStore.Audio.Media.YEAR + " INTEGER, "
                + MediaStore.Audio.Media.TRACK + " INTEGER, "
                + MediaStore.Audio.Media.IS_MUSIC + " INTEGER DEFAULT 0, "
                + MediaStore.Audio.Media.IS_RINGTONE + " INTEGER DEFAULT 0, "
                + MediaStore.Audio.Media.IS_ALARM + " INTEGER DEFAULT 0, "
                + MediaStore.Audio.Media.IS_NOTIFICATION + " INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE " + PLAYLISTS + " ("
                + MediaStore.Audio.Playlists._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + MediaStore.Audio.Playlists.NAME + " TEXT, "
                + MediaStore.Audio.Playlists.DATE_ADDED + " INTEGER, "
                + MediaStore.Audio.Playlists.DATE_MODIFIED + " INTEGER)");
        // Member rows here hold only these columns; in Android a playlist or genre members query
        // also returns each track's audio columns, such as title and duration, so a projection or
        // selection naming an audio column fails here.
        db.execSQL("CREATE TABLE " + MEMBERS + " ("
                + MediaStore.Audio.Playlists.Members._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + MediaStore.Audio.Playlists.Members.PLAYLIST_ID + " INTEGER, "
                + MediaStore.Audio.Playlists.Members.AUDIO_ID + " INTEGER, "
                + MediaStore.Audio.Playlists.Members.PLAY_ORDER + " INTEGER)");
        db.execSQL("CREATE TABLE " + GENRES + " ("
                + MediaStore.Audio.Genres._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + MediaStore.Audio.Genres.NAME + " TEXT)");
        db.execSQL("CREATE TABLE " + GENRE_MEMBERS + " ("
                + MediaStore.Audio.Genres.Members._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + MediaStore.Audio.Genres.Members.GENRE_ID + " INTEGER, "
                + MediaStore.Audio.Genres.Members.AUDIO_ID + " INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = matcher.match(uri);
        // Audio queries rescan the folder first, so a file copied in is listed at once, while
        // Android lists a new file only after its media scanner has seen it.
        if (match == MATCH_AUDIO || match == MATCH_AUDIO_ID) syncFolder();
        return db.query(table(match), projection, where(uri, match, selection), args(uri, match, selectionArgs), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = matcher.match(uri);
        ContentValues row = new ContentValues(values);
        long now = System.currentTimeMillis() / 1000;
        if (match == MATCH_AUDIO || match == MATCH_PLAYLISTS) {
            if (!row.containsKey(MediaStore.MediaColumns.DATE_ADDED)) row.put(MediaStore.MediaColumns.DATE_ADDED, now);
        } else if (match == MATCH_MEMBERS || match == MATCH_GENRE_MEMBERS) {
            row.put(ownerColumn(match), Long.parseLong(uri.getPathSegments().get(3)));
        } else if (match != MATCH_GENRES) {
            return null;
        }
        long id = db.insert(table(match), null, row);
        if (id < 0) return null;
        notifyChange(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = matcher.match(uri);
        if (match == MATCH_AUDIO || match == MATCH_AUDIO_ID) syncFolder();
        int count = db.update(table(match), values, where(uri, match, selection), args(uri, match, selectionArgs));
        if (count > 0) notifyChange(uri);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = matcher.match(uri);
        if (match == MATCH_AUDIO || match == MATCH_AUDIO_ID) syncFolder();
        // Deleting an audio row leaves its file on disk, so the next audio query adds it back
        // under a new id; Android's provider deletes the file along with the row.
        int count = db.delete(table(match), where(uri, match, selection), args(uri, match, selectionArgs));
        if (count > 0) notifyChange(uri);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        int match = matcher.match(uri);
        if (match == MATCH_AUDIO_ID) {
            Cursor c = query(uri, new String[]{MediaStore.Audio.Media.MIME_TYPE}, null, null, null);
            try {
                return c.moveToFirst() ? c.getString(0) : null;
            } finally {
                c.close();
            }
        }
        return match == MATCH_PLAYLIST_ID ? "vnd.android.cursor.item/playlist"
                : match == MATCH_PLAYLISTS ? "vnd.android.cursor.dir/playlist"
                : match == MATCH_GENRE_ID ? "vnd.android.cursor.item/genre"
                : match == MATCH_GENRES ? "vnd.android.cursor.dir/genre"
                : match == MATCH_MEMBERS || match == MATCH_GENRE_MEMBERS || match == MATCH_AUDIO
                ? "vnd.android.cursor.dir/audio" : null;
    }

    private void notifyChange(Uri uri) {
        if (getContext() != null) getContext().getContentResolver().notifyChange(uri, null);
    }

    private static String table(int match) {
        switch (match) {
            case MATCH_AUDIO:
            case MATCH_AUDIO_ID:
                return AUDIO;
            case MATCH_PLAYLISTS:
            case MATCH_PLAYLIST_ID:
                return PLAYLISTS;
            case MATCH_MEMBERS:
                return MEMBERS;
            case MATCH_GENRES:
            case MATCH_GENRE_ID:
                return GENRES;
            case MATCH_GENRE_MEMBERS:
                return GENRE_MEMBERS;
            default:
                throw new IllegalArgumentException("Unknown URI");
        }
    }

    /** The caller's selection, narrowed to the row or playlist the uri names (its id: see args). */
    private static String where(Uri uri, int match, String selection) {
        String narrow;
        if (match == MATCH_AUDIO_ID || match == MATCH_PLAYLIST_ID || match == MATCH_GENRE_ID) {
            narrow = "_id=?";
        } else if (match == MATCH_MEMBERS || match == MATCH_GENRE_MEMBERS) {
            narrow = ownerColumn(match) + "=?";
        } else {
            return selection;
        }
        return TextUtils.isEmpty(selection) ? narrow : narrow + " AND (" + selection + ")";
    }

    /** The caller's arguments, after the id of the row or playlist that where() narrows to. */
    private static String[] args(Uri uri, int match, String[] selectionArgs) {
        long id;
        if (match == MATCH_AUDIO_ID || match == MATCH_PLAYLIST_ID || match == MATCH_GENRE_ID) {
            id = ContentUris.parseId(uri);
        } else if (match == MATCH_MEMBERS || match == MATCH_GENRE_MEMBERS) {
            id = Long.parseLong(uri.getPathSegments().get(3));
        } else {
            return selectionArgs;
        }
        String[] args = new String[1 + (selectionArgs == null ? 0 : selectionArgs.length)];
        args[0] = String.valueOf(id);
        if (selectionArgs != null) System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
        return args;
    }

    /** The column of a members row that names its playlist or genre. */
    private static String ownerColumn(int match) {
        return match == MATCH_MEMBERS ? MediaStore.Audio.Playlists.Members.PLAYLIST_ID
                : MediaStore.Audio.Genres.Members.GENRE_ID;
    }

    /** Drops rows whose file is gone and adds the folder's audio files not listed yet. */
    private synchronized void syncFolder() {
        Set<String> listed = new HashSet<>();
        Cursor c = db.query(AUDIO, new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA},
                null, null, null, null, null);
        try {
            while (c.moveToNext()) {
                String path = c.getString(1);
                if (path == null || !new File(path).exists()) {
                    db.delete(AUDIO, "_id=?", new String[]{String.valueOf(c.getLong(0))});
                } else {
                    listed.add(path);
                }
            }
        } finally {
            c.close();
        }
        File dir = getFolder();
        if (dir != null) addFiles(dir, listed);
    }

    private void addFiles(File dir, Set<String> listed) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File file : files) {
            if (file.isDirectory()) {
                addFiles(file, listed);
            } else if (mimeType(file) != null && !listed.contains(file.getAbsolutePath())) {
                db.insert(AUDIO, null, describe(file));
            }
        }
    }

    private static String mimeType(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? null : mimeTypes.get(name.substring(dot + 1).toLowerCase(Locale.US));
    }

    /** The row the media scanner would make for a file without tags. */
    private ContentValues describe(File file) {
        // Tags are never read: a tagged file still gets its file name as title, its folder name as
        // album and an unknown artist, where Android's scanner takes these from the tags.
        String name = file.getName();
        String album = file.getParentFile().getName();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Audio.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Audio.Media.TITLE, name.substring(0, name.lastIndexOf('.')));
        values.put(MediaStore.Audio.Media.SIZE, file.length());
        values.put(MediaStore.Audio.Media.MIME_TYPE, mimeType(file));
        values.put(MediaStore.Audio.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.Audio.Media.DATE_MODIFIED, file.lastModified() / 1000);
        // Files javax.sound.sampled can't read, which in a plain JDK include MP3, get duration 0
        // here, while Android's scanner reads the duration of any format it supports.
        values.put(MediaStore.Audio.Media.DURATION, duration(file));
        values.put(MediaStore.Audio.Media.ARTIST, MediaStore.UNKNOWN_STRING);
        values.put(MediaStore.Audio.Media.ALBUM, album);
        values.put(MediaStore.Audio.Media.ALBUM_ID, albumId(album));
        values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        return values;
    }

    private long albumId(String album) {
        Cursor c = db.query(AUDIO, new String[]{MediaStore.Audio.Media.ALBUM_ID}, MediaStore.Audio.Media.ALBUM + "=?",
                new String[]{album}, null, null, null, "1");
        try {
            if (c.moveToFirst()) return c.getLong(0);
        } finally {
            c.close();
        }
        c = db.rawQuery("SELECT IFNULL(MAX(" + MediaStore.Audio.Media.ALBUM_ID + "), 0) + 1 FROM " + AUDIO, null);
        try {
            c.moveToFirst();
            return c.getLong(0);
        } finally {
            c.close();
        }
    }

    /** Milliseconds, for the files javax.sound.sampled reads; 0 for the others. */
    private static long duration(File file) {
        try {
            AudioFileFormat format = AudioSystem.getAudioFileFormat(file);
            if (format.getFrameLength() > 0 && format.getFormat().getFrameRate() > 0) {
                return (long) (format.getFrameLength() * 1000d / format.getFormat().getFrameRate());
            }
        } catch (Exception e) {
            // Not a format the JDK reads.
        }
        return 0;
    }
}

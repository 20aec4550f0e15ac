/*
 * Keeps the music library, playlists, per-set pictures, equalizer presets and tempo presets in one
 * SQLite database, reached through a lazily built singleton. Each method that touches the database
 * pairs getDatabase with closeDatabase in a finally block, and a counter lets the shared
 * connection close only when its last holder releases it. Music sets travel as integer ids: in
 * buildQuery, positive ids (and -9 and -12) read playlist membership, while other ids filter
 * visible musictbl rows by a column. The order builders take sort keys and directions from
 * AppSettings. Most failures are caught and printed, leaving a default or partial result.
 */
package com.lanrilor.bassbooster.model.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lb.library.DbUtil;
import com.lb.library.LibraryConfig;
import com.lb.library.LibraryContext;
import com.lb.library.ListUtil;
import com.lb.library.TimeUtils;
import com.soundbooster.virtrualizer.equalizer.musicplayer.R;
import com.lanrilor.bassbooster.entity.EqualizerEffect;
import com.lanrilor.bassbooster.entity.Music;
import com.lanrilor.bassbooster.entity.MusicSet;
import com.lanrilor.bassbooster.entity.TempoEffect;
import com.lanrilor.bassbooster.model.image.AlbumData;
import com.lanrilor.bassbooster.support.AppSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Obtained only through getInstance, because the private constructor leaves helper unset and
 * getInstance fills it in before handing the object out.
 */
public class DBManager {

    // Joins the favourite playlist (id 1) so every music row carries its p_id
    private static final String FAVOURITE_JOIN = " left join (select DISTINCT([m_id]), [p_id] from music_playlist where music_playlist.p_id = 1) as t on musictbl.[_id] = t.[m_id] ";

    /**
     * Built once in getInstance from the library context; getDatabase asks it for a connection
     * each time the open count rises from 0 to 1.
     */
    private MusicDbHelper helper;
    /**
     * The connection shared by every caller while openCount is above zero; getDatabase replaces it
     * on the next 0-to-1 transition after closeDatabase has closed it.
     */
    private SQLiteDatabase database;
    /**
     * Created on the first getInstance call and reused for the life of the process.
     */
    private static DBManager instance;
    // Number of callers currently holding the database open
    private AtomicInteger openCount = new AtomicInteger();

    private DBManager() {

    }

    /**
     * Maps the current cursor row to a Music by looking columns up by name, so it works for plain
     * "select *" queries and for joins that add extra columns. The cursor must already be
     * positioned on a row that contains every musictbl column read here.
     */
    private Music cursorToMusic(Cursor cursor) {
        Music music = new Music();
        music.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        music.setDuration(cursor.getInt(cursor.getColumnIndex("duration")));
        music.setAlbumId(cursor.getInt(cursor.getColumnIndex("album_id")));
        music.setSize(cursor.getLong(cursor.getColumnIndex("size")));
        music.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        music.setPath(cursor.getString(cursor.getColumnIndex("data")));
        music.setAlbum(cursor.getString(cursor.getColumnIndex("album")));
        music.setAlbumPic(cursor.getString(cursor.getColumnIndex("album_pic")));
        music.setArtist(cursor.getString(cursor.getColumnIndex("artist")));
        music.setPlayTime(cursor.getLong(cursor.getColumnIndex("play_time")));
        music.setDateModified(cursor.getLong(cursor.getColumnIndex("date")));
        music.setYear(cursor.getInt(cursor.getColumnIndex("year")));
        music.setGenres(cursor.getString(cursor.getColumnIndex("genres")));
        // Only the stored integer 1 gives true; 0 and any other value give false.
        music.setRingtone(cursor.getInt(cursor.getColumnIndex("is_ringtone")) == 1);
        music.setLyricPath(cursor.getString(cursor.getColumnIndex("lrc")));
        music.setTrack(cursor.getInt(cursor.getColumnIndex("track")));
        // p_id exists only when the query joins music_playlist, as FAVOURITE_JOIN and the playlist
        // queries do. getColumnIndex returns -1 otherwise, and the Music keeps its default
        // playlist id.
        int pIdIndex = cursor.getColumnIndex("p_id");
        if (pIdIndex != -1) {
            music.setPlaylistId(cursor.getInt(pIdIndex));
        }
        return music;
    }

    /**
     * The first call creates the instance and attaches a MusicDbHelper built from LibraryContext's
     * context. Every later call returns that same object, so all callers share one open count and
     * one connection.
     */
    public static DBManager getInstance() {
        if (instance == null) {
            instance = new DBManager();
            instance.helper = new MusicDbHelper(LibraryContext.getInstance().getContext());
        }
        return instance;
    }

    /**
     * Counts the caller in, and only the first holder (count 0 to 1) actually opens the
     * connection. For example, if A opens (count 1, connection fetched) and B opens (count 2, same
     * connection), then A closing leaves count 1 and the connection open, and B closing drops it
     * to 0 and closes it. Being synchronized keeps the increment and the open together with
     * closeDatabase.
     */
    public synchronized SQLiteDatabase getDatabase() {
        if (openCount.incrementAndGet() == 1) {
            try {
                // A writable connection is preferred; if asking for it throws, a readable one is
                // used instead, so later writes through it may fail and be caught by the calling
                // method.
                database = helper.getWritableDatabase();
            } catch (Exception ignore) {
                database = helper.getReadableDatabase();
            }
        }
        return database;
    }

    /**
     * Must be called once for each getDatabase call, or the count never returns to zero and the
     * connection stays open. Only the caller that brings the count to 0 closes the connection.
     */
    public synchronized void closeDatabase() {
        if (openCount.decrementAndGet() == 0) {
            try {
                if (database != null) {
                    database.close();
                }
            } catch (Exception e) {
                // Close errors are logged only when LibraryConfig.DEBUG is set; otherwise they are
                // dropped.
                if (LibraryConfig.DEBUG) {
                    Log.e("DBManager", e.getMessage());
                }
            }
        }
    }

    /**
     * Returns every musictbl row, hidden ones (show = 0) included, ordered by path compared in
     * lower case. There is no playlist join, so each Music keeps its default playlist id. On an
     * error, the rows read before it are returned.
     */
    public ArrayList<Music> queryAllMusics() {
        ArrayList<Music> musics = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getDatabase();
            cursor = db.rawQuery("select * from musictbl order by lower(data) asc", null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    Music music = cursorToMusic(cursor);
                    musics.add(music);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbUtil.closeCursor(cursor);
            closeDatabase();
        }
        return musics;
    }

    /**
     * Builds the full insert row for a music. title, album, artist and path go through
     * String.valueOf, so a null becomes the text "null" rather than SQL NULL. lrc, album_pic,
     * count and show are not set here, so inserted rows take whatever the table defines for them.
     */
    private ContentValues musicToValues(Music music) {
        ContentValues values = new ContentValues();
        values.put("_id", music.getId() + "");
        values.put("title", String.valueOf(music.getTitle()));
        values.put("album", String.valueOf(music.getAlbum()));
        values.put("artist", String.valueOf(music.getArtist()));
        values.put("data", String.valueOf(music.getPath()));
        values.put("size", music.getSize() + "");
        values.put("duration", music.getDuration());
        values.put("album_id", music.getAlbumId() + "");
        // folder_path is the parent directory of the path, e.g. /sdcard/Music/a.mp3 gives
        // /sdcard/Music. The -6 queries and picture cleanup match on this column.
        values.put("folder_path", new File(music.getPath()).getParent());
        values.put("date", music.getDateModified());
        values.put("year", music.getYear());
        values.put("play_time", music.getPlayTime());
        values.put("is_ringtone", music.isRingtone() ? 1 : 0);
        values.put("genres", music.getGenres());
        values.put("track", music.getTrack());
        return values;
    }

    /**
     * Rows are matched by path (data), not by id, and this rewrites _id, album_id, date, year,
     * genres and track for each one. A music whose path is not stored changes nothing. The batch
     * runs in one transaction that is marked successful only after every statement has run.
     */
    public void updateMusicsInfo(List<Music> musics) {
        SQLiteDatabase db = null;
        try {
            db = getDatabase();
            db.beginTransaction();
            for (Music music : musics) {
                db.execSQL("update musictbl set [_id] = ?, [album_id] = ?, [date] = ?, [year] = ?, [genres] = ?, [track] = ?  where [data] = ?",
                        new String[]{String.valueOf(music.getId()), String.valueOf(music.getAlbumId()),
                                String.valueOf(music.getDateModified()), String.valueOf(music.getYear()), music.getGenres(),
                                String.valueOf(music.getTrack()), music.getPath()});
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbUtil.endTransaction(db);
            closeDatabase();
        }
    }

    /**
     * A null or empty list returns true without opening the database. Rows are inserted in one
     * transaction, and false is returned only when a SQLException escapes. SQLiteDatabase.insert
     * reports a rejected row by returning -1 rather than throwing, so such a row leaves the result
     * true.
     */
    public boolean insertMusics(List<Music> musics) {
        if (musics == null || musics.isEmpty()) {
            return true;
        }
        boolean result = true;
        SQLiteDatabase db = getDatabase();
        try {
            db.beginTransaction();
            for (Music music : musics) {
                ContentValues values = musicToValues(music);
                db.insert("musictbl", null, values);
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
            result = false;
        } finally {
            DbUtil.endTransaction(db);
            closeDatabase();
        }
        return result;
    }

    /**
     * Matches by _id and writes only title, path, size, duration, album, album_id, artist and
     * genres. Unlike musicToValues, null strings are stored as SQL NULL here, and folder_path is
     * not among the columns written. Returns the number of rows changed, 0 when the id is absent,
     * or -1 when an exception is caught.
     */
    public int updateMusic(Music music) {
        try {
            SQLiteDatabase db = getDatabase();
            ContentValues values = new ContentValues();
            values.put("title", music.getTitle());
            values.put("data", music.getPath());
            values.put("size", music.getSize() + "");
            values.put("duration", music.getDuration());
            values.put("album", music.getAlbum());
            values.put("album_id", music.getAlbumId() + "");
            values.put("artist", music.getArtist());
            values.put("genres", music.getGenres());
            return db.update("musictbl", values, "_id=?", new String[]{music.getId() + ""});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
        return -1;
    }

    /**
     * Returns the row id written, or -1 if the insert fails or throws.
     */
    public long insertMusic(Music music) {
        long res = -1;
        try {
            SQLiteDatabase db = getDatabase();
            ContentValues values = musicToValues(music);
            // The library's own rescan may have stored the new file first: its row is replaced.
            res = db.insertWithOnConflict("musictbl", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
        return res;
    }

    /**
     * Only -5 (matched on album) and -4 (matched on artist) are looked up; any other id returns
     * the set as constructed, with count 0. It runs two queries: one for the song count and a
     * representative album id over visible rows, and one for a custom picture from album_picture
     * keyed by both the name and the set id.
     */
    public MusicSet queryMusicSetInfo(int setId, String name) {
        MusicSet set = new MusicSet(setId, name, 0);
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getDatabase();
            String sql;
            if (setId == -5) {
                sql = "select count(_id), max(album_id) from musictbl where [album] = ? and [show] = 1";
            } else if (setId == -4) {
                sql = "select count(_id), max(album_id) from musictbl where [artist] = ? and [show] = 1";
            } else {
                // Returning inside the try still runs the finally block, so the connection opened
                // above is released.
                return set;
            }
            cursor = db.rawQuery(sql, new String[]{name});
            if (cursor != null && cursor.moveToFirst()) {
                set.setCount(cursor.getInt(0));
                // max(album_id) picks the highest album id in the group as the set's artwork
                // source. When no row matches, count is 0 and max is NULL, which getInt reads as
                // 0.
                set.setAlbumId(cursor.getInt(1));
            }
            // The first cursor is released here because the variable is reused for the picture
            // query, and only the last cursor reaches the finally block.
            DbUtil.closeAll(cursor, null);
            cursor = db.rawQuery("select s_pic from album_picture where s_name = ? and s_id = ?",
                    new String[]{name, String.valueOf(setId)});
            if (cursor != null && cursor.moveToFirst()) {
                set.setAlbumPic(cursor.getString(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbUtil.closeCursor(cursor);
            closeDatabase();
        }
        return set;
    }

    public void fillMusicSetCount(MusicSet set) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getDatabase();
            String sql = null;
            // Only -11, -2, -3 and the favourites (1) are handled, and other ids leave the set
            // unchanged. Counts come from visible rows only.
            if (set.getId() == 1) {
                // Joining musictbl means favourites whose song is hidden or no longer in musictbl
                // are not counted, unlike countMusics(1).
                sql = "select count(musictbl._id), max(album_id) from music_playlist join musictbl on musictbl.[_id] = music_playlist.[m_id] where musictbl.[show] = 1 and music_playlist.[p_id] = 1";
            } else if (set.getId() == -11) {
                // count is the per-song play counter raised by increaseCount and cleared by
                // resetCounts and resetMusicCount.
                sql = "select count(_id), max(album_id) from musictbl where musictbl.[show] = 1 and count > 0";
            } else if (set.getId() == -2) {
                // play_time is cleared to 0 by resetPlayTimes, which removes a song from this
                // count.
                sql = "select count(_id), max(album_id) from musictbl where musictbl.[show] = 1 and play_time != 0";
            } else if (set.getId() == -3) {
                // The cutoff is 6 * 30 days in milliseconds (180 * 86,400,000) before now,
                // compared with the date column that cursorToMusic reads as the modification date.
                long time = System.currentTimeMillis() - 6 * 30L * 86400000;
                sql = "select count(_id), max(album_id) from musictbl where musictbl.[show] = 1 and date > '" + time + "'";
            }
            if (sql != null) {
                cursor = db.rawQuery(sql, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int count = cursor.getInt(0);
                    int albumId = cursor.getInt(1);
                    set.setCount(count);
                    set.setAlbumId(albumId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbUtil.closeCursor(cursor);
            closeDatabase();
        }
    }

    /**
     * For -8, -6, -5 and -4 this counts groups (distinct genres, folders, albums or artists among
     * visible rows), not songs. For -11, -3, -2 and -1 it counts visible songs, and for 1 it
     * counts favourite membership rows. Any other id counts rows in the playlist table. Example:
     * three visible albums give countMusics(-5) = 3, however many songs they hold. Returns 0 on
     * error.
     */
    public int countMusics(int setId) {
        String sql;
        switch (setId) {
            case -11:
                sql = "select count(_id) from musictbl where musictbl.[show] = 1 and count > 0";
                break;
            case -8:
                sql = "select count(_id) from (select _id from musictbl where musictbl.[show] = 1 group by genres)";
                break;
            case 1:
                // There is no join with musictbl, so membership rows count even when their song is
                // hidden or missing.
                sql = "select count(_id) from music_playlist where p_id = '1'";
                break;
            case -6:
                sql = "select count(_id) from (select _id from musictbl where musictbl.[show] = 1 group by folder_path)";
                break;
            case -5:
                sql = "select count(_id) from (select _id from musictbl where musictbl.[show] = 1 group by album)";
                break;
            case -4:
                sql = "select count(_id) from (select _id from musictbl where musictbl.[show] = 1 group by artist)";
                break;
            case -3:
                long time = System.currentTimeMillis() - 6 * 30L * 86400000;
                sql = "select count(_id) from musictbl where musictbl.[show] = 1 and date > '" + time + "'";
                break;
            case -2:
                sql = "select count(_id) from musictbl where musictbl.[show] = 1 and play_time != 0";
                break;
            case -1:
                sql = "select count(_id) from musictbl where musictbl.[show] = 1 ";
                break;
            default:
                // Counts every row in playlist, including the row with id 1, which queryPlaylists
                // also reads from this table.
                sql = "select count(_id) from playlist";
        }

        Cursor cursor = null;
        int count = 0;
        try {
            SQLiteDatabase db = getDatabase();
            cursor = db.rawQuery(sql, null);
            if (cursor != null && cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbUtil.closeCursor(cursor);
            closeDatabase();
        }
        return count;
    }

    /**
     * Returns true when at least one playlist row has exactly this stored name, and false when
     * none does or on error.
     */
    public boolean hasPlaylist(String name) {
        boolean has = false;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getDatabase();
            String sql = "select count([_id]) from playlist where [name] = ?";
            cursor = db.rawQuery(sql, new String[]{name});
            if (cursor != null && cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    has = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbUtil.closeCursor(cursor);
            closeDatabase();
        }
        return has;
    }

    /**
     * New playlists get sort = max(sort) + 1, so they come last in queryPlaylists' ascending
     * order. On an empty table, max is NULL, which getInt reads as 0, giving sort 1. The new id is
     * read back as max(_id) rather than taken from insert, and the returned set carries name, sort
     * and that id.
     */
    public MusicSet createPlaylist(String name) {
        MusicSet set = new MusicSet();
        set.setName(name);
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getDatabase();
            String sql = "select max(sort) from playlist";
            int sort = 0;
            cursor = db.rawQuery(sql, null);
            if (cursor.moveToNext()) {
                sort = cursor.getInt(0) + 1;
            }
            set.setSort(sort);
            ContentValues values = new ContentValues();
            values.put("name", name);
            values.put("sort", sort);
            values.put("setup_time", TimeUtils.formatTime(System.currentTimeMillis()));
            // insert returns the new row id or -1; the value is overwritten below by the max(_id)
            // lookup whenever that query returns a row.
            int id = (int) db.insert("playlist", null, values);
            cursor.close();
            cursor = db.rawQuery("select max(_id) from playlist", null);
            if (cursor.moveToFirst()) {
                id = cursor.getInt(0);
            }
            set.setId(id);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbUtil.closeCursor(cursor);
            closeDatabase();
        }
        return set;
    }

    /**
     * Returns one set per playlist row in ascending sort order, with a count of its membership
     * rows and an album id from one of its songs. count(t.[p_id]) counts only matched membership
     * rows, so an empty playlist reports 0. Memberships count whether or not the song is visible
     * or still in musictbl. The custom picture is matched on both the playlist name and its id.
     */
    public ArrayList<MusicSet> queryPlaylists(boolean includeLocalFav) {
        ArrayList<MusicSet> musicSets = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getDatabase();
            String sql = "select playlist.[_id], playlist.[name], playlist.[sort], count(t.[p_id]), m.[album_id], a.[s_pic] from playlist left join music_playlist t on playlist.[_id]=t.[p_id] left join musictbl m on m.[_id] = t.[m_id] left join album_picture a on playlist.name = a.s_name and playlist._id  = a.s_id "
                    + (includeLocalFav ? "" : "where playlist.[_id] > 1 ")
                    + "group by playlist.[_id] order by playlist.[sort] asc";
            cursor = db.rawQuery(sql, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    MusicSet set = new MusicSet();
                    int id = cursor.getInt(0);
                    set.setId(id);
                    // The id-1 playlist always shows the localized string resource, whatever name
                    // is stored in its row.
                    set.setName(set.getId() == 1 ? LibraryContext.getInstance().getContext().getString(R.string.my_favrite) : cursor.getString(1));
                    set.setCount(cursor.getInt(3));
                    set.setAlbumId(cursor.getInt(4));
                    set.setSort(cursor.getInt(2));
                    set.setAlbumPic(cursor.getString(5));
                    musicSets.add(set);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbUtil.closeCursor(cursor);
            closeDatabase();
        }
        return musicSets;
    }

    /**
     * Wraps a single id in a Music and delegates. Returns 1 when a membership row was added, and 0
     * when the id is -1, the playlist id is below 1, the pair already exists, or an error occurs.
     */
    public int addMusicToPlaylist(int musicId, int playlistId) {
        if (musicId != -1 && playlistId >= 1) {
            List<Music> musics = new ArrayList<>();
            musics.add(new Music(musicId));
            return addMusicsToPlaylist(musics, playlistId);
        } else {
            return 0;
        }
    }

    /**
     * Looks up a song by exact stored path; returns -1 when no row matches or on error.
     */
    public int getMusicIdByPath(String path) {
        int id = -1;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getDatabase();
            String sql = "select [_id] from musictbl where data = ?";
            cursor = db.rawQuery(sql, new String[]{path});
            if (cursor != null && cursor.moveToNext()) {
                id = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbUtil.closeCursor(cursor);
            closeDatabase();
        }
        return id;
    }

    /**
     * Adds each music to the playlist unless the (m_id, p_id) pair already exists, and returns how
     * many rows were inserted. Skipped songs do not use up a sort number. Example: with a
     * table-wide max sort of 7 and input [A new, B present, C new], A gets 8, C gets 9, and 2 is
     * returned. A song repeated in the input is inserted once, because the second check sees the
     * first insert inside the same transaction.
     */
    public int addMusicsToPlaylist(List<Music> musics, int playlistId) {
        if (musics == null || musics.isEmpty()) {
            return 0;
        }
        if (playlistId < 1) {
            return 0;
        }
        Cursor cursor = null;
        int success = 0;
        SQLiteDatabase db = null;
        try {
            db = getDatabase();
            db.beginTransaction();
            int sort = 1;
            // max(sort) is taken across all playlists, not just this one, so new entries sort
            // after every existing sort value in the table.
            String sql = "select max(sort) from music_playlist";
            cursor = db.rawQuery(sql, null);
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    sort = cursor.getInt(0) + 1;
                }
                cursor.close();
            }
            for (Music music : musics) {
                sql = "select _id from music_playlist where m_id = ? and p_id = ?";
                cursor = db.rawQuery(sql, new String[]{music.getId() + "", playlistId + ""});
                if (cursor != null) {
                    // Only a missing pair is inserted; existing memberships keep their old sort.
                    if (cursor.getCount() == 0) {
                        sql = "insert into music_playlist (m_id, p_id, sort) values (?,?,?)";
                        db.execSQL(sql, new String[]{String.valueOf(music.getId()), String.valueOf(playlistId), String.valueOf(sort)});
                        success++;
                        sort++;
                    }
                    cursor.close();
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbUtil.endTransaction(db);
            closeDatabase();
        }
        return success;
    }

    /**
     * Uses the set's id as the playlist id, so any set with an id below 1 adds nothing and returns
     * 0.
     */
    public int addMusicsToSet(List<Music> musics, MusicSet musicSet) {
        return addMusicsToPlaylist(musics, musicSet.getId());
    }

    /**
     * Deletes every membership row for the pair, duplicates included; the remaining rows keep
     * their sort values.
     */
    public void removeMusicFromPlaylist(int musicId, int playlistId) {
        try {
            SQLiteDatabase db = getDatabase();
            String sql = "m_id = ? and p_id = ?";
            db.delete("music_playlist", sql, new String[]{String.valueOf(musicId), String.valueOf(playlistId)});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    /**
     * Removes each song's rows for this playlist inside one transaction, without renumbering the
     * sort of what remains.
     */
    public void removeMusicsFromPlaylist(List<Music> musics, int playlistId) {
        SQLiteDatabase db = null;
        try {
            db = getDatabase();
            db.beginTransaction();
            for (Music music : musics) {
                String sql = "m_id = ? and p_id = ?";
                db.delete("music_playlist", sql, new String[]{String.valueOf(music.getId()), String.valueOf(playlistId)});
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbUtil.endTransaction(db);
            closeDatabase();
        }
    }

    /**
     * With realDelete the musictbl row is removed; otherwise show is set to 0, which hides the
     * song from every query that filters on show = 1 while queryAllMusics still returns it. In
     * both cases, all of the song's playlist memberships are deleted. A null or empty list returns
     * without opening the database.
     */
    public void deleteMusics(List<Music> musics, boolean realDelete) {
        if (musics == null || musics.isEmpty()) {
            return;
        }
        SQLiteDatabase db = null;
        try {
            db = getDatabase();
            db.beginTransaction();
            String sql;
            if (realDelete) {
                sql = "DELETE FROM musictbl WHERE _id = ";
            } else {
                sql = "UPDATE musictbl SET show = 0 WHERE _id = ";
            }
            for (Music music : musics) {
                db.execSQL(sql + music.getId());
                // Dropping the memberships here is why the playlist branch of buildQuery needs no
                // show filter of its own.
                db.execSQL("DELETE FROM music_playlist WHERE m_id = " + music.getId());
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbUtil.endTransaction(db);
            closeDatabase();
        }
    }

    public void hideMusics(List<Music> musics) {
        deleteMusics(musics, false);
    }

    /**
     * Builds a set from the id alone, which suits ids whose buildQuery branch binds nothing but
     * the id, such as playlists and lists filtered by date, play time or count.
     */
    public ArrayList<Music> queryMusicsBySetId(int setId) {
        return queryMusics(new MusicSet(setId));
    }

    /**
     * Reads a playlist's visible songs in the order the user chose for this set id, rather than in
     * the stored membership sort order that buildQuery uses. The sort key from AppSettings is
     * written straight into the ORDER BY, so it must name a musictbl column.
     */
    public ArrayList<Music> queryMusicsInPlaylist(MusicSet musicSet) {
        ArrayList<Music> musics = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getDatabase();
            String orderBy = AppSettings.getInstance().getMusicSortBy(musicSet.getId());
            boolean descending = AppSettings.getInstance().isMusicSortDesc(musicSet.getId());
            // For the count key the stored direction flag is inverted, so with the flag off the
            // most-counted songs come first.
            boolean byCount = "count".equals(orderBy);
            if (byCount) {
                descending = !descending;
            }
            // The show = 1 test also drops membership rows whose song is missing from musictbl,
            // because the left join leaves show NULL for them.
            String sql = "select * from music_playlist t left join musictbl on musictbl.[_id] = t.[m_id] where t.[p_id] = ? and musictbl.[show] = 1 order by musictbl."
                    + orderBy + (descending ? " desc" : " asc");
            cursor = db.rawQuery(sql, new String[]{String.valueOf(musicSet.getId())});
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    Music music = cursorToMusic(cursor);
                    musics.add(music);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbUtil.closeCursor(cursor);
            closeDatabase();
        }
        return musics;
    }

    /**
     * Removes only the membership rows; the playlist row and its picture remain.
     */
    public void clearPlaylist(MusicSet musicSet) {
        try {
            SQLiteDatabase db = getDatabase();
            db.delete("music_playlist", "p_id = ?", new String[]{String.valueOf(musicSet.getId())});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    /**
     * Rewrites a playlist's contents to match the list, in list order: all memberships for the id
     * are deleted and reinserted with sort 1, 2, 3 and so on inside one transaction. For example,
     * [A, B, C] gives sorts 1, 2 and 3. Unlike addMusicsToPlaylist, sorts here restart at 1 for
     * this playlist.
     */
    public void replacePlaylistMusics(List<Music> musics, int musicSetId) {
        ListUtil.removeDuplicates(musics);
        SQLiteDatabase db = null;
        try {
            db = getDatabase();
            db.beginTransaction();
            db.execSQL("delete from music_playlist where p_id = " + musicSetId);
            String sql = "insert into music_playlist (m_id, p_id, sort) values (?,?,?)";
            // One argument array is reused for every row: slot 1 holds the fixed playlist id, and
            // slots 0 and 2 are overwritten on each pass before execSQL binds them.
            String[] bindArgs = new String[3];
            bindArgs[0] = null;
            bindArgs[1] = String.valueOf(musicSetId);
            bindArgs[2] = null;
            int sort = 1;
            for (Music music : musics) {
                bindArgs[0] = String.valueOf(music.getId());
                bindArgs[2] = String.valueOf(sort);
                db.execSQL(sql, bindArgs);
                sort++;
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbUtil.endTransaction(db);
            closeDatabase();
        }
    }

    /**
     * Renumbers sort to 1..n following the list order for each song's row in this playlist; songs
     * missing from the list keep their old sort. A null list or a playlist id of 0 or less returns
     * without opening the database.
     */
    public void updateMusicSort(List<Music> musics, int playlistId) {
        if (musics == null || playlistId <= 0) {
            return;
        }
        SQLiteDatabase db = null;
        try {
            db = getDatabase();
            db.beginTransaction();
            String sql = "update music_playlist set [sort] = ? where [m_id] = ? and [p_id] = ?";
            String[] bindArgs = new String[3];
            int sort = 1;
            bindArgs[0] = null;
            bindArgs[1] = null;
            bindArgs[2] = String.valueOf(playlistId);
            for (Music music : musics) {
                bindArgs[0] = String.valueOf(sort);
                bindArgs[1] = String.valueOf(music.getId());
                db.execSQL(sql, bindArgs);
                sort++;
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbUtil.endTransaction(db);
            closeDatabase();
        }
    }

    /**
     * The first statement keeps only the highest _id for each (m_id, p_id) pair. For example, rows
     * 3 and 7 both holding song 5 in playlist 2 leave only row 7. The second statement removes
     * memberships whose song no longer exists in musictbl. The two statements run outside a
     * transaction, so the first can stand if the second fails.
     */
    public void cleanPlaylistRows() {
        try {
            SQLiteDatabase db = getDatabase();
            String sql = "delete from music_playlist where [_id] not in (select max([_id]) from music_playlist group by [m_id], [p_id])";
            db.execSQL(sql);
            sql = "delete from music_playlist where [m_id] not in (select [_id] from musictbl)";
            db.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    /**
     * Writes each set's own getSort value as given; callers must assign the new order before
     * calling, since nothing is renumbered here.
     */
    public void updatePlaylistSort(List<MusicSet> playlists) {
        SQLiteDatabase db = null;
        try {
            db = getDatabase();
            db.beginTransaction();
            for (MusicSet playlist : playlists) {
                String sql = "update playlist set [sort] = ? where [_id] = ?";
                String[] bindArgs = new String[2];
                bindArgs[0] = String.valueOf(playlist.getSort());
                bindArgs[1] = String.valueOf(playlist.getId());
                db.execSQL(sql, bindArgs);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbUtil.endTransaction(db);
            closeDatabase();
        }
    }

    /**
     * Renames the playlist and the s_name of its picture rows, which are found by s_id.
     * queryPlaylists matches pictures on both name and id, so without the second update a custom
     * picture would stop matching after a rename.
     */
    public void renamePlaylist(MusicSet musicSet, String name) {
        try {
            SQLiteDatabase db = getDatabase();
            ContentValues values = new ContentValues();
            values.put("name", name);
            db.update("playlist", values, "_id = ?", new String[]{String.valueOf(musicSet.getId())});
            values.clear();
            values.put("s_name", name);
            db.update("album_picture", values, "s_id = ?", new String[]{String.valueOf(musicSet.getId())});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    /**
     * Ids of 1 or less are refused, so the favourites row and any non-playlist set cannot be
     * deleted here. The playlist's picture row is left for cleanAlbumPictures, whose last rule
     * drops pictures of playlists that no longer exist.
     */
    public void deletePlaylist(MusicSet musicSet) {
        if (musicSet.getId() <= 1) {
            return;
        }
        try {
            SQLiteDatabase db = getDatabase();
            String sql = "_id = ?";
            db.delete("playlist", sql, new String[]{String.valueOf(musicSet.getId())});
            sql = "p_id = ?";
            db.delete("music_playlist", sql, new String[]{String.valueOf(musicSet.getId())});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    /**
     * Turns each grouped row into a set whose id is the category and whose name is the group
     * value, reading the columns by position in the order buildCategoryQuery selects them.
     */
    public ArrayList<MusicSet> queryCategories(int category) {
        ArrayList<MusicSet> sets = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getDatabase();
            String sql = buildCategoryQuery(category);
            cursor = db.rawQuery(sql, null);
            if (cursor == null) {
                return sets;
            }
            // Only the -4 query selects album_count; for other categories the index is -1 and the
            // album count is left unset.
            int albumCountIndex = cursor.getColumnIndex("album_count");
            while (cursor.moveToNext()) {
                MusicSet set = new MusicSet();
                set.setId(category);
                set.setName(cursor.getString(0));
                set.setCount(cursor.getInt(1));
                set.setAlbumId(cursor.getInt(2));
                set.setAlbumPic(cursor.getString(3));
                if (albumCountIndex != -1) {
                    set.setAlbumCount(cursor.getInt(albumCountIndex));
                }
                sets.add(set);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbUtil.closeCursor(cursor);
            closeDatabase();
        }
        return sets;
    }

    /**
     * Returns SQL whose first four columns are always the group name, song count, a representative
     * album id and a custom picture, as queryCategories expects; other ids return null. Pictures
     * join on s_id equal to the category and s_name equal to the group value. Folder and genre
     * lists are ordered by name, while album and artist order comes from AppSettings.
     */
    public String buildCategoryQuery(int category) {
        String sql = null;
        switch (category) {
            case -6:
                sql = "select folder_path, count(folder_path), max(album_id), a.s_pic from musictbl left join album_picture a on musictbl.folder_path = a.s_name and a.s_id = -6 where musictbl.[show] = 1 group by folder_path order by folder_path";
                break;
            case -8:
                sql = "select genres, count(genres), max(album_id), a.s_pic from musictbl left join album_picture a on musictbl.genres = a.s_name and a.s_id = -8 where musictbl.[show] = 1 group by genres order by genres";
                break;
            case -5:
                sql = "select album, count(album), max(album_id), a.s_pic from musictbl left join album_picture a on musictbl.album = a.s_name and a.s_id = -5 where musictbl.[show] = 1 group by album "
                        + buildAlbumOrder();
                break;
            case -4:
                // The inner query groups visible songs by artist and album; the outer one sums the
                // songs per artist and counts the albums. Example: an artist with albums of 3 and
                // 4 songs gets music_count 7 and album_count 2.
                sql = "select artist, sum(c_id) music_count, max(a_id), a.s_pic, count(album) album_count from (select artist, album, count(musictbl.[_id]) c_id, max(album_id) a_id from musictbl where musictbl.[show] = 1 group by artist, album) as artisttbl left join album_picture a on artisttbl.artist = a.s_name and a.s_id = -4 group by artist "
                        + buildArtistOrder();
                break;
        }
        return sql;
    }

    /**
     * Runs whatever buildQuery produces for the set and maps every row through cursorToMusic. On
     * error, the rows read so far are returned.
     */
    public ArrayList<Music> queryMusics(MusicSet musicSet) {
        ArrayList<Music> musics = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getDatabase();
            SqlQuery query = buildQuery(musicSet);
            cursor = db.rawQuery(query.getSql(), query.getArgs());
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    Music music = cursorToMusic(cursor);
                    musics.add(music);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbUtil.closeCursor(cursor);
            closeDatabase();
        }
        return musics;
    }

    /**
     * Raises the play counter in SQL, so no read of the old value is needed. Negative ids are
     * ignored.
     */
    public void increaseCount(int id) {
        if (id < 0) {
            return;
        }
        try {
            SQLiteDatabase db = getDatabase();
            db.execSQL("update musictbl set count = count + 1 where _id = " + id);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    /**
     * Sets each listed song's counter to 0 inside one transaction, which removes it from the -11
     * lists.
     */
    public void resetCounts(List<Music> musics) {
        SQLiteDatabase db = null;
        try {
            db = getDatabase();
            db.beginTransaction();
            for (Music music : musics) {
                String sql = "update musictbl set count = 0 where _id = " + music.getId();
                db.execSQL(sql);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbUtil.endTransaction(db);
            closeDatabase();
        }
    }

    /**
     * Clears play_time for each listed song in one transaction, which drops it from the -2 lists
     * that require play_time above 0. Only SQLException is caught.
     */
    public void resetPlayTimes(ArrayList<Music> musics) {
        SQLiteDatabase db = getDatabase();
        try {
            db.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("play_time", 0);
            for (Music music : musics) {
                db.update("musictbl", values, "_id=" + music.getId(), null);
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            DbUtil.endTransaction(db);
            closeDatabase();
        }
    }

    /**
     * Single-song form of resetCounts; negative ids are ignored.
     */
    public void resetMusicCount(int id) {
        if (id < 0) {
            return;
        }
        try {
            SQLiteDatabase db = getDatabase();
            db.execSQL("update musictbl set count = 0 where _id = " + id);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    /**
     * Stores the playback position and, only when positive, the duration, so an unknown duration
     * keeps the stored one. A negative id returns at once, but an id of 0 passes a null WHERE
     * clause, which updates every row in musictbl.
     */
    public void updatePlayTime(int musicId, long playTime, int duration) {
        if (musicId < 0) {
            return;
        }
        try {
            SQLiteDatabase db = getDatabase();
            ContentValues values = new ContentValues();
            values.put("play_time", playTime);
            if (duration > 0) {
                values.put("duration", duration);
            }
            db.update("musictbl", values, musicId == 0 ? null : "_id=" + musicId, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    /**
     * Stores the lyric file path that cursorToMusic reads back as the lyric path; a null path is
     * bound as SQL NULL.
     */
    public void updateLyrics(int musicId, String path) {
        try {
            SQLiteDatabase db = getDatabase();
            String sql = "UPDATE musictbl SET [lrc] = ? WHERE [_id] = ?";
            db.execSQL(sql, new String[]{path, String.valueOf(musicId)});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    /**
     * Playlist-like ids (positive, -9, -12) read membership rows in their stored sort order, with
     * the favourites p_id joined in. Other ids select visible musictbl rows filtered by the column
     * that id stands for, each with FAVOURITE_JOIN so playlistId shows favourite status.
     */
    private SqlQuery buildQuery(MusicSet musicSet) {
        SqlQuery result = new SqlQuery();
        String sql;
        String[] bindArgs;
        if (musicSet.getId() > 0 || musicSet.getId() == -9 || musicSet.getId() == -12) {
            sql = "select musictbl.*, t.p_id from music_playlist list left join musictbl on musictbl.[_id] = list.[m_id] left join (select DISTINCT([m_id]), [p_id] from music_playlist where music_playlist.p_id = 1) as t on musictbl.[_id] = t.[m_id]where list.[p_id] = ? order by list.sort asc";
            bindArgs = new String[]{String.valueOf(musicSet.getId())};
            result.setSql(sql);
            result.setArgs(bindArgs);
            return result;
        }
        // -6 filters by folder, -8 by genre, -5 by album, -4 by artist and -3 by date. -2 and -11
        // use fixed orderings, and the default case returns all visible songs in the configured
        // order.
        switch (musicSet.getId()) {
            case -6:
                sql = "select musictbl.*, t.p_id from musictbl" +
                        FAVOURITE_JOIN +
                        "where musictbl.[show] = 1 and folder_path = ?" + buildOrderClause(musicSet.getId());
                bindArgs = new String[]{musicSet.getName()};
                break;

            case -8:
                sql = "select musictbl.*, t.p_id from musictbl" +
                        FAVOURITE_JOIN +
                        "where musictbl.[show] = 1 and genres = ?" + buildOrderClause(musicSet.getId());
                bindArgs = new String[]{musicSet.getName()};
                break;

            case -5:
                // A set that carries an artist, as queryAlbumsByArtist builds them, narrows the
                // album to that artist's songs; without one, every artist's songs on that album
                // are returned.
                if (musicSet.getArtist() == null) {
                    sql = "select musictbl.*, t.p_id from musictbl" +
                            FAVOURITE_JOIN +
                            "where musictbl.[show] = 1 and album = ?" + buildOrderClause(musicSet.getId());
                    bindArgs = new String[]{musicSet.getName()};
                    break;
                } else {
                    sql = "select musictbl.*, t.p_id from musictbl" +
                            FAVOURITE_JOIN +
                            "where musictbl.[show] = 1 and album = ? and artist = ?" + buildOrderClause(musicSet.getId());
                    bindArgs = new String[]{musicSet.getName(), musicSet.getArtist()};
                    break;
                }

            case -4:
                sql = "select musictbl.*, t.p_id from musictbl" +
                        FAVOURITE_JOIN +
                        "where musictbl.[show] = 1 and artist = ?" + buildOrderClause(musicSet.getId());
                bindArgs = new String[]{musicSet.getName()};
                break;

            case -3:
                sql = "select musictbl.*, t.p_id from musictbl" +
                        FAVOURITE_JOIN +
                        "where musictbl.[show] = 1 and date > ?" + buildOrderClause(musicSet.getId());
                // Same 180-day cutoff as in countMusics, passed as a bound argument instead of
                // spliced into the SQL.
                bindArgs = new String[]{String.valueOf(System.currentTimeMillis() - 6 * 30L * 86400000)};
                break;

            case -2:
                sql = "select musictbl.*, t.p_id from musictbl" +
                        FAVOURITE_JOIN +
                        "where musictbl.[show] = 1 and play_time >0 order by play_time desc, title";
                bindArgs = null;
                break;

            case -11:
                sql = "select musictbl.*, t.p_id from musictbl" +
                        FAVOURITE_JOIN +
                        "where musictbl.[show] = 1 and count > 0 order by count desc, play_time desc";
                bindArgs = null;
                break;

            default:
                sql = "select musictbl.*, t.p_id from musictbl" +
                        FAVOURITE_JOIN +
                        "where musictbl.[show] = 1 " + buildOrderClause(musicSet.getId());
                bindArgs = null;
                break;
        }
        result.setSql(sql);
        if (bindArgs != null) {
            result.setArgs(bindArgs);
        }
        return result;
    }

    /**
     * Builds " order by <key> COLLATE LOCALIZED <dir>, title COLLATE LOCALIZED <dir>", or just the
     * title term when the key is title. The leading space matters because buildQuery appends it
     * right after a "?" placeholder. Example: key artist with the flag off gives " order by artist
     * COLLATE LOCALIZED asc, title COLLATE LOCALIZED asc". Key count with the flag off turns to
     * desc.
     */
    public String buildOrderClause(int setId) {
        String orderBy = AppSettings.getInstance().getMusicSortBy(setId);
        boolean storedDescending = AppSettings.getInstance().isMusicSortDesc(setId);
        boolean byCount = "count".equals(orderBy);
        boolean descending = byCount ? !storedDescending : storedDescending;
        StringBuilder builder = new StringBuilder();
        if ("title".equals(orderBy)) {
            builder.append(" order by ");
        } else {
            builder.append(" order by ").append(orderBy).append(" COLLATE LOCALIZED").append(descending ? " desc" : " asc").append(", ");
        }
        builder.append("title").append(" COLLATE LOCALIZED").append(descending ? " desc" : " asc");
        return builder.toString();
    }

    /**
     * Lists the albums of one artist with counts over visible songs, in the configured album
     * order. Each set gets id -5 and the artist, so buildQuery later narrows it to that artist's
     * songs. Pictures are looked up under s_id -5 by album name, the same rows the album category
     * uses.
     */
    public ArrayList<MusicSet> queryAlbumsByArtist(String artist) {
        ArrayList<MusicSet> musicSets = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getDatabase();
            String sql = "select album, count(album), max(album_id), a.s_pic from musictbl left join album_picture a on musictbl.album = a.s_name and a.s_id = -5 where artist = ? and musictbl.[show] = 1 group by album "
                    + buildAlbumOrder();
            cursor = db.rawQuery(sql, new String[]{artist});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    MusicSet musicSet = new MusicSet();
                    musicSet.setId(-5);
                    musicSet.setName(cursor.getString(0));
                    musicSet.setCount(cursor.getInt(1));
                    musicSet.setAlbumId(cursor.getInt(2));
                    musicSet.setArtist(artist);
                    musicSet.setAlbumPic(cursor.getString(3));
                    musicSets.add(musicSet);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbUtil.closeCursor(cursor);
            closeDatabase();
        }
        return musicSets;
    }

    /**
     * Builds the album ORDER BY, with album name as the tie-breaker. The count(musictbl._id) key
     * inverts the stored flag, so with the flag off the largest albums come first. Example: key
     * album with the flag on gives " order by album COLLATE LOCALIZED desc, album COLLATE
     * LOCALIZED desc".
     */
    public String buildAlbumOrder() {
        String orderBy = AppSettings.getInstance().getAlbumSortBy();
        boolean storedDescending = AppSettings.getInstance().isAlbumSortDesc();
        boolean byCount = "count(musictbl._id)".equals(orderBy);
        boolean descending = byCount ? !storedDescending : storedDescending;
        return " order by " + orderBy + " COLLATE LOCALIZED" + (descending ? " desc" : " asc") + ", album COLLATE LOCALIZED" + (descending ? " desc" : " asc");
    }

    /**
     * The outer -4 query reads from the artisttbl subquery, where musictbl is not in scope, so the
     * count(musictbl._id) key is renamed to its music_count alias. Both count keys invert the
     * stored flag, and artist name breaks ties.
     */
    public String buildArtistOrder() {
        String orderBy = AppSettings.getInstance().getArtistSortBy();
        if ("count(musictbl._id)".equals(orderBy)) {
            orderBy = "music_count";
        }
        boolean storedDescending = AppSettings.getInstance().isArtistSortDesc();
        boolean byCount = "music_count".equals(orderBy) || "album_count".equals(orderBy);
        boolean descending = byCount ? !storedDescending : storedDescending;
        return " order by " + orderBy + " COLLATE LOCALIZED" + (descending ? " desc" : " asc") + ", artist COLLATE LOCALIZED" + (descending ? " desc" : " asc");
    }

    /**
     * Returns every effect row, read by position through cursorToEffect, or an empty list on
     * error.
     */
    public ArrayList<EqualizerEffect> queryAllEffects() {
        ArrayList<EqualizerEffect> effects = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getDatabase();
            cursor = db.rawQuery("select * from effect", null);
            if (cursor == null) {
                return effects;
            }
            while (cursor.moveToNext()) {
                EqualizerEffect effect = cursorToEffect(cursor);
                effects.add(effect);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbUtil.closeCursor(cursor);
            closeDatabase();
        }
        return effects;
    }

    /**
     * Returns every tempo row, read by position through cursorToTempo, or an empty list on error.
     */
    public ArrayList<TempoEffect> queryAllTempos() {
        ArrayList<TempoEffect> tempoEffects = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getDatabase();
            cursor = db.rawQuery("select * from tempo", null);
            if (cursor == null) {
                return tempoEffects;
            }
            while (cursor.moveToNext()) {
                TempoEffect tempoEffect = cursorToTempo(cursor);
                tempoEffects.add(tempoEffect);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbUtil.closeCursor(cursor);
            closeDatabase();
        }
        return tempoEffects;
    }

    /**
     * Band index i goes to column b(i + 1), so band 0 is stored in b1 and band 9 in b10.
     */
    private void putEffectValues(ContentValues values, EqualizerEffect effect) {
        for (int i = 0; i < 10; i++) {
            values.put("b" + (i + 1), effect.getBandValue(i));
        }
    }

    /**
     * After the insert, the effect's id is set to the highest _id among rows with this name, which
     * is the row just added. Names are not enforced unique here, so hasEffect is the way to check
     * for an existing name.
     */
    public void insertEffect(EqualizerEffect effect) {
        try {
            SQLiteDatabase db = getDatabase();
            ContentValues values = new ContentValues();
            values.put("name", effect.name);
            putEffectValues(values, effect);
            db.insert("effect", null, values);
            String sql = "select max(_id) from effect where name = ?";
            Cursor cursor = db.rawQuery(sql, new String[]{effect.name});
            if (cursor != null && cursor.moveToNext()) {
                effect.id = cursor.getInt(0);
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    /**
     * The name is written only when non-null, so updating bands alone keeps the stored name; all
     * ten bands are written every time.
     */
    public void updateEffect(EqualizerEffect effect) {
        try {
            SQLiteDatabase db = getDatabase();
            ContentValues values = new ContentValues();
            if (effect.name != null) {
                values.put("name", effect.name);
            }
            putEffectValues(values, effect);
            db.update("effect", values, "_id = ?", new String[]{String.valueOf(effect.id)});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    /**
     * Deletes by id only; a missing id changes nothing.
     */
    public void deleteEffect(EqualizerEffect effect) {
        try {
            SQLiteDatabase db = getDatabase();
            db.delete("effect", "_id = ?", new String[]{String.valueOf(effect.id)});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    /**
     * Looks the id up first and falls back to the row with _id 2 when it is absent. Returns null
     * when neither row exists or an error occurs.
     */
    public EqualizerEffect queryEffect(int id) {
        EqualizerEffect effect = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getDatabase();
            cursor = db.rawQuery("select * from effect where _id = " + id, null);
            if (cursor.moveToNext()) {
                effect = cursorToEffect(cursor);
            }
            cursor.close();
            if (effect == null) {
                cursor = db.rawQuery("select * from effect where _id = 2", null);
                if (cursor.moveToNext()) {
                    effect = cursorToEffect(cursor);
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbUtil.closeCursor(cursor);
            closeDatabase();
        }
        return effect;
    }

    /**
     * Reads by position: column 0 is the id, 1 the name, and 2 to 11 the ten bands. This relies on
     * the table's column order in "select *".
     */
    private EqualizerEffect cursorToEffect(Cursor cursor) {
        EqualizerEffect effect = new EqualizerEffect();
        effect.id = cursor.getInt(0);
        effect.name = cursor.getString(1);
        for (int i = 0; i < 10; i++) {
            effect.setBandValue(i, cursor.getFloat(i + 2));
        }
        return effect;
    }

    /**
     * Reads by position: column 0 is the id, 1 the name, 2 the tempo and 3 the rate, matching the
     * tempo table's column order.
     */
    private TempoEffect cursorToTempo(Cursor cursor) {
        TempoEffect tempoEffect = new TempoEffect();
        tempoEffect.setId(cursor.getInt(0));
        tempoEffect.setName(cursor.getString(1));
        tempoEffect.setTempo(cursor.getFloat(2));
        tempoEffect.setRate(cursor.getFloat(3));
        return tempoEffect;
    }

    /**
     * Returns false when the insert reports -1. Otherwise the id is read back as the highest _id
     * for this name, and true is returned only once it has been set on the effect.
     */
    public boolean insertTempo(TempoEffect effect) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getDatabase();
            ContentValues values = new ContentValues();
            values.put("name", effect.getName());
            values.put("tempo", effect.getTempo());
            values.put("rate", effect.getRate());
            long id = db.insert("tempo", null, values);
            if (id == -1L) {
                return false;
            }
            String sql = "select max(_id) from tempo where name = ?";
            cursor = db.rawQuery(sql, new String[]{effect.getName()});
            if (cursor != null && cursor.moveToFirst()) {
                effect.setId(cursor.getInt(0));
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbUtil.closeCursor(cursor);
            closeDatabase();
        }
        return false;
    }

    /**
     * Same lookup as queryEffect, but the fallback is the row with _id 1; returns null when
     * neither exists or on error.
     */
    public TempoEffect queryTempo(int id) {
        TempoEffect effect = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getDatabase();
            cursor = db.rawQuery("select * from tempo where _id = " + id, null);
            if (cursor.moveToNext()) {
                effect = cursorToTempo(cursor);
            }
            cursor.close();
            if (effect == null) {
                cursor = db.rawQuery("select * from tempo where _id = 1", null);
                if (cursor.moveToNext()) {
                    effect = cursorToTempo(cursor);
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbUtil.closeCursor(cursor);
            closeDatabase();
        }
        return effect;
    }

    /**
     * True when any effect row has exactly this name.
     */
    public boolean hasEffect(String name) {
        Cursor cursor = null;
        boolean has = false;
        try {
            SQLiteDatabase db = getDatabase();
            String sql = "select * from effect where name = ?";
            cursor = db.rawQuery(sql, new String[]{name});
            if (cursor == null) {
                return has;
            }
            if (cursor.getCount() > 0) {
                has = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbUtil.closeCursor(cursor);
            closeDatabase();
        }
        return has;
    }

    /**
     * True when any tempo row has exactly this name.
     */
    public boolean hasTempo(String name) {
        Cursor cursor = null;
        boolean has = false;
        try {
            SQLiteDatabase db = getDatabase();
            String sql = "select * from tempo where name = ?";
            cursor = db.rawQuery(sql, new String[]{name});
            if (cursor == null) {
                return has;
            }
            if (cursor.getCount() > 0) {
                has = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbUtil.closeCursor(cursor);
            closeDatabase();
        }
        return has;
    }

    /**
     * Returns true unless an exception is caught, even when no row has the effect's id. A null
     * name keeps the stored one.
     */
    public boolean updateTempo(TempoEffect effect) {
        try {
            SQLiteDatabase db = getDatabase();
            ContentValues values = new ContentValues();
            if (effect.getName() != null) {
                values.put("name", effect.getName());
            }
            values.put("tempo", effect.getTempo());
            values.put("rate", effect.getRate());
            db.update("tempo", values, "_id = ?", new String[]{String.valueOf(effect.getId())});
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            closeDatabase();
        }
        return true;
    }

    public void deleteTempo(TempoEffect effect) {
        try {
            SQLiteDatabase db = getDatabase();
            db.delete("tempo", "_id = ?", new String[]{String.valueOf(effect.getId())});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    /**
     * albumId is compared with s_id, the column the other picture queries fill with a set id,
     * together with the set name. Returns null when there is no row or on error.
     */
    public String queryAlbumPicture(int albumId, String name) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getDatabase();
            String sql = "select s_pic from album_picture where s_id = ? and s_name = ?";
            cursor = db.rawQuery(sql, new String[]{String.valueOf(albumId), name});
            if (cursor == null) {
                return null;
            }
            if (cursor.moveToNext()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbUtil.closeCursor(cursor);
            closeDatabase();
        }
        return null;
    }

    /**
     * For type 0 the path is stored on the song row itself, as musictbl.album_pic of that song id.
     * For any other type, album_picture is upserted on the (s_id, s_name) pair: a count query
     * decides between update and insert, so repeated saves keep one row per pair.
     */
    public void saveAlbumPicture(AlbumData albumData, String albumPath) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getDatabase();
            String sql;
            String[] bindArgs;
            if (albumData.type == 0) {
                sql = "update musictbl set [album_pic] = ? where [_id] = ?";
                bindArgs = new String[]{albumPath, String.valueOf(albumData.id)};
            } else {
                String countSql = "select count([_id]) from album_picture where [s_id] = ? and [s_name] = ?";
                cursor = db.rawQuery(countSql, new String[]{String.valueOf(albumData.id), albumData.name});
                boolean update = false;
                if (cursor != null) {
                    if (cursor.moveToNext()) {
                        if (cursor.getInt(0) > 0) {
                            update = true;
                        }
                    }
                }
                if (update) {
                    sql = "update album_picture set [s_pic] = ? where [s_id] = ? and [s_name] = ?";
                } else {
                    sql = "insert into album_picture ([s_pic], [s_id], [s_name]) values (?, ?, ?)";
                }
                bindArgs = new String[]{albumPath, String.valueOf(albumData.id), albumData.name};
            }
            db.execSQL(sql, bindArgs);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbUtil.closeCursor(cursor);
            closeDatabase();
        }
    }

    /**
     * Drops custom pictures whose owner is gone: artist (-4), album (-5) and folder (-6) pictures
     * whose name no longer appears in musictbl, and playlist pictures (positive s_id) whose
     * playlist row was deleted. Names still held by hidden rows count as present, since the
     * subqueries do not filter on show. All ids are collected before any delete, and the deletes
     * run in one transaction.
     */
    public void cleanAlbumPictures() {
        SQLiteDatabase db = null;
        try {
            db = getDatabase();
            db.beginTransaction();
            List<Integer> dustyIds = new ArrayList<>();
            String[] sqls = {
                    "select [_id] from album_picture where [s_id] = -4 and [s_name] not in (select [artist] from musictbl)",
                    "select [_id] from album_picture where [s_id] = -5 and [s_name] not in (select [album] from musictbl)",
                    "select [_id] from album_picture where [s_id] = -6 and [s_name] not in (select [folder_path] from musictbl)",
                    "select [_id] from album_picture where [s_id] > 0 and [s_id] not in (select [_id] from playlist)",
            };
            for (String sql : sqls) {
                Cursor cursor = db.rawQuery(sql, null);
                while (cursor != null && cursor.moveToNext()) {
                    dustyIds.add(cursor.getInt(0));
                }
                DbUtil.closeAll(cursor, null);
            }
            for (int dustyId : dustyIds) {
                db.execSQL("delete from album_picture where [_id] = " + dustyId);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbUtil.endTransaction(db);
            closeDatabase();
        }
    }

}

/*
 * Current table layout, used for version 28 databases. The music table gains a track column
 * defaulting to -1, and album_picture declares s_name as text. Its upgrade runs Schema26's steps
 * for databases below 27, then adds the track column for any below 28.
 */
package com.lanrilor.bassbooster.model.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class Schema27 extends DbSchema {

    private String getTempoSql(){
        return "create table if not exists tempo (" +
                "_id integer primary key autoincrement," +
                "name text unique not null," +
                "tempo float not null default 0, " +
                "rate float not null default 0)";
    }

    /**
     * track defaults to -1 for every row, including rows that existed before the column was added.
     */
    public String getMusicTableSql() {
        return "create table if not exists musictbl(" +
                "_id integer primary key ," +
                "title text not null," +
                "data text not null," +
                "size long," +
                "duration int not null," +
                "album text," +
                "album_pic text," +
                "album_id integer," +
                "folder_path text," +
                "date integer," +
                "year integer," +
                "artist text," +
                "artist_pic text, " +
                "play_time integer default 0," +
                "genres text default 'Unknown'," +
                "is_ringtone integer default 0," +
                "count integer default 0," +
                "lrc text, " +
                "show integer default 1," +
                "track integer default -1)";
    }

    /**
     * Index 4 yields the tempo table, so createTables also seeds the tempo presets.
     */
    @Override
    public String getStatement(int index) {
        if (index == 0) {
            return getMusicTableSql();
        } else if (index == 1) {
            return getPlaylistSql();
        } else if (index == 2) {
            return getMusicPlaylistSql();
        } else if (index == 3) {
            return getEffectSql();
        } else if (index == 4) {
            return getTempoSql();
        }
        return null;
    }

    @Override
    public void createTables(Context context, SQLiteDatabase db) {
        super.createTables(context, db);
        db.execSQL(getAlbumPictureSql());
    }

    /**
     * Example: from 26, Schema26 rewrites the equalizer gains and then track is added; from 27,
     * only track is added.
     */
    @Override
    public void upgradeTables(Context context, SQLiteDatabase db, int oldVersion) {
        if(oldVersion < 27){
            new Schema26().upgradeTables(context, db, oldVersion);
        }

        if(oldVersion < 28){
            // ALTER TABLE keeps the existing musictbl rows. Adding track to a table that already
            // has it would fail, so this runs only for versions below 28.
            db.execSQL("ALTER TABLE musictbl ADD track integer default -1");
        }
    }

    public String getPlaylistSql() {
        return "create table if not exists playlist (" +
                "_id integer primary key autoincrement," +
                "name text not null, " +
                "sort integer default 0, " +
                "setup_time integer not null)";
    }

    public String getMusicPlaylistSql() {
        return "create table if not exists music_playlist (" +
                "_id integer primary key autoincrement," +
                "m_id integer not null," +
                "p_id integer not null," +
                "sort integer default 0," +
                "foreign key(m_id) references musictbl"
                + "(_id) on delete cascade on update cascade," +
                "foreign key(p_id) references playlist"
                + "(_id) on delete cascade on update cascade)";
    }

    /**
     * An upgraded database keeps the s_name type its table was created with, because upgradeTables
     * does not run this statement.
     */
    public String getAlbumPictureSql() {
        return "create table if not exists album_picture (" +
                "_id integer primary key autoincrement," +
                "s_id integer not null," +
                "s_name text not null," +
                "s_pic text)";
    }

    public String getEffectSql() {
        return "create table if not exists effect (" +
                "_id integer primary key autoincrement," +
                "name varchar(10) not null," +
                "b1 float not null default 0, " +
                "b2 float not null default 0, " +
                "b3 float not null default 0, " +
                "b4 float not null default 0, " +
                "b5 float not null default 0, " +
                "b6 float not null default 0, " +
                "b7 float not null default 0, " +
                "b8 float not null default 0, " +
                "b9 float not null default 0, " +
                "b10 float not null default 0)";
    }
}

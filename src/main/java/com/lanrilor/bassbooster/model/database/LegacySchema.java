/*
 * Table layout for databases below version 26: music, playlist, music-playlist link, effect and
 * album picture tables, with no tempo table and no upgrade steps.
 */
package com.lanrilor.bassbooster.model.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * 数据库版本低于 26 时的表结构
 *
 */
public class LegacySchema extends DbSchema {

    /**
     * _id is a plain integer primary key without autoincrement, unlike the other tables; show
     * defaults to 1, genres to 'Unknown', and count and play_time to 0.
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
                "show integer default 1)";
    }

    /**
     * Returns null for index 4 and above, so DbSchema.createTables skips the tempo table and its
     * presets.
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
        }
        return null;
    }

    /**
     * album_picture is not among the indexed statements, so it is created here after the base
     * tables.
     */
    @Override
    public void createTables(Context context, SQLiteDatabase db) {
        super.createTables(context, db);
        db.execSQL(getAlbumPictureSql());
    }

    /**
     * No upgrade work is done for this layout.
     */
    @Override
    public void upgradeTables(Context context, SQLiteDatabase db, int oldVersion) {
    }

    public String getPlaylistSql() {
        return "create table if not exists playlist (" +
                "_id integer primary key autoincrement," +
                "name text not null, " +
                "sort integer default 0, " +
                "setup_time integer not null)";
    }

    /**
     * Each link row ties a musictbl row to a playlist row; deleting or renumbering either side
     * cascades to the link rows when SQLite foreign keys are enabled.
     */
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

    public String getAlbumPictureSql() {
        return "create table if not exists album_picture (" +
                "_id integer primary key autoincrement," +
                "s_id integer not null," +
                "s_name integer not null," +
                "s_pic text)";
    }

    /**
     * One equalizer preset per row, with up to ten band gains in b1 to b10, the column names
     * insertEqualizerPresets builds.
     */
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

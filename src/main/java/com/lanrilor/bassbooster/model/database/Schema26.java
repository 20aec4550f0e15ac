/*
 * Table layout and upgrade steps for database version 27. The tables match Schema25. The upgrade
 * first runs Schema25's step and then rewrites the built-in equalizer gains.
 */
package com.lanrilor.bassbooster.model.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.soundbooster.virtrualizer.equalizer.musicplayer.R;
import com.lanrilor.bassbooster.model.player.effects.BassEqualizer;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库版本 27 的表结构
 *
 */
public class Schema26 extends DbSchema {

    /**
     * Same tempo layout as Schema25; unique names keep repeated preset inserts from adding
     * duplicates.
     */
    private String getTempoSql(){
        return "create table if not exists tempo (" +
                "_id integer primary key autoincrement," +
                "name text unique not null," +
                "tempo float not null default 0, " +
                "rate float not null default 0)";
    }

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
     * Index 4 yields the tempo table, so fresh databases of this layout get tempo presets.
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

    /**
     * album_picture is created after the indexed statements run.
     */
    @Override
    public void createTables(Context context, SQLiteDatabase db) {
        super.createTables(context, db);
        db.execSQL(getAlbumPictureSql());
    }

    @Override
    public void upgradeTables(Context context, SQLiteDatabase db, int oldVersion) {
        // Schema25 acts only when oldVersion is 25, so from 25 the tempo table is added and the
        // gains are then written twice with the same values.
        if(oldVersion < 26){
            new Schema25().upgradeTables(context, db, oldVersion);
        }

        // From 26, only this gain rewrite runs; from 25 or lower, it runs after the delegated
        // step.
        if(oldVersion < 27){
            /*更新内置音效预设的值*/
            String[] presets = context.getResources()
                    .getStringArray(R.array.equalizer_preset);
            List<float[]> gains = new ArrayList<>(presets.length);
            gains.add(BassEqualizer.PRESET_1);
            gains.add(BassEqualizer.PRESET_1);
            gains.add(BassEqualizer.PRESET_BASS);
            gains.add(BassEqualizer.PRESET_PURE_VOICE);
            gains.add(BassEqualizer.PRESET_4);
            gains.add(BassEqualizer.PRESET_5);
            gains.add(BassEqualizer.PRESET_6);
            gains.add(BassEqualizer.PRESET_7);
            gains.add(BassEqualizer.PRESET_8);
            gains.add(BassEqualizer.PRESET_9);
            gains.add(BassEqualizer.PRESET_10);
            gains.add(BassEqualizer.PRESET_11);
            gains.add(BassEqualizer.PRESET_12);
            ContentValues values = new ContentValues();
            // Index 0 is skipped. Row i is matched by _id i+1 and name presets[i]; for example, i
            // = 3 updates _id 4 with PRESET_PURE_VOICE, and rows with other ids or names stay as
            // they are.
            for (int i = 1; i < gains.size(); i++) {
                values.clear();
                float[] preset = gains.get(i);
                for (int j = 0; j < preset.length; j++) {
                    values.put("b" + (j + 1), preset[j]);
                }
                db.update("effect", values,
                        "_id = ? and name = ?",
                        new String[]{String.valueOf(i + 1), presets[i]});
            }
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

    public String getAlbumPictureSql() {
        return "create table if not exists album_picture (" +
                "_id integer primary key autoincrement," +
                "s_id integer not null," +
                "s_name integer not null," +
                "s_pic text)";
    }

    /**
     * Ten band columns, so a preset longer than ten values would name a column b11 that the table
     * lacks.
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

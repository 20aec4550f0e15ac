/*
 * Describes one version of the music database's tables and seeds them with rows. forVersion picks
 * a subclass for a database version, and createTables runs that subclass's getStatement results in
 * index order. The insert methods fill the effect, playlist and tempo tables from string-array
 * resources. Each name is paired by position with a preset array, so each name array needs at
 * least as many entries as there are presets.
 */
package com.lanrilor.bassbooster.model.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lb.library.TimeUtils;
import com.soundbooster.virtrualizer.equalizer.musicplayer.R;
import com.lanrilor.bassbooster.model.player.effects.BassEqualizer;
import com.lanrilor.bassbooster.model.player.effects.BassTempoPitch;

import java.util.ArrayList;
import java.util.List;

/**
 * A database schema.
 *
 */
public abstract class DbSchema {
    /**
     * Maps a version to a schema: 25 or lower gives LegacySchema, 26 gives Schema25, 27 gives
     * Schema26, and 28 or higher gives Schema27.
     */
    public static DbSchema forVersion(int version) {
        if (version < 26) {
            return new LegacySchema();
        } else if (version < 27) {
            return new Schema25();
        } else if (version < 28) {
            return new Schema26();
        } else {
            return new Schema27();
        }
    }

    /**
     * Returns the CREATE statement at an index, or null when the schema has none there;
     * createTables reads indexes 0 to 4.
     */
    public abstract String getStatement(int index);

    /**
     * Indexes 0 to 3 must return non-null statements because they go straight to execSQL.
     */
    public void createTables(Context context, SQLiteDatabase db) {
        db.execSQL(getStatement(0));
        db.execSQL(getStatement(1));
        db.execSQL(getStatement(2));
        db.execSQL(getStatement(3));
        // A null at index 4 means the layout has no tempo table, so no tempo presets are inserted;
        // the table must be created before the presets are written into it.
        String tempoStatement = getStatement(4);
        if(tempoStatement != null){
            db.execSQL(tempoStatement);
            insertTempoPresets(context, db);
        }
    }

    public abstract void upgradeTables(Context context, SQLiteDatabase db, int oldVersion);

    public void insertEqualizerPresets(Context context, SQLiteDatabase db) {
        String[] presets = context.getResources().getStringArray(R.array.equalizer_preset);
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
        // Row i takes the name presets[i] and the gains at position i, so a new table gets 13 rows
        // in this order, the order the upgrade steps later match by _id; a name array shorter than
        // 13 throws out of bounds.
        for (int i = 0; i < gains.size(); i++) {
            values.clear();
            values.put("name", presets[i]);
            float[] preset = gains.get(i);
            for (int j = 0; j < preset.length; j++) {
                // Gain j goes to column b(j+1), so ten values fill b1 to b10, and columns past a
                // preset's length keep their default 0.
                values.put("b" + (j + 1), preset[j]);
            }
            db.insert("effect", null, values);
        }
    }

    public void insertDefaultPlaylists(Context context, SQLiteDatabase db) {
        String[] playlist = context.getResources().getStringArray(R.array.default_playlist);
        if (playlist != null) {
            ContentValues values = new ContentValues();
            // Inserts one playlist per name, each stamped with the current time as converted by
            // TimeUtils.
            for (String s : playlist) {
                values.clear();
                values.put("name", s);
                values.put("setup_time", TimeUtils.toStoredTime(System.currentTimeMillis()));
                db.insert("playlist", null, values);
            }
        }
    }

    public void insertTempoPresets(Context context, SQLiteDatabase db){
        String[] names = context.getResources().getStringArray(R.array.tempo_preset);
        List<float[]> points = new ArrayList<>(names.length);

        points.add(BassTempoPitch.POINTS_1);
        points.add(BassTempoPitch.POINTS_2);
        points.add(BassTempoPitch.POINTS_3);
        points.add(BassTempoPitch.POINTS_4);
        points.add(BassTempoPitch.POINTS_5);
        points.add(BassTempoPitch.POINTS_6);
        points.add(BassTempoPitch.POINTS_7);
        points.add(BassTempoPitch.POINTS_8);
        points.add(BassTempoPitch.POINTS_9);
        points.add(BassTempoPitch.POINTS_10);
        points.add(BassTempoPitch.POINTS_11);
        points.add(BassTempoPitch.POINTS_12);
        points.add(BassTempoPitch.POINTS_13);
        ContentValues values = new ContentValues();
        // Each tempo row takes names[i], with point[0] as tempo and point[1] as rate; the names
        // array needs at least 13 entries.
        for (int i = 0; i < points.size(); i++) {
            values.clear();
            values.put("name", names[i]);
            float[] point = points.get(i);
            values.put("tempo", point[0]);
            values.put("rate", point[1]);
            db.insert("tempo", null, values);
        }
    }
}

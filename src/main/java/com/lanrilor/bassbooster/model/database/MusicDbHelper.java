/*
 * Opens musicplayer.db at version 28. A fresh database is built through Schema27 plus preset and
 * playlist rows, and an older one is upgraded through the same schema's chained steps.
 */
package com.lanrilor.bassbooster.model.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanrilor.bassbooster.support.AppSettings;

/**
 * 音乐数据库操作辅助类，管理数据库版本。
 *
 */
public class MusicDbHelper extends SQLiteOpenHelper {
    private DbSchema schema = DbSchema.forVersion(28);
    private Context context;

    public MusicDbHelper(Context context) {
        super(context, "musicplayer.db", null, 28);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        schema.createTables(context, db);
        schema.insertEqualizerPresets(context, db);
        schema.insertDefaultPlaylists(context, db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        schema.upgradeTables(context, db, oldVersion);
        if (oldVersion < 28) {
            // Any upgrade from below 28 sets the app's upgrade state to -1 after the table
            // changes.
            AppSettings.getInstance().setUpgradeState(-1);
        }
    }
}

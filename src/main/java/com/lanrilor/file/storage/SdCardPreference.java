/*
 * Singleton holding the SharedPreferences entry for the saved SD card tree id. DialogCommen writes
 * it and DocumentFileHelper reads it. init must be called first; until then preferences is null
 * and both accessors throw.
 */
package com.lanrilor.file.storage;

import android.content.Context;
import android.content.SharedPreferences;

public class SdCardPreference {
    private static SdCardPreference instance;

    private SharedPreferences preferences;

    private Context context;

    private SdCardPreference() {
    }

    public static synchronized SdCardPreference getInstance() {
        if (instance == null) {
            instance = new SdCardPreference();
        }

        return instance;
    }

    public void init(Context ctx) {
        this.context = ctx;
        // Uses the application's private preferences file, so the id survives restarts.
        preferences = context.getSharedPreferences("my_preference", Context.MODE_PRIVATE);
    }

    public void saveSdcardUri(String uri) {
        // commit writes synchronously, so the id is on disk before DialogCommen goes on to the
        // task.
        preferences.edit().putString("key_document_sdcard_uri", uri).commit();
    }

    public String getSdcardUri() {
        // Null when no tree has been chosen, which getDocumentUri treats as no access.
        return preferences.getString("key_document_sdcard_uri", null);
    }

}

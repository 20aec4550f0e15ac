/*
 * Fixed directory paths under the primary external storage root, built once when the class loads.
 * Each ends with a slash so that file names can be appended directly. The lyrics path uses a
 * different parent folder from the other three.
 */
package com.lanrilor.bassbooster.support;

import android.os.Environment;

public class StoragePaths {
    public static final String externalStorageDir = Environment.getExternalStorageDirectory().getPath();
    public static final String lyricsDir = externalStorageDir + "/MusicPlayer/lyrics/";
    public static final String imagesDir = externalStorageDir + "/MusicPlayerEQTen/images/";
    public static final String backupsDir = externalStorageDir + "/MusicPlayerEQTen/backups/";
    public static final String clipDir = externalStorageDir + "/MusicPlayerEQTen/clip/";
}

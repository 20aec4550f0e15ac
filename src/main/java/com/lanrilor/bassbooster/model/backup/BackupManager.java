package com.lanrilor.bassbooster.model.backup;

import android.content.Context;

import com.lb.library.IOUtils;
import com.lanrilor.bassbooster.entity.Music;
import com.lanrilor.bassbooster.entity.MusicSet;
import com.lanrilor.bassbooster.model.database.DBManager;
import com.lanrilor.bassbooster.support.StoragePaths;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Writes the favourites and the user playlists, each with the paths of its songs in order, to a
 * dated JSON file in the backups folder, and reads such a file back. Called off the main thread.
 */
public class BackupManager {
    private static volatile boolean backingUp;

    /**
     * True while a backup is being written, so a second one does not start meanwhile.
     */
    public static boolean isBackingUp() {
        return backingUp;
    }

    public static boolean backup(Context context) {
        backingUp = true;
        OutputStream out = null;
        try {
            JSONArray lists = new JSONArray();
            for (MusicSet set : DBManager.getInstance().queryPlaylists(true)) {
                JSONArray paths = new JSONArray();
                for (Music music : DBManager.getInstance().queryMusics(set)) {
                    paths.put(music.getPath());
                }
                lists.put(new JSONObject().put("id", set.getId()).put("name", set.getName()).put("paths", paths));
            }
            File dir = new File(StoragePaths.backupsDir);
            dir.mkdirs();
            String name = "playlists_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".json";
            out = new FileOutputStream(new File(dir, name));
            out.write(lists.toString().getBytes("UTF-8"));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            IOUtils.closeQuietly(out);
            backingUp = false;
        }
    }

    /**
     * The backup files, newest first.
     */
    public static List<File> listBackupFiles() {
        File[] files = new File(StoragePaths.backupsDir).listFiles();
        List<File> list = new ArrayList<>();
        if (files != null) {
            list.addAll(Arrays.asList(files));
        }
        Collections.sort(list, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return b.getName().compareTo(a.getName());
            }
        });
        return list;
    }

    /**
     * Adds the songs of each saved list that are still in the library to the list of that name
     * (favourites to playlist 1), making the list when it is missing.
     */
    public static boolean restore(Context context, File file) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            JSONArray lists = new JSONArray(IOUtils.readStream(in, "UTF-8"));
            DBManager db = DBManager.getInstance();
            for (int i = 0; i < lists.length(); i++) {
                JSONObject list = lists.getJSONObject(i);
                String name = list.getString("name");
                int id = list.getInt("id") == 1 ? 1 : -1;
                for (MusicSet set : db.queryPlaylists(false)) {
                    if (id == -1 && set.getName().equals(name)) {
                        id = set.getId();
                    }
                }
                if (id == -1) {
                    id = db.createPlaylist(name).getId();
                }
                JSONArray paths = list.getJSONArray("paths");
                List<Music> musics = new ArrayList<>();
                for (int j = 0; j < paths.length(); j++) {
                    int musicId = db.getMusicIdByPath(paths.getString(j));
                    if (musicId != -1) {
                        musics.add(new Music(musicId));
                    }
                }
                db.addMusicsToPlaylist(musics, id);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            IOUtils.closeQuietly(in);
        }
    }
}

package com.lanrilor.file.core.cache;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Remembers the files of a folder, read from the disk the first time the folder is asked for.
 * A deleted file is dropped with remove, so a later folder delete does not try it again.
 */
public class FileCache {
    private static FileCache instance;
    private final Map<String, List<String>> folders = new HashMap<>();

    private FileCache() {
    }

    public static synchronized FileCache getInstance() {
        if (instance == null) {
            instance = new FileCache();
        }
        return instance;
    }

    /**
     * The files directly inside dirPath. A copy is returned, so callers may remove entries while
     * they walk it.
     */
    public synchronized List<String> getFilePaths(String dirPath) {
        List<String> paths = folders.get(dirPath);
        if (paths == null) {
            paths = new ArrayList<>();
            File[] files = new File(dirPath).listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isFile()) {
                        paths.add(file.getPath());
                    }
                }
            }
            folders.put(dirPath, paths);
        }
        return new ArrayList<>(paths);
    }

    public synchronized void remove(String path) {
        for (List<String> paths : folders.values()) {
            paths.remove(path);
        }
    }
}

// Working replacement of the helper library com.lb.library.
package com.lb.library;

import java.io.File;
import java.io.IOException;

public class FileUtils {

    /**
     * The extension of the file name in path ("mp3", or ".mp3" withDot); "" when it has none.
     */
    public static String getExtension(String path, boolean withDot) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return "";
        }
        return withDot ? name.substring(dot) : name.substring(dot + 1);
    }

    /**
     * The file name in path without its folder and extension.
     */
    public static String getNameWithoutExtension(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public static String getFileBaseName(String path) {
        return getNameWithoutExtension(path);
    }

    /**
     * path if no file is there, else the first free path in the same folder whose name is
     * String.format(pattern, name, n) plus the extension, for n = 1, 2, ...
     */
    public static String getUniquePath(String path, String pattern) {
        if (!exists(path)) {
            return path;
        }
        File file = new File(path);
        String extension = getExtension(path, true);
        String name = getNameWithoutExtension(path);
        for (int n = 1; ; n++) {
            File candidate = new File(file.getParentFile(), String.format(pattern, name, n) + extension);
            if (!candidate.exists()) {
                return candidate.getAbsolutePath();
            }
        }
    }

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * Creates an empty file at path and its missing folders; an existing file is replaced first
     * when overwrite is set, else kept.
     */
    public static boolean createFile(String path, boolean overwrite) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        if (file.exists()) {
            if (!overwrite) {
                return true;
            }
            file.delete();
        }
        try {
            return file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Deletes a file, or a folder with all it holds.
     */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }

    /**
     * Deletes the file at path; a folder's contents go too when recursive is set.
     */
    public static boolean deleteFile(String path, boolean recursive) {
        File file = new File(path);
        return recursive ? deleteFile(file) : file.delete();
    }
}

/*
 * Deletes files through java.io.File, for storage the app can write directly. deleteRecursive
 * takes a file or a folder and removes a folder's contents through the paths FileCache lists for
 * it. Each successful delete drops the path from FileCache and removes the parent folder if it is
 * now empty. isEmpty is the shared blank-string check that DocumentFileHelper also uses.
 */
package com.lanrilor.file.storage;

import com.lanrilor.file.core.cache.FileCache;

import java.io.File;
import java.util.List;

/**
 * 文件删除在这里走,删除成功就会更新对应的缓存和空目录
 */
public class FileDeleter {

    private static boolean deleteEmptyParentDir(File file) {
        if (file != null) {
            try {
                File parentDir = new File(file.getParent());
                if (parentDir != null && parentDir.exists()) {
                    File[] subs = parentDir.listFiles();
                    if (subs == null || subs.length == 0) {
                        // Deletes only the immediate parent; folders above it are not checked.
                        return parentDir.delete();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public static boolean isEmpty(String str) {
        return str == null || "".equals(str) || str.length() == 0;
    }

    public static boolean deleteRecursive(String path) {
        if (isEmpty(path)) {
            return false;
        } else {
            File file = new File(path);
            if (!file.exists()) {
                return false;
            } else {
                if (file.isDirectory()) {
                    int deleteCount = 0;
                    // Only cached paths are deleted; the folder itself is removed only when it
                    // becomes empty after its last cached child goes.
                    List<String> paths = FileCache.getInstance().getFilePaths(file.getPath());
                    for (String childPath : paths) {
                        boolean deleted = deleteFile(childPath);// 这里不返回，因为要删除所有东西.
                        if (deleted) {
                            ++deleteCount;
                        }
                    }
                    // True when at least one child was deleted, even if some failed.
                    return (deleteCount > 0);
                } else {
                    return deleteFile(path);
                }
            }
        }
    }

    private static boolean deleteFile(String path) {
        try {
            File file = new File(path);
            if (!file.exists()) {
                return false;
            }

            // The cache is touched only on success, so a failed delete leaves the entry for a
            // later retry.
            boolean isDeleted = file.delete();
            if (isDeleted) {
                FileCache.getInstance().remove(path);
                deleteEmptyParentDir(file);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}

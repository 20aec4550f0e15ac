/*
 * Deletes files on the SD card through the Storage Access Framework. getDocumentUri turns a file
 * path into a document URI under the tree id that DialogCommen saved in SdCardPreference.
 * DocumentFile then wraps that URI to do the delete. After each success the FileCache entry is
 * dropped and an empty parent folder is removed. Nothing works until a tree id has been saved and
 * StorageHelper finds a card path.
 */
package com.lanrilor.file.storage;

import android.content.Context;
import android.net.Uri;
import android.support.v4.provider.DocumentFile;

import com.lanrilor.file.core.cache.FileCache;

import java.io.File;
import java.util.List;

/**
 * 通过已授权的 SD 卡目录 URI 删除 SD 卡上的文件
 */
public class DocumentFileHelper {

    /**
     * 把 SD 卡上的文件路径拼装成授权目录下的 document URI，拼装不出来时返回 null
     */
    public static String getDocumentUri(Context context, String filePath) {
        // Maps a path on the card to a document URI under the saved tree, e.g. card "/storage/X",
        // file "/storage/X/Music/a.mp3" gives "%2FMusic%2Fa.mp3", appended after
        // "/document/" plus the saved id.
        if (FileDeleter.isEmpty(filePath)) {
            return null;
        }
        String sdcardPath = StorageHelper.getExternalSdcardPath(context);
        String sdcardUri = SdCardPreference.getInstance().getSdcardUri();
        if (FileDeleter.isEmpty(sdcardPath)) {
            return null;
        } else {
            if (FileDeleter.isEmpty(sdcardUri)) {
                return null;
            } else {
                String relativePath = null;
                try {
                    // Assumes filePath starts with the card path; a shorter path throws here and
                    // the method returns null.
                    relativePath = filePath.substring(sdcardPath.length());
                    // Encodes each separator as "%2F", the URL-encoded slash, so the path fits
                    // after the document id.
                    relativePath = relativePath.replaceAll(File.separator, "%2F");
                } catch (Exception e) {
                    e.printStackTrace();
                    relativePath = null;
                }
                if (relativePath == null) {
                    return null;
                } else {
                    String uri = null;
                    // "%3A" is the encoded colon between the volume and a folder in the saved id.
                    // A saved id like "VOL%3A" splits to one part, since Java drops trailing empty
                    // strings.
                    String[] split = sdcardUri.split("%3A");
                    if (split.length == 0) {
                        return null;
                    } else if (split.length == 1) {
                        uri = "content://com.android.externalstorage.documents/tree/" +
                                sdcardUri + "/document/" + sdcardUri + relativePath;
                    } else if (split.length == 2) {
                        String volumeName = split[1];
                        int index = relativePath.indexOf(volumeName);
                        if (index >= 0) {
                            relativePath = relativePath.substring(index + volumeName.length());
                            uri = "content://com.android.externalstorage.documents/tree/" +
                                    sdcardUri + "/document/" + sdcardUri + relativePath;
                        }
                    }
                    return uri;
                }
            }
        }
    }

    /**
     * Checks only the immediate parent, so a chain of empty folders loses one level per deleted
     * file.
     */
    private static boolean deleteEmptyParentDir(Context context, File file) {
        if (file != null) {
            File parentDir = new File(file.getParent());
            File[] subs = parentDir.listFiles();
            // A null listing, as well as an empty one, counts as empty, so an unreadable parent is
            // also offered to DocumentFile.delete.
            if (subs == null || subs.length == 0) {
                DocumentFile documentFile = getDocumentFile(context, parentDir.getPath());
                if (documentFile != null && documentFile.delete()) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean delete(Context context, String path) {
        if (FileDeleter.isEmpty(path)) {
            return false;
        } else {
            File file = new File(path);
            if (!file.exists()) {
                return false;
            } else {
                // A folder's contents come from FileCache, not a disk listing, so files the cache
                // does not know are left in place.
                if (file.isDirectory()) {
                    int deleteCount = 0;
                    List<String> paths = FileCache.getInstance().getFilePaths(file.getPath());
                    for (String childPath : paths) {
                        boolean deleted = deleteDocumentFile(context, childPath);// 这里不返回，因为要删除所有东西.
                        if (deleted) {
                            ++deleteCount;
                        }
                    }
                    // True when at least one child was removed, even if others failed.
                    return (deleteCount > 0);
                } else {
                    return deleteDocumentFile(context, path);
                }
            }
        }
    }

    private static DocumentFile getDocumentFile(Context context, String path) {
        if (!FileDeleter.isEmpty(path)) {
            String documentUri = getDocumentUri(context, path);
            if (documentUri != null) {
                return DocumentFile.fromSingleUri(context, Uri.parse(documentUri));
            }
        }
        return null;
    }

    /**
     * A true result from DocumentFile.delete() counts as success. The cache entry is dropped, then
     * the parent is checked.
     */
    private static boolean deleteDocumentFile(Context context, String path) {
        File file = new File(path);
        if (!file.exists()) {
            return false;
        }

        // Null when no tree id is saved, when the card path is unknown, or when the path cannot be
        // mapped onto the tree.
        DocumentFile documentFile = getDocumentFile(context, path);
        if (documentFile != null && documentFile.delete()) {
            FileCache.getInstance().remove(path);
            deleteEmptyParentDir(context, file);
            return true;
        }
        return false;
    }

}

/*
 * Storage helpers used by the SD card delete path. getExternalSdcardPath finds the removable
 * card's mount point by taking the first storage path from StorageUtils that is not the primary
 * external storage. It caches that result for the rest of the process. openDocumentTree launches
 * the system folder picker that DialogCommen uses to get write access. isSafSupported tells
 * whether that picker exists on this device.
 */
package com.lanrilor.file.storage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;

import com.lb.library.StorageUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class StorageHelper {
    private static String sdcardPath;

    /**
     * 返回主存储以外的第一个存储路径，没有则为空串
     */
    public static final String getExternalSdcardPath(Context context) {
        // The cached value, empty string included, is returned without rescanning, so a card
        // inserted later is not picked up until the process restarts.
        if (sdcardPath != null) {
            return sdcardPath;
        } else {
            String externalStoragePath = Environment.getExternalStorageDirectory()
                    .getAbsolutePath();
            if (externalStoragePath != null) {
                ArrayList<String> paths = StorageUtils.getStoragePaths(context);
                Iterator<String> it = paths.iterator();

                while(it.hasNext()) {
                    String path = it.next();
                    if (!path.equals(externalStoragePath)) {
                        sdcardPath = path;
                        break;
                    }
                }
            }

            if (sdcardPath == null) {
                // An empty string marks "no card found" and stops repeat scans; callers check it
                // with FileDeleter.isEmpty.
                sdcardPath = "";
            }

            return sdcardPath;
        }
    }

    public static void openDocumentTree(Activity activity, int requestCode) {
        try {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isSafSupported() {
        // API 21 is where ACTION_OPEN_DOCUMENT_TREE and persistable tree grants became available.
        return Build.VERSION.SDK_INT >= 21;
    }

}

/*
 * Finds audio files under given root folders that the MediaStore audio table does not already
 * list. scanFiles reads the MediaStore file paths once, then walks the folder trees depth first,
 * telling the listener about each folder and each file's parent folder. Readable audio files not
 * in that list are collected; .lrc files go to AudioFileUtils.handleLyricFile instead.
 * Cancellation is checked once per folder.
 */
package com.lanrilor.bassbooster.model.scan;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.lb.library.CancelFlag;
import com.lb.library.CloseUtils;
import com.lanrilor.bassbooster.support.AudioFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class MusicFileScanner {

   public static List<String> scanFiles(Context context,
                                        List<String> paths,
                                        CancelFlag cancelSignal,
                                        FileScanListener listener) {
      // Null when the query fails or returns no cursor; collectIfMusic then keeps every audio file
      // it meets.
      List<String> mediastorePaths = queryAudioPaths(context);
      List<String> foundPaths = new ArrayList<>();
      List<File> files = new ArrayList<>(paths.size());
      for (String path : paths) {
         files.add(new File(path));
      }
      walkDirectories(mediastorePaths, foundPaths, files, cancelSignal, listener);
      return foundPaths;
   }

   private static List<String> queryAudioPaths(Context context) {
      Cursor cursor = null;
      List<String> mediaPaths = null;
      try {
         cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Audio.Media.DATA}, null, null, null);
         if (cursor != null) {
            mediaPaths = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
               mediaPaths.add(cursor.getString(0));
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         CloseUtils.close(cursor, null);
      }
      return mediaPaths;
   }

   private static void walkDirectories(List<String> mediaPaths,
                                       List<String> savedPaths,
                                       List<File> roots,
                                       CancelFlag cancelSignal,
                                       FileScanListener listener) {
      // Copies the roots so the caller's list is untouched; subfolders go to the front, so with
      // pending [A, B] and A holding A1, A2 the queue becomes [A2, A1, B].
      List<File> pendingDirs = new LinkedList<>(roots);
      while (!pendingDirs.isEmpty()) {
         // Checked only between folders, so the files of the current folder are always finished.
         if (cancelSignal.isCancelled()) {
            break;
         }
         File dir = pendingDirs.remove(0);
         listener.onPathScanned(dir.getAbsolutePath(), true);
         File[] fileArray = dir.listFiles();
         // listFiles gives null for a root that is a plain file or cannot be listed, so such roots
         // add nothing.
         if (fileArray == null || fileArray.length <= 0) {
            continue;
         }
         for (File f : fileArray) {
            if (f.isDirectory()) {
               pendingDirs.add(0, f);
            } else {
               // Reports the parent folder's path, not the file's, with isDirectory false.
               listener.onPathScanned(dir.getAbsolutePath(), false);
               collectIfMusic(mediaPaths, savedPaths, f);
            }
         }
      }
   }

   private static void collectIfMusic(List<String> mediaPaths, List<String> savedPaths, File f) {
      // The size test skips empty and one-byte files.
      if (f.canRead() && !f.isHidden() && f.length() > 1) {
         String fname = f.getAbsolutePath();
         if (fname.endsWith(".lrc")) {
            AudioFileUtils.handleLyricFile(f);
         } else if (AudioFileUtils.isAudioFile(fname)) {
            // Matches the exact absolute path string against the MediaStore paths.
            if (mediaPaths == null || !mediaPaths.contains(fname)) {
               savedPaths.add(fname);
            }
         }
      }
   }

   public interface FileScanListener {
      void onPathScanned(String path, boolean isDirectory);
   }
}

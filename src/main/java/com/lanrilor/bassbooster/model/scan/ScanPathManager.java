/*
 * Holds user-chosen scan roots in a lazily created singleton; getPaths falls back to StorageUtils
 * storage paths when none are chosen. addPath keeps the list free of roots nested inside one
 * another.
 */
package com.lanrilor.bassbooster.model.scan;

import android.content.Context;

import com.lb.library.StorageUtils;

import java.util.ArrayList;
import java.util.List;

public class ScanPathManager {
   private final List<String> paths = new ArrayList<>();
   private static ScanPathManager instance;

   private ScanPathManager() {
   }

   public static ScanPathManager getInstance() {
      if (instance == null) {
         instance = new ScanPathManager();
      }
      return instance;
   }

   public List<String> getPaths(Context context) {
      if (paths.isEmpty()) {
         return StorageUtils.getStoragePaths(context);
      } else {
         // Returns the live list, so changes by the caller change the stored roots.
         return paths;
      }
   }

   public void addPath(String path) {
      // Iterates a copy because removing from paths while looping over it would throw
      // ConcurrentModificationException.
      List<String> tempPaths = new ArrayList<>(paths);
      for (String p : tempPaths) {
         // Raw string prefix test: with [/sd/Music], adding /sd leaves [/sd]; re-adding an
         // existing path replaces it, so no duplicates build up.
         if (path.startsWith(p) || p.startsWith(path)) {
            paths.remove(p);
         }
      }
      paths.add(path);
   }

   public void clearPaths() {
      paths.clear();
   }

   public void removePath(String path) {
      paths.remove(path);
   }

   public boolean containsPath(String path) {
      return paths.contains(path);
   }
}

/*
 * Scans folders for audio files on its own thread and reports to the handler: message 0 carries
 * the folder being scanned, at most once per 100 ms, and message 1 carries the array of found
 * paths when the scan ends. The thread passes itself to MusicFileScanner.scanFiles as the progress
 * listener and shares its CancelFlag with the walk, so cancel() stops both the walk and any
 * further messages.
 */
package com.lanrilor.bassbooster.model.scan;

import android.content.Context;
import android.os.Handler;

import com.lb.library.CancelFlag;
import com.lb.library.LibraryContext;

import java.util.ArrayList;
import java.util.List;

public class FileScanThread extends Thread implements MusicFileScanner.FileScanListener {
   private final List<String> paths = new ArrayList<>();
   private Handler handler;
   private final CancelFlag cancelSignal;
   private long lastReportTime = 0;

   public FileScanThread(Handler handler, List<String> paths) {
      if (paths != null) {
         this.paths.addAll(paths);
      }
      this.handler = handler;
      this.cancelSignal = new CancelFlag();
   }

   /**
    * Throttles progress messages: calls at t, t+50 and t+101 ms report only the first and the
    * third.
    */
   private boolean shouldReport() {
      long now = System.currentTimeMillis();
      if (now - lastReportTime > 100) {
         lastReportTime = now;
         return true;
      }
      return false;
   }

   public void cancel() {
      cancelSignal.cancel();
   }

   @Override
   public void onPathScanned(String path, boolean isDirectory) {
      if (!cancelSignal.isCancelled() && shouldReport()) {
         handler.obtainMessage(0, path).sendToTarget();//scanning file
      }
   }

   @Override
   public void run() {
      Context context = LibraryContext.getInstance().getContext();
      // A null result becomes an empty array below, so the end message never carries null.
      List<String> found = MusicFileScanner.scanFiles(context, paths, cancelSignal, this);
      String[] pathArray;
      if (found == null) {
         pathArray = new String[0];
      } else {
         pathArray = new String[found.size()];
         found.toArray(pathArray);
      }
      // After cancel() no end message is sent, even though the walk may have collected some paths.
      if (!cancelSignal.isCancelled()) {
         handler.obtainMessage(1, pathArray).sendToTarget();//scan file end
      }
   }
}

/*
 * Runs MusicScanner.scanLibrary on a background thread and posts its result to the handler as
 * message 4; startLoad is the only way to create and start one.
 */
package com.lanrilor.bassbooster.model.scan;

import android.content.Context;
import android.os.Handler;

import com.lanrilor.bassbooster.model.database.MusicScanner;

public class LibraryLoadThread extends Thread {
   private Handler handler;
   private Context context;

   private LibraryLoadThread(Context context, Handler handler) {
      this.handler = handler;
      // Keeping the application context means the running thread holds no Activity.
      this.context = context.getApplicationContext();
   }

   public static void startLoad(Context context, Handler handler) {
      new LibraryLoadThread(context, handler)
            .start();
   }

   @Override
   public void run() {
      // If the context is null, a null result is still posted so the receiver always gets message
      // 4.
      MusicScanner.ScanResult result = null;
      if (context != null) {
         result = MusicScanner.getInstance().scanLibrary(context);
      }
      if (handler != null) {
         handler.obtainMessage(4, result)
               .sendToTarget();
      }
      // Drops both references once the message is posted, so the finished thread keeps neither
      // alive.
      this.context = null;
      this.handler = null;
   }
}

// Working replacement of the helper library com.lb.library.
package com.lb.library.progress;

import android.app.Activity;
import android.app.ProgressDialog;

import com.lb.library.MainHandler;

/**
 * One busy dialog with a message. Both calls are posted to the main thread, so background
 * threads may call them.
 */
public class ProgressHelper {

    private static ProgressDialog dialog;

    public static void show(final Activity activity, final String message) {
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    dialog.dismiss();
                }
                dialog = new ProgressDialog(activity);
                dialog.setMessage(message);
                dialog.setCancelable(false);
                dialog.show();
            }
        });
    }

    public static void hide() {
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        });
    }
}

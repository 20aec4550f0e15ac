// Working replacement of the helper library com.lb.library.
package com.lb.library;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts, posted to the main thread so that background threads may call them.
 */
public class ToastUtil {

    public static void show(Context context, int resId) {
        show(context, context.getString(resId));
    }

    public static void show(Context context, final String text) {
        final Context appContext = context.getApplicationContext();
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}

// Working replacement of the helper library com.lb.library.
package com.lb.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class AndroidUtil {

    private static Context appContext;

    /**
     * Keeps the application context. What the two numbers stand for can't be seen from the
     * callers, so they are not used.
     */
    public static void init(Context context, int first, int second) {
        appContext = context.getApplicationContext();
    }

    public static void start(Context context, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void end(Activity activity) {
        activity.finish();
    }
}

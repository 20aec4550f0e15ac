package com.lanrilor.bassbooster.support;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.lanrilor.bassbooster.entity.Music;
import com.lanrilor.bassbooster.model.theme.ThemeManager;
import com.lanrilor.bassbooster.service.MusicPlayService;
import com.lb.library.dialog.CommonDialog;
import com.lb.library.dialog.DialogUtils;
import com.lb.library.dialog.ListDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers of the app: time texts, text checks, intents for the play service and the
 * launcher, sharing, window setup and dialog parameters.
 */
public class TimeUtil {

    /** Play time as the player shows it: "mm:ss", or "h:mm:ss" from one hour on. */
    public static String formatTime(int ms) {
        int seconds = Math.max(0, ms) / 1000;
        int hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** Time as the cutter's fields take it: seconds with two decimals, e.g. "12.34". */
    public static String formatSeconds(int ms) {
        return String.format(Locale.US, "%.2f", ms / 1000f);
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** True for null or blank text. */
    public static boolean isEmpty(String text) {
        return text == null || text.trim().length() == 0;
    }

    /** True when a tag value can't be saved: null or blank. */
    public static boolean isInvalid(String text) {
        return isEmpty(text);
    }

    /** True for a blank name or one holding a character that file systems refuse. */
    public static boolean isInvalidFileName(String name) {
        if (isEmpty(name)) {
            return true;
        }
        for (char c : "\\/:*?\"<>|".toCharArray()) {
            if (name.indexOf(c) != -1) {
                return true;
            }
        }
        return false;
    }

    /** The file path behind a file:// or content:// uri, or null when it has none. */
    public static String getPath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }

    /** TelephonyManager's call state. */
    public static int getCallState(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager.getCallState();
    }

    /** Opens the app's start screen, also from a non-activity context. */
    public static Intent getLaunchIntent(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            intent = new Intent(Intent.ACTION_MAIN).setPackage(context.getPackageName());
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /** An intent that hands the action to the play service. */
    public static Intent getActionIntent(Context context, String action) {
        return new Intent(context, MusicPlayService.class).setAction(action);
    }

    public static Intent getActionIntentWithExtra(Context context, String action, Bundle extras) {
        Intent intent = getActionIntent(context, action);
        if (extras != null) {
            intent.putExtras(extras);
        }
        return intent;
    }

    /** Starts the play service with the intent when fired. */
    public static PendingIntent getPendingIntent(Context context, int requestCode, Intent intent, int flags) {
        return PendingIntent.getService(context, requestCode, intent, flags);
    }

    public static void shareMusic(Activity activity, Music music) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("audio/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(music.getPath())));
        startChooser(activity, intent);
    }

    public static void shareMusics(Activity activity, List<Music> musics) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (Music music : musics) {
            uris.add(Uri.fromFile(new File(music.getPath())));
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("audio/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        startChooser(activity, intent);
    }

    private static void startChooser(Activity activity, Intent intent) {
        activity.startActivity(Intent.createChooser(intent, null));
    }

    /** Drive mode draws under a translucent status bar. */
    public static void setupWindow(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    /** Keeps the screen on while the activity shows (or stops keeping it on). */
    public static void setWindowFlag(Activity activity, boolean keepScreenOn) {
        if (keepScreenOn) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /** Params of a cancelable message dialog whose buttons take the theme colour. */
    public static CommonDialog.CommonParams createDialogParams(Context context) {
        CommonDialog.CommonParams params = CommonDialog.CommonParams.create(context);
        params.cancelable = true;
        params.canceledOnTouchOutside = true;
        params.positiveTextColor = ThemeManager.getInstance().getTheme().getPrimaryColor();
        return params;
    }

    public static DialogUtils.Builder createDialogBuilder(Activity activity) {
        return new DialogUtils.Builder();
    }

    /** Params of a list dialog whose selected item takes the theme colour; the caller sets the items. */
    public static ListDialog.ListParams createListParams(Activity activity) {
        ListDialog.ListParams params = ListDialog.ListParams.create(activity, null);
        params.accentColor = ThemeManager.getInstance().getTheme().getPrimaryColor();
        return params;
    }
}

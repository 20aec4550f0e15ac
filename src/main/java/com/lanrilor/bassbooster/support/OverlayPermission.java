/*
 * Checks and requests the permission to draw over other apps. hasOverlayPermission picks a check
 * method by API level. openOverlaySettings opens the standard settings screen on API 23 and later.
 * On older versions it tries vendor-specific screens found by reading system properties through
 * getprop and by checking Build.MANUFACTURER. showPermissionDialog asks the user first and sets
 * the static requested flag when a settings screen starts; callers read and reset that flag with
 * isRequested and setRequested.
 */
package com.lanrilor.bassbooster.support;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.lb.library.IOUtils;
import com.lb.library.LibraryConfig;
import com.lb.library.ToastUtil;
import com.lb.library.dialog.CommonDialog;
import com.soundbooster.virtrualizer.equalizer.musicplayer.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class OverlayPermission {
    /**
     * Set true only from the dialog's positive button, after a settings screen has started.
     */
    private static boolean requested;

    /**
     * Runs the getprop shell command and returns its first output line. Returns null on
     * IOException or when there is no output. The reader is closed and the process destroyed in
     * every case.
     */
    private static String getSystemProperty(String name) {
        BufferedReader br = null;
        String line = null;
        Process p = null;
        try {
            p = Runtime.getRuntime().exec("getprop " + name);
            br = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = br.readLine();
            return line;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            IOUtils.closeQuietly(br);
            if (p != null) {
                p.destroy();
            }
        }
    }

    public static void showPermissionDialog(final Activity activity) {
        CommonDialog.CommonParams params = TimeUtil.createDialogParams(activity);
        params.title = activity.getString(R.string.float_window_permission_title);
        params.message = activity.getString(R.string.float_window_permission_tip);
        params.positiveText = activity.getString(R.string.open_permission);

        params.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // On success the flag is set and every CommonDialog is closed. On failure a toast
                // is shown and the dialog stays open.
                if (OverlayPermission.openOverlaySettings(activity)) {
                    requested = true;
                    CommonDialog.dismissAll();
                } else {
                    ToastUtil.show(activity, R.string.open_permission_failed);
                }
            }
        };

        params.negativeText = activity.getString(R.string.cancel);
        params.cancelable = true;
        params.canceledOnTouchOutside = true;
        CommonDialog.show(activity, params);
    }

    public static void setRequested(boolean requested) {
        OverlayPermission.requested = requested;
    }

    public static boolean isRequested() {
        return requested;
    }

    public static boolean hasOverlayPermission(Context context) {
        boolean granted;
        // Below API 19 the permission is treated as granted without any check.
        if (Build.VERSION.SDK_INT < 19) {
            granted = true;
        } else {
            if (Build.VERSION.SDK_INT < 23) {
                try {
                    AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                    // 24 is the hidden OP_SYSTEM_ALERT_WINDOW operation
                    Object mode = AppOpsManager.class.getDeclaredMethod("checkOp", new Class[]{Integer.TYPE, Integer.TYPE, String.class}).invoke(appOps, new Object[]{24, Integer.valueOf(Binder.getCallingUid()), context.getPackageName()});
                    // A mode of 0 is AppOpsManager.MODE_ALLOWED. Any exception from the reflective
                    // call makes the method return false.
                    granted = ((Integer) mode).intValue() == 0;
                } catch (Exception e) {
                    if (LibraryConfig.DEBUG) {
                        e.printStackTrace();
                    }
                    return false;
                }
            } else {
                // From API 23 the platform's own check is used.
                granted = Settings.canDrawOverlays(context);
            }
        }
        return granted;
    }

    private static boolean startIntentSafely(Context context, Intent intent) {
        boolean started = true;
        try {
            // FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity Context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Any exception, such as no matching activity, becomes a false return. setFlags
            // replaces any flags already on the intent.
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            started = false;
        }
        return started;
    }

    private static boolean isMiui() {
        // An empty or missing property value counts as not detected.
        return !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"));
    }

    public static boolean openOverlaySettings(Context context) {
        boolean opened = false;
        // From API 23 the standard action is used with a package: URI for this app. Below 23 the
        // vendor checks run in order, and the first match picks the screen. If none matches, the
        // method returns false without starting anything.
        if (Build.VERSION.SDK_INT >= 23) {
            Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION");
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            opened = startIntentSafely(context, intent);
        } else if (isHuawei()) {
            opened = openHuaweiManager(context);
        } else if (isMiui()) {
            opened = openMiuiPermissionPage(context);
        } else if (isQiku()) {
            opened = openOverlayTab(context);
        } else if (isFlyme()) {
            opened = openMeizuSecurity(context);
        } else if (isOppo()) {
            opened = openColorOsFloatWindow(context);
        }
        return opened;
    }

    private static int getMiuiVersion() {
        int version = -1;
        String versionName = getSystemProperty("ro.miui.ui.version.name");
        if (versionName != null) {
            try {
                // The first character is dropped before parsing, so a value such as "V8" gives 8.
                // A parse failure leaves -1.
                version = Integer.parseInt(versionName.substring(1));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return version;
    }

    private static boolean openMiuiPermissionPage(Context context) {
        boolean opened = false;
        int miuiVersion = getMiuiVersion();
        // Only versions 5 to 8 open a screen; any other version returns false. Versions 6 and 7
        // send the same intent.
        if (miuiVersion == 5) {
            opened = openAppDetails(context);
        } else if (miuiVersion == 6) {
            opened = openMiuiEditorV6(context);
        } else if (miuiVersion == 7) {
            opened = openMiuiEditorV7(context);
        } else if (miuiVersion == 8) {
            opened = openMiuiEditorV8(context);
        }
        return opened;
    }

    private static boolean isHuawei() {
        return Build.MANUFACTURER.contains("HUAWEI");
    }

    private static boolean openAppDetails(Context context) {
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        return startIntentSafely(context, intent);
    }

    private static double getEmuiVersion() {
        double version = 4.0;
        try {
            String emuiVersion = getSystemProperty("ro.build.version.emui");
            // Parses the text after the first underscore, so "X_3.1" gives 3.1. With no
            // underscore, indexOf returns -1 and the whole string is parsed. A missing property
            // throws on substring and leaves the default 4.0.
            version = Double.parseDouble(emuiVersion.substring(emuiVersion.indexOf("_") + 1));
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return version;
    }

    private static boolean openMiuiEditorV6(Context context) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
        intent.putExtra("extra_pkgname", context.getPackageName());
        return startIntentSafely(context, intent);
    }

    private static boolean isQiku() {
        return Build.MANUFACTURER.contains("QiKU");
    }

    private static boolean openMiuiEditorV7(Context context) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
        intent.putExtra("extra_pkgname", context.getPackageName());
        return startIntentSafely(context, intent);
    }

    private static boolean isFlyme() {
        String displayId = getSystemProperty("ro.build.display.id");
        // The lowercase comparison matches the word in any letter case.
        return !TextUtils.isEmpty(displayId) && (displayId.contains("flyme") || displayId.toLowerCase().contains("flyme"));
    }

    private static boolean openMiuiEditorV8(Context context) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
        intent.putExtra("extra_pkgname", context.getPackageName());
        return startIntentSafely(context, intent);
    }

    private static boolean isOppo() {
        return !TextUtils.isEmpty(getSystemProperty("ro.build.version.opporom"));
    }

    private static boolean openHuaweiManager(Context context) {
        boolean opened = true;
        Intent intent;
        try {
            intent = new Intent();
            // Exact double equality works here because parsing "3.1" yields the same double as the
            // literal 3.1d.
            if (getEmuiVersion() == 3.1d) {
                intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.addviewmonitor.AddViewMonitorActivity"));
            } else {
                intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.notificationmanager.ui.NotificationManagmentActivity"));
            }
            opened = startIntentSafely(context, intent);
        } catch (SecurityException e) {
            intent = new Intent();
            intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity"));
            opened = startIntentSafely(context, intent);
        } catch (ActivityNotFoundException e2) {
            intent = new Intent();
            intent.setComponent(new ComponentName("com.Android.settings", "com.android.settings.permission.TabItem"));
            opened = startIntentSafely(context, intent);
        }
        return opened;
    }

    private static boolean openOverlayTab(Context context) {
        Intent intent = new Intent();
        intent.setClassName("com.android.settings", "com.android.settings.Settings$OverlaySettingsActivity");
        return startIntentSafely(context, intent);
    }

    private static boolean openMeizuSecurity(Context context) {
        Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
        intent.setClassName("com.meizu.safe", "com.meizu.safe.security.AppSecActivity");
        intent.putExtra("packageName", context.getPackageName());
        return startIntentSafely(context, intent);
    }

    private static boolean openColorOsFloatWindow(Context context) {
        Intent intent = new Intent();
        intent.putExtra("packageName", context.getPackageName());
        intent.setComponent(new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.sysfloatwindow.FloatWindowListActivity"));
        return startIntentSafely(context, intent);
    }
}

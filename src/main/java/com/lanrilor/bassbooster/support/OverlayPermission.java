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

/**
 * Checks the draw-over-other-apps permission and opens the page where it is granted.
 * Vendor-specific pages are used on releases before API 23.
 */
public class OverlayPermission {
    /**
     * Set to true only after a settings page launched from the dialog. Callers read it with
     * isRequested() and clear it with setRequested().
     */
    private static boolean requested;

    /**
     * Runs the getprop shell command and returns its first output line. Returns null on
     * IOException or when there is no output. The reader is closed and the process destroyed in
     * every case.
     */
    private static String getSystemProperty(String s) {
        BufferedReader br = null;
        String line = null;
        Process p = null;
        try {
            p = Runtime.getRuntime().exec("getprop " + s);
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

    public static void showPermissionDialog(Activity params) {
        final Activity activity = params;

        CommonDialog.CommonParams params_2 = TimeUtil.createDialogParams((Context) activity);
        params_2.title = activity.getString(R.string.float_window_permission_title);
        params_2.message = activity.getString(R.string.float_window_permission_tip);
        params_2.positiveText = activity.getString(R.string.open_permission);

        params_2.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // On failure the dialog stays open and a toast is shown.
                if (OverlayPermission.openOverlaySettings(activity)) {
                    requested = true;
                    CommonDialog.dismissAll();
                } else {
                    ToastUtil.show(activity, R.string.open_permission_failed);
                }
            }
        };

        params_2.negativeText = activity.getString(R.string.cancel);
        params_2.cancelable = true;
        params_2.canceledOnTouchOutside = true;
        CommonDialog.show(activity, params_2);
    }

    public static void setRequested(boolean z) {
        requested = z;
    }

    public static boolean isRequested() {
        return requested;
    }

    /**
     * Below API 19 the permission is treated as granted. From 19 to 22 the hidden checkOp is
     * called through reflection, and a result of 0 means allowed. Any reflection or cast failure
     * returns false. From 23 the public Settings.canDrawOverlays is used.
     */
    public static boolean hasOverlayPermission(Context context) {
        boolean bBooleanValue;
        if (Build.VERSION.SDK_INT < 19) {
            bBooleanValue = true;
        } else {
            if (Build.VERSION.SDK_INT < 23) {
                try {
                    AppOpsManager systemService = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                    // 24 is the hidden OP_SYSTEM_ALERT_WINDOW operation
                    Object invoke = AppOpsManager.class.getDeclaredMethod("checkOp", new Class[]{Integer.TYPE, Integer.TYPE, String.class}).invoke(systemService, new Object[]{24, Integer.valueOf(Binder.getCallingUid()), context.getPackageName()});
                    bBooleanValue = ((Integer) invoke).intValue() == 0;
                } catch (Exception e) {
                    if (LibraryConfig.debug) {
                        e.printStackTrace();
                    }
                    return false;
                }
            } else {
                bBooleanValue = Settings.canDrawOverlays(context);
            }
        }
        return bBooleanValue;
    }

    private static boolean startIntentSafely(Context context, Intent intent) {
        boolean z = true;
        try {
            // 268435456 is FLAG_ACTIVITY_NEW_TASK. It lets this start from a non-Activity Context.
            intent.setFlags(268435456);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            z = false;
        }
        return z;
    }

    private static boolean isMiui() {
        // Null and empty property values both count as absent.
        return !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"));
    }

    /**
     * API 23+ uses the standard per-package overlay settings page. Older releases try the vendor
     * checks in this order, and the first match wins. An unrecognized device returns false without
     * launching anything.
     */
    public static boolean openOverlaySettings(Context context) {
        boolean z = false;
        if (Build.VERSION.SDK_INT >= 23) {
            Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION");
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            z = startIntentSafely(context, intent);
        } else if (isHuawei()) {
            z = openHuaweiManager(context);
        } else if (isMiui()) {
            z = openMiuiPermissionPage(context);
        } else if (isQiku()) {
            z = openOverlayTab(context);
        } else if (isFlyme()) {
            z = openMeizuSecurity(context);
        } else if (isOppo()) {
            z = openColorOsFloatWindow(context);
        }
        return z;
    }

    /**
     * Drops the first character of the property, so "V8" gives 8. Returns -1 when the property is
     * missing or the rest is not an integer.
     */
    private static int getMiuiVersion() {
        int iIntValue = -1;
        String systemProperty = getSystemProperty("ro.miui.ui.version.name");
        if (systemProperty != null) {
            try {
                iIntValue = Integer.parseInt(systemProperty.substring(1));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return iIntValue;
    }

    /**
     * Only versions 5 to 8 have a page. Any other value, including -1, returns false.
     */
    private static boolean openMiuiPermissionPage(Context context) {
        boolean z = false;
        int miuiVersion = getMiuiVersion();
        if (miuiVersion == 5) {
            z = openAppDetails(context);
        } else if (miuiVersion == 6) {
            z = openMiuiEditorV6(context);
        } else if (miuiVersion == 7) {
            z = openMiuiEditorV7(context);
        } else if (miuiVersion == 8) {
            z = openMiuiEditorV8(context);
        }
        return z;
    }

    private static boolean isHuawei() {
        return Build.MANUFACTURER.contains("HUAWEI");
    }

    private static boolean openAppDetails(Context context) {
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        return startIntentSafely(context, intent);
    }

    /**
     * Parses the text after the first "_", so "abc_3.1" gives 3.1. Without "_", indexOf returns -1
     * and the whole string is parsed. A missing property or unparsable text keeps the default 4.0.
     */
    private static double getEmuiVersion() {
        double version = 4.0;
        try {
            String emui_version = getSystemProperty("ro.build.version.emui");
            version = Double.parseDouble(emui_version.substring(emui_version.indexOf("_") + 1));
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
        // Case-sensitive match on the manufacturer string.
        return Build.MANUFACTURER.contains("QiKU");
    }

    private static boolean openMiuiEditorV7(Context context) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
        intent.putExtra("extra_pkgname", context.getPackageName());
        return startIntentSafely(context, intent);
    }

    private static boolean isFlyme() {
        String systemProperty = getSystemProperty("ro.build.display.id");
        // The lower-case comparison matches any casing. The first contains check is covered by it.
        return !TextUtils.isEmpty(systemProperty) && (systemProperty.contains("flyme") || systemProperty.toLowerCase().contains("flyme"));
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
        boolean z = true;
        Intent intent;
        try {
            intent = new Intent();
            // Exact double comparison: Double.parseDouble("3.1") equals the literal 3.1d, so the
            // property has to read exactly 3.1 to take this branch.
            if (getEmuiVersion() == 3.1d) {
                intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.addviewmonitor.AddViewMonitorActivity"));
            } else {
                intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.notificationmanager.ui.NotificationManagmentActivity"));
            }
            z = startIntentSafely(context, intent);
        } catch (SecurityException e) {
            intent = new Intent();
            intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity"));
            z = startIntentSafely(context, intent);
        } catch (ActivityNotFoundException e2) {
            intent = new Intent();
            intent.setComponent(new ComponentName("com.Android.settings", "com.android.settings.permission.TabItem"));
            z = startIntentSafely(context, intent);
        }
        return z;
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

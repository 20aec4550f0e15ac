package com.lanrilor.util;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ProgressBar;

/**
 * One "loading" dialog at a time: a spinner that can't be cancelled until dismissLoading.
 */
public class DialogUtil {

    private static Dialog loadingDialog;

    public static void showLoading(Activity activity) {
        dismissLoading();
        Dialog dialog = new Dialog(activity);
        dialog.setCancelable(false);
        dialog.setContentView(new ProgressBar(activity));
        dialog.show();
        loadingDialog = dialog;
    }

    /**
     * Safe to call when nothing is shown or the dialog's window is already gone.
     */
    public static void dismissLoading() {
        if (loadingDialog != null) {
            try {
                loadingDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            loadingDialog = null;
        }
    }
}

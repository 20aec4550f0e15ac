// Working replacement of the helper library com.lb.library.
package com.lb.library.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

/**
 * The same dialog as CommonDialog, for callers that fill a Builder (whose fields carry other
 * names) and show or dismiss it here.
 */
public class DialogUtils {

    /**
     * What a dialog shows.
     */
    public static class Builder {
        public String title;
        public String message;
        public View contentView;
        public String positiveButtonText;
        public String negativeButtonText;
        public DialogInterface.OnClickListener positiveButtonListener;
        public DialogInterface.OnClickListener negativeButtonListener;
        public DialogInterface.OnDismissListener onDismissListener;

        /** The params the dialog was last shown with. */
        CommonDialog.CommonParams params;
    }

    public static void showDialog(Activity activity, Builder builder) {
        CommonDialog.CommonParams params = CommonDialog.CommonParams.create(activity);
        params.title = builder.title;
        params.message = builder.message;
        params.contentView = builder.contentView;
        params.positiveText = builder.positiveButtonText;
        params.negativeText = builder.negativeButtonText;
        params.positiveListener = builder.positiveButtonListener;
        params.negativeListener = builder.negativeButtonListener;
        params.onDismissListener = builder.onDismissListener;
        builder.params = params;
        CommonDialog.show(activity, params);
    }

    public static void dismissDialog(Activity activity, Builder builder) {
        CommonDialog.dismiss(activity, builder.params);
    }
}

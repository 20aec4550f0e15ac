// Working replacement of the helper library com.lb.library.
package com.lb.library.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lb.library.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog with a title, a message and/or a content view, and up to two buttons. A button with a
 * listener only calls it (the dialog stays open until the caller dismisses it); a button without
 * one closes the dialog.
 */
public class CommonDialog {

    /** Text colour used where the caller gives none. */
    private static final int DEFAULT_TEXT_COLOR = 0xDE000000;
    /** Button colour used where the caller gives none. */
    private static final int DEFAULT_BUTTON_COLOR = 0xFF1E88E5;

    private static final List<BaseDialog> SHOWING = new ArrayList<>();

    /**
     * What a dialog shows. Colours left at 0 take the defaults.
     */
    public static class CommonParams {
        public String title;
        public String message;
        public View contentView;
        public String positiveText;
        public String negativeText;
        public DialogInterface.OnClickListener positiveListener;
        public DialogInterface.OnClickListener negativeListener;
        public DialogInterface.OnDismissListener onDismissListener;
        public Drawable background;
        public boolean cancelable;
        public boolean canceledOnTouchOutside;
        public int textColor;
        public int positiveTextColor;
        public int negativeTextColor;

        /** The dialog last shown for these params. */
        BaseDialog dialog;

        public static CommonParams create(Context context) {
            return new CommonParams();
        }
    }

    public static void show(Activity activity, CommonParams params) {
        createDialog(activity, params).show();
    }

    public static void dismiss(Activity activity, CommonParams params) {
        if (params != null && params.dialog != null) {
            params.dialog.dismiss();
        }
    }

    public static void dismissAll() {
        List<BaseDialog> copy;
        synchronized (SHOWING) {
            copy = new ArrayList<>(SHOWING);
        }
        for (BaseDialog dialog : copy) {
            dialog.dismiss();
        }
    }

    /**
     * Builds the dialog without showing it.
     */
    public static BaseDialog createDialog(Context context, final CommonParams params) {
        int textColor = params.textColor != 0 ? params.textColor : DEFAULT_TEXT_COLOR;
        int pad = DensityUtil.dp2px(context, 24);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, DensityUtil.dp2px(context, 8));
        if (params.title != null) {
            TextView title = new TextView(context);
            title.setText(params.title);
            title.setTextColor(textColor);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            title.setTypeface(Typeface.DEFAULT_BOLD);
            title.setPadding(0, 0, 0, DensityUtil.dp2px(context, 16));
            root.addView(title);
        }
        if (params.message != null) {
            TextView message = new TextView(context);
            message.setText(params.message);
            message.setTextColor(textColor);
            message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            root.addView(message);
        }
        if (params.contentView != null) {
            if (params.contentView.getParent() instanceof ViewGroup) {
                ((ViewGroup) params.contentView.getParent()).removeView(params.contentView);
            }
            root.addView(params.contentView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END);
        buttons.setPadding(0, DensityUtil.dp2px(context, 16), 0, 0);
        root.addView(buttons, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        final BaseDialog dialog = new BaseDialog(context, root, params.background);
        dialog.setCancelable(params.cancelable);
        dialog.setCanceledOnTouchOutside(params.canceledOnTouchOutside);
        if (params.negativeText != null) {
            buttons.addView(createButton(context, dialog, params.negativeText,
                    params.negativeTextColor != 0 ? params.negativeTextColor : DEFAULT_BUTTON_COLOR,
                    params.negativeListener, DialogInterface.BUTTON_NEGATIVE));
        }
        if (params.positiveText != null) {
            buttons.addView(createButton(context, dialog, params.positiveText,
                    params.positiveTextColor != 0 ? params.positiveTextColor : DEFAULT_BUTTON_COLOR,
                    params.positiveListener, DialogInterface.BUTTON_POSITIVE));
        }
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                synchronized (SHOWING) {
                    SHOWING.add(dialog);
                }
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                synchronized (SHOWING) {
                    SHOWING.remove(dialog);
                }
                if (params.dialog == dialog) {
                    params.dialog = null;
                }
                if (params.onDismissListener != null) {
                    params.onDismissListener.onDismiss(d);
                }
            }
        });
        params.dialog = dialog;
        return dialog;
    }

    private static TextView createButton(Context context, final BaseDialog dialog, String text, int color,
                                         final DialogInterface.OnClickListener listener, final int which) {
        TextView button = new TextView(context);
        int padH = DensityUtil.dp2px(context, 16);
        int padV = DensityUtil.dp2px(context, 12);
        button.setPadding(padH, padV, padH, padV);
        button.setText(text);
        button.setTextColor(color);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        button.setTypeface(Typeface.DEFAULT_BOLD);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(dialog, which);
                } else {
                    dialog.dismiss();
                }
            }
        });
        return button;
    }
}

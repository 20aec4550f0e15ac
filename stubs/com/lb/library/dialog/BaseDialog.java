// Working replacement of the helper library com.lb.library.
package com.lb.library.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.lb.library.DensityUtil;
import com.lb.library.ScreenUtils;

/**
 * A plain dialog window without a system title, on the given background (a white rounded card
 * when none), 90% of the screen wide but at most 400dp.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context, View content, Drawable background) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(content);
        Window window = getWindow();
        if (window != null) {
            if (background == null) {
                GradientDrawable card = new GradientDrawable();
                card.setColor(Color.WHITE);
                card.setCornerRadius(DensityUtil.dp2px(context, 4));
                background = card;
            }
            window.setBackgroundDrawable(background);
            int width = Math.min(ScreenUtils.getScreenWidth(context, 0.9f), DensityUtil.dp2px(context, 400));
            window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}

/*
 * Base class for activities shown as centred floating dialogs. onCreate registers the activity in
 * ActivityStack, stretches the window and sets the dialog background. Once the window is attached,
 * applyWindowSize sizes it to 0.9 of the screen width with wrap-content height, dims what is
 * behind it and sets the scale animation; a configuration change repeats that sizing. finish swaps
 * in a scale-out exit animation, and onDestroy takes the activity out of the stack.
 */
package com.lanrilor.file.dialog;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.lb.library.ScreenUtils;
import com.lanrilor.file.R;
import com.lanrilor.file.storage.ActivityStack;

public class BaseDialogActivity extends Activity implements View.OnClickListener {
    private int dialogWidth;
    private int dialogHeight;

    /**
     * Must run after the window is attached, which is why onAttachedToWindow and
     * onConfigurationChanged call it rather than onCreate.
     */
    private void applyWindowSize() {
        calculateSize();
        final WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = dialogWidth;
        layoutParams.height = dialogHeight;
        layoutParams.horizontalMargin = 0.0F;
        layoutParams.dimAmount = 0.5F;
        layoutParams.windowAnimations = R.style.libfile_dialog_anim_scale_style;

        getWindow().setAttributes(layoutParams);
    }

    private void calculateSize() {
        dialogHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Width is taken fresh from ScreenUtils on each call, so after a rotation it follows the
        // new screen width.
        dialogWidth = ScreenUtils.getScaledScreenWidth(this, 0.9F);
    }

    @Override
    public void finish() {
        super.finish();

        // Passing 0 as the enter animation leaves the activity being revealed without one; only
        // this dialog scales out.
        overridePendingTransition(0, R.anim.libfile_dialog_scale_out);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        applyWindowSize();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Resets the window to full size before resizing, so the new width is worked out from an
        // unconstrained window.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        applyWindowSize();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here lets ActivityStack.finishAll close every open dialog at once, for
        // example when a task is cancelled.
        ActivityStack.getInstance().push(this);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.libfile_dialog_bg));
    }

    @Override
    protected void onDestroy() {
        ActivityStack.getInstance().remove(this);
        super.onDestroy();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflating with no parent means the layout_ attributes on the layout's root view are not
        // applied; the window size set in applyWindowSize governs instead.
        View contentView = getLayoutInflater().inflate(layoutResID, null);
        super.setContentView(contentView);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
    }
}

/*
 * Warning screen that ActivityDriveMode.start shows before drive mode. Cancel only goes back.
 * Confirm turns the reminder off in AppSettings, closes this screen and opens ActivityDriveMode,
 * so later starts skip this screen.
 */
package com.lanrilor.bassbooster.activity;

import android.os.Bundle;
import android.view.View;

import com.lb.library.AndroidUtil;
import com.lb.library.DensityUtil;
import com.lb.library.DrawableUtil;
import com.lb.library.ViewUtils;
import com.soundbooster.virtrualizer.equalizer.musicplayer.R;
import com.lanrilor.bassbooster.activity.base.BaseActivity;
import com.lanrilor.bassbooster.support.AppSettings;

public class ActivityDriveRemind extends BaseActivity implements View.OnClickListener {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_drive_remind;
    }

    @Override
    protected void initViews(View contentView, Bundle savedInstanceState) {
        View cancel = contentView.findViewById(R.id.drive_warning_cancel);
        View confirm = contentView.findViewById(R.id.drive_warning_confirm);
        int color = getResources().getColor(R.color.color_theme);
        // Both buttons get rounded selector backgrounds with a 2dp corner radius converted to
        // pixels. Cancel uses a fixed grey and confirm uses the theme colour, each with
        // translucent white as the other state.
        float radius = DensityUtil.dpToPx(this, 2F);
        ViewUtils.setViewBackground(cancel, DrawableUtil.createRoundSelector(0xFF8D8A8A, 0x33FFFFFF, radius));
        ViewUtils.setViewBackground(confirm, DrawableUtil.createRoundSelector(color, 0x33FFFFFF, radius));
        cancel.setOnClickListener(this);
        confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.drive_warning_cancel:
                onBackPressed();
                break;
            case R.id.drive_warning_confirm:
                // The setting is saved before the switch, so the next call to
                // ActivityDriveMode.start goes straight to drive mode.
                AppSettings.getInstance().setShowDriveRemind(false);
                finish();
                AndroidUtil.start(this, ActivityDriveMode.class);
                break;
        }
    }
}

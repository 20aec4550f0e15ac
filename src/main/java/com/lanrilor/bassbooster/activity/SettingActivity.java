package com.lanrilor.bassbooster.activity;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;

import com.lb.library.AndroidUtil;
import com.lb.library.StatusBarUtil;
import com.soundbooster.virtrualizer.equalizer.musicplayer.R;
import com.lanrilor.bassbooster.activity.base.BaseActivity;
import com.lanrilor.bassbooster.dialog.ShuffleSettingDialog;
import com.lanrilor.bassbooster.model.database.MusicScanner;
import com.lanrilor.bassbooster.model.player.module.AudioController;
import com.lanrilor.bassbooster.model.player.module.EffectController;
import com.lanrilor.bassbooster.model.player.module.ScreenOffLocker;
import com.lanrilor.bassbooster.model.player.module.ShakeSensor;
import com.lanrilor.bassbooster.support.AppSettings;
import com.lanrilor.bassbooster.support.OverlayPermission;

/**
 * The settings: a switch for each stored setting that the player reads, and rows that open the
 * sleep timer and the shuffle setting dialog. A switch stores its value at once and hands it to
 * the part that is already running with the old one.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener,
                                                             CompoundButton.OnCheckedChangeListener {
    private SwitchCompat deskLrcSwitch;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(rootView.findViewById(R.id.status_bar_space));
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.slidingmenu_setting);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        rootView.findViewById(R.id.setting_sleep).setOnClickListener(this);
        rootView.findViewById(R.id.setting_shuffle).setOnClickListener(this);

        AppSettings settings = AppSettings.getInstance();
        bindSwitch(R.id.setting_fade, settings.isFadeEnabled());
        bindSwitch(R.id.setting_pause_on_unplug, settings.isPauseOnUnplug());
        bindSwitch(R.id.setting_play_on_plug, settings.isPlayOnPlug());
        bindSwitch(R.id.setting_shake, settings.isShakeEnabled());
        bindSwitch(R.id.setting_lock_screen, settings.isScreenLockEnabled());
        bindSwitch(R.id.setting_time_format, settings.getTimeFormatType() != 0);
        deskLrcSwitch = bindSwitch(R.id.setting_desk_lrc, settings.isDeskLrcEnabled());
        bindSwitch(R.id.setting_ignore_short, settings.isIgnoreShortMusic());
        bindSwitch(R.id.setting_ignore_ringtone, settings.isIgnoreRingtone());
    }

    /**
     * The listener is set after the stored state, so showing the state stores nothing.
     */
    private SwitchCompat bindSwitch(int id, boolean checked) {
        SwitchCompat view = contentView.findViewById(id);
        view.setChecked(checked);
        view.setOnCheckedChangeListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_sleep:
                AndroidUtil.start(this, ActivitySleep.class);
                break;
            case R.id.setting_shuffle:
                ShuffleSettingDialog.newInstance().show(getSupportFragmentManager(), null);
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        AppSettings settings = AppSettings.getInstance();
        switch (button.getId()) {
            case R.id.setting_fade:
                settings.setFadeEnabled(checked);
                AudioController.getInstance().setFadeEnabled(checked);
                break;
            case R.id.setting_pause_on_unplug:
                settings.setPauseOnUnplug(checked);
                break;
            case R.id.setting_play_on_plug:
                settings.setPlayOnPlug(checked);
                break;
            case R.id.setting_shake:
                settings.setShakeEnabled(checked);
                ShakeSensor.getInstance().setActive(checked);
                break;
            case R.id.setting_lock_screen:
                settings.setLockScreenEnabled(checked);
                ScreenOffLocker.getInstance().setLockEnabled(checked);
                break;
            case R.id.setting_time_format:
                settings.setTimeFormatType(checked ? 1 : 0);
                break;
            case R.id.setting_desk_lrc:
                // The lyric window needs the draw-over-apps permission: without it the switch goes
                // back off and a dialog leads to the permission page (see onResume).
                if (checked && !OverlayPermission.hasOverlayPermission(this)) {
                    button.setChecked(false);
                    OverlayPermission.showPermissionDialog(this);
                    break;
                }
                settings.setDeskLrcEnabled(checked);
                EffectController.getInstance().setEnabled(checked);
                break;
            case R.id.setting_ignore_short:
                settings.setIgnoreShortMusic(checked);
                // The filters apply when the library is scanned.
                MusicScanner.getInstance().scanAsync();
                break;
            case R.id.setting_ignore_ringtone:
                settings.setIgnoreRingtone(checked);
                MusicScanner.getInstance().scanAsync();
                break;
        }
    }

    /**
     * Back from the permission page that the desktop lyrics dialog opened: the lyrics go on once
     * the permission is granted.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (OverlayPermission.isRequested()) {
            OverlayPermission.setRequested(false);
            if (OverlayPermission.hasOverlayPermission(this)) {
                deskLrcSwitch.setChecked(true);
            }
        }
    }

    /**
     * Called by ShuffleSettingDialog after it stored which kinds of list shuffle: the lists reload.
     */
    public void onShuffleSettingChanged() {
        AudioController.getInstance().notifyListenersRefresh();
    }
}

/*
 * Full-screen activity shown over the keyguard with the clock and date, the playing song's title,
 * artist, album art, lyrics and progress, and playback and play-mode controls. start() launches it
 * in a new task kept out of recents. shouldInterceptCreate sets the window flags before delegating
 * to the base class, and initViews then fills every view from AudioController's current state. A
 * main-thread Handler refreshes the clock on minute boundaries between onStart and onStop, and the
 * overridden playback and theme callbacks keep the views current. Back is ignored, so the screen
 * closes only by completing the slide on the right layout or by turning the lock screen off in the
 * more dialog.
 */
package com.lanrilor.bassbooster.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.ImageViewCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lb.library.AndroidUtil;
import com.lb.library.DateUtil;
import com.lb.library.DisplayUtil;
import com.lb.library.DrawableUtil;
import com.lb.library.SelectorUtil;
import com.lb.library.dialog.BaseDialog;
import com.lb.library.dialog.CommonDialog;
import com.soundbooster.virtrualizer.equalizer.musicplayer.R;
import com.lanrilor.bassbooster.activity.base.BaseActivity;
import com.lanrilor.bassbooster.entity.Music;
import com.lanrilor.bassbooster.model.image.AlbumArtLoader;
import com.lanrilor.bassbooster.model.lock.LockRightLayout;
import com.lanrilor.bassbooster.model.lyric.LyricController;
import com.lanrilor.bassbooster.model.player.mode.PlayMode;
import com.lanrilor.bassbooster.model.player.mode.PlayModeUtils;
import com.lanrilor.bassbooster.model.player.module.AudioController;
import com.lanrilor.bassbooster.model.player.module.ScreenOffLocker;
import com.lanrilor.bassbooster.model.theme.Theme;
import com.lanrilor.bassbooster.support.AppSettings;
import com.lanrilor.bassbooster.support.TimeUtil;
import com.lanrilor.bassbooster.view.lyric.LyricView;

/**
 * Lock screen with the clock, the playing song, its lyrics and playback controls.
 */
public class LockActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private String dateFormat;
    private String timeFormat;

    private TextView timeText;
    private TextView dateText;
    private TextView currentTimeText;
    private TextView totalTimeText;
    private SeekBar progressBar;
    private ImageView albumImage;
    private LyricView lyricView;

    private ImageView playPauseButton;
    private ImageView randomModeButton;
    private ImageView loopModeButton;
    private View lineView;

    private TextView titleText;
    private TextView artistText;

    /**
     * FLAG_ACTIVITY_NEW_TASK is required because the caller may pass a non-activity context, such
     * as a service.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, LockActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
    }

    /**
     * Below KitKat it hides the status bar with FLAG_FULLSCREEN. From Lollipop MR1 it draws a
     * transparent status bar, and between those it uses a translucent status bar. On both newer
     * paths the layout extends under the system bars and the navigation bar is hidden in immersive
     * mode. A null window is skipped.
     */
    private void applyWindowFlags(Window window) {
        if (window != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                View v = window.getDecorView();
                v.setSystemUiVisibility(8);
                window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.setStatusBarColor(Color.TRANSPARENT);
                }
                else {
                    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                }
                window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
                window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

                WindowManager.LayoutParams attributes = window.getAttributes();
                int flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE;
                attributes.systemUiVisibility = flag;
                window.setAttributes(attributes);
            }
        }
    }

    @Override
    protected boolean shouldInterceptCreate(Bundle savedInstanceState) {
        Window window = getWindow();
        applyWindowFlags(window);

        // These two flags let the screen appear above the keyguard and dismiss it.
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        window.setBackgroundDrawableResource(R.color.transparent);
        return super.shouldInterceptCreate(savedInstanceState);
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        dateFormat = getString(R.string.date_format);
        // Setting 0 selects the 12-hour "hh:mm" pattern; any other value selects the 24-hour
        // "HH:mm" pattern.
        timeFormat = AppSettings.getInstance().getTimeFormatType() == 0 ? "hh:mm" : "HH:mm";

        timeText = findViewById(R.id.lock_time);
        dateText = findViewById(R.id.lock_date);

        currentTimeText = rootView.findViewById(R.id.lock_curr_time);
        totalTimeText = rootView.findViewById(R.id.lock_total_time);
        progressBar = rootView.findViewById(R.id.lock_progress);
        progressBar.setOnSeekBarChangeListener(this);

        lineView = rootView.findViewById(R.id.lock_line);
        albumImage = rootView.findViewById(R.id.lock_play_album);
        lyricView = findViewById(R.id.lock_play_lrc);
        titleText = findViewById(R.id.lock_play_title);
        artistText = findViewById(R.id.lock_play_artist);

        playPauseButton = findViewById(R.id.control_play_pause);
        randomModeButton = findViewById(R.id.control_mode_random);
        loopModeButton = findViewById(R.id.control_mode_loop);

        playPauseButton.setOnClickListener(this);
        loopModeButton.setOnClickListener(this);
        randomModeButton.setOnClickListener(this);
        rootView.findViewById(R.id.control_previous).setOnClickListener(this);
        rootView.findViewById(R.id.control_next).setOnClickListener(this);
        rootView.findViewById(R.id.lock_more).setOnClickListener(this);

        LockRightLayout rightLayout = findViewById(R.id.pull);
        // Completing the slide hides the sliding layout and finishes the screen.
        rightLayout.setOnSlideCompleteListener(new LockRightLayout.OnSlideCompleteListener() {
            @Override
            public void onSlideComplete(View slideLayout) {
                slideLayout.setVisibility(View.GONE);
                AndroidUtil.end(LockActivity.this);
            }
        });

        // Fills the views from the player's current state, since no callback may arrive until
        // playback changes.
        onSwitchChanged(AudioController.getInstance().isPlaying());
        onPlayModeChanged(AudioController.getInstance().getCurrentPosition());
        onMusicStart();
        onMusicChanged(AudioController.getInstance().getCurrentMusic());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lock;
    }

    /**
     * Formats the current date and time, then sizes the 1 px underline to the measured date width
     * plus 10 dp, with a 10 dp left margin and a 4 dp top margin. For example, if the text
     * measures 200 px and 10 dp is 20 px, the line is 220 px wide.
     */
    private void updateClock() {
        long currentTime = System.currentTimeMillis();
        dateText.setText(DateUtil.formatDate(currentTime, dateFormat));
        timeText.setText(DateUtil.formatDate(currentTime, timeFormat));

        int width = (int)dateText.getPaint().measureText(dateText.getText().toString()) +
                            DisplayUtil.dpToPx(this, 10.0F);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, 1);
        params.leftMargin = DisplayUtil.dpToPx(this, 10.0F);
        params.topMargin = DisplayUtil.dpToPx(this, 4.0F);
        lineView.setLayoutParams(params);
    }

    private void showLockDialog() {
        CommonDialog.CommonParams builder = TimeUtil.createDialogParams(this);
        builder.title = getString(R.string.lock_dialog_title);
        builder.message = getString(R.string.lock_dialog_msg);
        builder.negativeText = getString(R.string.cancel);
        builder.positiveText = getString(R.string.turn_off);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Disables the lock screen both in the stored settings and in ScreenOffLocker
                // before closing.
                AppSettings.getInstance().setLockScreenEnabled(false);
                ScreenOffLocker.getInstance().setLockEnabled(false);
                AndroidUtil.end(LockActivity.this);
                dialog.dismiss();
            }
        };

        BaseDialog alertDialog = CommonDialog.createDialog(this, builder);

        Window window = alertDialog.getWindow();
        // Gives the dialog the same full-screen window flags as this screen.
        applyWindowFlags(window);

        alertDialog.show();
    }

    @Override
    public void onBackPressed() {
    }

    /**
     * Bound to the main looper so updateClock always touches views on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            // Reschedules itself one minute later before updating, so the chain keeps running
            // until onStop removes it.
            handler.postDelayed(this, 1000 * 60);
            updateClock();
        }
    };

    @Override
    protected void onStart() {
        super.onStart();

        // align the clock refresh with the start of the next minute
        long delay = 1000 * 60 - System.currentTimeMillis() % (1000 * 60);
        // Cleared first so a repeated onStart does not leave an earlier pending tick in the queue.
        handler.removeCallbacks(tickRunnable);
        handler.postDelayed(tickRunnable, delay);

        // Updates the clock right away instead of waiting for the first aligned tick.
        tickRunnable.run();
        onPlayModeChanged(AudioController.getInstance().getCurrentPosition());
    }

    @Override
    protected void onStop() {
        // removeCallbacks drops every pending tick, so the clock stops updating while the screen
        // is not visible.
        handler.removeCallbacks(tickRunnable);
        super.onStop();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek. The setProgress calls in onPlayModeChanged arrive with fromUser
        // false, so they do not feed back into the player.
        if (fromUser) {
            AudioController.getInstance().setProgress(progress);
        }
    }

    /**
     * Receives a playback position and moves the lyric highlight, the seek bar and the
     * elapsed-time label to it.
     */
    @Override
    public void onPlayModeChanged(int position) {
        if (lyricView != null) {
            lyricView.setCurrentTime(position);
        }
        progressBar.setProgress(position);
        currentTimeText.setText(DateUtil.formatDuration(position));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onMusicChanged(Music music) {
        super.onMusicChanged(music);
        // Skips the view updates until initViews has assigned the views.
        if (titleText == null) {
            return;
        }
        totalTimeText.setText(DateUtil.formatDuration(music.getDuration()));
        // The seek bar's maximum is the song duration, so positions from onPlayModeChanged map
        // directly onto it.
        progressBar.setMax(music.getDuration());
        titleText.setText(music.getTitle());
        artistText.setText(music.getArtist());

        LyricController.resetLyricLoading(lyricView, music);
        AlbumArtLoader.loadInto(albumImage, music, R.drawable.th_music_large);
    }

    @Override
    public void onSwitchChanged(boolean playing) {
        playPauseButton.setSelected(playing);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.lock_more:
            showLockDialog();
            break;
        case R.id.control_play_pause:
            AudioController.getInstance().playOrPause();
            break;
        case R.id.control_next:
            AudioController.getInstance().next();
            break;
        case R.id.control_previous:
            AudioController.getInstance().previous();
            break;
        case R.id.control_mode_loop:
            // PlayModeUtils computes the toggled mode and AudioController applies it; the icons
            // are redrawn in onMusicStart.
            AudioController.getInstance().setAudioMode(PlayModeUtils.toggleLoop());
            break;
        case R.id.control_mode_random:
            AudioController.getInstance().setAudioMode(PlayModeUtils.toggleShuffle());
            break;
        }
    }

    /**
     * Tints the lyric highlight, the progress drawable and the two mode buttons. bgColor is the
     * track and unselected tint, and the theme's primary colour is the fill and selected tint.
     */
    @Override
    public void onEventReceived(Theme theme) {
        lyricView.setCurrentTextColor(theme.getPrimaryColor());

        int radius = DisplayUtil.dpToPx(this, 4.0F);
        int bgColor = 0x4DFFFFFF;

        progressBar.setProgressDrawable(DrawableUtil.createProgressDrawable(bgColor, theme.getPrimaryColor(), radius));

        ImageViewCompat.setImageTintList(randomModeButton, SelectorUtil.createSelectedColorList(bgColor, theme.getPrimaryColor()));
        ImageViewCompat.setImageTintList(loopModeButton, SelectorUtil.createSelectedColorList(bgColor, theme.getPrimaryColor()));
    }

    @Override
    public void onMusicStart() {
        // Guards against a call before initViews has found the buttons.
        if (randomModeButton != null) {
            PlayMode mode = AudioController.getInstance().getAudioMode();
            randomModeButton.setImageResource(PlayModeUtils.randomIcon(mode));
            // The selected state picks the accent tint from the selector built in onEventReceived.
            randomModeButton.setSelected(mode.getShuffleMode() == 0);
            loopModeButton.setImageResource(PlayModeUtils.loopIcon(mode));
            // Loop mode 2 shows the button unselected and every other loop mode shows it selected,
            // as shuffle mode 0 does for the random button.
            loopModeButton.setSelected(mode.getLoopMode() != 2);
        }
    }
}

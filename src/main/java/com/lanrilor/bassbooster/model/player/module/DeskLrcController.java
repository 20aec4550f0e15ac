/*
 * Floats a lyrics strip over other apps, with playback and play-mode buttons driven by
 * AudioController callbacks. show() builds the overlay view and its window parameters only on the
 * first call. Each later call where the strip isn't attached registers it as a player listener,
 * pushes the current mode, track, position, play state and theme into the views through its own
 * callback methods, and adds the window. hide() removes both the listener and the window. Touches
 * drag the strip vertically within bounds measured after layout and save its y; the handle bars
 * reappear on each touch and hide again five seconds later through run().
 */
package com.lanrilor.bassbooster.model.player.module;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.widget.ImageViewCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lb.library.ColorUtil;
import com.lb.library.DensityUtil;
import com.lb.library.LibraryConfig;
import com.lb.library.LibraryContext;
import com.lb.library.ScreenUtils;
import com.lb.library.SdkUtil;
import com.soundbooster.virtrualizer.equalizer.musicplayer.R;
import com.lanrilor.bassbooster.activity.base.PlayerListener;
import com.lanrilor.bassbooster.entity.Music;
import com.lanrilor.bassbooster.model.lyric.LyricController;
import com.lanrilor.bassbooster.model.player.mode.PlayMode;
import com.lanrilor.bassbooster.model.player.mode.PlayModeUtils;
import com.lanrilor.bassbooster.model.theme.Theme;
import com.lanrilor.bassbooster.model.theme.ThemeManager;
import com.lanrilor.bassbooster.support.AppSettings;
import com.lanrilor.bassbooster.support.OverlayPermission;
import com.lanrilor.bassbooster.support.TimeUtil;
import com.lanrilor.bassbooster.view.lyric.LyricView;

/**
 * The class is also the Runnable that hides the handles, so posting this on the view schedules
 * that hide and removeCallbacks(this) cancels it.
 */
public class DeskLrcController implements View.OnClickListener, View.OnTouchListener, PlayerListener, Runnable {

    private View view;
    private WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;
    private LyricView lyricView;
    private ImageView modeRandomView;
    private ImageView modeLoopView;
    private ImageView playPauseView;
    /**
     * Bounds for layoutParams.y, set in the runnable posted from show() once the view has a
     * height. Both are 0 until then, so a moveBy before layout clamps y to 0.
     */
    private int maxY;
    private int minY;
    private ToastHelper toastHelper;
    private int touchSlop;
    /**
     * Raw screen y of the last touch event that onTouch accepted. Moves smaller than touchSlop
     * don't update it, so slow drags add up against this value.
     */
    private float lastRawY;

    /**
     * Clamps the new y to [minY, maxY]: with maxY 1600 and y 1590, a dy of 30 gives 1600. It does
     * nothing while the view isn't attached, because updateViewLayout needs a view that has been
     * added. saveY stores the result so the next show restores it.
     */
    private void moveBy(int dy, boolean saveY) {
        if (isShowing()) {
            layoutParams.y = Math.min(maxY, Math.max(minY, layoutParams.y + dy));
            if (LibraryConfig.DEBUG) {
                Log.i("DeskLrcUiController", "moveBy->dy:" + dy + "    " + layoutParams.y);
            }
            windowManager.updateViewLayout(view, layoutParams);
            if (saveY) {
                AppSettings.getInstance().setDeskLrcY(layoutParams.y);
            }
        }
    }

    /**
     * The bars are made INVISIBLE rather than GONE, so they keep their layout space and the strip
     * doesn't change height when they hide.
     */
    private void setHandleVisible(boolean visible) {
        if (visible) {
            view.findViewById(R.id.desk_lrc_top).setVisibility(View.VISIBLE);
            view.findViewById(R.id.desk_lrc_bottom).setVisibility(View.VISIBLE);
            view.findViewById(R.id.desk_lrc_content).setBackgroundResource(R.drawable.shape_desk_lrc);
        } else {
            view.findViewById(R.id.desk_lrc_top).setVisibility(View.INVISIBLE);
            view.findViewById(R.id.desk_lrc_bottom).setVisibility(View.INVISIBLE);
            view.findViewById(R.id.desk_lrc_content).setBackgroundResource(R.color.transparent);
        }
    }

    /**
     * Receives a playback position (show() passes getCurrentPosition()) and moves the lyric
     * highlight to that time.
     */
    @Override
    public void onPlayModeChanged(int position) {
        lyricView.setCurrentTime(position);
    }

    public void show(final Context context) {
        // Without the draw-over-other-apps permission the window can't be added.
        if (!OverlayPermission.hasOverlayPermission(context)) {
            return;
        }
        // The view and its parameters are built once and reused after any hide/show cycle.
        if (view == null) {
            ViewConfiguration vc = ViewConfiguration.get(context);
            touchSlop = vc.getScaledTouchSlop();
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

            layoutParams = new WindowManager.LayoutParams();

            // Overlay windows must use TYPE_APPLICATION_OVERLAY from Android O on; older releases
            // use TYPE_PHONE.
            if (SdkUtil.isAtLeastOreo()) {
                layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            }

            layoutParams.format = PixelFormat.RGBA_8888;
            // Touches outside the strip go to the window below, and the strip never takes key
            // focus.
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            // The margin is a fraction of the screen width: 10 dp of it.
            layoutParams.horizontalMargin = DensityUtil.dp2px(context, 10f) / (float) ScreenUtils.getScreenWidth(context);
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;

            view = LayoutInflater.from(context).inflate(R.layout.layout_desk_lrc, null);
            lyricView = view.findViewById(R.id.desk_lrc_view);
            modeRandomView = view.findViewById(R.id.desk_lrc_mode_random);
            modeLoopView = view.findViewById(R.id.desk_lrc_mode_loop);
            playPauseView = view.findViewById(R.id.desk_lrc_play_pause);

            view.findViewById(R.id.desk_lrc_previous).setOnClickListener(this);
            view.findViewById(R.id.desk_lrc_next).setOnClickListener(this);
            view.findViewById(R.id.desk_lrc_local).setOnClickListener(this);
            view.findViewById(R.id.desk_lrc_cancel).setOnClickListener(this);

            playPauseView.setOnClickListener(this);
            modeLoopView.setOnClickListener(this);
            modeRandomView.setOnClickListener(this);
            // Bounds need the laid-out height, so they are set after layout. The saved y defaults
            // to the middle of the range: a 1920 px screen and a 320 px strip give maxY 1600 and a
            // default of 800. moveBy(0, false) clamps the restored value without saving it again.
            view.post(new Runnable() {
                @Override
                public void run() {
                    minY = 0;
                    maxY = ScreenUtils.getScreenHeight(context) - view.getHeight();
                    layoutParams.x = 0;
                    layoutParams.y = AppSettings.getInstance().getDeskLrcY(maxY / 2);
                    moveBy(0, false);
                }
            });
            // Handles start visible, and the run() posted below hides them after 5 seconds.
            setHandleVisible(true);
            view.postDelayed(this, 5000);
            view.setOnTouchListener(this);
        }
        // The callbacks are called directly before the window is added, so the strip shows the
        // current state at once rather than waiting for the next player event.
        if (!isShowing()) {
            AudioController.getInstance().addListener(this);
            onMusicStart();
            onMusicChanged(AudioController.getInstance().getCurrentMusic());
            onPlayModeChanged(AudioController.getInstance().getCurrentPosition());
            onSwitchChanged(AudioController.getInstance().isPlaying());
            onEventReceived(ThemeManager.getInstance().getTheme());
            windowManager.addView(view, layoutParams);
        }
    }
    /**
     * Shows the lyric loading state for the new track through LyricController.
     */
    @Override
    public void onMusicChanged(Music currentMusic) {
        LyricController.showLyricLoading(lyricView,currentMusic);
    }

    /**
     * Both mode icons get a colour state list built from a translucent white and the theme's
     * primary colour; the current lyric line uses the primary colour.
     */
    @Override
    public void onEventReceived(final Theme theme) {
        ImageViewCompat.setImageTintList(modeRandomView, ColorUtil.createColorStateList(0x4DFFFFFF, theme.getPrimaryColor()));
        ImageViewCompat.setImageTintList(modeLoopView, ColorUtil.createColorStateList(0x4DFFFFFF, theme.getPrimaryColor()));
        lyricView.setCurrentTextColor(theme.getPrimaryColor());
    }

    /**
     * A view added through the window manager gets a parent, so having a parent is taken to mean
     * the strip is on screen.
     */
    public boolean isShowing() {
        return view != null && view.getParent() != null;
    }

    /**
     * A failure in removeView is logged only in debug builds. The finally block then detaches the
     * view from any parent that remains, so isShowing() turns false and a later show() can add it
     * again.
     */
    public void hide() {
        if (isShowing()) {
            AudioController.getInstance().removeListener(this);
            try {
                windowManager.removeView(view);
            } catch (Exception e) {
                if (LibraryConfig.DEBUG) {
                    Log.w("DeskLrcUiController", e.getMessage());
                }
            } finally {
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
            }
        }
    }

    @Override
    public void onSwitchChanged(boolean isPlaying) {
        playPauseView.setSelected(isPlaying);
    }

    /**
     * Sets the mode icons from the current PlayMode: random is selected when shuffle mode is 0,
     * loop when loop mode is anything but 2. show() also calls this, so the icons are right when
     * the strip first appears.
     */
    @Override
    public void onMusicStart() {
        PlayMode mode = AudioController.getInstance().getAudioMode();
        modeRandomView.setImageResource(PlayModeUtils.randomIcon(mode));
        modeRandomView.setSelected(mode.getShuffleMode() == 0);
        modeLoopView.setImageResource(PlayModeUtils.loopIcon(mode));
        modeLoopView.setSelected(mode.getLoopMode() != 2);
    }

    @Override
    public void onMusicStop() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Cancel does not call hide() here; it disables EffectController and clears the
            // desk-lyric setting.
            case R.id.desk_lrc_cancel:
                EffectController.getInstance().setEnabled(false);
                AppSettings.getInstance().setDeskLrcEnabled(false);
                break;
            case R.id.desk_lrc_local:
                // Opens the app through the launch intent, then shows a tip in an overlay toast.
                // The ToastHelper is created once, on the strip's WindowManager, and reused.
                Context context = LibraryContext.getInstance().getApplication();
                context.startActivity(TimeUtil.getLaunchIntent(context));
                if (toastHelper == null) {
                    toastHelper = new ToastHelper(windowManager, context);
                }
                toastHelper.showText(R.string.start_page_tip);
                break;
            case R.id.desk_lrc_mode_loop:
                AudioController.getInstance().setAudioMode(PlayModeUtils.toggleLoop());
                break;
            case R.id.desk_lrc_mode_random:
                AudioController.getInstance().setAudioMode(PlayModeUtils.toggleShuffle());
                break;
            case R.id.desk_lrc_next:
                AudioController.getInstance().next();
                break;
            case R.id.desk_lrc_play_pause:
                AudioController.getInstance().playOrPause();
                break;
            case R.id.desk_lrc_previous:
                AudioController.getInstance().previous();
                break;
            default:
                break;
        }
    }

    /**
     * Every touch shows the handles and restarts the 5-second hide timer. With a slop of 8 px,
     * moves of 3 px and then 6 px from the down position are ignored, and the next one at 9 px
     * moves the window by 9 px and resets lastRawY. Every path returns false.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        setHandleVisible(true);
        view.removeCallbacks(this);
        view.postDelayed(this, 5000);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_CANCEL:
                float dy = event.getRawY() - lastRawY;
                if (Math.abs(dy) >= touchSlop) {
                    moveBy((int) dy, true);
                } else {
                    return false;
                }
                break;
            default:
                return false;
        }
        lastRawY = event.getRawY();
        return false;
    }

    @Override
    public void run() {
        setHandleVisible(false);
    }

    /**
     * Shows a single text overlay near the bottom of the screen in its own window and removes it 3
     * seconds after the last showText call.
     */
    private static class ToastHelper {
        private final WindowManager windowManager;
        /**
         * Message 0 removes the toast window and clears toastView, so the next showText builds a
         * new one.
         */
        private final Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (toastView != null) {
                    windowManager.removeView(toastView);
                    toastView = null;
                }
            }
        };
        private final Context context;
        private TextView toastView;

        public ToastHelper(WindowManager windowManager, Context context) {
            this.windowManager = windowManager;
            this.context = context;
        }


        /**
         * The removal timer restarts on every call, so repeated taps extend the toast. The window
         * is added only if none is showing, and the text is replaced in either case.
         */
        public void showText(int resId) {
            handler.removeMessages(0);
            handler.sendEmptyMessageDelayed(0, 3000);

            if (toastView == null) {
                toastView = new TextView(context);
                toastView.setBackgroundResource(R.drawable.shape_toast);
                toastView.setTextColor(Color.BLACK);

                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                if (SdkUtil.isAtLeastOreo()) {
                    layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                } else {
                    layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                }
                layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_BEHIND;
                layoutParams.format = PixelFormat.RGBA_8888;
                layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
                layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                // With BOTTOM gravity, y is the offset from the bottom edge, here 48 dp.
                layoutParams.y = DensityUtil.dp2px(context, 48);
                windowManager.addView(toastView, layoutParams);
            }
            toastView.setText(resId);
        }
    }
}

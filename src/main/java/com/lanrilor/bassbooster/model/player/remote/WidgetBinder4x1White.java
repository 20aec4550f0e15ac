package com.lanrilor.bassbooster.model.player.remote;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.RemoteViews;

import com.lb.library.LibraryConfig;
import com.lb.library.ScreenUtils;
import com.soundbooster.virtrualizer.equalizer.musicplayer.R;
import com.lanrilor.bassbooster.entity.Music;
import com.lanrilor.bassbooster.model.player.mode.PlayModeUtils;
import com.lanrilor.bassbooster.model.player.module.AudioController;
import com.lanrilor.bassbooster.support.TimeUtil;

/**
 * Renders the white 4x1 widget, using the same structure, a quarter-screen-width square image and
 * the same white mode icons as the transparent 4x1 binder. It differs in the layout it inflates.
 * It also differs in which mode button's intent is built through getActionIntentWithExtra: here
 * that is the loop button. Each bind rebuilds every view and click intent, then replaces the views
 * of all of its ids in one call. Failures to update are swallowed and logged only in debug builds.
 */
public class WidgetBinder4x1White implements WidgetBinder {

    private Context context;
    private int[] appWidgetIds;
    private int width;

    public WidgetBinder4x1White(Context context, int[] appWidgetIds) {
        this.context = context;
        this.appWidgetIds = appWidgetIds;
        this.width = ScreenUtils.getScreenWidth(context) / 4;
    }

    @Override
    public int getWidth() {
        return this.width;
    }

    @Override
    public void bind(Music music, Bitmap bitmap) {
        if (LibraryConfig.DEBUG) {
            Log.d("WidgetBinder4x1W", "bind");
        }
        RemoteViews remoteViews = new RemoteViews(this.context.getPackageName(), R.layout.widget_four_white);
        // The millisecond clock, truncated to int, is the request code for each button. Distinct
        // actions keep the pending intents apart even when two codes match.
        remoteViews.setOnClickPendingIntent(R.id.btnModeRandom, TimeUtil.getPendingIntent(this.context, (int) System.currentTimeMillis(), TimeUtil.getActionIntent(this.context, "ACTION_MODE_RANDOM"), PendingIntent.FLAG_UPDATE_CURRENT));
        // The loop button's intent carries a null extra through getActionIntentWithExtra, while
        // the shuffle button above uses plain getActionIntent.
        remoteViews.setOnClickPendingIntent(R.id.btnModeLoop, TimeUtil.getPendingIntent(this.context, (int) System.currentTimeMillis(), TimeUtil.getActionIntentWithExtra(this.context, "ACTION_MODE_LOOP", null), PendingIntent.FLAG_UPDATE_CURRENT));
        remoteViews.setOnClickPendingIntent(R.id.btnPlay, TimeUtil.getPendingIntent(this.context, (int) System.currentTimeMillis(), TimeUtil.getActionIntent(this.context, "ACTION_PLAY_PAUSE"), PendingIntent.FLAG_UPDATE_CURRENT));
        remoteViews.setOnClickPendingIntent(R.id.btnPrevious, TimeUtil.getPendingIntent(this.context, (int) System.currentTimeMillis(), TimeUtil.getActionIntent(this.context, "ACTION_PREVIOUS"), PendingIntent.FLAG_UPDATE_CURRENT));
        remoteViews.setOnClickPendingIntent(R.id.btnNext, TimeUtil.getPendingIntent(this.context, (int) System.currentTimeMillis(), TimeUtil.getActionIntent(this.context, "ACTION_NEXT"), PendingIntent.FLAG_UPDATE_CURRENT));
        // Tapping the root layout opens the app's launch activity.
        remoteViews.setOnClickPendingIntent(R.id.widget_four_white_layout, PendingIntent.getActivity(this.context, (int) System.currentTimeMillis(), TimeUtil.getLaunchIntent(this.context), PendingIntent.FLAG_UPDATE_CURRENT));
        remoteViews.setTextViewText(R.id.widget_tv_small_music_title, music.getTitle() + " - " + music.getArtist());
        // A null bitmap, which is what WidgetImageTarget passes after a failed load, shows the
        // small default thumbnail.
        if (bitmap != null) {
            remoteViews.setImageViewBitmap(R.id.widget_iv_album_pic, bitmap);
        } else {
            remoteViews.setImageViewResource(R.id.widget_iv_album_pic, R.drawable.th_music_small);
        }
        remoteViews.setImageViewResource(R.id.btnPlay, AudioController.getInstance().isPlaying() ? R.drawable.widget_pause : R.drawable.widget_play);
        // Icons reflect the controller's mode at bind time, so a mode change shows only after
        // another bind.
        remoteViews.setImageViewResource(R.id.btnModeRandom, PlayModeUtils.randomIconWhite(AudioController.getInstance().getAudioMode()));
        remoteViews.setImageViewResource(R.id.btnModeLoop, PlayModeUtils.loopIconWhite(AudioController.getInstance().getAudioMode()));
        // One call replaces the views for every id; any exception is swallowed.
        try {
            AppWidgetManager.getInstance(this.context).updateAppWidget(this.appWidgetIds, remoteViews);
        } catch (Exception e) {
            if (LibraryConfig.DEBUG) {
                Log.w("IWidgetBinder", e.getMessage());
            }
        }
    }

    @Override
    public int getHeight() {
        return this.width;
    }
}

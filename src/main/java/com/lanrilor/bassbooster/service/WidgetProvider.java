/*
 * Base of the home-screen widget providers: each subclass supplies a WidgetBinder for its layout.
 * On every update the current track is bound at once without art, then AlbumArtLoader fills in the
 * art through a WidgetImageTarget.
 */
package com.lanrilor.bassbooster.service;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.lanrilor.bassbooster.entity.Music;
import com.lanrilor.bassbooster.model.image.AlbumArtLoader;
import com.lanrilor.bassbooster.model.player.module.AudioController;
import com.lanrilor.bassbooster.model.player.remote.WidgetBinder;
import com.lanrilor.bassbooster.model.player.remote.WidgetImageTarget;

/**
 * A home-screen widget of the player: shows the current track at once, then again with its art.
 */
public abstract class WidgetProvider extends AppWidgetProvider {

    protected abstract WidgetBinder createBinder(Context context, int[] appWidgetIds);

    @Override
    public void onReceive(Context context, Intent intent) {
        // AudioController's refresh broadcast names no widgets: every widget of this provider is meant.
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())
                && !intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)) {
            // Looks up every placed widget of the concrete subclass, because getClass() returns
            // the subclass.
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            onUpdate(context, manager, manager.getAppWidgetIds(new ComponentName(context, getClass())));
        } else {
            // Everything else, including updates that name their ids, goes through the framework's
            // usual dispatch to onUpdate.
            super.onReceive(context, intent);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // With no placed widgets, no binder is made and no art is loaded.
        if (appWidgetIds == null || appWidgetIds.length == 0) {
            return;
        }
        WidgetBinder binder = createBinder(context, appWidgetIds);
        Music music = AudioController.getInstance().getCurrentMusic();
        // Null art first, so the widget shows the track while the bitmap loads.
        binder.bind(music, null);
        // Application context, because the load can finish after onUpdate has returned.
        AlbumArtLoader.loadBitmap(context.getApplicationContext(), new WidgetImageTarget(binder, music), music);
    }
}

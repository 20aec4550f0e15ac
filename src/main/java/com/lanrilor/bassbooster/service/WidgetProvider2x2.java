/*
 * The 2x2 widget provider: WidgetProvider does the update work and this class supplies only the
 * layout's binder.
 */
package com.lanrilor.bassbooster.service;

import android.content.Context;

import com.lanrilor.bassbooster.model.player.remote.WidgetBinder;
import com.lanrilor.bassbooster.model.player.remote.WidgetBinder2x2;

/**
 * The 2x2 widget: art, title, artist, previous, play/pause, next.
 */
public class WidgetProvider2x2 extends WidgetProvider {

    @Override
    protected WidgetBinder createBinder(Context context, int[] appWidgetIds) {
        // A new binder per update, covering just the ids being updated.
        return new WidgetBinder2x2(context, appWidgetIds);
    }
}

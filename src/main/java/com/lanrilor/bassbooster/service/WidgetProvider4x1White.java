/*
 * The white 4x1 widget provider: WidgetProvider does the update work and this class supplies only
 * the layout's binder.
 */
package com.lanrilor.bassbooster.service;

import android.content.Context;

import com.lanrilor.bassbooster.model.player.remote.WidgetBinder;
import com.lanrilor.bassbooster.model.player.remote.WidgetBinder4x1White;

/**
 * The white 4x1 widget, with shuffle and loop buttons.
 */
public class WidgetProvider4x1White extends WidgetProvider {

    @Override
    protected WidgetBinder createBinder(Context context, int[] appWidgetIds) {
        // A new binder per update, covering just the ids being updated.
        return new WidgetBinder4x1White(context, appWidgetIds);
    }
}

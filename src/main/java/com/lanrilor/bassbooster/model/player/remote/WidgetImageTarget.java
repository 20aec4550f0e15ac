/*
 * A Glide target that loads cover art sized for one widget binder and then asks that binder to
 * render it. The requested size comes from the binder's width and height. The result is bound only
 * if the track is still current, so a slow load for an earlier track does not overwrite the
 * widget.
 */
package com.lanrilor.bassbooster.model.player.remote;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.lanrilor.bassbooster.entity.Music;
import com.lanrilor.bassbooster.model.player.module.AudioController;

public class WidgetImageTarget extends SimpleTarget<Bitmap> {
    private WidgetBinder binder;
    private Music music;

    public WidgetImageTarget(WidgetBinder binder, Music music) {
        // The binder must be fully constructed here, because the Glide request size is taken from
        // it immediately.
        super(binder.getWidth(), binder.getHeight());
        this.binder = binder;
        this.music = music;
    }

    @Override
    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
        if (this.music.equals(AudioController.getInstance().getCurrentMusic())) {
            this.binder.bind(this.music, bitmap);
        }
    }

    @Override
    public void onLoadFailed(Exception e, Drawable drawable) {
        // Failure binds with a null bitmap, which the binders turn into the default thumbnail
        // while the other views still update.
        onResourceReady(null, null);
    }
}

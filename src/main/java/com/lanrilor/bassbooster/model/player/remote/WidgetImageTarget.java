package com.lanrilor.bassbooster.model.player.remote;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.lanrilor.bassbooster.entity.Music;
import com.lanrilor.bassbooster.model.player.module.AudioController;

public class WidgetImageTarget extends com.a.a.h.b.g<Bitmap> {
    private WidgetBinder binder;
    private Music music;

    public WidgetImageTarget(WidgetBinder iWidgetBinder, Music music) {
        // The binder's size sets the requested image size.
        super(iWidgetBinder.getWidth(), iWidgetBinder.getHeight());
        this.binder = iWidgetBinder;
        this.music = music;
    }

    @Override
    public void a(Bitmap bitmap, com.a.a.h.a.c<? super Bitmap> animation) {
        // Art for a track that is no longer current is discarded.
        if (this.music.equals(AudioController.getInstance().getCurrentMusic())) {
            this.binder.bind(this.music, bitmap);
        }
    }

    @Override
    public void a(Exception e, Drawable drawable) {
        // A failed load binds with a null bitmap, so the default thumbnail is shown.
        a((Bitmap) null, (com.a.a.h.a.c<? super Bitmap>) null);
    }
}

package com.lanrilor.bassbooster.model.lyric;

import com.lb.library.ObjectUtil;
import com.soundbooster.virtrualizer.equalizer.musicplayer.R;
import com.lanrilor.bassbooster.entity.Lyric;
import com.lanrilor.bassbooster.view.lyric.EntityLyricDrawer;
import com.lanrilor.bassbooster.view.lyric.LyricDrawer;
import com.lanrilor.bassbooster.view.lyric.LyricView;

import java.lang.ref.WeakReference;

/**
 * Routes the progress of lyric loading to one LyricView by choosing which drawer it shows. onStart
 * stores the request as a tag on the view. onLoading, onLoaded and onFailed act only when their
 * request equals that tag, so results from an older request are ignored once a newer one has
 * started. The view is held weakly, and every callback does nothing once the view is gone.
 */
public class LyricViewController implements LyricCallback {

    private WeakReference<LyricView> lyricView;
    private LyricDrawer defaultDrawer;
    private LyricDrawer altDrawer;

    public LyricViewController(LyricView view) {
        lyricView = new WeakReference<>(view);
    }

    @Override
    public void onStart(LyricRequest request) {
        LyricView view = lyricView.get();
        if (view == null) return;
        view.setTag(R.id.lyric_view_tag, request);
    }

    @Override
    public void onLoaded(LyricRequest request, Lyric lyric) {
        LyricView view = lyricView.get();
        if (view == null) return;
        if (ObjectUtil.equals(request, view.getTag(R.id.lyric_view_tag))) {
            // Each successful load wraps the parsed lyric in a new EntityLyricDrawer.
            view.setLyricDrawer(new EntityLyricDrawer(lyric));
        }
    }

    public void setDefaultDrawer(LyricDrawer defaultDrawer) {
        this.defaultDrawer = defaultDrawer;
    }

    @Override
    public void onLoading(LyricRequest request) {
        LyricView view = lyricView.get();
        if (view == null) return;
        if (ObjectUtil.equals(request, view.getTag(R.id.lyric_view_tag))) {
            // Shows whatever drawer was given to setDefaultDrawer, or null if none was set.
            view.setLyricDrawer(defaultDrawer);
        }
    }

    public void setAltDrawer(LyricDrawer altDrawer) {
        this.altDrawer = altDrawer;
    }

    @Override
    public void onFailed(LyricRequest request) {
        LyricView view = lyricView.get();
        if (view == null) return;
        if (ObjectUtil.equals(request, view.getTag(R.id.lyric_view_tag))) {
            // Shows whatever drawer was given to setAltDrawer, or null if none was set.
            view.setLyricDrawer(altDrawer);
        }
    }

}

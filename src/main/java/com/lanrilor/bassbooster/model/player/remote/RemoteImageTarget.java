/*
 * A Glide target that receives cover art for the system remote-control display. A static block
 * sets the request size once per process. On the newer-API path it uses the platform dimension
 * config_mediaMetadataBitmapMaxSize, falling back to 320 dp converted to pixels; on the older path
 * it uses the screen width. Either way the size is square. A loaded or failed image is handed to
 * the play service only if the service still exists, is running and the track is still current, so
 * late loads for earlier tracks are dropped. RemoteSenderImpl reuses maxWidth and maxHeight as its
 * artwork limit.
 */
package com.lanrilor.bassbooster.model.player.remote;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.lb.library.DensityUtil;
import com.lb.library.LibraryConfig;
import com.lb.library.LibraryContext;
import com.lb.library.ScreenUtils;
import com.lb.library.VersionUtil;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.lanrilor.bassbooster.entity.Music;
import com.lanrilor.bassbooster.model.player.module.AudioController;
import com.lanrilor.bassbooster.service.MusicPlayService;

import java.lang.ref.WeakReference;

public class RemoteImageTarget extends SimpleTarget<Bitmap> {
    public static int maxWidth;
    public static int maxHeight;
    private WeakReference<MusicPlayService> serviceRef;
    private Music music;

    static {
        Context context = LibraryContext.getInstance().getContext();
        if (VersionUtil.isNewApi()) {
            Resources resources = context.getResources();
            int dimension = 0;
            try {
                // The lookup returns 0 when the platform does not define this resource, and in
                // that case the 320 dp fallback below is used.
                int identifier = resources.getIdentifier("config_mediaMetadataBitmapMaxSize", "dimen", "android");
                if (identifier != 0) {
                    dimension = resources.getDimensionPixelSize(identifier);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (LibraryConfig.DEBUG) {
                Log.i("RemoteImageTarget", "size:" + dimension);
            }
            if (dimension == 0) {
                dimension = DensityUtil.dpToPx(context, 320.0f);
            }
            maxWidth = dimension;
            maxHeight = dimension;
        } else {
            maxWidth = ScreenUtils.getScreenWidth(context);
            maxHeight = maxWidth;
        }
    }

    public RemoteImageTarget(MusicPlayService musicPlayService, Music music) {
        super(maxWidth, maxHeight);
        // A weak reference, so a pending image load does not keep a stopped service alive.
        this.serviceRef = new WeakReference<>(musicPlayService);
        this.music = music;
    }

    @Override
    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
        if (LibraryConfig.DEBUG) {
            Log.i("RemoteImageTarget", "onResourceReady:" + this.music.getTitle());
        }
        MusicPlayService musicPlayService = this.serviceRef.get();
        // Each condition drops the result: a collected service, a service that is no longer
        // running, or a track that has since changed.
        if (musicPlayService != null && MusicPlayService.isRunning() && this.music.equals(AudioController.getInstance().getCurrentMusic())) {
            musicPlayService.onRemoteImageLoaded(this.music, bitmap);
        }
    }

    @Override
    public void onLoadFailed(Exception e, Drawable drawable) {
        if (LibraryConfig.DEBUG) {
            Log.i("RemoteImageTarget", "onLoadFailed:" + this.music.getTitle());
        }
        // A failure sends a null bitmap through the same checks, so the service still learns that
        // loading finished.
        onResourceReady(null, null);
    }
}

/*
 * Publishes the current track to the system through a RemoteControlClient whose media-button
 * broadcasts go to MediaButtonReceiver. If the client cannot be created, available stays false and
 * every method becomes a no-op. register and unregister attach and detach the client through
 * AudioHelper. setPlaying maps a boolean to the playing or paused state. Metadata updates are
 * debounced on a Handler and fall back to a cached default cover. Exceptions from the client are
 * swallowed and logged only in debug builds.
 */
package com.lanrilor.bassbooster.model.player.remote;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lb.library.LibraryConfig;
import com.soundbooster.virtrualizer.equalizer.musicplayer.R;
import com.lanrilor.bassbooster.entity.Music;
import com.lanrilor.bassbooster.model.player.module.AudioHelper;
import com.lanrilor.bassbooster.service.MediaButtonReceiver;

import java.lang.ref.SoftReference;

public class RemoteSenderImpl implements RemoteSender {
    private Context context;
    /**
     * Bound to the looper of the thread that constructs this object, and the delayed metadata
     * runnables run on that thread.
     */
    private Handler handler;
    private boolean available;
    private RemoteControlClient remoteClient;
    /**
     * A soft reference to the decoded default cover, so it can be reused but can still be
     * reclaimed under memory pressure.
     */
    private SoftReference<Bitmap> cachedCover;

    public RemoteSenderImpl(Context context) {
        this.context = context;
        this.handler = new Handler(Looper.myLooper());
        // The media-button intent names MediaButtonReceiver explicitly. FLAG_UPDATE_CURRENT reuses
        // any matching pending intent and replaces its extras.
        Intent intent = new Intent("android.intent.action.MEDIA_BUTTON");
        boolean created = false;
        intent.setComponent(new ComponentName(context.getPackageName(), MediaButtonReceiver.class.getName()));
        PendingIntent broadcast = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        try {
            this.remoteClient = new RemoteControlClient(broadcast);
            // Advertises previous, play, pause and next as the transport buttons the system may
            // show.
            this.remoteClient.setTransportControlFlags(RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS | RemoteControlClient.FLAG_KEY_MEDIA_PLAY | RemoteControlClient.FLAG_KEY_MEDIA_PAUSE | RemoteControlClient.FLAG_KEY_MEDIA_NEXT);
            created = true;
        } catch (Exception unused) {
        }
        this.available = created;
    }

    @Override
    public void register() {
        if (this.available) {
            try {
                AudioHelper.getInstance().registerClient(this.remoteClient);
            } catch (Exception e) {
                if (LibraryConfig.DEBUG) {
                    Log.w("RemoteSenderImpl", e.getMessage());
                }
            }
        }
    }

    @Override
    public void updateMetadata(final Music music, final Bitmap cover) {
        if (this.available) {
            // Clears every pending runnable on this handler before posting, so when calls arrive
            // within a second only the last one is applied, one second after it was made.
            this.handler.removeCallbacksAndMessages(null);
            this.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        Bitmap bitmap = cover;
                        // With no artwork passed in, the cached default cover is used; it is
                        // decoded again if it was reclaimed or recycled.
                        if (bitmap == null) {
                            if (cachedCover == null) {
                                bitmap = null;
                            } else {
                                bitmap = cachedCover.get();
                            }
                            if (bitmap == null || bitmap.isRecycled()) {
                                bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.th_music_large);
                                cachedCover = new SoftReference<>(bitmap);
                            }
                        }
                        if (LibraryConfig.DEBUG && bitmap != null) {
                            Log.i("RemoteSenderImpl", "bm:" + bitmap.getWidth() + "-" + bitmap.getHeight());
                        }
                        // Artwork larger than the system limit is dropped
                        if (bitmap != null) {
                            // The limit is RemoteImageTarget's square size, so using that field
                            // here also runs its static initialisation.
                            if (!bitmap.isRecycled() && (bitmap.getWidth() > RemoteImageTarget.maxWidth || bitmap.getHeight() > RemoteImageTarget.maxHeight)) {
                                bitmap = null;
                            }
                        }
                        // Passing true starts from empty metadata, so any key not written below is
                        // cleared and does not keep an earlier track's value.
                        RemoteControlClient.MetadataEditor editMetadata = remoteClient.editMetadata(true);
                        editMetadata.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, music.getTitle());
                        editMetadata.putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, music.getAlbum());
                        editMetadata.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, music.getArtist());
                        editMetadata.putLong(MediaMetadataRetriever.METADATA_KEY_DURATION, music.getDuration());
                        editMetadata.putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, bitmap);
                        editMetadata.apply();
                    } catch (Exception e) {
                        if (LibraryConfig.DEBUG) {
                            Log.w("RemoteSenderImpl", e.getMessage());
                        }
                    }
                }
            }, 1000);
        }
    }

    @Override
    public void setPlaying(boolean playing) {
        if (this.available) {
            try {
                this.remoteClient.setPlaybackState(playing ? RemoteControlClient.PLAYSTATE_PLAYING : RemoteControlClient.PLAYSTATE_PAUSED);
            } catch (Exception e) {
                if (LibraryConfig.DEBUG) {
                    Log.w("RemoteSenderImpl", e.getMessage());
                }
            }
        }
    }

    @Override
    public void unregister() {
        if (this.available) {
            try {
                AudioHelper.getInstance().unregisterClient(this.remoteClient);
            } catch (Exception e) {
                if (LibraryConfig.DEBUG) {
                    Log.w("RemoteSenderImpl", e.getMessage());
                }
            }
        }
    }

    @Override
    public boolean isAvailable() {
        return this.available;
    }
}

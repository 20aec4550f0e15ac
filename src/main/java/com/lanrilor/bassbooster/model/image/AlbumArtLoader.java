/*
 * Loads album artwork into image views and bitmap targets through Glide, and copies content read
 * from a URI into a local image file. A Music or MusicSet uses its own artwork string when that is
 * non-empty, or else a media store album art URI built from its album id. That string goes to
 * Glide, with a placeholder drawable shown while loading and on error. Placeholder drawables are
 * looked up by resource id and cached in a static map, so views that use the same id share one
 * Drawable instance.
 */
package com.lanrilor.bassbooster.model.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.content.res.AppCompatResources;
import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lb.library.FileUtils;
import com.lb.library.LibraryContext;
import com.lb.library.StreamUtil;
import com.soundbooster.virtrualizer.equalizer.musicplayer.R;
import com.lanrilor.bassbooster.entity.Music;
import com.lanrilor.bassbooster.entity.MusicSet;
import com.lanrilor.bassbooster.support.StoragePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class AlbumArtLoader {
    /**
     * Keyed by drawable resource id. It is filled lazily by getPlaceholder and never cleared.
     */
    private static final SparseArray<Drawable> placeholderCache = new SparseArray();

    /**
     * Inflates the drawable with the library's context on first use and returns the cached
     * instance after that. A null result is stored too, so it is inflated again on the next call.
     */
    private static Drawable getPlaceholder(int placeholder) {
        Drawable drawable = placeholderCache.get(placeholder);
        if (drawable == null) {
            drawable = AppCompatResources.getDrawable(LibraryContext.getInstance().getContext(), placeholder);
            placeholderCache.put(placeholder, drawable);
        }
        return drawable;
    }

    /**
     * Copies everything readable from the URI into a new file under the images directory, named by
     * the current time in milliseconds, and returns that file's absolute path. Any exception is
     * printed and yields null. Both streams are closed in finally whether the copy succeeded or
     * not.
     */
    public static String saveUriToFile(Context context, Uri uri) {
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            inputStream = context.getContentResolver().openInputStream(uri);
            File file = new File(StoragePaths.imagesDir, String.valueOf(System.currentTimeMillis()));
            FileUtils.createFile(file.getAbsolutePath(), true);
            outputStream = new FileOutputStream(file);
            StreamUtil.copyStream(inputStream, outputStream, null, null);
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            StreamUtil.close(inputStream);
            StreamUtil.close(outputStream);
        }
    }

    // Falls back to the media store album art URI.
    private static String getAlbumArtUrl(Music music) {
        if (!TextUtils.isEmpty(music.getArtwork())) {
            return music.getArtwork();
        }
        return "content://media/external/audio/albumart/" + music.getAlbumId();
    }

    /**
     * Uses the set's own art when it is non-empty, otherwise the media store album art URI built
     * from the album id.
     */
    private static String getAlbumArtUrl(MusicSet set) {
        if (!TextUtils.isEmpty(set.getArtwork())) {
            return set.getArtwork();
        }
        return "content://media/external/audio/albumart/" + set.getAlbumId();
    }

    /**
     * Decodes the art as a Bitmap, center-cropped, for callers that need pixels rather than a
     * view.
     */
    public static void loadBitmap(Context context, com.bumptech.glide.request.target.Target<Bitmap> target, Music music) {
        Glide.with(context).load(getAlbumArtUrl(music)).asBitmap().centerCrop().into(target);
    }

    /**
     * Clears a Glide request kept as the view's tag before showing the resource, so that request
     * no longer drives the view.
     */
    public static void setPlaceholder(ImageView view, int placeholder) {
        // The tag is only used when it is a Request instance; any other tag is left untouched.
        if (!(view.getTag() == null || !(view.getTag() instanceof com.bumptech.glide.request.Request))) {
            ((com.bumptech.glide.request.Request) view.getTag()).clear();
        }
        view.setImageResource(placeholder);
    }

    public static void loadInto(ImageView view, Music music) {
        // Uses the default music drawable as the placeholder.
        loadInto(view, music, R.drawable.vector_default_music);
    }

    public static void loadInto(ImageView view, Music music, int placeholder) {
        loadUrl(view, getAlbumArtUrl(music), placeholder);
    }

    public static void loadInto(ImageView view, MusicSet set, int placeholder) {
        loadUrl(view, getAlbumArtUrl(set), placeholder);
    }

    public static void loadUrl(ImageView view, String url, int placeholder) {
        Drawable defaultDrawable = getPlaceholder(placeholder);
        // The same placeholder covers both the loading and the failed state, and the fade is
        // disabled, so a failed load leaves the placeholder shown without animation.
        Glide.with(view.getContext()).load(url).placeholder(defaultDrawable).error(defaultDrawable).dontAnimate().into(view);
    }

    private static String getGiftUrl(Music music) {
        return "";
    }

    public static void loadGiftIcon(ImageView view, Music music) {
        Glide.with(view.getContext()).load(getGiftUrl(music)).placeholder(R.drawable.gift_default_icon).error(R.drawable.gift_default_icon).dontAnimate().into(view);
    }
}

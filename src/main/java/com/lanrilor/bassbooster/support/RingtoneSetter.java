/*
 * Sets a media-store track as the default ringtone through apply. apply reads the track's title,
 * flags the row as a ringtone, points the system ringtone at its uri and toasts the outcome. When
 * settings may not be written yet, setRingtone parks the id in a static field and opens the grant
 * page. A later call to onActivityRestart consumes that id and calls apply only once the grant is
 * present.
 */
package com.lanrilor.bassbooster.support;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;

import com.lb.library.LibraryContext;
import com.lb.library.ToastUtil;
import com.soundbooster.virtrualizer.equalizer.musicplayer.R;

/**
 * Makes a library track the phone's ringtone. Without the "modify system settings" grant it opens
 * that settings page and remembers the track; coming back to an activity retries it.
 */
public class RingtoneSetter {

    /**
     * -1 means nothing is waiting. There is a single slot, so a second refused request replaces
     * the first.
     */
    private static int pendingMusicId = -1;

    public static void setRingtone(Activity activity, int musicId) {
        // canWrite exists only from API 23. On older releases the check is skipped and the track
        // is applied at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(activity)) {
            pendingMusicId = musicId;
            ToastUtil.show(activity, R.string.ringtone_permission);
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                    Uri.parse("package:" + activity.getPackageName()));
            activity.startActivity(intent);
            return;
        }
        apply(activity, musicId);
    }

    /** Sets the track kept by {@link #setRingtone} once the grant is there. */
    public static void onActivityRestart() {
        if (pendingMusicId == -1) {
            return;
        }
        Context context = LibraryContext.getInstance().getContext();
        // If the grant is still missing, the id stays parked, so a later restart tries again.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(context)) {
            int musicId = pendingMusicId;
            // The id is cleared before apply, so a failing apply is not retried on the next
            // restart.
            pendingMusicId = -1;
            apply(context, musicId);
        }
    }

    private static void apply(Context context, int musicId) {
        // The track's row in the external audio table, e.g. id 42 gives .../audio/media/42. The
        // same uri serves both the query and the update.
        Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, musicId);
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Audio.Media.TITLE}, null, null, null);
            // A missing row, such as a track deleted since it was listed, ends with the failure
            // toast and changes nothing.
            if (cursor == null || !cursor.moveToFirst()) {
                ToastUtil.show(context, R.string.ringtone_failed);
                return;
            }
            String title = cursor.getString(0);
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Media.IS_RINGTONE, 1);
            context.getContentResolver().update(uri, values, null, null);
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri);
            ToastUtil.show(context, context.getString(R.string.ringtone_set, title));
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show(context, R.string.ringtone_failed);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}

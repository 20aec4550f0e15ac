package com.lanrilor.bassbooster.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lb.library.ToastUtil;
import com.soundbooster.virtrualizer.equalizer.musicplayer.R;
import com.lanrilor.bassbooster.activity.base.BaseDialogFragment;
import com.lanrilor.bassbooster.model.database.BackgroundRunner;
import com.lanrilor.bassbooster.model.database.DBManager;
import com.lanrilor.bassbooster.model.image.AlbumArtLoader;
import com.lanrilor.bassbooster.model.image.AlbumData;
import com.lanrilor.bassbooster.model.player.module.AudioController;

/**
 * "Manage artwork" for a song or a set: pick an image from the gallery, or go back to the default
 * artwork. The picked image comes back through BaseActivity.onActivityResult, so the song or set
 * it is for waits in a static field until then.
 */
public class ActivityResultHandler extends BaseDialogFragment implements View.OnClickListener {
    private static final int REQUEST_PICK_IMAGE = 4101;
    private static AlbumData pendingData;
    private AlbumData albumData;

    public static ActivityResultHandler newInstance(AlbumData data) {
        ActivityResultHandler dialog = new ActivityResultHandler();
        dialog.albumData = data;
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_artwork, null);
        view.findViewById(R.id.artwork_pick).setOnClickListener(this);
        view.findViewById(R.id.artwork_default).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (albumData == null) {
            return;
        }
        if (v.getId() == R.id.artwork_pick) {
            pendingData = albumData;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            activity.startActivityForResult(intent, REQUEST_PICK_IMAGE);
        } else {
            final Context context = activity.getApplicationContext();
            final AlbumData data = albumData;
            BackgroundRunner.execute(new Runnable() {
                @Override
                public void run() {
                    savePicture(context, data, null);
                }
            });
        }
    }

    /**
     * Copies the picked image into the images folder and stores it as the artwork of the pending
     * song or set.
     */
    public static void onActivityResult(final Context context, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PICK_IMAGE || pendingData == null) {
            return;
        }
        final AlbumData albumData = pendingData;
        pendingData = null;
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        final Uri uri = data.getData();
        BackgroundRunner.execute(new Runnable() {
            @Override
            public void run() {
                String path = AlbumArtLoader.saveUriToFile(context, uri);
                if (path == null) {
                    ToastUtil.show(context, R.string.artwork_failed);
                } else {
                    savePicture(context, albumData, path);
                }
            }
        });
    }

    /**
     * A null path clears the stored picture, so the default artwork shows again.
     */
    private static void savePicture(Context context, AlbumData albumData, String path) {
        DBManager.getInstance().saveAlbumPicture(albumData, path);
        AudioController.getInstance().notifyListenersRefresh();
        ToastUtil.show(context, R.string.artwork_succeed);
    }
}

/*
 * Builds and runs a confirmation dialog whose action is picked by an integer type stored in the
 * arguments, next to the songs or set it acts on. The factories fill the arguments. onCreateView
 * reads them back into fields and picks the title and message. onClick dismisses the dialog and
 * then runs the chosen action. Clearing the queue happens at once, while deleting a playlist or
 * files runs on BackgroundRunner. After the files are deleted, deleteFiles checks which ones still
 * exist to decide what to remove from the database and the queue.
 */
package com.lanrilor.bassbooster.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lb.library.ToastUtil;
import com.soundbooster.virtrualizer.equalizer.musicplayer.R;
import com.lanrilor.bassbooster.activity.base.BaseDialogFragment;
import com.lanrilor.bassbooster.entity.Music;
import com.lanrilor.bassbooster.entity.MusicSet;
import com.lanrilor.bassbooster.model.database.BackgroundRunner;
import com.lanrilor.bassbooster.model.database.DBManager;
import com.lanrilor.bassbooster.model.player.module.AudioController;
import com.lanrilor.file.core.task.FileTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Asks before a step that can't be undone, then takes it: 0 deletes the files of the given
 * songs, 1 the files of every song in a set, 2 deletes a playlist, 3 clears the play queue.
 * Deleted songs leave the database and the queue.
 */
public class ConfirmDialog extends BaseDialogFragment implements View.OnClickListener {
    /**
     * Action code from 0 to 3, set by each factory. Type 3 can only be reached through
     * newInstance(int).
     */
    private int type;
    private ArrayList<Music> musics;
    private MusicSet musicSet;

    public static ConfirmDialog newInstance(int type) {
        ConfirmDialog dialog = new ConfirmDialog();
        Bundle b = new Bundle();
        b.putInt("type", type);
        dialog.setArguments(b);
        return dialog;
    }

    public static ConfirmDialog newInstance(ArrayList<Music> musics) {
        // Starts from type 0 so the song list goes into the same arguments bundle that
        // newInstance(int) created.
        ConfirmDialog dialog = newInstance(0);
        dialog.getArguments().putParcelableArrayList("musics", musics);
        return dialog;
    }

    public static ConfirmDialog newInstance(Music music) {
        ArrayList<Music> musics = new ArrayList<>(1);
        musics.add(music);
        return newInstance(musics);
    }

    /**
     * Same as newInstance(Music): a type 0 dialog for a single song.
     */
    public static ConfirmDialog newDeleteFileDialog(Music music) {
        return newInstance(music);
    }

    public static ConfirmDialog newDeleteFilesDialog(MusicSet set) {
        ConfirmDialog dialog = newInstance(1);
        dialog.getArguments().putParcelable("set", set);
        return dialog;
    }

    public static ConfirmDialog newDeleteListDialog(MusicSet set) {
        ConfirmDialog dialog = newInstance(2);
        dialog.getArguments().putParcelable("set", set);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // musics is filled only by the type 0 factories, and musicSet only by types 1 and 2, so
        // each branch below reads only the field that its type fills.
        type = getArguments().getInt("type");
        musics = getArguments().getParcelableArrayList("musics");
        musicSet = getArguments().getParcelable("set");
        View view = inflater.inflate(R.layout.dialog_confirm, null);
        TextView title = view.findViewById(R.id.dialog_title);
        TextView message = view.findViewById(R.id.dialog_message);
        if (type == 0) {
            title.setText(R.string.dlg_delete_file);
            // Example: one song gives the message with its title, and three songs give the plural
            // message with the count 3. An empty list also takes the plural form, with 0.
            message.setText(musics.size() == 1 ? getString(R.string.confirm_delete_file, musics.get(0).getTitle())
                    : getString(R.string.confirm_delete_files, musics.size()));
        } else if (type == 1) {
            title.setText(R.string.equize_edit_delete);
            message.setText(getString(R.string.confirm_delete_set_files, musicSet.getName()));
        } else if (type == 2) {
            title.setText(R.string.list_delete);
            message.setText(getString(R.string.confirm_delete_list, musicSet.getName()));
        } else {
            title.setText(R.string.clear_queue);
            message.setText(R.string.confirm_clear_queue);
        }
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // The dialog closes for both buttons, and only OK goes on past this point.
        dismiss();
        if (v.getId() != R.id.dialog_button_ok) {
            return;
        }
        // The application context is taken now because the background task and its toasts can run
        // after this dialog is gone.
        final Context context = activity.getApplicationContext();
        if (type == 3) {
            // Clearing the queue runs on the calling thread and shows no toast.
            AudioController.getInstance().clearMusic();
            return;
        }
        BackgroundRunner.execute(new Runnable() {
            @Override
            public void run() {
                if (type == 2) {
                    DBManager.getInstance().deletePlaylist(musicSet);
                    AudioController.getInstance().notifyListenersRefresh();
                    ToastUtil.show(context, R.string.equize_edit_delete_success);
                } else {
                    // For type 1 the set's songs are read from the database inside the background
                    // task, at the moment of deletion.
                    deleteFiles(context, type == 1 ? DBManager.getInstance().queryMusics(musicSet) : musics);
                }
            }
        });
    }

    /**
     * Songs whose file is gone afterwards are removed from the database and the queue.
     */
    private static void deleteFiles(final Context context, final List<Music> list) {
        // Only the paths are handed to FileTask. The callback then checks the file system against
        // the original list.
        List<String> paths = new ArrayList<>(list.size());
        for (Music music : list) {
            paths.add(music.getPath());
        }
        FileTask.delete(context, paths, new Runnable() {
            @Override
            public void run() {
                ArrayList<Music> deleted = new ArrayList<>();
                for (Music music : list) {
                    // A song counts as deleted when its file is gone, whatever FileTask reports.
                    // So a song whose file was already missing is counted as deleted too.
                    if (!new File(music.getPath()).exists()) {
                        deleted.add(music);
                    }
                }
                DBManager.getInstance().deleteMusics(deleted, true);
                AudioController.getInstance().removeMusicList(deleted);
                AudioController.getInstance().notifyListenersRefresh();
                // Example: three songs are asked for and two files are gone. Those two leave the
                // database and the queue, and since 2 is not 3 the failure toast shows. An empty
                // list counts as full success.
                ToastUtil.show(context, deleted.size() == list.size() ? R.string.equize_edit_delete_success : R.string.delete_failed);
            }
        });
    }
}

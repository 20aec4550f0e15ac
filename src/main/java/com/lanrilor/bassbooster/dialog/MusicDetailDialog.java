/*
 * Shows a track's path, duration and size as read-only text and lets the user edit its title,
 * album, artist and genre. onCreateView unpacks the Music passed in through newInstance's
 * arguments and fills every field from it. OK checks all four texts, writes them into that same
 * Music object, and saves and broadcasts the change on a background runner. Every click closes the
 * dialog except a rejected OK, and closing hides the keyboard for all four fields.
 */
package com.lanrilor.bassbooster.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Selection;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lb.library.DateUtil;
import com.lb.library.EditTextUtil;
import com.lb.library.KeyboardUtil;
import com.lb.library.ToastUtil;
import com.soundbooster.virtrualizer.equalizer.musicplayer.R;
import com.lanrilor.bassbooster.activity.base.BaseDialogFragment;
import com.lanrilor.bassbooster.entity.Music;
import com.lanrilor.bassbooster.model.database.BackgroundRunner;
import com.lanrilor.bassbooster.model.database.DBManager;
import com.lanrilor.bassbooster.model.player.module.AudioController;
import com.lanrilor.bassbooster.support.TimeUtil;

public class MusicDetailDialog extends BaseDialogFragment implements View.OnClickListener{
    private EditText nameEdit, albumEdit, artistEdit, genreEdit;
    private Music music;

    /**
     * Stores the track as a Parcelable under the "music" key, which onCreateView reads back.
     * onCreateView uses music directly, so callers create the dialog through this method.
     */
    public static MusicDetailDialog newInstance(Music music) {
        MusicDetailDialog dialog = new MusicDetailDialog();
        Bundle b = new Bundle();
        b.putParcelable("music", music);
        dialog.setArguments(b);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dialog_button_ok) {
            String album = EditTextUtil.getText(albumEdit, true),
                    name = EditTextUtil.getText(nameEdit, true),
                    artist = EditTextUtil.getText(artistEdit, true),
                    genre = EditTextUtil.getText(genreEdit, true);
            // If any one of the four texts fails TimeUtil.isInvalid, a toast is shown and the
            // method returns before dismiss. The dialog then stays open with the user's text
            // intact.
            if (TimeUtil.isInvalid(album) || TimeUtil.isInvalid(name) ||
                    TimeUtil.isInvalid(artist) || TimeUtil.isInvalid(genre)) {
                ToastUtil.show(activity, R.string.equize_edit_input_error);
                return;
            }
            // The in-memory Music is changed on the UI thread before the background task starts,
            // so the task saves exactly these four values.
            music.setAlbum(album);
            music.setTitle(name);
            music.setArtist(artist);
            music.setGenres(genre);
            // The database write comes first, then the player's copy is updated, then listeners
            // are told to refresh, so anything that refreshes reads the saved values.
            BackgroundRunner.execute(new Runnable() {
                @Override
                public void run() {
                    DBManager.getInstance().updateMusic(music);
                    AudioController.getInstance().updateMusic(music);
                    AudioController.getInstance().notifyListenersRefresh();
                    ToastUtil.show(activity, R.string.audio_editor_succeed);
                }
            });
        }
        // Reached for OK after the save is scheduled, and for any other clicked view such as
        // cancel, which therefore only closes the dialog.
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            music = getArguments().getParcelable("music");
        }
        View view = inflater.inflate(R.layout.dialog_music_detail, container, false);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.tv_music_detail_path)).setText(music.getPath());
        ((TextView) view.findViewById(R.id.tv_music_detail_duration)).setText(DateUtil.formatDuration(music.getDuration()));
        ((TextView) view.findViewById(R.id.tv_music_detail_size)).setText(Formatter.formatFileSize(getActivity(), music.getSize()));
        nameEdit = view.findViewById(R.id.music_edit_name);
        albumEdit = view.findViewById(R.id.music_edit_album);
        artistEdit = view.findViewById(R.id.music_edit_artist);
        genreEdit = view.findViewById(R.id.music_edit_genre);
        // Caps each of the four editable fields at 120 characters.
        EditTextUtil.setMaxLength(nameEdit, 120);
        EditTextUtil.setMaxLength(albumEdit, 120);
        EditTextUtil.setMaxLength(artistEdit, 120);
        EditTextUtil.setMaxLength(genreEdit, 120);
        nameEdit.setText(music.getTitle());
        albumEdit.setText(music.getAlbum());
        artistEdit.setText(music.getArtist());
        genreEdit.setText(music.getGenres());
        // Selects the whole title so that the first keystroke replaces it.
        Selection.selectAll(nameEdit.getText());
        return view;
    }
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Hides the keyboard once for each of the four fields, because any one of them may have
        // had focus.
        KeyboardUtil.hideKeyboard(nameEdit, activity);
        KeyboardUtil.hideKeyboard(albumEdit, activity);
        KeyboardUtil.hideKeyboard(artistEdit, activity);
        KeyboardUtil.hideKeyboard(genreEdit, activity);
    }
}

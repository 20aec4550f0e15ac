/*
 * Shows a dialog for one song, prefilled from the Music in its arguments, with one button to
 * browse local lyric files and OK to search online. OK passes the edited title and artist to
 * search. search runs the download on BackgroundRunner and, if it succeeds, records the lyric file
 * path for the original song through LyricController. A failed download only shows a toast.
 */
package com.lanrilor.bassbooster.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lb.library.FileUtils;
import com.lb.library.ToastUtil;
import com.soundbooster.virtrualizer.equalizer.musicplayer.R;
import com.lanrilor.bassbooster.activity.ActivityLrcBrowse;
import com.lanrilor.bassbooster.activity.base.BaseDialogFragment;
import com.lanrilor.bassbooster.entity.Music;
import com.lanrilor.bassbooster.model.database.BackgroundRunner;
import com.lanrilor.bassbooster.model.lyric.LyricController;
import com.lanrilor.bassbooster.model.lyric.LyricHttpUtil;
import com.lanrilor.bassbooster.model.lyric.LyricRequest;
import com.lanrilor.bassbooster.support.StoragePaths;

/**
 * Finds lyrics for one song: asks the lyric server with the title and artist as typed, or lets the
 * user choose a local .lrc file in ActivityLrcBrowse.
 */
public class LyricSearchDialog extends BaseDialogFragment implements View.OnClickListener {
    private Music music;
    private EditText titleEdit;
    private EditText artistEdit;

    public static LyricSearchDialog newInstance(Music music) {
        LyricSearchDialog dialog = new LyricSearchDialog();
        Bundle b = new Bundle();
        b.putParcelable("music", music);
        dialog.setArguments(b);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The song has to be in the arguments, which newInstance puts there. Its title and artist
        // fill the fields as editable defaults.
        music = getArguments().getParcelable("music");
        View view = inflater.inflate(R.layout.dialog_lyric_search, container, false);
        titleEdit = view.findViewById(R.id.lyric_search_title);
        artistEdit = view.findViewById(R.id.lyric_search_artist);
        titleEdit.setText(music.getTitle());
        artistEdit.setText(music.getArtist());
        view.findViewById(R.id.lyric_search_local).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Each branch runs before dismiss, which happens for every button, cancel included.
        if (v.getId() == R.id.lyric_search_local) {
            Intent intent = new Intent(activity, ActivityLrcBrowse.class);
            intent.putExtra("music", music);
            activity.startActivity(intent);
        } else if (v.getId() == R.id.dialog_button_ok) {
            // The texts are read now, while the views exist. The application context is passed on
            // because the task may finish after the dialog has closed.
            search(activity.getApplicationContext(), titleEdit.getText().toString(), artistEdit.getText().toString());
        }
        dismiss();
    }

    /**
     * The download is saved where the lyric loader looks for the song's file name, and that path
     * becomes the song's lyric.
     */
    private void search(final Context context, String title, String artist) {
        // The query is a copy, so the typed title and artist change only the request. The original
        // song keeps its own tags and is the one the lyric is recorded for.
        final Music query = music.copy();
        query.setTitle(title);
        query.setArtist(artist);
        BackgroundRunner.execute(new Runnable() {
            @Override
            public void run() {
                if (LyricHttpUtil.downloadLyric(new LyricRequest(query))) {
                    // The file name comes from the original song's path, not from the typed title,
                    // so editing the title does not change the saved path.
                    LyricController.updateLyric(music, StoragePaths.lyricsDir + FileUtils.getFileBaseName(music.getPath()) + ".lrc");
                } else {
                    ToastUtil.show(context, R.string.lyric_search_failed);
                }
            }
        });
    }
}

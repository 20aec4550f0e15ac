/*
 * Names a playlist in one of three modes chosen by target: create an empty list and open it for
 * adding tracks, rename an existing set, or create a list and fill it with the given tracks. The
 * factories store the mode in the arguments. A set to rename travels as a Parcelable, while a
 * track list goes through TempCache under "DialogNewPlayList". onCreateView takes that list back,
 * and onSaveInstanceState puts it in again so a recreated dialog finds it. OK requires a non-empty
 * name that no playlist already has, writes through DBManager, then tells AudioController
 * listeners to refresh.
 */
package com.lanrilor.bassbooster.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Selection;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lb.library.EditTextUtil;
import com.lb.library.KeyboardUtil;
import com.lb.library.ToastUtil;
import com.soundbooster.virtrualizer.equalizer.musicplayer.R;
import com.lanrilor.bassbooster.activity.ActivityEdit;
import com.lanrilor.bassbooster.activity.ActivityMusicAdd;
import com.lanrilor.bassbooster.activity.base.BaseDialogFragment;
import com.lanrilor.bassbooster.activity.fragment.AddToListFragment;
import com.lanrilor.bassbooster.entity.Music;
import com.lanrilor.bassbooster.entity.MusicSet;
import com.lanrilor.bassbooster.model.database.DBManager;
import com.lanrilor.bassbooster.model.player.module.AudioController;
import com.lanrilor.bassbooster.support.TempCache;

import java.util.ArrayList;
import java.util.List;

public class NewPlaylistDialog extends BaseDialogFragment implements View.OnClickListener {
    private EditText nameEdit;
    private int target;// 0:new 1:rename 2:add musics to the new list
    private MusicSet musicSet;
    private List<Music> musics;

    public static NewPlaylistDialog newInstance(int target) {
        NewPlaylistDialog dialog = new NewPlaylistDialog();
        Bundle b = new Bundle();
        b.putInt("target", target);
        dialog.setArguments(b);
        return dialog;
    }

    /**
     * Only a rename (target 1) carries the set itself. Any other target queries the set's tracks
     * right away, on the caller's thread, and passes them to newInstanceForList.
     */
    public static NewPlaylistDialog newInstanceForSet(MusicSet set, int target) {
        if (1 == target) {
            NewPlaylistDialog dialog = new NewPlaylistDialog();
            Bundle b = new Bundle();
            b.putInt("target", target);
            b.putParcelable("set", set);
            dialog.setArguments(b);
            return dialog;
        }
        List<Music> musics = DBManager.getInstance().queryMusics(set);
        return newInstanceForList(musics, target);
    }

    /**
     * The list goes into TempCache, not the Bundle, under one fixed key. A later put under the
     * same key before this dialog's onCreateView replaces it.
     */
    public static NewPlaylistDialog newInstanceForList(List<Music> list, int target) {
        NewPlaylistDialog dialog = new NewPlaylistDialog();
        Bundle b = new Bundle();
        TempCache.put("DialogNewPlayList", list);
        b.putInt("target", target);
        dialog.setArguments(b);
        return dialog;
    }

    /**
     * Hides the keyboard before the base dismiss, so the OK and cancel paths hide it on this call
     * as well as in onDismiss.
     */
    @Override
    public void dismiss() {
        KeyboardUtil.hideKeyboard(nameEdit, activity);
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_button_ok: {
                String name = EditTextUtil.getText(nameEdit, true);
                if (TextUtils.isEmpty(name)) {
                    ToastUtil.show(activity, R.string.equize_edit_input_error);
                    return;
                }
                // This check also runs for renames, so submitting a set's current name unchanged
                // shows name_exist and keeps the dialog open.
                if (DBManager.getInstance().hasPlaylist(name)) {
                    ToastUtil.show(activity, R.string.name_exist);
                    return;
                }
                // A rename updates both the database row and the in-memory MusicSet that the
                // caller passed in.
                if (1 == target) {
                    DBManager.getInstance().renamePlaylist(musicSet, name);
                    musicSet.setName(name);
                } else {
                    MusicSet set = DBManager.getInstance().createPlaylist(name);
                    // add the given musics to the new list
                    if (2 == target) {
                        // ret stays 0 when no track list was handed over, which gives the
                        // list_contains_music toast. A nonzero count from addMusicsToSet gives
                        // set_fav_tips.
                        int ret = 0;
                        if (musics != null) {
                            ret = DBManager.getInstance().addMusicsToSet(musics, set);
                        }
                        ToastUtil.show(activity, ret != 0 ? R.string.set_fav_tips : R.string.list_contains_music);
                        // After adding, an ActivityEdit host reloads its list and an
                        // ActivityMusicAdd host goes back; other hosts do neither.
                        if (activity instanceof ActivityEdit) {
                            ((ActivityEdit) activity).refreshList();
                        } else if (activity instanceof ActivityMusicAdd) {
                            activity.onBackPressed();
                        }
                    //  open the new list to add music to it
                    } else if (0 == target) {
                        // For a new empty list, shows AddToListFragment for the created set so the
                        // user can add tracks to it.
                        activity.onFragmentVisibility(AddToListFragment.newInstance(set), true);
                    }
                }
                AudioController.getInstance().notifyListenersRefresh();
                // falls through to dismiss
            }
            case R.id.dialog_button_cancel: {
                dismiss();
                break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            target = getArguments().getInt("target", 0);
            musicSet = getArguments().getParcelable("set");
        }
        // The list is taken for every target, but only target 2 uses it.
        musics = (List<Music>) TempCache.take("DialogNewPlayList", true);
        View view = inflater.inflate(R.layout.dialog_new_playlist, null);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        nameEdit = view.findViewById(R.id.new_playlist_edittext);
        EditTextUtil.setMaxLength(nameEdit, 120);
        KeyboardUtil.showKeyboard(nameEdit, activity);
        if (1 == target) {
            TextView title = view.findViewById(R.id.new_playlist_title);
            title.setText(R.string.list_rename);
            // For a rename, the field starts with the set's current name.
            nameEdit.setText(musicSet.getName());
        } else {
            List<MusicSet> list = DBManager.getInstance().queryPlaylists(true);
            List<String> names = new ArrayList<>(list.size());
            for (MusicSet s : list) {
                names.add(s.getName());
            }
            // Chooses the default name as the smallest i ≥ 1 for which prefix + i is not an
            // existing playlist name. For example, if prefix 1 and prefix 2 exist but prefix 3
            // does not, the field gets prefix 3; with no playlists it gets prefix 1.
            String prefix = activity.getString(R.string.new_list) + " ";
            int i = 1;
            while (names.contains(prefix + i)) {
                i++;
            }
            String name = prefix + i;
            nameEdit.setText(name);
        }
        Selection.selectAll(nameEdit.getText());
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        KeyboardUtil.hideKeyboard(nameEdit, activity);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Puts the list back under the same key so that the recreated dialog's onCreateView can
        // take it again.
        TempCache.put("DialogNewPlayList", musics);
    }
}

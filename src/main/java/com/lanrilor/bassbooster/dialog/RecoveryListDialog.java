/*
 * Lists backup files as bottom-sheet rows labelled by their modification time, and restores the
 * one tapped. files and names are parallel lists filled together, so a row's position indexes both
 * of them. The restore runs on a background runner behind a progress indicator, and on success the
 * player's track list is reloaded on the main thread.
 */
package com.lanrilor.bassbooster.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lb.library.DateUtil;
import com.lb.library.DensityUtil;
import com.lb.library.MainHandler;
import com.lb.library.ScreenUtils;
import com.lb.library.ToastUtil;
import com.lb.library.progress.ProgressHelper;
import com.soundbooster.virtrualizer.equalizer.musicplayer.R;
import com.lanrilor.bassbooster.activity.base.BottomDialogFragment;
import com.lanrilor.bassbooster.model.backup.BackupManager;
import com.lanrilor.bassbooster.model.database.BackgroundRunner;
import com.lanrilor.bassbooster.model.database.DBManager;
import com.lanrilor.bassbooster.model.player.module.AudioController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RecoveryListDialog extends BottomDialogFragment implements AdapterView.OnItemClickListener {
    private ArrayAdapter<String> adapter;
    private final List<File> files = new ArrayList<>();
    private final List<String> names = new ArrayList<>();

    public static RecoveryListDialog newInstance() {
        return new RecoveryListDialog();
    }

    @Override
    public View createContentView(LayoutInflater layoutInflater, ViewGroup container,
                                      Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.dialog_recovery_list, null);
        TextView emptyTv = view.findViewById(R.id.music_add_empty);
        ListView listView = view.findViewById(R.id.music_add_listview);
        // The adapter wraps the names list itself, so clearing and refilling that list and then
        // calling notifyDataSetChanged updates the rows.
        adapter = new ArrayAdapter<>(activity, R.layout.dialog_music_add_item, names);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        List<File> list = BackupManager.listBackupFiles();
        // Both lists are cleared before refilling, so a repeated createContentView does not
        // duplicate rows.
        files.clear();
        files.addAll(list);
        names.clear();
        String prefix = activity.getString(R.string.list_backup) + " - ";
        String timeFormat = activity.getString(R.string.time_format);
        for (File f : list) {
            // Each label is the list_backup string, " - ", and the file's modification time
            // formatted with the time_format pattern.
            String name = prefix + DateUtil.formatDate(f.lastModified(), timeFormat);
            names.add(name);
        }
        adapter.notifyDataSetChanged();
        // With no backup files the list stays empty and the empty text view shows instead.
        listView.setEmptyView(emptyTv);
        return view;
    }

    @Override
    protected int getHeight() {
        // Estimates the height as 44 dp for each row plus two more rows, plus one pixel per row.
        // The cap is two-thirds of the screen height on phones and half on tablets, so a
        // 1920-pixel-tall phone caps at 1280. Only an estimate at or above the cap returns the
        // cap; otherwise the base height is used.
        int h = DensityUtil.dp2px(activity, 44 * (adapter.getCount() + 2)) + adapter.getCount();
        int maxHeight = ScreenUtils.getScreenHeight(activity) *2/ (ScreenUtils.isTablet(activity)?4:3);
        if(h >= maxHeight) return maxHeight;
        return super.getHeight();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        dismiss();
        // Reads the file by row position, which matches because files and names were filled in the
        // same order.
        final File file = files.get(position);
        ProgressHelper.show(activity, activity.getString(R.string.list_recovering));
        BackgroundRunner.execute(new Runnable() {
            @Override
            public void run() {
                boolean succeeded = BackupManager.restore(activity, file);
                if (succeeded) {
                    // The player's list is reloaded and listeners are refreshed on the main
                    // thread, and only after a successful restore.
                    MainHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            AudioController.getInstance().updateMusicList(DBManager.getInstance().queryMusicsBySetId(-1));
                            AudioController.getInstance().notifyListenersRefresh();
                        }
                    });
                }
                // The progress indicator is hidden and a result toast shown on both outcomes.
                ProgressHelper.hide();
                ToastUtil.show(activity, succeeded ? R.string.list_recovery_succeed : R.string.list_recovery_failed);
            }
        });
    }
}

/*
 * Lets the user walk the device's folders to pick a .lrc file and attach it as lyrics to the Music
 * passed in the intent under "music". Browsing starts at the storage roots from StorageUtils, or
 * at "/" if there are none. The shared files list backs the adapter and is refilled by
 * loadDirectory or showRootDirectories. historyDepth counts how deep the user is below the root
 * list: onItemClick saves the scroll position under the current depth before descending, and
 * onBackPressed climbs to the parent and restores it. Picking a file hands its path to
 * LyricController and ends the activity.
 */
package com.lanrilor.bassbooster.activity;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lb.library.AndroidUtil;
import com.lb.library.StorageUtils;
import com.soundbooster.virtrualizer.equalizer.musicplayer.R;
import com.lanrilor.bassbooster.activity.base.BaseActivity;
import com.lanrilor.bassbooster.entity.Music;
import com.lanrilor.bassbooster.model.lyric.LyricController;
import com.lanrilor.bassbooster.support.DisplayOptions;
import com.lanrilor.bassbooster.view.CustomToolbarLayout;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

public class ActivityLrcBrowse extends BaseActivity implements AdapterView.OnItemClickListener {
    private final ArrayList<File> files = new ArrayList<>();
    private FileListAdapter adapter;
    private String currentDir;
    private ArrayList<File> rootFiles = new ArrayList<>();
    private Music music;
    private TextView dirTextView;
    private ListView listView;

    // Scroll positions saved per directory depth, restored when going back.
    private SparseArray<ScrollState> scrollStates = new SparseArray<>();
    private int historyDepth;

    /**
     * Plain case-sensitive name order with folders and files mixed together, so "Zed" sorts before
     * "abc" and a folder "b" lands between files "a.lrc" and "c.lrc".
     */
    private Comparator<File> fileComparator = new Comparator<File>() {
        @Override
        public int compare(File lhs, File rhs) {
            return lhs.getName().compareTo(rhs.getName());
        }
    };
    /**
     * Keeps readable, non-hidden directories so the user can keep descending, plus files whose
     * lower-cased name ends in ".lrc". For example, "Song.LRC" is kept and "song.txt" is dropped.
     */
    private FileFilter fileFilter = new FileFilter() {
        @Override
        public boolean accept(File file) {
            if (!file.exists() || !file.canRead()) {
                return false;
            }
            if (file.isHidden()) {
                return false;
            }
            if (file.isDirectory()) {
                return true;
            }
            String filename = file.getName().toLowerCase();
            if (filename.endsWith(".lrc")) {
                return true;
            }
            return false;
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lrc_browser;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        music = getIntent().getParcelableExtra("music");
        CustomToolbarLayout toolbarLayout = findViewById(R.id.custom_toolbar_layout);
        toolbarLayout.setupToolbar(this, R.string.file_choose);

        dirTextView = findViewById(R.id.lrc_browser_dir);
        listView = findViewById(R.id.lrc_browser_list);

        adapter = new FileListAdapter();
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(this);

        // Roots must be loaded before showRootDirectories, which copies rootFiles or falls back to
        // "/" when the list is empty. loadStorageRoots also resets historyDepth to 0.
        loadStorageRoots();
        showRootDirectories();
    }

    private void loadDirectory(String dirPath) {
        // currentDir and the header are set before the checks, so an unreadable or non-directory
        // path still becomes the current path while the list keeps its previous entries.
        currentDir = dirPath;
        dirTextView.setText(dirPath);

        File dir = new File(dirPath);
        if (!dir.exists() || !dir.canRead()) {
            return;
        }
        if (!dir.isDirectory()) {
            return;
        }

        // listFiles returns null on an I/O error, which the null check below treats as an empty
        // folder.
        File[] children = dir.listFiles(fileFilter);

        files.clear();
        if (children != null) {
            files.addAll(Arrays.asList(children));
        }
        Collections.sort(files, fileComparator);

        adapter.notifyDataSetChanged();
    }

    /**
     * Depth 0 view. The header shows the literal "/storage" whatever the actual root paths are.
     * All saved scroll states are dropped because no deeper level is open any more.
     */
    private void showRootDirectories() {
        if (rootFiles.isEmpty()) {
            loadDirectory("/");
        } else {
            files.clear();
            files.addAll(rootFiles);

            adapter.notifyDataSetChanged();

            dirTextView.setText("/storage");
        }

        scrollStates.clear();
    }

    private void loadStorageRoots() {
        historyDepth = 0;
        rootFiles.clear();

        for (String path : StorageUtils.getStoragePaths(getApplicationContext())) {
            rootFiles.add(new File(path));
        }
    }

    @Override
    public void onBackPressed() {
        // Depth 0 leaves the activity, depth 1 returns to the root list, and deeper levels reload
        // the parent of currentDir. For example, at depth 2 in /storage/emulated/0/Music, back
        // sets depth 1, lists /storage/emulated/0, and restores the scroll state saved under key
        // 1.
        if (historyDepth == 0) {
            super.onBackPressed();
        } else if (historyDepth == 1) {
            historyDepth--;
            showRootDirectories();
        } else {
            historyDepth--;
            File dir = new File(currentDir);
            File parent = dir.getParentFile();

            loadDirectory(parent.getAbsolutePath());

            // The entry is deleted after reading, so each saved position is used at most once and
            // a later descent from this level stores a fresh one.
            ScrollState scrollState = scrollStates.get(historyDepth, null);
            scrollStates.delete(historyDepth);

            if (scrollState != null) {
                listView.setSelectionFromTop(scrollState.position, scrollState.top);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        File file = adapter.getFile(position);
        if (file.isDirectory()) {
            ScrollState scrollState = new ScrollState();
            // Records the first visible row and its pixel offset from the top of the list, which
            // is negative when the row is partly scrolled off. For example, row 12 shifted up 30px
            // is stored as (12, -30) so setSelectionFromTop can put it back exactly.
            scrollState.position = listView.getFirstVisiblePosition();
            View childView = listView.getChildAt(0);
            scrollState.top = childView != null ? childView.getTop() : 0;
            scrollStates.put(historyDepth, scrollState);
            historyDepth++;

            loadDirectory(file.getAbsolutePath());
        } else {
            // A non-directory entry can only be a .lrc file because of fileFilter.
            LyricController.updateLyric(music, file.getAbsolutePath());
            AndroidUtil.end(this);
        }
    }

    /**
     * One saved scroll position, keyed in scrollStates by the depth it was taken at.
     */
    private static final class ScrollState {
        int position;
        int top;
    }

    private class FileListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public Object getItem(int position) {
            return getFile(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public File getFile(int position) {
            return files.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FileItemHolder holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.lrc_browser_list_item, null);
                holder = new FileItemHolder();
                holder.imageView = convertView.findViewById(R.id.lrc_browser_item_image);
                holder.titleView = convertView.findViewById(R.id.lrc_browser_item_title);
                convertView.setTag(holder);
            } else {
                holder = (FileItemHolder) convertView.getTag();
            }

            File file = getFile(position);
            holder.imageView.setImageResource(file.isDirectory() ?
                    DisplayOptions.getDefaultArtwork(-6, false) : R.drawable.vector_default_lrc);
            holder.titleView.setText(file.getName());

            return convertView;
        }

        class FileItemHolder {
            ImageView imageView;
            TextView titleView;
        }
    }
}

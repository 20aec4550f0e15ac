package com.lanrilor.bassbooster.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lb.library.FileUtils;
import com.lb.library.StatusBarUtil;
import com.lb.library.StorageUtils;
import com.soundbooster.virtrualizer.equalizer.musicplayer.R;
import com.lanrilor.bassbooster.activity.base.BaseActivity;
import com.lanrilor.bassbooster.entity.Music;
import com.lanrilor.bassbooster.model.database.BackgroundRunner;
import com.lanrilor.bassbooster.model.database.MusicScanner;
import com.lanrilor.bassbooster.model.player.module.MusicUtils;
import com.lanrilor.bassbooster.model.scan.FileScanThread;
import com.lanrilor.bassbooster.model.scan.LibraryLoadThread;
import com.lanrilor.bassbooster.model.scan.MusicScanProgressView;
import com.lanrilor.bassbooster.model.scan.ScanPathManager;
import com.lanrilor.bassbooster.support.AdManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Folder scan: finds the audio files in the chosen folders (all storage when none is chosen) that
 * the media store does not list, adds them to it, reloads the library and shows the counts.
 */
public class ScanMusicActivity extends BaseActivity implements View.OnClickListener {
    private MusicScanProgressView progressView;
    private TextView pathText;
    private TextView resultText;
    private TextView startButton;
    private FileScanThread scanThread;
    private int foundCount;
    private int addedCount;
    /**
     * 0: the folder being scanned; 1: the files found (FileScanThread); 4: the library reloaded
     * (LibraryLoadThread).
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    pathText.setText((String) msg.obj);
                    break;
                case 1:
                    addToMediaStore((String[]) msg.obj);
                    break;
                case 4:
                    showResult((MusicScanner.ScanResult) msg.obj);
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scan_music;
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(rootView.findViewById(R.id.status_bar_space));
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.scan_music_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        progressView = rootView.findViewById(R.id.scan_progress);
        pathText = rootView.findViewById(R.id.scan_path);
        resultText = rootView.findViewById(R.id.scan_result);
        startButton = rootView.findViewById(R.id.scan_start);
        startButton.setOnClickListener(this);
        rootView.findViewById(R.id.scan_folders).setOnClickListener(this);
        showFolders();
    }

    private void showFolders() {
        pathText.setText(TextUtils.join("\n", ScanPathManager.getInstance().getPaths(this)));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.scan_folders:
                showFolderDialog();
                break;
            case R.id.scan_start:
                if (scanThread != null) {
                    stopScan();
                    showFolders();
                } else {
                    resultText.setText(null);
                    progressView.startAnimation();
                    startButton.setText(R.string.scan_stop);
                    scanThread = new FileScanThread(handler, ScanPathManager.getInstance().getPaths(this));
                    scanThread.start();
                }
                break;
        }
    }

    private void stopScan() {
        scanThread.cancel();
        scanThread = null;
        progressView.stopAnimation();
        startButton.setText(R.string.scan_start);
    }

    /**
     * The storage roots and the folders right under them, ticked when chosen. Choosing a folder
     * drops the chosen ones inside or above it (ScanPathManager.addPath), so the ticks are
     * refreshed after each tap.
     */
    private void showFolderDialog() {
        final List<String> folders = new ArrayList<>();
        for (String root : StorageUtils.getStoragePaths(this)) {
            folders.add(root);
            File[] dirs = new File(root).listFiles();
            if (dirs != null) {
                Arrays.sort(dirs);
                for (File dir : dirs) {
                    if (dir.isDirectory() && !dir.isHidden()) {
                        folders.add(dir.getAbsolutePath());
                    }
                }
            }
        }
        final ScanPathManager manager = ScanPathManager.getInstance();
        boolean[] checked = new boolean[folders.size()];
        for (int i = 0; i < checked.length; i++) {
            checked[i] = manager.containsPath(folders.get(i));
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.scan_folders)
                .setMultiChoiceItems(folders.toArray(new String[0]), checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        if (isChecked) {
                            manager.addPath(folders.get(which));
                        } else {
                            manager.removePath(folders.get(which));
                        }
                        ListView list = ((AlertDialog) dialog).getListView();
                        for (int i = 0; i < folders.size(); i++) {
                            list.setItemChecked(i, manager.containsPath(folders.get(i)));
                        }
                    }
                })
                .setPositiveButton(R.string.ok, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        showFolders();
                    }
                })
                .show();
    }

    /**
     * Off the main thread: each file found goes into the media store, then the library is read
     * from it again (message 4).
     */
    private void addToMediaStore(final String[] paths) {
        foundCount = paths.length;
        addedCount = 0;
        final Context context = getApplicationContext();
        BackgroundRunner.execute(new Runnable() {
            @Override
            public void run() {
                for (String path : paths) {
                    if (MusicUtils.saveToMediaStore(context, readMusic(path))) {
                        addedCount++;
                    }
                }
                LibraryLoadThread.startLoad(context, handler);
            }
        });
    }

    /**
     * The file's tags where the platform reads them; else its name, its folder as the album and
     * an unknown artist, as the system scanner names untagged files.
     */
    private static Music readMusic(String path) {
        File file = new File(path);
        Music music = new Music();
        music.setPath(path);
        music.setTitle(FileUtils.getNameWithoutExtension(path));
        music.setArtist(MediaStore.UNKNOWN_STRING);
        music.setAlbum(file.getParentFile().getName());
        music.setSize(file.length());
        music.setDateModified(file.lastModified());
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (duration != null) {
                music.setDuration(Integer.parseInt(duration));
            }
            String title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            if (title != null) {
                music.setTitle(title);
            }
            String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            if (artist != null) {
                music.setArtist(artist);
            }
            String album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
            if (album != null) {
                music.setAlbum(album);
            }
        } catch (Exception e) {
            // Not a file the platform reads: the defaults stay.
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return music;
    }

    /**
     * The scan's counts: files found, files added to the media store and songs in the library
     * (those the short-song and ringtone settings hide left out). The media store's change
     * observer may have read the added files into the library before this load, so the load's
     * own new count is not the number added.
     */
    private void showResult(MusicScanner.ScanResult result) {
        scanThread = null;
        progressView.requestStop();
        startButton.setText(R.string.scan_start);
        showFolders();
        if (result != null) {
            resultText.setText(getString(R.string.scan_result, foundCount, addedCount,
                    result.totalCount - result.filteredCount));
        }
        AdManager.showInterstitialAfterScan(this);
    }

    @Override
    protected void onDestroy() {
        if (scanThread != null) {
            scanThread.cancel();
        }
        // Null when the start was redirected before the views were made.
        if (progressView != null) {
            progressView.stopAnimation();
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}

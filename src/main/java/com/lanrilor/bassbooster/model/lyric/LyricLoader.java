package com.lanrilor.bassbooster.model.lyric;

import android.util.Log;

import com.lb.library.FileUtils;
import com.lb.library.LibraryConfig;
import com.lb.library.ObjectUtil;
import com.lb.library.TaskRunner;
import com.lanrilor.bassbooster.entity.Lyric;
import com.lanrilor.bassbooster.support.StoragePaths;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class LyricLoader {
    private static final Executor executor = new ThreadPoolExecutor(0, 1, 100, TimeUnit.MILLISECONDS, new LinkedBlockingDeque<>());
    private static final List<DiskTask> tasks = new ArrayList<>();

    // Find a task with a specific LyricRequest in the task list
    private static DiskTask findTask(LyricRequest request) {
        synchronized (tasks) {
            DiskTask task = null;
            for (DiskTask t : tasks) {
                if (ObjectUtil.equals(request, t.request)) {
                    task = t;
                    break;
                }
            }
            return task;
        }
    }

    // Load lyrics with a given request and callback
    public static void load(LyricRequest request, LyricCallback callback) {
        DiskTask task = findTask(request);
        if (task == null) {
            task = new DiskTask(request);
            if (callback != null) {
                task.addCallback(callback);
            }
            synchronized (tasks) {
                tasks.add(task);
            }
            executor.execute(task);
        } else if (callback != null) {
            task.addCallback(callback);
        }
    }

    // Load all callbacks for a given LyricRequest
    public static void loadAll(List<LyricCallback> callbacks, LyricRequest request) {
        DiskTask task = findTask(request);
        if (task == null) {
            task = new DiskTask(request);
            task.addCallbacks(callbacks);
            synchronized (tasks) {
                tasks.add(task);
            }
            executor.execute(task);
        } else {
            task.addCallbacks(callbacks);
        }
    }

    // Check whether a path resolves to a location inside the lyrics directory
    private static boolean isInLyricsDir(String path) {
        try {
            String base = new File(StoragePaths.lyricsDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    // Remove a task from the task list
    private static void removeTask(DiskTask task) {
        synchronized (tasks) {
            tasks.remove(task);
        }
    }

    /**
     * Task for loading lyrics from disk.
     */
    private static class DiskTask implements Runnable {

        private final LyricRequest request;
        private final List<LyricCallback> callbacks;

        public DiskTask(LyricRequest request) {
            this.request = request;
            this.callbacks = new ArrayList<>();
        }

        // Find local lyrics for the given LyricRequest
        private Lyric findLocalLyric(LyricRequest request) {
            String lyricPath = request.getLyricPath();
            if (lyricPath != null) {
                Lyric lyric = LyricParser.parseText(lyricPath);
                if (lyric != null) return lyric;
            }
            Lyric embeddedLyric = Mp3LyricReader.readEmbeddedLyric(request.getMusicPath());
            if (embeddedLyric != null) return embeddedLyric;

            // Try to find lyrics with the music title in the lyrics directory
            String lyricFilePath = StoragePaths.lyricsDir + request.getMusicTitle() + ".lrc";
            if (!lyricFilePath.equals(lyricPath) && isInLyricsDir(lyricFilePath)) {
                Lyric lyricFromFile = LyricParser.parseText(lyricFilePath);
                if (lyricFromFile != null) return lyricFromFile;
                FileUtils.deleteFile(new File(lyricFilePath));
            }

            // Try to find lyrics with the music file name in the lyrics directory
            String musicFilePath = StoragePaths.lyricsDir + FileUtils.getFileBaseName(request.getMusicPath()) + ".lrc";
            if (!musicFilePath.equals(lyricPath) && !musicFilePath.equals(lyricFilePath)) {
                Lyric lyricFromMusicFile = LyricParser.parseText(musicFilePath);
                if (lyricFromMusicFile != null) return lyricFromMusicFile;
                FileUtils.deleteFile(new File(musicFilePath));
            }

            return null;
        }

        // Notify all callbacks that the lyric loading failed
        private void notifyFailed() {
            for (LyricCallback callback : callbacks) {
                callback.onFailed(request);
            }
            callbacks.clear();
        }

        // Notify all callbacks that the lyric has been loaded successfully
        private void notifyLoaded(Lyric lyric) {
            for (LyricCallback callback : callbacks) {
                callback.onLoaded(request, lyric);
            }
            callbacks.clear();
            LyricCache.putLyric(request, lyric);
        }

        // Add a callback to the list
        public void addCallback(LyricCallback callback) {
            synchronized (callbacks) {
                callbacks.add(callback);
            }
        }

        // Add multiple callbacks to the list
        public void addCallbacks(List<LyricCallback> callbacks) {
            synchronized (this.callbacks) {
                this.callbacks.addAll(callbacks);
            }
        }

        @Override
        public void run() {
            Lyric lyric = findLocalLyric(request);
            // Removed before the result is posted, so a request after its delivery starts anew.
            removeTask(this);
            if (lyric != null) {
                TaskRunner.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        notifyLoaded(lyric);
                    }
                });
            } else {
                if (!request.isNetExecuted() && request.shouldRefetch()) {
                    if (LibraryConfig.DEBUG) {
                        Log.i("DiskTask", "run:" + request.toString());
                    }
                    request.setNetExecuted(true);
                    TaskRunner.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            // Request lyrics from the network
                            LyricDownloader.load(request, callbacks);
                        }
                    });
                } else {
                    TaskRunner.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            notifyFailed();
                        }
                    });

                }
            }
        }
    }
}

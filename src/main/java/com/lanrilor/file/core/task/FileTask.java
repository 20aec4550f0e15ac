package com.lanrilor.file.core.task;

import android.content.Context;
import android.content.Intent;

import com.lanrilor.file.dialog.DialogCommen;
import com.lanrilor.file.dialog.DialogProgress;
import com.lanrilor.file.storage.DocumentFileHelper;
import com.lanrilor.file.storage.FileDeleter;
import com.lanrilor.file.storage.SdCardPreference;
import com.lanrilor.file.storage.StorageHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Deletes a list of files one by one on its own thread and shows the count in DialogProgress.
 * A file that File.delete can't remove but lies on the SD card goes through the granted document
 * tree; with no tree granted yet, DialogCommen (mode 0) asks for one and the task waits for
 * proceed(). onFinished runs on the task's thread at the end. The dialogs find the task by its
 * id to pause, resume or cancel it.
 */
public class FileTask implements Runnable {

    private static final Map<Integer, FileTask> tasks = new HashMap<>();
    private static int lastId;

    private final int id;
    private final Context context;
    private final List<String> paths;
    private final Runnable onFinished;
    private boolean paused;
    private boolean cancelled;
    private boolean waitingAccess;

    private FileTask(int id, Context context, List<String> paths, Runnable onFinished) {
        this.id = id;
        this.context = context.getApplicationContext();
        this.paths = paths;
        this.onFinished = onFinished;
    }

    public static synchronized FileTask get(int taskId) {
        return tasks.get(taskId);
    }

    public static FileTask delete(Context context, List<String> paths, Runnable onFinished) {
        FileTask task;
        synchronized (FileTask.class) {
            task = new FileTask(++lastId, context, paths, onFinished);
            tasks.put(task.id, task);
        }
        new Thread(task).start();
        return task;
    }

    @Override
    public void run() {
        for (int i = 0; i < paths.size() && awaitRunning(); i++) {
            String path = paths.get(i);
            if (!FileDeleter.deleteRecursive(path)) {
                deleteOnSdcard(path);
            }
            DialogProgress.start(context, id, i + 1, paths.size());
        }
        synchronized (FileTask.class) {
            tasks.remove(id);
        }
        onFinished.run();
    }

    /**
     * Waits while paused; false once the task is cancelled.
     */
    private synchronized boolean awaitRunning() {
        while (paused && !cancelled) {
            try {
                wait();
            } catch (InterruptedException e) {
                return false;
            }
        }
        return !cancelled;
    }

    private void deleteOnSdcard(String path) {
        String sdcardPath = StorageHelper.getExternalSdcardPath(context);
        if (FileDeleter.isEmpty(sdcardPath) || !path.startsWith(sdcardPath) || !StorageHelper.isSafSupported()) {
            return;
        }
        if (SdCardPreference.getInstance().getSdcardUri() == null) {
            synchronized (this) {
                waitingAccess = true;
            }
            Intent intent = new Intent(context, DialogCommen.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("mode", 0);
            intent.putExtra("taskId", id);
            context.startActivity(intent);
            synchronized (this) {
                while (waitingAccess && !cancelled) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }
        DocumentFileHelper.delete(context, path);
    }

    /**
     * Goes on after the SD-card access request, granted or not.
     */
    public synchronized void proceed() {
        waitingAccess = false;
        notifyAll();
    }

    public synchronized void pause() {
        paused = true;
    }

    public synchronized void resume() {
        paused = false;
        notifyAll();
    }

    public synchronized void cancel() {
        cancelled = true;
        notifyAll();
    }
}

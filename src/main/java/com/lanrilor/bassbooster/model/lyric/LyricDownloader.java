/*
 * Runs network lyric downloads and merges duplicate requests. load fails at once while the request
 * is still inside its no-retry window. Otherwise it adds its callbacks to a pending task whose
 * request is equal, or creates a DownloadTask, records it in the shared list and queues it. The
 * task downloads on a pool thread and removes itself from the list. It then posts its result
 * through TaskRunner: on success it hands its callbacks to LyricLoader.loadAll to parse the saved
 * file, otherwise it reports failure.
 */
package com.lanrilor.bassbooster.model.lyric;

import com.lb.library.ObjectUtil;
import com.lb.library.TaskRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 负责从网络下载加载歌词文本信息
 */
public class LyricDownloader {

    /**
     * There are no core threads, so idle workers end after 100 ms; tasks wait in an unbounded
     * queue.
     */
    private static final Executor executor = new ThreadPoolExecutor(0, 2, 100, TimeUnit.MILLISECONDS, new LinkedBlockingDeque<Runnable>());
    /**
     * This holds pending tasks and is guarded by its own lock; entries leave in run, before the
     * result is posted.
     */
    private static final List<DownloadTask> tasks = new ArrayList<>();

    private static DownloadTask findTask(LyricRequest request) {
        synchronized (tasks) {
            DownloadTask task = null;
            for (DownloadTask t : tasks) {
                if (ObjectUtil.equals(request, t.request)) {
                    task = t;
                    break;
                }
            }
            return task;
        }
    }

    /**
     * 下载歌词文本信息
     */
    public static void load(LyricRequest request, List<LyricCallback> originCallbacks) {
        // shouldRefetch is false only for a "NONE"-marked lyric path that is under seven days old.
        if (!request.shouldRefetch()) {
            // 暂不允许重新请求网络，直接通知失败
            if (originCallbacks != null) {
                for (LyricCallback callback : originCallbacks) {
                    callback.onFailed(request);
                }
            }
            return;
        }
        DownloadTask task = findTask(request);
        // No task with an equal request, meaning the same music path and lyric path, is pending,
        // so a new one is started.
        if (task == null) {

            task = new DownloadTask(request);
            if (originCallbacks != null) {

                task.addCallbacks(originCallbacks);
            }

            synchronized (tasks) {
                tasks.add(task);
            }
            //加入线程池执行
            executor.execute(task);
        } else {
            if (originCallbacks != null) {
                // A pending download picks up these callbacks, so every caller is told of the
                // single result.
                task.addCallbacks(originCallbacks);
            }
        }
    }

    private static void removeTask(DownloadTask task) {
        synchronized (tasks) {
            tasks.remove(task);
        }
    }

    /**
     * 网络请求歌词任务
     */
    private static class DownloadTask implements Runnable {

        private final LyricRequest request;
        private final List<LyricCallback> callbacks;

        public DownloadTask(LyricRequest request) {
            this.request = request;
            this.callbacks = new ArrayList<>();
        }

        /**
         * 下载完成，从硬盘中重新加载歌词
         */
        private void reloadFromDisk() {
            // The same callback list is passed on; LyricLoader copies it into its disk task with
            // addAll.
            LyricLoader.loadAll(callbacks, request);
        }

        /**
         * callback通知失败
         */
        private void notifyFailed() {
            for (LyricCallback callback : callbacks) {
                callback.onFailed(request);
            }
            // Clearing the list after notifying keeps any callback from receiving a second result
            // from this task.
            this.callbacks.clear();
        }

        /**
         * 添加回调
         */
        public void addCallbacks(List<LyricCallback> callbacks) {
            synchronized (this.callbacks) {
                this.callbacks.addAll(callbacks);
            }
        }

        @Override
        public void run() {
            // This blocks on two HTTP requests, which is why it runs on the executor and not on
            // the posting thread.
            boolean downloaded = LyricHttpUtil.downloadLyric(request);
            // Removed before the result is posted, so a request after its delivery starts anew.
            removeTask(this);
            if (downloaded) {
                //下载成功
                TaskRunner.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        reloadFromDisk();
                    }
                });
            } else {
                //下载失败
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

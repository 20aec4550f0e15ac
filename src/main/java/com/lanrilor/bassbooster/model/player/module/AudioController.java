/*
 * Keeps one app-wide play queue and a BassPlayer in step, turning queue edits and player callbacks
 * into loads, listener callbacks, notification updates and widget broadcasts. The constructor
 * rebuilds the queue from the saved last play state. Queue-changing calls get a QueueResult from
 * AudioPlayerQueue, load a new source into the player when the current item moved, and then pass
 * the result to applyPlayResult. applyPlayResult schedules a queue save and tells the listeners
 * what changed. Listener callbacks only run on the main thread; calls from other threads re-post
 * themselves through MainHandler. A boolean sleep-timer flag is shared by playback completion and
 * by every user action that cancels the timer.
 */
package com.lanrilor.bassbooster.model.player.module;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.lb.library.LibraryConfig;
import com.lb.library.LibraryContext;
import com.lb.library.ListUtil;
import com.lb.library.MainHandler;
import com.lb.library.ToastUtil;
import com.soundbooster.virtrualizer.equalizer.musicplayer.R;
import com.lanrilor.bassbooster.entity.Music;
import com.lanrilor.bassbooster.entity.MusicSet;
import com.lanrilor.bassbooster.model.database.DBManager;
import com.lanrilor.bassbooster.model.player.bass.BassPlayer;
import com.lanrilor.bassbooster.model.player.bass.PlayerListener;
import com.lanrilor.bassbooster.model.player.mode.PlayMode;
import com.lanrilor.bassbooster.model.player.mode.PlayModeUtils;
import com.lanrilor.bassbooster.service.MusicPlayService;
import com.lanrilor.bassbooster.support.AppSettings;
import com.lanrilor.bassbooster.support.DisplayOptions;
import com.lanrilor.bassbooster.support.DelayedTasks;
import com.lanrilor.bassbooster.support.TimeUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class AudioController implements PlayerListener {

    /**
     * Lazily created singleton; it holds a context taken from LibraryContext.
     */
    @SuppressLint("StaticFieldLeak")
    private static AudioController instance;

    private Context context;
    /**
     * Every loop over these listeners runs on the main thread, because each notifier re-posts
     * itself there first.
     */
    private final List<com.lanrilor.bassbooster.activity.base.PlayerListener> listeners = new LinkedList<>();
    private AudioPlayerQueue<Music> playlist = new AudioPlayerQueue<>();
    private BassPlayer player;
    private QueueSaver queueSaver;
    private PlayRecorder playRecorder;
    /**
     * While true, the next track completion ends playback through SleepTimer instead of moving on.
     * Most user-driven playback calls reset it through cancelSleepTimer.
     */
    private boolean sleepTimerActive;

    private AudioController() {
        player = new BassPlayer();
        player.setListener(this);
        context = LibraryContext.getInstance().getContext();
        queueSaver = new QueueSaver();
        playRecorder = new PlayRecorder();
        // The saved state is used only when it has exactly two entries and the first is not -1.
        // The first entry is used as a music id and the second as a seek position.
        int[] status = AppSettings.getInstance().getLastPlayState();
        MusicSet set = new MusicSet(-9);
        if (status != null && status.length == 2 && status[0] != -1) {
            Music currentMusic = new Music(status[0]);
            // Rebuilds the queue from the MusicSet(-9) query with the cursor placed on the saved
            // track when it is present.
            AudioPlayerQueue.QueueResult result = playlist.resetAroundItem(getMusicList(set), currentMusic);
            if (result.isCurrentChanged()) {
                // The source is loaded without calling play().
                player.setDataSource(getCurrentMusic(), 0);
            }
            if (status[1] > 0) {
                // The saved position is applied only when the queue really landed on the saved
                // track. This avoids seeking a different song when the saved one is no longer in
                // the list.
                if (currentMusic.equals(getCurrentMusic())) {
                    setProgress(status[1]);
                }
            }
            applyPlayResult(result);
        } else {
            // With no usable saved state, the same query is loaded with the cursor on index 0.
            applyPlayResult(playlist.resetWithCursor(getMusicList(set), 0));
        }
    }

    /**
     * A null set falls back to the default set from DisplayOptions. ensureQueueLoaded relies on
     * this.
     */
    private List<Music> getMusicList(MusicSet musicSet) {
        if (musicSet == null) {
            musicSet = DisplayOptions.getDefaultSet(context);
        }
        return DBManager.getInstance().queryMusics(musicSet);
    }

    /**
     * Double-checked locking, so the constructor, with its database query and player setup, runs
     * at most once under the class lock.
     */
    public static AudioController getInstance() {
        if (instance == null) {
            synchronized (AudioController.class) {
                if (instance == null) {
                    instance = new AudioController();
                }
            }
        }
        return instance;
    }

    /**
     * Lets play(), next() and previous() work on an empty queue by loading the default set at
     * index 0 first. play() still checks the size afterwards, because the query can return
     * nothing.
     */
    private void ensureQueueLoaded() {
        if (playlist.getSize() == 0) {
            setMusicListAt(getMusicList(null), 0);
        }
    }

    /**
     * Shared tail of every queue edit. A failed result, or one that changed neither the list nor
     * the current item, does nothing. A list change saves the queue and refreshes listeners. A
     * current-item change updates the running service's notification and announces the new track.
     */
    private void applyPlayResult(AudioPlayerQueue.QueueResult result) {
        if (LibraryConfig.DEBUG) {
            Log.i("AudioController", result.toString());
        }
        if (!result.isSucceeded()) {
            return;
        }
        if (!(result.isListChanged() || result.isCurrentChanged())) {
            return;
        }
        // 是否播放列表发生改变?
        if (result.isListChanged()) {
            queueSaver.schedule();
            notifyListenersRefresh();
        }
        // 当前播放音乐发生改变?
        if (result.isCurrentChanged()) {
            // 刷新服务
            if (MusicPlayService.isRunning()) {
                MusicPlayService.sendAction(context, "ACTION_UPDATE_NOTIFICATION");
            }
            notifyMusicUpdated(getCurrentMusic());
        }
    }

    // 通知列表刷新
    public void notifyListenersRefresh() {
        // Off the main thread the method posts itself to MainHandler and returns. The loop then
        // runs later on the main thread.
        if (TimeUtil.isMainThread()) {
            for (com.lanrilor.bassbooster.activity.base.PlayerListener listener : listeners) {
                listener.onMusicStop();
            }
        } else {
            MainHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    notifyListenersRefresh();
                }
            });
        }
    }

    /**
     * Player callback. It forwards the state to each listener, updates the widget and sends the
     * notification update, all on the main thread.
     */
    @Override
    public void onPlayingChanged(final boolean playing) {
        if (TimeUtil.isMainThread()) {
            for (com.lanrilor.bassbooster.activity.base.PlayerListener listener : listeners) {
                listener.onSwitchChanged(playing);
            }
            updateWidget();
            // Unlike applyPlayResult, this sends the notification update without first checking
            // MusicPlayService.isRunning().
            MusicPlayService.sendAction(context, "ACTION_UPDATE_NOTIFICATION");
        } else {
            MainHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    onPlayingChanged(playing);
                }
            });
        }
    }

    @Override
    public void onComplete() {
        // A pending sleep timer takes effect here: the flag is cleared and SleepTimer's onTimeUp
        // is called, and the queue is not advanced.
        if (sleepTimerActive) {
            sleepTimerActive = false;
            SleepTimer.getInstance().onTimeUp();
            return;
        }
        // When the move fails, the current track is loaded again with argument 0 instead of 1. The
        // result is then replaced with QueueResult.of(true, false) before it is applied.
        AudioPlayerQueue.QueueResult result = playlist.moveToNext(true);
        if (result.isSucceeded()) {
            player.setDataSource(getCurrentMusic(), 1);
        } else {
            player.setDataSource(getCurrentMusic(), 0);
            result = AudioPlayerQueue.QueueResult.of(true, false);
        }
        applyPlayResult(result);
    }

    /**
     * Shows a toast naming the broken track, then after 1000 ms tries to move to the next track. A
     * track with an empty title gets no toast.
     */
    @Override
    public void onError(int what) {
        if (LibraryConfig.DEBUG) {
            Log.w("AudioController", "onError:" + what);
        }
        Music music = getCurrentMusic();
        if (!TextUtils.isEmpty(music.getTitle())) {
            ToastUtil.show(context, context.getString(R.string.invalid_music, music.getTitle()));
        }
        DelayedTasks.postDelayed("TAG_PLAY_NEXT", new Runnable() {
            @Override
            public void run() {
                AudioPlayerQueue.QueueResult result = playlist.moveToNext(true);
                // Nothing is loaded when the queue could not move or stayed on the same item.
                if (result.isSucceeded() && result.isCurrentChanged()) {
                    player.setDataSource(getCurrentMusic(), 1);
                    applyPlayResult(result);
                }
            }
        }, 1000);
    }

    /**
     * Starts play tracking with the player's duration for the newly loaded track.
     */
    @Override
    public void onMusicChanged(Music music) {
        playRecorder.startTracking(music, player.getDuration());
    }

    /**
     * Progress goes to each listener's onPlayModeChanged with the position, and to playRecorder,
     * on the main thread.
     */
    @Override
    public void onProgress(final int position, final int duration) {
        if (TimeUtil.isMainThread()) {
            for (com.lanrilor.bassbooster.activity.base.PlayerListener listener : listeners) {
                listener.onPlayModeChanged(position);
            }
            playRecorder.onProgress(position, duration);
        } else {
            MainHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    onProgress(position, duration);
                }
            });
        }
    }

    /**
     * A null music, or one with id -1, is ignored. Otherwise the favourite flag is flipped,
     * playlist 1 in the database gains or loses the id to match, and the new flag is copied onto
     * the matching queue entry.
     */
    public void toggleFavorite(Music music) {
        if (music != null) {
            if (music.getId() != -1) {
                music.setFavorite(!music.isFavorite());
                if (music.isFavorite()) {
                    DBManager.getInstance().addMusicToPlaylist(music.getId(), 1);
                } else {
                    DBManager.getInstance().removeMusicFromPlaylist(music.getId(), 1);
                }
                updateMusicItem(music, new AudioPlayerQueue.ItemReplacer<Music>() {
                    @Override
                    public void replace(Music oldItem, Music newItem) {
                        oldItem.setFavorite(newItem.isFavorite());
                    }
                });
                notifyListenersRefresh();
            }
        }
    }

    /**
     * The stub Music carries only the id and the new album. Its replacer copies just the album, so
     * the rest of the matched queue entry is kept.
     */
    public void updateMusicAlbum(int id, final String album) {
        if (LibraryConfig.DEBUG) {
            Log.d("AudioController", "updateMusicAlbum");
        }
        Music updated = new Music(id);
        updated.setAlbum(album);
        updateMusicItem(updated, new AudioPlayerQueue.ItemReplacer<Music>() {
            @Override
            public void replace(Music oldItem, Music newItem) {
                oldItem.setAlbum(newItem.getAlbum());
            }
        });
    }

    /**
     * Applies the replacer to the queue entry matching updated. It always runs on the main thread
     * and re-posts itself when called from elsewhere.
     */
    public void updateMusicItem(final Music updated, final AudioPlayerQueue.ItemReplacer<Music> replacer) {
        if (LibraryConfig.DEBUG) {
            Log.d("AudioController", "updateMusic2");
        }
        if (TimeUtil.isMainThread()) {
            applyPlayResult(playlist.replace(updated, replacer));
        } else {
            MainHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    updateMusicItem(updated, replacer);
                }
            });
        }
    }

    public void setMusicWithIndex(MusicSet set, int position) {
        if (LibraryConfig.DEBUG) {
            Log.d("AudioController", "setMusic3");
        }
        setMusicListAt(getMusicList(set), position);
    }

    public void setMusicWithItem(MusicSet set, Music music) {
        if (LibraryConfig.DEBUG) {
            Log.d("AudioController", "setMusic4");
        }
        setMusicListWithItem(getMusicList(set), music);
    }

    /**
     * A null list is replaced by the query for set. startItem is then looked up in whichever list
     * is used.
     */
    public void setMusicWithList(MusicSet set, List<Music> musicList, Music startItem) {
        if (LibraryConfig.DEBUG) {
            Log.d("AudioController", "setMusic5");
        }
        if (musicList == null) {
            musicList = getMusicList(set);
        }
        setMusicListWithItem(musicList, startItem);
    }

    /**
     * A null list keeps the current queue and only jumps to position. A non-null list replaces the
     * queue with the cursor at position.
     */
    public void setMusicListAt(List<Music> musicList, int position) {
        if (LibraryConfig.DEBUG) {
            Log.d("AudioController", "setMusic1");
        }
        AudioPlayerQueue.QueueResult result;
        if (musicList == null) {
            result = playlist.jumpTo(position);
        } else {
            result = playlist.resetWithCursor(musicList, position);
        }
        // A new current track cancels any sleep timer and is loaded with argument 2.
        if (result.isCurrentChanged()) {
            cancelSleepTimer();
            player.setDataSource(getCurrentMusic(), 2);
        }
        applyPlayResult(result);
    }

    public void setMusicListWithItem(List<Music> musicList, Music startItem) {
        if (LibraryConfig.DEBUG) {
            Log.d("AudioController", "setMusic2");
        }
        // The index is taken from the list that setMusicListAt will use: the current queue when
        // musicList is null, otherwise the new list.
        int index = musicList == null
                ? MusicUtils.indexOf(playlist.getItems(), startItem)
                : MusicUtils.indexOf(musicList, startItem);
        setMusicListAt(musicList, index);
    }

    public void shuffleMusic(MusicSet set, List<Music> musicList) {
        if (LibraryConfig.DEBUG) {
            Log.d("AudioController", "shuffle");
        }
        // A null set returns at once, even when musicList is given.
        if (set == null) {
            return;
        }
        if (musicList == null) {
            musicList = getMusicList(set);
        }
        // Forces PlayMode.create(0, 1) unless the queue is already list loop and shuffled; this
        // also toasts and saves the mode.
        if (getAudioMode().getLoopMode() != 1 || !getAudioMode().isShuffle()) {
            setAudioMode(PlayMode.create(0, 1));
        }
        // When the queue already holds the same list, it just moves to the next track. Otherwise
        // the queue is reset to the list at index 0 before moving.
        if (ListUtil.isEqual(playlist.getItems(), musicList)) {
            next();
        } else {
            AudioPlayerQueue.QueueResult result = playlist.resetWithCursor(musicList, 0);
            next();
            // The reset result is never passed to applyPlayResult, so its list change is saved and
            // announced here. next() applies only its own result.
            if (result.isListChanged()) {
                queueSaver.schedule();
                notifyListenersRefresh();
            }
        }
    }

    /**
     * A copy is queued, so later changes to the caller's object do not reach the queue entry.
     */
    public void appendMusic(Music music) {
        if (LibraryConfig.DEBUG) {
            Log.d("AudioController", "appendMusic1");
        }
        ToastUtil.show(context, MusicUtils.getSongCountText(context, R.string.enqueue_msg_count, 1));
        applyPlayResult(playlist.add(music.copy()));
    }

    public void appendMusicList(List<Music> musicList) {
        if (LibraryConfig.DEBUG) {
            Log.d("AudioController", "appendMusic2");
        }
        // Each item is copied before it is queued. The toast count is the number of copies, so an
        // empty list gives a count of 0.
        List<Music> copyList = new ArrayList<>(musicList.size());
        for (Music music : musicList) {
            copyList.add(music.copy());
        }
        ToastUtil.show(context, MusicUtils.getSongCountText(context, R.string.enqueue_msg_count, copyList.size()));
        applyPlayResult(playlist.addAll(copyList));
    }

    public void appendMusicToNext(Music music) {
        if (LibraryConfig.DEBUG) {
            Log.d("AudioController", "appendMusicToNext");
        }
        ToastUtil.show(context, MusicUtils.getSongCountText(context, R.string.enqueue_msg_count, 1));
        applyPlayResult(playlist.insertNext(music.copy()));
        // Inserting after the current track also starts playback when the player is idle.
        if (!isPlaying()) {
            play();
        }
    }

    public void removeMusic(Music music) {
        if (LibraryConfig.DEBUG) {
            Log.d("AudioController", "removeMusic1");
        }
        // The music is looked up in the queue by MusicUtils.indexOf, and removeMusicAt is given
        // that index.
        int position = MusicUtils.indexOf(playlist.getItems(), music);
        removeMusicAt(position);
    }

    public void removeMusicAt(int position) {
        if (LibraryConfig.DEBUG) {
            Log.d("AudioController", "removeMusic2");
        }
        AudioPlayerQueue.QueueResult result = playlist.removeAt(position);
        // When the current track was removed: an empty queue stops the player and the service.
        // Otherwise the new current track is loaded with 1 if the player was playing and 0 if not,
        // so the play or pause state is kept.
        if (result.isCurrentChanged()) {
            cancelSleepTimer();
            if (playlist.getCount() == 0) {
                stop();
            } else {
                player.setDataSource(getCurrentMusic(), isPlaying() ? 1 : 0);
            }
        }
        applyPlayResult(result);
    }

    /**
     * Same current-track handling as removeMusicAt, but for several items. It always runs on the
     * main thread.
     */
    public void removeMusicList(final ArrayList<Music> musics) {
        if (LibraryConfig.DEBUG) {
            Log.d("AudioController", "removeMusic3");
        }
        if (TimeUtil.isMainThread()) {
            AudioPlayerQueue.QueueResult result = playlist.removeAll(musics);
            if (result.isCurrentChanged()) {
                cancelSleepTimer();
                if (playlist.getCount() == 0) {
                    stop();
                } else {
                    player.setDataSource(getCurrentMusic(), isPlaying() ? 1 : 0);
                }
            }
            applyPlayResult(result);
        } else {
            MainHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    removeMusicList(musics);
                }
            });
        }
    }

    public void updateMusicList(final List<Music> updated) {
        if (LibraryConfig.DEBUG) {
            Log.d("AudioController", "updateMusic3");
        }
        // Each matched queue entry takes the full contents of the updated item through update(),
        // not a single field.
        AudioPlayerQueue.ItemReplacer<Music> replacer = new AudioPlayerQueue.ItemReplacer<Music>() {
            @Override
            public void replace(Music oldItem, Music newItem) {
                oldItem.update(newItem);
            }
        };
        if (TimeUtil.isMainThread()) {
            applyPlayResult(playlist.updateItems(updated, replacer));
        } else {
            MainHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    updateMusicList(updated);
                }
            });
        }
    }

    /**
     * Runs on the caller's thread and returns the result, so the caller can see whether the item
     * was in the queue or was current.
     */
    public AudioPlayerQueue.QueueResult updateMusic(Music music) {
        if (LibraryConfig.DEBUG) {
            Log.d("AudioController", "updateMusic");
        }
        AudioPlayerQueue.QueueResult result = playlist.replace(music, new AudioPlayerQueue.ItemReplacer<Music>() {
            @Override
            public void replace(Music oldItem, Music newItem) {
                oldItem.update(newItem);
            }
        });
        applyPlayResult(result);
        return result;
    }

    /**
     * Keeps only queue items that are in list. Listeners are refreshed here when nothing was
     * dropped. When items were dropped, the refresh comes through applyPlayResult.
     */
    public void checkMusicList(final List<Music> list) {
        if (LibraryConfig.DEBUG) {
            Log.d("AudioController", "checkMusic");
        }
        if (TimeUtil.isMainThread()) {
            AudioPlayerQueue.QueueResult result = playlist.retainAll(list);
            applyPlayResult(result);
            if (!result.isListChanged()) {
                notifyListenersRefresh();
            }
        } else {
            MainHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    checkMusicList(list);
                }
            });
        }
    }

    public void swapMusic(int fromPosition, int toPosition) {
        if (LibraryConfig.DEBUG) {
            Log.d("AudioController", "swapMusic");
        }
        applyPlayResult(playlist.swap(fromPosition, toPosition));
        // The queue's screen has moved its row itself (a refresh would drop the row being dragged):
        // only the new order is saved.
        queueSaver.schedule();
    }

    public void play() {
        if (LibraryConfig.DEBUG) {
            Log.d("AudioController", "play");
        }
        // Any playback request cancels a pending sleep timer first.
        cancelSleepTimer();
        ensureQueueLoaded();
        if (playlist.getSize() == 0) {
            ToastUtil.show(context, R.string.list_is_empty);
            return;
        }
        Music music = getCurrentMusic();
        // A current track without a path gets a toast and is not loaded.
        if (TextUtils.isEmpty(music.getPath())) {
            ToastUtil.show(context, context.getString(R.string.invalid_music, music.getTitle()));
            return;
        }
        // Playback starts only when audio focus is granted. Otherwise the player is paused.
        if (AudioHelper.getInstance().requestFocus()) {
            // When the same track is already loaded, the engine resumes from where it was.
            // Otherwise the track is loaded again with argument 1.
            if (player.isLoaded() && music.equals(player.getCurrentMusic())) {
                player.resumeEngine();
            } else {
                player.setDataSource(music, 1);
            }
        } else {
            pause();
        }
    }

    public void pause() {
        if (LibraryConfig.DEBUG) {
            Log.d("AudioController", "pause");
        }
        cancelSleepTimer();
        player.pauseEngine();
    }

    /**
     * Same as pause() but calls stopEngine instead of pauseEngine. The headset controller uses it
     * when a headset is unplugged.
     */
    public void pauseWithoutSlide() {
        if (LibraryConfig.DEBUG) {
            Log.d("AudioController", "pauseWithOutSlide");
        }
        cancelSleepTimer();
        player.stopEngine();
    }

    public void playOrPause() {
        if (LibraryConfig.DEBUG) {
            Log.d("AudioController", "playOrPause");
        }
        if (isPlaying()) {
            pause();
        } else {
            play();
        }
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public void previous() {
        if (LibraryConfig.DEBUG) {
            Log.d("AudioController", "previous");
        }
        ensureQueueLoaded();
        // When the queue cannot move back, it starts playback if the player is idle, so the button
        // still does something.
        AudioPlayerQueue.QueueResult result = playlist.moveToPrevious();
        if (result.isCurrentChanged()) {
            cancelSleepTimer();
            player.setDataSource(getCurrentMusic(), 1);
            applyPlayResult(result);
        } else {
            if (!isPlaying()) {
                play();
            }
        }
    }

    public void next() {
        if (LibraryConfig.DEBUG) {
            Log.d("AudioController", "next");
        }
        ensureQueueLoaded();
        // next() passes false to moveToNext, while onComplete and onError pass true.
        AudioPlayerQueue.QueueResult result = playlist.moveToNext(false);
        if (result.isCurrentChanged()) {
            cancelSleepTimer();
            player.setDataSource(getCurrentMusic(), 1);
            applyPlayResult(result);
        } else {
            if (!isPlaying()) {
                play();
            }
        }
    }

    public void stop() {
        if (LibraryConfig.DEBUG) {
            Log.d("AudioController", "stop");
        }
        cancelSleepTimer();
        // The resume-on-focus-gain flag is cleared before stopping. The callback sends
        // ACTION_FINISH_SERVICE to the service.
        AudioHelper.getInstance().setResumeOnFocusGain(false);
        player.stop(false, new Runnable() {
            @Override
            public void run() {
                MusicPlayService.sendAction(context, "ACTION_FINISH_SERVICE");
            }
        });
    }

    public void clearMusic() {
        if (LibraryConfig.DEBUG) {
            Log.d("AudioController", "clearMusic");
        }
        cancelSleepTimer();
        AudioPlayerQueue.QueueResult result = playlist.clear();
        // The player is stopped with true and without the service-finishing callback that stop()
        // passes.
        player.stop(true, null);
        applyPlayResult(result);
    }

    public PlayMode getAudioMode() {
        return playlist.getPlayMode();
    }

    public int getMusicCount() {
        return playlist.getCount();
    }

    /**
     * Shows the loop label, applies the mode to the queue, saves it, and calls onMusicStart on
     * each listener.
     */
    public void setAudioMode(PlayMode playMode) {
        if (LibraryConfig.DEBUG) {
            Log.d("AudioController", "setAudioMode");
        }
        ToastUtil.show(context, PlayModeUtils.loopLabel(playMode));
        playlist.setPlayMode(playMode);
        PlayModeUtils.saveMode(playMode);
        refreshAllListeners();
    }

    public int getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public void setProgress(int progress) {
        player.seekTo(progress);
    }

    /**
     * Never returns null: an empty queue yields Music.createEmpty(), so callers can read fields
     * without a null check.
     */
    public Music getCurrentMusic() {
        Music music = playlist.getCurrent();
        if (music == null) {
            music = Music.createEmpty();
        }
        return music;
    }

    public void setFadeEnabled(boolean enabled) {
        player.setFadeEnabled(enabled);
    }

    /**
     * true returns whatever the queue's getItems() gives. false wraps it in a new ArrayList, so
     * the caller gets a separate list.
     */
    public List<Music> getPlaylistSnapshot(boolean live) {
        if (live) {
            return playlist.getItems();
        }
        return new ArrayList<>(playlist.getItems());
    }

    public int getCurrentIndex() {
        return playlist.getCursor();
    }

    /**
     * The broadcast is sent 50 ms later through DelayedTasks under the tag "updateWidget". It is
     * limited to this app's package and includes FLAG_INCLUDE_STOPPED_PACKAGES.
     */
    public void updateWidget() {
        if (LibraryConfig.DEBUG) {
            Log.i("AudioController", "updateWidget");
        }
        DelayedTasks.postDelayed("updateWidget", new Runnable() {
            @Override
            public void run() {
                if (LibraryConfig.DEBUG) {
                    Log.i("AudioController", "updateWidget2");
                }
                Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                intent.setPackage(context.getPackageName());
                intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                context.sendBroadcast(intent);
            }
        }, 50);
    }

    /**
     * A listener that is already registered is not added twice.
     */
    public void addListener(com.lanrilor.bassbooster.activity.base.PlayerListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(com.lanrilor.bassbooster.activity.base.PlayerListener listener) {
        listeners.remove(listener);
    }

    public void notifyMusicUpdated(final Music music) {
        if (TimeUtil.isMainThread()) {
            for (com.lanrilor.bassbooster.activity.base.PlayerListener listener : listeners) {
                listener.onMusicChanged(music);
            }
            updateWidget();
        } else {
            MainHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    notifyMusicUpdated(music);
                }
            });
        }
    }

    private void refreshAllListeners() {
        if (TimeUtil.isMainThread()) {
            for (com.lanrilor.bassbooster.activity.base.PlayerListener listener : listeners) {
                listener.onMusicStart();
            }
            updateWidget();
        } else {
            MainHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    refreshAllListeners();
                }
            });
        }
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<com.lanrilor.bassbooster.activity.base.PlayerListener> getListeners() {
        return listeners;
    }

    /**
     * Only sets the flag; SleepTimer is not touched here. The effect comes at the next onComplete.
     */
    public void startSleepTimer() {
        sleepTimerActive = true;
    }

    /**
     * User-driven cancel: cancels SleepTimer and shows a toast, but only when a timer was active.
     */
    public void cancelSleepTimer() {
        if (sleepTimerActive) {
            sleepTimerActive = false;
            SleepTimer.getInstance().cancel();
            ToastUtil.show(context, R.string.sleep_close);
        }
    }

    /**
     * Ends an active timer through onTimeUp without a toast, unlike cancelSleepTimer.
     */
    public void stopSleepTimer() {
        if (sleepTimerActive) {
            sleepTimerActive = false;
            SleepTimer.getInstance().onTimeUp();
        }
    }
}

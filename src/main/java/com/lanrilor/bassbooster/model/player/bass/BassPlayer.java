/*
 * Plays one track at a time through BASS and reports its state to a PlayerListener. Commands such
 * as setDataSource, seekTo, stop and the engine fades are queued on a SerialExecutor as
 * PriorityTasks with different priorities. Their BASS work runs under a static lock shared by
 * every instance. Actual play and pause happen in the FadeAnimator callbacks onFadeIn and
 * onFadeOut, and onFadeValue drives the volume during a fade. Results flow back as messages to
 * PlayerHandler on the main looper, which forwards them to the listener and runs a one-second
 * progress tick while playing.
 */
package com.lanrilor.bassbooster.model.player.bass;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.un4seen.bass.BASS;
import com.lanrilor.bassbooster.entity.Music;
import com.lanrilor.bassbooster.model.player.executor.SerialExecutor;
import com.lanrilor.bassbooster.model.player.equalizer.EqualizerDataHelper;
import com.lanrilor.bassbooster.model.player.module.FadeAnimator;
import com.lanrilor.bassbooster.model.player.module.MusicUtils;
import com.lanrilor.bassbooster.support.AppSettings;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 播放引擎
 */
public class BassPlayer implements FadeAnimator.FadeListener {

    /**
     * Static, so every BassPlayer instance and task serializes its BASS calls on the same lock.
     */
    private static final Lock lock = new ReentrantLock();
    private final BassPlayerSource source;
    private final SerialExecutor executor;
    private final PlayerHandler handler;
    private FadeAnimator engine;
    private Music currentMusic;
    /**
     * Target in milliseconds of a seek that has been requested but not yet run. getCurrentPosition
     * returns it while it is above 0, so reads do not jump back before the seek task executes.
     */
    private int pendingSeek = -1;

    public BassPlayer() {
        BassInitializer.init();
        handler = new PlayerHandler(this);
        source = new BassPlayerSource(handler);
        executor = new SerialExecutor();
        engine = new FadeAnimator(this);
        engine.setFadeEnabled(AppSettings.getInstance().isFadeEnabled());

    }

    private void resetPendingSeek() {
        // A pending 0 is left as is. getCurrentPosition only uses values above 0, so both -1 and 0
        // mean no pending seek.
        if (pendingSeek != 0) {
            pendingSeek = -1;
        }
    }

    public void setVolumeBoost(float value) {
        // BASS_SetVolume sets the engine's overall output volume, not only this channel's.
        BASS.BASS_SetVolume(value);
        ErrorReporter.checkError("BassPlayer ->setVolumeBoost");
    }

    public void seekTo(final int msec) {
        if (ErrorReporter.enabled) {
            Log.i("BassPlayer", "seekTo");
        }
        // Recorded right away, before the queued task runs, so position reads reflect the seek
        // immediately.
        pendingSeek = msec;
        executor.execute(new SerialExecutor.PriorityTask(16) {
            @Override
            public void afterRun() {
                try {
                    lock.lock();
                    if (source.isOpen()) {
                        // Milliseconds become seconds and then a byte offset: 90500 ms is 90.5 s,
                        // converted using the channel's own format.
                        BASS.BASS_ChannelSetPosition(
                                source.getChannel(),
                                BASS.BASS_ChannelSeconds2Bytes(source.getChannel(), msec / 1000f),
                                0);
                        ErrorReporter.checkError("BassPlayer ->seekTo");
                    }
                    resetPendingSeek();
                    // arg1 = 1 makes the handler send one progress update without scheduling the
                    // next one-second tick.
                    handler.obtainMessage(PlayerHandler.MESSAGE_PROGRESS, 1, 0).sendToTarget();

                } catch (Exception e) {
                    if (ErrorReporter.enabled) {
                        Log.e("BassPlayer", "seek:" + ErrorReporter.errorMessage(BASS.BASS_ERROR_UNKNOWN));
                    }
                } finally {
                    lock.unlock();
                }
            }
        });
    }

    public void setDataSource(Music music, final int mode) {
        if (music == null || TextUtils.isEmpty(music.getPath())) {
            // A missing track or an empty path pauses and rewinds whatever is open instead of
            // loading anything.
            stop(true, null);
            return;
        }

        // 记录播放的音频id
        AppSettings.getInstance().saveLastMusic(music.getId(), 0);
        resetPendingSeek();

        // Compared before currentMusic is replaced, so it tells whether the request is for the
        // track already held.
        final boolean sameMusic = MusicUtils.isSameMusic(currentMusic, music);
        currentMusic = music;
        final String path = music.getPath();

        executor.execute(new SerialExecutor.PriorityTask(64) {
            @Override
            public void afterRun() {
                try {
                    lock.lock();
                    if (source.isOpen() && sameMusic) {
                        // On the same open track, mode 2 toggles play and pause, mode 1 only
                        // starts playback, and any other mode changes nothing.
                        if (mode == 2) {
                            if (isPlaying()) {
                                engine.fadeOut();
                            } else {
                                engine.fadeIn();
                            }
                        } else if (mode == 1) {
                            if (!isPlaying()) {
                                engine.fadeIn();
                            }
                        }
                        // When the task reports it was cancelled, the open source is released.
                        // Otherwise the current track stays as it is.
                        if (!isCancelled()) {
                            return;
                        }
                        source.release();
                    } else {
                        source.release();

                        // open releases any previous stream itself and returns the BASS error code
                        // from stream creation.
                        int result = source.open(path);
                        // Posted even when opening fails, so the listener learns of the new track
                        // before any error.
                        handler.obtainMessage(PlayerHandler.MESSAGE_MUSIC_CHANGED, music).sendToTarget();

                        if (!source.isOpen()) {
                            // The code is boxed as an Integer, which PlayerHandler unboxes for
                            // onError.
                            handler.obtainMessage(PlayerHandler.MESSAGE_ERROR, result).sendToTarget();
                            return;
                        }

                        // Cancellation is checked after each slow step. A cancelled task frees the
                        // freshly opened stream, so no half-loaded track remains.
                        if (isCancelled()) {
                            source.release();
                            return;
                        }
                        // New tracks start playing only for modes 1 and 2. Other modes just load
                        // them.
                        if (mode == 2 || mode == 1) {
                            engine.fadeIn();
                        }
                        if (isCancelled()) {
                            source.release();
                            return;
                        }
                    }
                } catch (Exception e) {
                    if (ErrorReporter.enabled) {
                        Log.e("BassPlayer", "setDataSource:" + ErrorReporter.errorMessage(BASS.BASS_ERROR_UNKNOWN));
                    }
                } finally {
                    lock.unlock();
                }
            }
        });
    }

    public void setListener(PlayerListener listener) {
        handler.setListener(listener);
    }

    public void setFadeEnabled(boolean enabled) {
        engine.setFadeEnabled(enabled);
    }

    public void stop(final boolean reset, final Runnable after) {
        if (ErrorReporter.enabled) {
            Log.i("BassPlayer", "stop");
        }
        resetPendingSeek();
        executor.execute(new SerialExecutor.PriorityTask(48) {
            @Override
            public void afterRun() {
                try {
                    lock.lock();
                    if (source.isOpen()) {
                        // stop pauses and optionally rewinds to byte 0. The stream itself stays
                        // open.
                        if (isPlaying()) {
                            BASS.BASS_ChannelPause(source.getChannel());
                            ErrorReporter.checkError("BassPlayer ->stop1");
                        }
                        if (reset) {
                            BASS.BASS_ChannelSetPosition(
                                    source.getChannel(),
                                    BASS.BASS_ChannelSeconds2Bytes(source.getChannel(), 0),
                                    0);
                            ErrorReporter.checkError("BassPlayer ->stop2");
                        }
                        // Sent with no obj, so the handler asks isPlaying for the real state.
                        handler.sendEmptyMessage(PlayerHandler.MESSAGE_PLAYING_CHANGED);
                        if (after != null) {
                            // after runs on the main thread, and only when a source was open. With
                            // nothing loaded it is never run.
                            handler.post(after);
                        }
                    }
                } catch (Exception e) {
                    Log.e("BassPlayer", "stop:" + ErrorReporter.errorMessage(BASS.BASS_ERROR_UNKNOWN));
                } finally {
                    lock.unlock();
                }
            }
        });
    }

    public boolean isPlaying() {
        // Queries BASS directly on the calling thread without taking the lock.
        if (!source.isOpen()) return false;
        boolean isPlaying = BASS.BASS_ChannelIsActive(source.getChannel()) == BASS.BASS_ACTIVE_PLAYING;
        ErrorReporter.checkError("BassPlayer ->isPlaying");
        return isPlaying;
    }

    public int getCurrentPosition() {
        if (!source.isOpen()) return 0;
        // A pending seek target wins over the channel's actual position.
        if (pendingSeek > 0) return pendingSeek;

        // Converts the byte position to seconds, then to milliseconds: 12.345 s gives 12345.
        // Negative results are clamped to 0 below.
        int position = (int) (BASS.BASS_ChannelBytes2Seconds(source.getChannel(),
                BASS.BASS_ChannelGetPosition(source.getChannel(), BASS.BASS_POS_BYTE)) * 1000f);
        ErrorReporter.checkError("BassPlayer ->getCurrentPosition");
        return Math.max(0, position);
    }

    @Override
    public void onFadeValue(float value) {
        setVolumeBoost(value);
    }

    public void resumeEngine() {
        resetPendingSeek();
        executor.execute(new SerialExecutor.PriorityTask(32) {
            @Override
            public void afterRun() {
                engine.fadeIn();
            }
        });
    }

    public void pauseEngine() {
        resetPendingSeek();
        executor.execute(new SerialExecutor.PriorityTask(32) {
            @Override
            public void afterRun() {
                engine.fadeOut();
                // Paused is reported at once with an explicit false, before the fade-out has
                // finished.
                handler.obtainMessage(PlayerHandler.MESSAGE_PLAYING_CHANGED, false).sendToTarget();
            }
        });
    }

    public void stopEngine() {
        executor.execute(new SerialExecutor.PriorityTask(48) {
            @Override
            public void afterRun() {
                // Only cancels the running fade through the animator. Nothing here touches the
                // channel.
                engine.cancelFade();
            }
        });
    }

    public boolean isLoaded() {
        return currentMusic != null && source.isOpen();
    }

    public Music getCurrentMusic() {
        return currentMusic;
    }

    public int getDuration() {
        return source.getDuration();
    }

    @Override
    public void onFadeIn() {
        if (ErrorReporter.enabled) {
            Log.i("BassPlayer", "executePlay");
        }
        // Runs as the FadeAnimator's fade-in callback, and the equalizer is set up before playback
        // starts.
        EqualizerDataHelper.getInstance().initialize();
        resetPendingSeek();
        try {
            lock.lock();
            if (source.isOpen() && !isPlaying()) {
                // Volume returns to full before playing. Passing false to BASS_ChannelPlay
                // continues from the current position instead of restarting.
                setVolumeBoost(1f);
                BASS.BASS_ChannelPlay(source.getChannel(), false);
                ErrorReporter.checkError("BassPlayer ->play");
                handler.sendEmptyMessage(PlayerHandler.MESSAGE_PLAYING_CHANGED);
            } else if (source.isOpen()) {
                // Resumed during a fade-out that already reported paused: report playing again.
                handler.sendEmptyMessage(PlayerHandler.MESSAGE_PLAYING_CHANGED);
            }
        } catch (Exception e) {
            Log.e("BassPlayer", "play:" + ErrorReporter.errorMessage(BASS.BASS_ERROR_UNKNOWN));
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void onFadeOut() {
        if (ErrorReporter.enabled) {
            Log.i("BassPlayer", "executePause");
        }
        resetPendingSeek();
        try {
            lock.lock();
            // Only a channel that is actually playing gets paused, so repeated fade-outs send no
            // extra state messages.
            if (source.isOpen() && isPlaying()) {
                BASS.BASS_ChannelPause(source.getChannel());
                ErrorReporter.checkError("BassPlayer ->pause");
                handler.sendEmptyMessage(PlayerHandler.MESSAGE_PLAYING_CHANGED);
            }
        } catch (Exception e) {
            Log.e("BassPlayer", "pause:" + ErrorReporter.errorMessage(BASS.BASS_ERROR_UNKNOWN));
        } finally {
            lock.unlock();
        }
    }

    /**
     * Runs on the main looper and turns player messages into listener calls.
     */
    static class PlayerHandler extends Handler {
        static final int MESSAGE_PROGRESS = 2;
        static final int MESSAGE_PLAYING_CHANGED = 1;
        static final int MESSAGE_COMPLETE = 3;
        static final int MESSAGE_ERROR = 4;
        static final int MESSAGE_MUSIC_CHANGED = 5;
        BassPlayer player;
        PlayerListener listener;

        PlayerHandler(BassPlayer player) {
            super(Looper.getMainLooper());
            this.player = player;
        }

        public void setListener(PlayerListener listener) {
            this.listener = listener;
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MESSAGE_PROGRESS) {
                // arg1 = 0, as sendEmptyMessage gives, re-posts the message after 1000 ms, which
                // forms the progress tick. arg1 = 1 is a single update.
                if (msg.arg1 == 0) {
                    sendEmptyMessageDelayed(MESSAGE_PROGRESS, 1000);
                }
                if (listener == null) return;
            } else if (msg.what == MESSAGE_PLAYING_CHANGED) {
                // Every state change stops the old tick, and a fresh one starts only while
                // playing.
                removeMessages(MESSAGE_PROGRESS);
                // An explicit Boolean obj wins over querying the channel, which lets pauseEngine
                // report paused before the fade ends.
                boolean playing = (msg.obj != null && msg.obj instanceof Boolean)
                        ? (Boolean) msg.obj : player.isPlaying();
                if (playing) {
                    sendEmptyMessage(MESSAGE_PROGRESS);
                }
                if (listener != null) {
                    listener.onPlayingChanged(playing);
                }
                return;
            } else if (msg.what == MESSAGE_COMPLETE) {
                // Completion and errors also refresh the playing state through a PLAYING_CHANGED
                // message.
                sendEmptyMessage(MESSAGE_PLAYING_CHANGED);
                if (listener != null) {
                    listener.onComplete();
                }
                return;
            } else if (msg.what == MESSAGE_ERROR) {
                sendEmptyMessage(MESSAGE_PLAYING_CHANGED);
                // obj must be an Integer here, as setDataSource posts it.
                int result = (int) msg.obj;
                if (listener == null) return;
                listener.onError(result);
            } else if (msg.what == MESSAGE_MUSIC_CHANGED) {
                Music music = (Music) msg.obj;
                if (listener == null) return;
                listener.onMusicChanged(music);
            } else {
                return;
            }
            // Reached only for PROGRESS, ERROR and MUSIC_CHANGED, each of which has already
            // checked that listener is set.
            listener.onProgress(player.getCurrentPosition(), player.getDuration());
        }
    }
}

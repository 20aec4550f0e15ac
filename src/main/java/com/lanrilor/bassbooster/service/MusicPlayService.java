package com.lanrilor.bassbooster.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.lanrilor.bassbooster.entity.Music;
import com.lanrilor.bassbooster.model.image.AlbumArtLoader;
import com.lanrilor.bassbooster.model.player.mode.PlayModeUtils;
import com.lanrilor.bassbooster.model.player.module.AudioController;
import com.lanrilor.bassbooster.model.player.module.ScreenOffLocker;
import com.lanrilor.bassbooster.model.player.remote.RemoteImageTarget;
import com.lanrilor.bassbooster.model.player.remote.RemoteSender;
import com.lanrilor.bassbooster.model.player.remote.RemoteSenderImpl;
import com.lanrilor.bassbooster.support.TimeUtil;
import com.soundbooster.virtrualizer.equalizer.musicplayer.R;

/**
 * The play service. AudioController starts it with ACTION_UPDATE_NOTIFICATION on each change of
 * the playing state and ends it with ACTION_FINISH_SERVICE. It shows the playing notification
 * (title, artist, previous, play/pause, next, close), keeps the remote client and its album art
 * up to date, arms the screen-off lock screen while music plays, and takes the actions of the
 * notification and widget buttons.
 */
public class MusicPlayService extends Service {
    private static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "music_play";
    private static boolean running;

    private RemoteSender remoteSender;
    /** The track whose art was last asked for, and that art (null: none or not loaded yet). */
    private Music artMusic;
    private Bitmap albumArt;

    public static boolean isRunning() {
        return running;
    }

    public static void sendAction(Context context, String action) {
        Intent intent = new Intent(context, MusicPlayService.class);
        intent.setAction(action);
        context.startService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    getString(R.string.notification_channel), NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
        remoteSender = new RemoteSenderImpl(this);
        remoteSender.register();
        ScreenOffLocker.getInstance().register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent == null ? null : intent.getAction();
        AudioController controller = AudioController.getInstance();
        if ("ACTION_FINISH_SERVICE".equals(action)) {
            stopForeground(true);
            stopSelf();
        } else if ("ACTION_PLAY_PAUSE".equals(action)) {
            controller.playOrPause();
        } else if ("ACTION_PREVIOUS".equals(action)) {
            controller.previous();
        } else if ("ACTION_NEXT".equals(action)) {
            controller.next();
        } else if ("ACTION_MODE_RANDOM".equals(action)) {
            controller.setAudioMode(PlayModeUtils.toggleShuffle());
        } else if ("ACTION_MODE_LOOP".equals(action)) {
            controller.setAudioMode(PlayModeUtils.toggleLoop());
        } else if ("ACTION_STOP".equals(action)) {
            // The close button: playback stops, then AudioController finishes the service.
            controller.stop();
        } else {
            updateNotification();
        }
        return START_NOT_STICKY;
    }

    /**
     * Shows the current track and playing state, and asks for its art when the track changed.
     */
    private void updateNotification() {
        AudioController controller = AudioController.getInstance();
        Music music = controller.getCurrentMusic();
        boolean playing = controller.isPlaying();
        ScreenOffLocker.getInstance().setLockPending(playing);
        remoteSender.setPlaying(playing);
        if (!music.equals(artMusic)) {
            artMusic = music;
            albumArt = null;
            remoteSender.updateMetadata(music, null);
            AlbumArtLoader.loadBitmap(this, new RemoteImageTarget(this, music), music);
        }
        showNotification(music, playing);
    }

    /**
     * Called by RemoteImageTarget with the art of the current track (null when it has none).
     */
    public void onRemoteImageLoaded(Music music, Bitmap bitmap) {
        albumArt = bitmap;
        remoteSender.updateMetadata(music, bitmap);
        showNotification(music, AudioController.getInstance().isPlaying());
    }

    /**
     * In the foreground while playing; when paused the notification stays and can be swiped away.
     */
    private void showNotification(Music music, boolean playing) {
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.th_music_small)
                .setLargeIcon(albumArt)
                .setContentTitle(music.getTitle())
                .setContentText(music.getArtist())
                .setContentIntent(PendingIntent.getActivity(this, 0, TimeUtil.getLaunchIntent(this), PendingIntent.FLAG_UPDATE_CURRENT))
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setShowWhen(false)
                .setOngoing(playing)
                .addAction(R.drawable.vector_play_previous, getString(R.string.notification_previous), actionIntent("ACTION_PREVIOUS"))
                .addAction(playing ? R.drawable.widget_pause : R.drawable.widget_play,
                        getString(playing ? R.string.notification_pause : R.string.notification_play), actionIntent("ACTION_PLAY_PAUSE"))
                .addAction(R.drawable.vector_play_next, getString(R.string.notification_next), actionIntent("ACTION_NEXT"))
                .addAction(R.drawable.vector_desk_lrc_close, getString(R.string.notification_close), actionIntent("ACTION_STOP"))
                .build();
        if (playing) {
            startForeground(NOTIFICATION_ID, notification);
        } else {
            stopForeground(false);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, notification);
        }
    }

    private PendingIntent actionIntent(String action) {
        return TimeUtil.getPendingIntent(this, 0, TimeUtil.getActionIntent(this, action), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void onDestroy() {
        running = false;
        ScreenOffLocker.getInstance().setLockPending(false);
        ScreenOffLocker.getInstance().unregister(this);
        remoteSender.unregister();
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

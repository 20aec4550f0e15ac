package com.lanrilor.bassbooster.model.player.equalizer;

import android.os.Handler;
import android.os.Looper;

import com.un4seen.bass.BASS;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Hands the channel's waveform to one listener (the visualizer) 20 times a second while it is
 * switched on and a channel is open. addListener replaces the listener; null stops the updates.
 */
public class EqualizerCallbacks implements Runnable {
    // Bytes of 16-bit samples read for one waveform
    private static final int WAVEFORM_BYTES = 2048;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ByteBuffer buffer = ByteBuffer.allocateDirect(WAVEFORM_BYTES).order(ByteOrder.LITTLE_ENDIAN);
    private volatile EqualizerListener listener;
    private volatile boolean playing;
    private volatile int channel;

    public void addListener(EqualizerListener listener) {
        this.listener = listener;
        update();
    }

    public void notifyPlayStateChanged(boolean playing) {
        this.playing = playing;
        update();
    }

    public void notifyChannelChanged(int channel) {
        this.channel = channel;
        update();
    }

    private void update() {
        handler.removeCallbacks(this);
        if (listener != null && playing && channel != 0) {
            handler.post(this);
        }
    }

    @Override
    public void run() {
        EqualizerListener current = listener;
        if (current == null || !playing || channel == 0) {
            return;
        }
        buffer.clear();
        int read = BASS.BASS_ChannelGetData(channel, buffer, WAVEFORM_BYTES);
        if (read > 0) {
            // 16-bit samples become unsigned 8-bit ones, the form android.media.audiofx.Visualizer gives
            byte[] waveform = new byte[read / 2];
            for (int i = 0; i < waveform.length; i++) {
                waveform[i] = (byte) ((buffer.getShort(i * 2) >> 8) + 128);
            }
            current.onVisualizerData(waveform);
        }
        handler.postDelayed(this, 50);
    }

    public interface EqualizerListener {
        void onVisualizerData(byte[] waveform);
    }
}

package com.lanrilor.bassbooster.model.player.effects;

import com.un4seen.bass.BASS;
import com.un4seen.bass.BASS_FX;
import com.lanrilor.bassbooster.model.player.bass.ErrorReporter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Time-stretch on the tempo stream: tempo changes the speed, pitch the key, each 0..1 with 0.5
 * unchanged. As TempoPopup shows them, tempo is 0.1x..1x over the lower half and 1x..2x over the
 * upper half, pitch spans 15 semitones. Disabled plays both unchanged.
 */
public class BassTempoPitch {
    // Built-in {tempo, pitch} pairs, rows 1 to 13 of the tempo table (row 1 is the custom one)
    public static final float[] POINTS_1 = {0.5f, 0.5f};
    public static final float[] POINTS_2 = {0.5f, 0.42f};
    public static final float[] POINTS_3 = {0.48f, 0.45f};
    public static final float[] POINTS_4 = {0.52f, 0.47f};
    public static final float[] POINTS_5 = {0.5f, 0.4f};
    public static final float[] POINTS_6 = {0.45f, 0.5f};
    public static final float[] POINTS_7 = {0.5f, 0.44f};
    public static final float[] POINTS_8 = {0.5f, 0.55f};
    public static final float[] POINTS_9 = {0.5f, 0.6f};
    public static final float[] POINTS_10 = {0.55f, 0.53f};
    public static final float[] POINTS_11 = {0.5f, 0.57f};
    public static final float[] POINTS_12 = {0.55f, 0.7f};
    public static final float[] POINTS_13 = {0.58f, 0.5f};

    /**
     * Told the state, tempo (left) and pitch (right) after each change.
     */
    public interface Listener {
        void onChanged(boolean enable, float left, float right);
    }

    private static final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private static boolean enabled;
    private static int channel;
    private static float tempo = 0.5f;
    private static float pitch = 0.5f;

    public static void addListener(Listener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public static void setTempoPitch(float tempo, float pitch) {
        BassTempoPitch.tempo = tempo;
        BassTempoPitch.pitch = pitch;
        applyEffect();
        notifyChanged();
    }

    public static void setEnabled(boolean enabled) {
        if (BassTempoPitch.enabled != enabled) {
            BassTempoPitch.enabled = enabled;
            applyEffect();
            notifyChanged();
        }
    }

    public static void setChannel(int channel) {
        BassTempoPitch.channel = channel;
        applyEffect();
    }

    private static void notifyChanged() {
        for (Listener listener : listeners) {
            listener.onChanged(enabled, tempo, pitch);
        }
    }

    private static void applyEffect() {
        if (channel == 0) return;
        float speed = tempo <= 0.5f ? 0.1f + 0.9f * (tempo / 0.5f) : tempo * 2f;
        BASS.BASS_ChannelSetAttribute(channel, BASS_FX.BASS_ATTRIB_TEMPO, enabled ? (speed - 1f) * 100f : 0f);
        ErrorReporter.checkError("BTempoPitch setTempo");
        BASS.BASS_ChannelSetAttribute(channel, BASS_FX.BASS_ATTRIB_TEMPO_PITCH, enabled ? (pitch - 0.5f) * 15f : 0f);
        ErrorReporter.checkError("BTempoPitch setPitch");
    }
}

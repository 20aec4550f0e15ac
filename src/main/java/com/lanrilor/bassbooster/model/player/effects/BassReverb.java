package com.lanrilor.bassbooster.model.player.effects;

import com.un4seen.bass.BASS;
import com.un4seen.bass.BASS_FX;
import com.lanrilor.bassbooster.model.player.bass.ErrorReporter;

/**
 * Reverb presets, in the order of the rows of R.array.equalizer_free_verb after its first row
 * (no reverb). Index -1, or one past the presets, switches the reverb off.
 */
public class BassReverb {
    // fDryMix, fWetMix, fRoomSize, fDamp, fWidth
    private static final float[][] PRESETS = {
            {1f, 0.3f, 0.3f, 0.5f, 1f},   // small room
            {1f, 0.4f, 0.5f, 0.5f, 1f},   // medium room
            {1f, 0.5f, 0.7f, 0.4f, 1f},   // large room
            {0.9f, 0.6f, 0.85f, 0.3f, 1f}, // medium hall
            {0.8f, 0.7f, 0.95f, 0.2f, 1f}, // large hall
            {1f, 0.5f, 0.6f, 0.1f, 0.7f},  // plate
    };
    private static final FxHolder<BASS_FX.BASS_BFX_FREEVERB> state = new FxHolder<>(new BASS_FX.BASS_BFX_FREEVERB());

    private static int preset = -1;
    private static int channel;

    static {
        state.value.lChannel = -1; // all channels
    }

    public static void setPreset(int index) {
        preset = index >= 0 && index < PRESETS.length ? index : -1;
        if (preset != -1) {
            float[] values = PRESETS[preset];
            BASS_FX.BASS_BFX_FREEVERB params = state.value;
            params.fDryMix = values[0];
            params.fWetMix = values[1];
            params.fRoomSize = values[2];
            params.fDamp = values[3];
            params.fWidth = values[4];
        }
        applyEffect(preset != -1);
    }

    public static void setChannel(int channel) {
        // Remove the effect on the old channel before switching
        applyEffect(false);
        BassReverb.channel = channel;
        if (preset != -1 && channel != 0) {
            applyEffect(true);
        }
    }

    private static void applyEffect(boolean enabled) {
        if (enabled) {
            if (channel == 0) return;
            if (state.handle == 0) {
                state.handle = BASS.BASS_ChannelSetFX(channel, BASS_FX.BASS_FX_BFX_FREEVERB, 0);
                ErrorReporter.checkError("BReverb setFX");
            }
            if (state.handle == 0) return;
            BASS.BASS_FXSetParameters(state.handle, state.value);
            ErrorReporter.checkError("BReverb setReverb");
        } else if (state.handle != 0) {
            BASS.BASS_ChannelRemoveFX(channel, state.handle);
            ErrorReporter.checkError("BReverb removeFx");
            state.handle = 0;
        }
    }
}

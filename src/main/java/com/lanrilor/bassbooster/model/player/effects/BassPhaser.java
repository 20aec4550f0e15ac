/*
 * Keeps one phaser parameter set in static state and puts it on the current channel as a BASS
 * phaser effect while enabled and the channel is not 0. setPreset copies a row of PRESETS into the
 * shared struct and reapplies it. setChannel and setEnabled attach or remove the effect through
 * applyEffect, which owns the handle.
 */
package com.lanrilor.bassbooster.model.player.effects;

import com.un4seen.bass.BASS;
import com.un4seen.bass.BASS_FX;
import com.lanrilor.bassbooster.model.player.bass.ErrorReporter;

/**
 * Phaser with built-in presets 0 to 7; the preset is kept while disabled.
 */
public class BassPhaser {
    // fDryMix, fWetMix, fFeedback, fRate, fRange, fFreq
    private static final float[][] PRESETS = {
            {0.999f, 0.999f, 0f, 1f, 4f, 100f},
            {0.999f, -0.999f, 0f, 1f, 4f, 100f},
            {0.999f, 0.999f, 0f, 1f, 4.3f, 50f},
            {0.999f, 0.999f, 0.6f, 1f, 4f, 40f},
            {0.999f, 0.999f, 0f, 1f, 7f, 100f},
            {0.999f, 0.999f, 0f, 1f, 7f, 400f},
            {0.999f, -0.999f, -0.6f, 1f, 7f, 200f},
            {0.999f, 0.999f, 0.6f, 1f, 4f, 60f},
    };
    private static final FxHolder<BASS_FX.BASS_BFX_PHASER> state = new FxHolder<>(new BASS_FX.BASS_BFX_PHASER());

    private static boolean enabled;
    private static int channel;

    static {
        state.value.lChannel = -1; // all channels
    }

    /* Unknown indices, -1 included, keep the current values */
    public static void setPreset(int index) {
        if (index < 0 || index >= PRESETS.length) return;
        float[] values = PRESETS[index];
        BASS_FX.BASS_BFX_PHASER params = state.value;
        params.fDryMix = values[0];
        params.fWetMix = values[1];
        params.fFeedback = values[2];
        params.fRate = values[3];
        params.fRange = values[4];
        params.fFreq = values[5];
        // While disabled, this call changes nothing on the channel, so the new values wait in the
        // struct until the next enable.
        applyEffect(enabled);
    }

    public static void setChannel(int channel) {
        // Remove the effect on the old channel before switching
        applyEffect(false);
        BassPhaser.channel = channel;
        // Re-attaching on the new channel writes the whole kept preset, not just the last change.
        if (enabled && channel != 0) {
            applyEffect(true);
        }
    }

    public static void setEnabled(boolean enabled) {
        if (BassPhaser.enabled != enabled) {
            BassPhaser.enabled = enabled;
            applyEffect(enabled);
        }
    }

    private static void applyEffect(boolean enabled) {
        if (enabled) {
            if (channel == 0) return;
            // Attached once per channel; later preset changes reuse the handle and only rewrite
            // the parameters.
            if (state.handle == 0) {
                state.handle = BASS.BASS_ChannelSetFX(channel, BASS_FX.BASS_FX_BFX_PHASER, 0);
                ErrorReporter.checkError("BPhaser setFX");
            }
            // A failed attach leaves the handle at 0 and writes nothing.
            if (state.handle == 0) return;
            BASS.BASS_FXSetParameters(state.handle, state.value);
            ErrorReporter.checkError("BPhaser setPhaser");
        } else if (state.handle != 0) {
            // Removed from the channel it was put on, and the handle is then zeroed, so the next
            // enable attaches a new effect.
            BASS.BASS_ChannelRemoveFX(channel, state.handle);
            ErrorReporter.checkError("BPhaser removeFx");
            state.handle = 0;
        }
    }
}

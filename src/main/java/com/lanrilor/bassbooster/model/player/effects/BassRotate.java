/*
 * Holds one BASS rotate parameter set in static state and keeps it attached to the current channel
 * while enabled and the channel is not 0. setRate stores the rate in the shared struct and
 * reapplies it. setChannel and setEnabled attach or remove the effect through applyEffect.
 */
package com.lanrilor.bassbooster.model.player.effects;

import com.un4seen.bass.BASS;
import com.un4seen.bass.BASS_FX;
import com.lanrilor.bassbooster.model.player.bass.ErrorReporter;

/**
 * 3D rotate: the sound turns around the listener. The rate (0..1) is the turns per second.
 */
public class BassRotate {
    private static final FxHolder<BASS_FX.BASS_BFX_ROTATE> state = new FxHolder<>(new BASS_FX.BASS_BFX_ROTATE());

    private static boolean enabled;
    private static int channel;

    static {
        state.value.lChannel = -1; // all channels
    }

    public static void setRate(float rate) {
        // Stored even while disabled or with no channel, and written on the next attach.
        state.value.fRate = rate;
        applyEffect(enabled);
    }

    public static void setChannel(int channel) {
        // Remove the effect on the old channel before switching
        applyEffect(false);
        BassRotate.channel = channel;
        if (enabled && channel != 0) {
            applyEffect(true);
        }
    }

    public static void setEnabled(boolean enabled) {
        if (BassRotate.enabled != enabled) {
            BassRotate.enabled = enabled;
            applyEffect(enabled);
        }
    }

    private static void applyEffect(boolean enabled) {
        if (enabled) {
            if (channel == 0) return;
            if (state.handle == 0) {
                // Attached only when no handle is held, so rate changes rewrite the parameters of
                // the same effect.
                state.handle = BASS.BASS_ChannelSetFX(channel, BASS_FX.BASS_FX_BFX_ROTATE, 0);
                ErrorReporter.checkError("BRotate setFX");
            }
            if (state.handle == 0) return;
            BASS.BASS_FXSetParameters(state.handle, state.value);
            ErrorReporter.checkError("BRotate setRotate");
        } else if (state.handle != 0) {
            // Removed from the channel it was attached to, before setChannel changes the field,
            // and the handle is then zeroed.
            BASS.BASS_ChannelRemoveFX(channel, state.handle);
            ErrorReporter.checkError("BRotate removeFx");
            state.handle = 0;
        }
    }
}

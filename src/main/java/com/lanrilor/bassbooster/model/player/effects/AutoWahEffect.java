/*
 * Keeps one auto-wah effect from BASS_FX in step with a wanted state held in static fields: the
 * parameters, an on/off flag and a channel. Each public setter stores its input and then calls
 * applyEffect. That method either attaches the effect once and pushes the parameters, or detaches
 * it. Values that are set before any channel exists are kept, and are applied once setChannel
 * supplies a nonzero channel.
 */
package com.lanrilor.bassbooster.model.player.effects;

import com.un4seen.bass.BASS;
import com.un4seen.bass.BASS_FX;
import com.lanrilor.bassbooster.model.player.bass.ErrorReporter;

public class AutoWahEffect {

    // FX handle on the current channel and the wanted parameters
    private static final FxHolder<BASS_FX.BASS_BFX_AUTOWAH> state = new FxHolder<>(new BASS_FX.BASS_BFX_AUTOWAH());

    private static boolean enabled;
    /**
     * Zero means no channel, and while it is zero, enabling does nothing.
     */
    private static int channel;

    static {
        BASS_FX.BASS_BFX_AUTOWAH params = state.value;
        params.lChannel = -1; // all channels
    }

    /**
     * All six values are stored even while disabled, and they reach the effect on the next enable.
     */
    public static void setParams(float fDryMix, float fWetMix, float fFeedback, float fRate, float fRange, float fFreq) {
        BASS_FX.BASS_BFX_AUTOWAH params = state.value;

        params.fDryMix   = fDryMix;
        params.fWetMix   = fWetMix;
        params.fFeedback = fFeedback;
        params.fRate     = fRate;
        params.fRange    = fRange;
        params.fFreq     = fFreq;

        applyEffect(enabled);
    }

    public static void setChannel(int channel) {
        // Remove the effect on the old channel before switching
        applyEffect(false);
        // The assignment must follow the detach, because applyEffect reads this static field; in
        // the other order, RemoveFX would get the new channel with the old handle.
        AutoWahEffect.channel = channel;
        // Apply the effect on the new channel if needed
        if (enabled && channel != 0) {
            applyEffect(true);
        }
    }

    public static void setEnabled(boolean enabled) {
        if (AutoWahEffect.enabled != enabled) {
            AutoWahEffect.enabled = enabled;
            applyEffect(enabled);
        }
    }

    /**
     * Float.compare treats NaN as equal to NaN and 0.0 as different from -0.0. lChannel is
     * compared too, so a read-back value other than -1 causes a rewrite on every call.
     */
    private static boolean sameParams(BASS_FX.BASS_BFX_AUTOWAH self, Object o) {
        if (self == o) return true;
        if (o == null || self.getClass() != o.getClass()) return false;

        BASS_FX.BASS_BFX_AUTOWAH that = (BASS_FX.BASS_BFX_AUTOWAH) o;

        if (Float.compare(that.fDryMix,   self.fDryMix)   != 0) return false;
        if (Float.compare(that.fWetMix,   self.fWetMix)   != 0) return false;
        if (Float.compare(that.fFeedback, self.fFeedback) != 0) return false;
        if (Float.compare(that.fRate,     self.fRate)     != 0) return false;
        if (Float.compare(that.fRange,    self.fRange)    != 0) return false;
        if (Float.compare(that.fFreq,     self.fFreq)     != 0) return false;

        return self.lChannel == that.lChannel;
    }

    /* Built-in presets; unknown indices are ignored */
    public static void applyPreset(int preset) {
        // Indices 0 to 2 each replace all six parameters.
        switch (preset) {
            case 0:
                setParams(0.5f, 1.5f, 0.5f, 2.0f, 4.3f, 50.0f);
                break;
            case 1:
                setParams(0.5f, 1.5f, 0.5f, 5.0f, 5.3f, 50.0f);
                break;
            case 2:
                setParams(0.5f, 1.5f, 0.5f, 5.0f, 4.3f, 500.0f);
                break;
        }
    }

    private static void applyEffect(boolean enabled) {
        if (enabled) {
            if (channel == 0) return;

            // A zero handle after setFX means attaching failed, so no parameters are written. The
            // next enabling call tries to attach again.
            if (state.handle == 0) {
                state.handle = BASS.BASS_ChannelSetFX(channel, BASS_FX.BASS_FX_BFX_AUTOWAH, 0);
                ErrorReporter.checkError("BAutoWah setFX");
            }
            if (state.handle == 0) return;

            // The live parameters are read back and only written when they differ, so repeating
            // identical values costs no write.
            BASS_FX.BASS_BFX_AUTOWAH liveParams = new BASS_FX.BASS_BFX_AUTOWAH();
            BASS.BASS_FXGetParameters(state.handle, liveParams);
            ErrorReporter.checkError("BAutoWah getAutoWah");
            if (!sameParams(liveParams, state.value)) {
                BASS.BASS_FXSetParameters(state.handle, state.value);
                ErrorReporter.checkError("BAutoWah setAutoWah");
            }
        } else {
            if (state.handle != 0) {
                BASS.BASS_ChannelRemoveFX(channel, state.handle);
                ErrorReporter.checkError("BAutoWah removeFx");
                // Clearing the handle lets a later enable attach a fresh effect, which setChannel
                // relies on when it moves to a new channel.
                state.handle = 0;
            }
        }
    }
}

/*
 * Ties a single distortion effect from BASS_FX to the current channel through static state: a
 * handle, a wanted parameter set, an on/off flag and the channel. The static block gives initial
 * values, and setParams or applyPreset overwrite them. Each change ends in applyEffect, which
 * attaches, syncs or removes the effect. Because the state is static, a channel switch moves the
 * one effect: it is removed from the old channel, then re-attached to the new one if enabled.
 */
package com.lanrilor.bassbooster.model.player.effects;

import com.un4seen.bass.BASS;
import com.un4seen.bass.BASS_FX;
import com.lanrilor.bassbooster.model.player.bass.ErrorReporter;

public class DistortionEffect {
    // FX handle on the current channel and the wanted parameters
    private static final FxHolder<BASS_FX.BASS_BFX_DISTORTION> state = new FxHolder<>(new BASS_FX.BASS_BFX_DISTORTION());

    private static boolean enabled;
    private static int channel;

    static {
        // By default, drive and both mixes are 0 and volume is 1, and these are pushed on an
        // enable that comes before any setParams.
        BASS_FX.BASS_BFX_DISTORTION params = state.value;
        params.fDrive      = 0.0f;
        params.fDryMix     = 0.0f;
        params.fWetMix     = 0.0f;
        params.fFeedback   = 0.0f;
        params.fVolume     = 1.0f;
        params.lChannel    = -1; // all channels
    }

    /**
     * Only the five mix and drive values change, while lChannel keeps its static value of -1.
     */
    public static void setParams(float fDrive, float fDryMix, float fWetMix, float fFeedback, float fVolume) {
        BASS_FX.BASS_BFX_DISTORTION params = state.value;

        params.fDrive    = fDrive;
        params.fDryMix   = fDryMix;
        params.fWetMix   = fWetMix;
        params.fFeedback = fFeedback;
        params.fVolume   = fVolume;

        applyEffect(enabled);
    }

    public static void setChannel(int channel) {
        // Remove the effect on the old channel before switching
        applyEffect(false);
        // The detach above used the previous value of this field, so this assignment must come
        // second.
        DistortionEffect.channel = channel;
        // Apply the effect on the new channel if needed
        if (enabled && channel != 0) {
            applyEffect(true);
        }
    }

    public static void setEnabled(boolean enabled) {
        // Only a real change runs applyEffect, so toggling to the current state leaves the effect
        // as is.
        if (DistortionEffect.enabled != enabled) {
            DistortionEffect.enabled = enabled;
            applyEffect(enabled);
        }
    }

    /**
     * The check compares each float bit pattern with Float.compare, plus lChannel, so a live
     * lChannel other than -1 makes every enable rewrite the parameters.
     */
    private static boolean sameParams(BASS_FX.BASS_BFX_DISTORTION self, Object o) {
        if (self == o) return true;
        if (o == null || self.getClass() != o.getClass()) return false;

        BASS_FX.BASS_BFX_DISTORTION that = (BASS_FX.BASS_BFX_DISTORTION) o;

        if (Float.compare(that.fDrive,    self.fDrive)    != 0) return false;
        if (Float.compare(that.fDryMix,   self.fDryMix)   != 0) return false;
        if (Float.compare(that.fWetMix,   self.fWetMix)   != 0) return false;
        if (Float.compare(that.fFeedback, self.fFeedback) != 0) return false;
        if (Float.compare(that.fVolume,   self.fVolume)   != 0) return false;

        return self.lChannel == that.lChannel;
    }


    /* Built-in presets; unknown indices are ignored */
    public static void applyPreset(int preset) {
        // Presets 0 to 3 each set all five values, and preset 3 passes negative mixes and feedback
        // as they stand.
        switch (preset) {
            case 0:
                setParams(1.0f, 0.0f, 1.0f, 0.0f, 1.0f);
                break;
            case 1:
                setParams(5.0f, 0.0f, 1.0f, 0.1f, 1.0f);
                break;
            case 2:
                setParams(0.2f, 1.0f, 1.0f, 0.1f, 1.0f);
                break;
            case 3:
                setParams(0.0f, -2.95f, -0.05f, -0.18f, 0.25f);
                break;
        }
    }

    private static void applyEffect(boolean enabled) {
        if (enabled) {
            if (channel == 0) return;

            // The effect is attached lazily, only when no handle is held.
            if (state.handle == 0) {
                state.handle = BASS.BASS_ChannelSetFX(channel, BASS_FX.BASS_FX_BFX_DISTORTION, 0);
                ErrorReporter.checkError("BDistortion setFX");
            }
            // A zero handle here means attaching failed, so the method returns and a later enable
            // retries.
            if (state.handle == 0) return;

            BASS_FX.BASS_BFX_DISTORTION liveParams = new BASS_FX.BASS_BFX_DISTORTION();
            BASS.BASS_FXGetParameters(state.handle, liveParams);
            ErrorReporter.checkError("BDistortion getDistortion");
            // Parameters are written only when the read-back values differ from the wanted ones.
            if (!sameParams(liveParams, state.value)) {
                BASS.BASS_FXSetParameters(state.handle, state.value);
                ErrorReporter.checkError("BDistortion setDistortion");
            }
        } else {
            if (state.handle != 0) {
                BASS.BASS_ChannelRemoveFX(channel, state.handle);
                ErrorReporter.checkError("BDistortion removeFx");
                // Zeroing the handle marks that no effect is attached, so the next enable creates
                // a new one.
                state.handle = 0;
            }
        }
    }
}

/*
 * Keeps one echo effect from BASS_FX in step with static wanted state: parameters, an on/off flag
 * and a channel. setDelay and setParams store values, setEnabled and setChannel change where or
 * whether the effect is attached, and all of them end in applyEffect. applyEffect attaches lazily,
 * writes parameters only when the live ones differ, and detaches when disabled.
 */
package com.lanrilor.bassbooster.model.player.effects;

import com.un4seen.bass.BASS;
import com.un4seen.bass.BASS_FX;
import com.lanrilor.bassbooster.model.player.bass.ErrorReporter;

public class EchoEffect {
    // FX handle on the current channel and the wanted parameters
    private static final FxHolder<BASS_FX.BASS_BFX_ECHO4> state = new FxHolder<>(new BASS_FX.BASS_BFX_ECHO4());

    private static boolean enabled;
    private static int channel;

    static {
        BASS_FX.BASS_BFX_ECHO4 params = state.value;
        params.lChannel = -1; // all channels
    }

    /**
     * Overwrites all four other values as well. For example, setDelay(0.3f) leaves dry 0.999, wet
     * 0.999, feedback -0.7, delay 0.3 and stereo on, replacing any earlier setParams call.
     */
    public static void setDelay(float delay) {
        setParams(0.999f, 0.999f, -0.7f, delay, true);
    }

    public static void setParams(float fDryMix, float fWetMix, float fFeedback, float fDelay, boolean bStereo) {
        BASS_FX.BASS_BFX_ECHO4 params = state.value;

        params.fDryMix   = fDryMix;
        params.fWetMix   = fWetMix;
        params.fFeedback = fFeedback;
        params.fDelay    = fDelay;
        params.bStereo   = bStereo;

        applyEffect(enabled);
    }

    public static void setChannel(int channel) {
        // Remove the effect on the old channel before switching
        applyEffect(false);
        // This follows the detach on purpose, because applyEffect reads this field to choose the
        // channel.
        EchoEffect.channel = channel;
        // Apply the effect on the new channel if needed
        if (enabled && channel != 0) {
            applyEffect(true);
        }
    }

    public static void setEnabled(boolean enabled) {
        // Setting the current value again is a no-op.
        if (EchoEffect.enabled != enabled) {
            EchoEffect.enabled = enabled;
            applyEffect(enabled);
        }
    }

    /**
     * Besides the four floats compared with Float.compare, the stereo flag and lChannel must also
     * match, or the wanted set is written again.
     */
    private static boolean sameParams(BASS_FX.BASS_BFX_ECHO4 self, Object o) {
        if (self == o) return true;
        if (o == null || self.getClass() != o.getClass()) return false;

        BASS_FX.BASS_BFX_ECHO4 that = (BASS_FX.BASS_BFX_ECHO4) o;

        if (Float.compare(that.fDryMix,   self.fDryMix)   != 0) return false;
        if (Float.compare(that.fWetMix,   self.fWetMix)   != 0) return false;
        if (Float.compare(that.fFeedback, self.fFeedback) != 0) return false;
        if (Float.compare(that.fDelay,    self.fDelay)    != 0) return false;
        if (that.bStereo != self.bStereo) return false;

        return self.lChannel == that.lChannel;
    }

    private static void applyEffect(boolean enabled) {
        if (enabled) {
            if (channel == 0) return;

            // The effect is attached only when no handle is held, and a failed attach leaves the
            // handle at 0 for the return that follows.
            if (state.handle == 0) {
                state.handle = BASS.BASS_ChannelSetFX(channel, BASS_FX.BASS_FX_BFX_ECHO4, 0);
                ErrorReporter.checkError("BEcho setFX");
            }
            if (state.handle == 0) return;

            BASS_FX.BASS_BFX_ECHO4 liveParams = new BASS_FX.BASS_BFX_ECHO4();
            BASS.BASS_FXGetParameters(state.handle, liveParams);
            ErrorReporter.checkError("BEcho getEcho");
            // Parameters are written only on a mismatch with the live effect.
            if (!sameParams(liveParams, state.value)) {
                BASS.BASS_FXSetParameters(state.handle, state.value);
                ErrorReporter.checkError("BEcho setEcho");
            }
        } else {
            if (state.handle != 0) {
                BASS.BASS_ChannelRemoveFX(channel, state.handle);
                ErrorReporter.checkError("BEcho removeFx");
                // Clearing the handle makes the next enable attach a fresh effect, for example
                // after setChannel.
                state.handle = 0;
            }
        }
    }
}

/*
 * Manages a single chorus effect from BASS_FX on whichever channel was set last, with all state
 * static and shared. setParams, setEnabled, setChannel and applyPreset each update the wanted
 * state and then run applyEffect. applyEffect attaches the effect on first use, compares the
 * effect's live parameters with the wanted ones and writes only on a mismatch, or removes the
 * effect and forgets its handle. The calls may come in any order: anything set while no channel
 * exists waits for a nonzero setChannel.
 */
package com.lanrilor.bassbooster.model.player.effects;

import com.un4seen.bass.BASS;
import com.un4seen.bass.BASS_FX;
import com.lanrilor.bassbooster.model.player.bass.ErrorReporter;

public class ChorusEffect {
    // FX handle on the current channel and the wanted parameters
    private static final FxHolder<BASS_FX.BASS_BFX_CHORUS> state = new FxHolder<>(new BASS_FX.BASS_BFX_CHORUS());

    /**
     * This is the wanted on/off state, while applyEffect's argument may differ from it, as it does
     * during a channel switch.
     */
    private static boolean enabled;
    private static int channel;

    static {
        BASS_FX.BASS_BFX_CHORUS params = state.value;
        params.lChannel = -1; // all channels
    }

    /**
     * The values are stored even when disabled, in which case applyEffect(false) only removes a
     * leftover handle.
     */
    public static void setParams(float fDryMix, float fWetMix, float fFeedback, float fMinSweep, float fMaxSweep, float fRate) {
        BASS_FX.BASS_BFX_CHORUS params = state.value;

        params.fDryMix   = fDryMix;
        params.fWetMix   = fWetMix;
        params.fFeedback = fFeedback;
        params.fMinSweep = fMinSweep;
        params.fMaxSweep = fMaxSweep;
        params.fRate     = fRate;

        applyEffect(enabled);
    }

    public static void setChannel(int channel) {
        // Remove the effect on the old channel before switching
        applyEffect(false);
        // The detach above used the old value of this field, so this line must stay after it.
        ChorusEffect.channel = channel;
        // Apply the effect on the new channel if needed
        if (enabled && channel != 0) {
            applyEffect(true);
        }
    }

    public static void setEnabled(boolean enabled) {
        // Repeating the current value does nothing, not even a parameter check.
        if (ChorusEffect.enabled != enabled) {
            ChorusEffect.enabled = enabled;
            applyEffect(enabled);
        }
    }

    /**
     * The comparison uses Float.compare, so 0.0 against -0.0 counts as a change and forces a
     * write. A live lChannel that does not read back as -1 also forces a write every time.
     */
    private static boolean sameParams(BASS_FX.BASS_BFX_CHORUS self, Object o) {
        if (self == o) return true;
        if (o == null || self.getClass() != o.getClass()) return false;

        BASS_FX.BASS_BFX_CHORUS that = (BASS_FX.BASS_BFX_CHORUS) o;

        if (Float.compare(that.fDryMix,   self.fDryMix)   != 0) return false;
        if (Float.compare(that.fWetMix,   self.fWetMix)   != 0) return false;
        if (Float.compare(that.fFeedback, self.fFeedback) != 0) return false;
        if (Float.compare(that.fMinSweep, self.fMinSweep) != 0) return false;
        if (Float.compare(that.fMaxSweep, self.fMaxSweep) != 0) return false;
        if (Float.compare(that.fRate,     self.fRate)     != 0) return false;

        return self.lChannel == that.lChannel;
    }

    /* Built-in presets; unknown indices are ignored */
    public static void applyPreset(int preset) {
        // There are eight presets, 0 to 7, and each sets all six values through setParams, so an
        // enabled effect updates at once.
        switch (preset) {
            case 0:
                setParams(1f, 0.35f, 0.5f, 1f, 5f, 1f);
                break;
            case 1:
                setParams(0.7f, 0.25f, 0.5f, 1f, 200f, 50f);
                break;
            case 2:
                setParams(0.9f, 0.45f, 0.5f, 1f, 100f, 25f);
                break;
            case 3:
                setParams(0.9f, 0.35f, 0.5f, 1f, 50f, 200f);
                break;
            case 4:
                setParams(0.9f, 0.35f, 0.5f, 1f, 400f, 200f);
                break;
            case 5:
                setParams(0.9f, -0.2f, 0.5f, 1f, 400f, 400f);
                break;
            case 6:
                setParams(0.9f, -0.4f, 0.5f, 1f, 2f, 1f);
                break;
            case 7:
                setParams(0.3f, 0.4f, 0.5f, 1f, 10f, 5f);
                break;
        }
    }

    private static void applyEffect(boolean enabled) {
        if (enabled) {
            if (channel == 0) return;

            // The effect is attached only when no handle is held, so repeated enables reuse one
            // effect.
            if (state.handle == 0) {
                state.handle = BASS.BASS_ChannelSetFX(channel, BASS_FX.BASS_FX_BFX_CHORUS, 0);
                ErrorReporter.checkError("BChorus setFX");
            }
            // If attaching failed, the handle is still 0, so the method returns and the next
            // enable tries again.
            if (state.handle == 0) return;

            BASS_FX.BASS_BFX_CHORUS liveParams = new BASS_FX.BASS_BFX_CHORUS();
            BASS.BASS_FXGetParameters(state.handle, liveParams);
            ErrorReporter.checkError("BChorus getChorus");
            // Writing only on a mismatch avoids redundant native writes when nothing changed.
            if (!sameParams(liveParams, state.value)) {
                BASS.BASS_FXSetParameters(state.handle, state.value);
                ErrorReporter.checkError("BChorus setChorus");
            }
        } else {
            if (state.handle != 0) {
                BASS.BASS_ChannelRemoveFX(channel, state.handle);
                ErrorReporter.checkError("BChorus removeFx");
                // Resetting the handle makes the next enable attach anew, for example on a new
                // channel.
                state.handle = 0;
            }
        }
    }
}

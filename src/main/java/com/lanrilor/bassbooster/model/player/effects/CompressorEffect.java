/*
 * Keeps one compressor effect from BASS_FX on the current channel, with static state shared across
 * the process. The wanted parameters start from defaults set in the static block, so enabling
 * before any setParams uses those values. Every setter funnels into applyEffect, which attaches
 * the effect lazily, syncs parameters only when the live ones differ, or removes the effect when
 * disabled.
 */
package com.lanrilor.bassbooster.model.player.effects;

import com.un4seen.bass.BASS;
import com.un4seen.bass.BASS_FX;
import com.lanrilor.bassbooster.model.player.bass.ErrorReporter;

public class CompressorEffect {
    // FX handle on the current channel and the wanted parameters
    private static final FxHolder<BASS_FX.BASS_BFX_COMPRESSOR2> state = new FxHolder<>(new BASS_FX.BASS_BFX_COMPRESSOR2());

    private static boolean enabled;
    private static int channel;

    static {
        // These five defaults are what the first enable pushes if setParams and applyPreset were
        // never called.
        BASS_FX.BASS_BFX_COMPRESSOR2 params = state.value;
        params.fGain     = 20f;
        params.fThreshold= -10f;
        params.fAttack   = 50f;
        params.fRelease  = 4000f;
        params.fRatio    = 50f;
        params.lChannel  = -1; // all channels
    }

    /**
     * Only the five values are replaced, and lChannel stays as set in the static block.
     */
    public static void setParams(float fGain, float fThreshold, float fAttack, float fRelease, float fRatio) {
        BASS_FX.BASS_BFX_COMPRESSOR2 params = state.value;

        params.fGain      = fGain;
        params.fThreshold = fThreshold;
        params.fAttack    = fAttack;
        params.fRelease   = fRelease;
        params.fRatio     = fRatio;

        applyEffect(enabled);
    }

    public static void setChannel(int channel) {
        // Remove the effect on the old channel before switching
        applyEffect(false);
        // This must follow the detach, since applyEffect reads this field to know which channel to
        // remove the effect from.
        CompressorEffect.channel = channel;
        // Apply the effect on the new channel if needed
        if (enabled && channel != 0) {
            applyEffect(true);
        }
    }

    public static void setEnabled(boolean enabled) {
        // An unchanged value returns early without touching the channel.
        if (CompressorEffect.enabled != enabled) {
            CompressorEffect.enabled = enabled;
            applyEffect(enabled);
        }
    }

    /**
     * The check compares all five floats with Float.compare plus lChannel, so any
     * bitwise-different value, including -0.0 against 0.0, triggers a write.
     */
    private static boolean sameParams(BASS_FX.BASS_BFX_COMPRESSOR2 self, Object o) {
        if (self == o) return true;
        if (o == null || self.getClass() != o.getClass()) return false;

        BASS_FX.BASS_BFX_COMPRESSOR2 that = (BASS_FX.BASS_BFX_COMPRESSOR2) o;
        if (Float.compare(that.fGain,      self.fGain)      != 0) return false;
        if (Float.compare(that.fThreshold, self.fThreshold) != 0) return false;
        if (Float.compare(that.fAttack,    self.fAttack)    != 0) return false;
        if (Float.compare(that.fRelease,   self.fRelease)   != 0) return false;
        if (Float.compare(that.fRatio,     self.fRatio)     != 0) return false;

        return self.lChannel == that.lChannel;
    }

    /* Built-in presets; unknown indices are ignored */
    public static void applyPreset(int preset) {
        // Presets 0 and 1 replace all five values, and any other index changes nothing.
        switch (preset) {
            case 0:
                setParams(10f, -20f, 500f, 3000f, 50f);
                break;
            case 1:
                setParams(20f, -15f, 700f, 2000f, 20f);
                break;
        }
    }

    private static void applyEffect(boolean enabled) {
        if (enabled) {
            if (channel == 0) return;

            // The effect is attached once per channel, and a failed attach leaves the handle at 0
            // for the return below.
            if (state.handle == 0) {
                state.handle = BASS.BASS_ChannelSetFX(channel, BASS_FX.BASS_FX_BFX_COMPRESSOR2, 0);
                ErrorReporter.checkError("BCompressor setFX");
            }
            if (state.handle == 0) return;

            BASS_FX.BASS_BFX_COMPRESSOR2 liveParams = new BASS_FX.BASS_BFX_COMPRESSOR2();
            BASS.BASS_FXGetParameters(state.handle, liveParams);
            ErrorReporter.checkError("BCompressor getCompressor");
            // A write happens only if the values read back from the live effect differ from the
            // wanted set.
            if (!sameParams(liveParams, state.value)) {
                BASS.BASS_FXSetParameters(state.handle, state.value);
                ErrorReporter.checkError("BCompressor setCompressor");
            }
        } else {
            if (state.handle != 0) {
                BASS.BASS_ChannelRemoveFX(channel, state.handle);
                ErrorReporter.checkError("BCompressor removeFx");
                // With the handle cleared, the next enable attaches a new effect instead of
                // addressing a removed one.
                state.handle = 0;
            }
        }
    }
}

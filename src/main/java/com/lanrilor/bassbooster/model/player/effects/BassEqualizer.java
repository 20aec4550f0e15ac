/*
 * Keeps ten wanted band gains in static state and mirrors them onto one BASS peaking-EQ effect on
 * the current channel while the equalizer is enabled and the channel is not 0. setBandValues,
 * setBandGain, setChannel and setEnabled may be called in any order. Each ends in applyEffect or
 * setBand, which attach the effect when first needed, write the bands through the shared parameter
 * struct, or remove the effect and zero its handle. createPreset turns a gain table into a named
 * EqualizerEffect.
 */
package com.lanrilor.bassbooster.model.player.effects;

import android.content.Context;

import com.un4seen.bass.BASS;
import com.un4seen.bass.BASS_FX;
import com.soundbooster.virtrualizer.equalizer.musicplayer.R;
import com.lanrilor.bassbooster.entity.EqualizerEffect;
import com.lanrilor.bassbooster.model.player.bass.ErrorReporter;

/**
 * The 10-band equalizer: one peaking EQ on the channel, one band per slider, gains in dB. The
 * wanted gains survive disable and channel changes.
 */
public class BassEqualizer {
    // Built-in gains, rows 1 to 13 of the equalizer table (row 1, custom, and row 2 share PRESET_1)
    public static final float[] PRESET_1 = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    public static final float[] PRESET_BASS = {9, 8, 6, 3, 0, 0, 0, 0, 0, 0};
    public static final float[] PRESET_PURE_VOICE = {-4, -3, -1, 1, 4, 5, 4, 2, 0, -2};
    public static final float[] PRESET_4 = {4, 3, 2, 1, -1, -1, 0, 2, 3, 4};
    public static final float[] PRESET_5 = {6, 5, 2, 0, 1, 3, 4, 3, 2, 0};
    public static final float[] PRESET_6 = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    public static final float[] PRESET_7 = {2, 2, 1, 0, -1, 0, 1, 2, 2, 1};
    public static final float[] PRESET_8 = {5, 4, 0, -2, -1, 1, 3, 5, 6, 5};
    public static final float[] PRESET_9 = {5, 4, 1, 3, -1, -1, 1, -1, 2, 3};
    public static final float[] PRESET_10 = {4, 3, 1, 2, -2, -2, 0, 1, 3, 4};
    public static final float[] PRESET_11 = {-1, 0, 2, 4, 5, 4, 2, 0, -1, -1};
    public static final float[] PRESET_12 = {5, 3, -1, -3, -1, 2, 4, 5, 5, 5};

    /**
     * Centre frequencies in Hz, indexed by band; their count fixes the size of gains and how many
     * bands are written.
     */
    private static final int[] FREQUENCIES = {31, 62, 125, 250, 500, 1000, 2000, 4000, 8000, 16000};
    /**
     * These stay set while disabled or between channels, because removing the effect only drops
     * the handle, so re-enabling writes these values again.
     */
    private static final float[] gains = new float[FREQUENCIES.length];
    // FX handle on the current channel and the parameters of the band last written
    private static final FxHolder<BASS_FX.BASS_BFX_PEAKEQ> state = new FxHolder<>(new BASS_FX.BASS_BFX_PEAKEQ());

    private static boolean enabled;
    private static int channel;

    static {
        BASS_FX.BASS_BFX_PEAKEQ params = state.value;
        params.fBandwidth = 1f; // one octave per band
        params.lChannel = -1; // all channels
    }

    /**
     * Band label, e.g. "125Hz" or "2kHz".
     */
    public static String formatFrequency(int band) {
        int frequency = FREQUENCIES[band];
        // Integer division drops any fraction: 125 gives "125Hz", and 16000 gives 16, so "16kHz";
        // a band outside 0..9 throws.
        return frequency < 1000 ? frequency + "Hz" : frequency / 1000 + "kHz";
    }

    public static EqualizerEffect createBassPreset(Context context) {
        return createPreset(context, 3, PRESET_BASS);
    }

    public static EqualizerEffect createPureVoicePreset(Context context) {
        return createPreset(context, 4, PRESET_PURE_VOICE);
    }

    /**
     * The built-in row id of the equalizer table, named as that row.
     */
    private static EqualizerEffect createPreset(Context context, int id, float[] values) {
        EqualizerEffect effect = new EqualizerEffect();
        effect.setId(id);
        // Row ids are 1-based and the string array is 0-based, so id 3 reads element 2.
        effect.name = context.getResources().getStringArray(R.array.equalizer_preset)[id - 1];
        for (int band = 0; band < values.length; band++) {
            effect.setBandValue(band, values[band]);
        }
        return effect;
    }

    public static void setBandValues(float[] values) {
        // Copies at most ten values: a shorter array leaves the later bands at their old gains,
        // and a longer one has its extra values ignored.
        System.arraycopy(values, 0, gains, 0, Math.min(values.length, gains.length));
        applyEffect(enabled);
    }

    public static void setBandGain(int band, float gain) {
        gains[band] = gain;
        // When no effect is attached, the gain is only stored, and the next applyEffect(true)
        // writes it.
        if (enabled && state.handle != 0) {
            setBand(band);
        }
    }

    public static void setChannel(int channel) {
        // Remove the effect on the old channel before switching
        applyEffect(false);
        BassEqualizer.channel = channel;
        if (enabled && channel != 0) {
            applyEffect(true);
        }
    }

    public static void setEnabled(boolean enabled) {
        if (BassEqualizer.enabled != enabled) {
            BassEqualizer.enabled = enabled;
            applyEffect(enabled);
        }
    }

    private static void setBand(int band) {
        BASS_FX.BASS_BFX_PEAKEQ params = state.value;
        // The one struct serves every band: lBand picks the band, and the centre and gain are
        // overwritten before each write.
        params.lBand = band;
        params.fCenter = FREQUENCIES[band];
        params.fGain = gains[band];
        BASS.BASS_FXSetParameters(state.handle, params);
        ErrorReporter.checkError("BEqualizer setBand");
    }

    private static void applyEffect(boolean enabled) {
        if (enabled) {
            if (channel == 0) return;
            // The effect is attached once, and its handle is kept for all bands and later calls
            // until it is removed.
            if (state.handle == 0) {
                state.handle = BASS.BASS_ChannelSetFX(channel, BASS_FX.BASS_FX_BFX_PEAKEQ, 0);
                ErrorReporter.checkError("BEqualizer setFX");
            }
            // A failed attach leaves the handle at 0, so no band is written.
            if (state.handle == 0) return;
            for (int band = 0; band < gains.length; band++) {
                setBand(band);
            }
        } else if (state.handle != 0) {
            // Uses the channel the effect was put on; setChannel calls this before changing the
            // field, so the old channel is the one cleared.
            BASS.BASS_ChannelRemoveFX(channel, state.handle);
            ErrorReporter.checkError("BEqualizer removeFx");
            state.handle = 0;
        }
    }
}

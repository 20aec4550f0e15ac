/*
 * Base for one-shot sound presets that overwrite the shared equalizer settings when applied.
 * create, getIconRes and getTitleRes map indexes 0 to 5 to a preset class, an icon and a title.
 * create turns any other index into a reset preset. The two resource lookups instead fall back to
 * the tone-low entries for any index outside 0 to 4.
 */
package com.lanrilor.bassbooster.model.player.preset;

import com.soundbooster.virtrualizer.equalizer.musicplayer.R;

public abstract class EffectPreset {
    public static EffectPreset create(int index) {
        if (index == 0) {
            return new Reverse3DEffect();
        } else if (index == 1) {
            return new Rotate3DEffect();
        } else if (index == 2) {
            return new MegaBassEffect();
        } else if (index == 3) {
            return new PureVoiceEffect();
        } else if (index == 4) {
            return new ToneHighEffect();
        } else if (index == 5) {
            return new ToneLowEffect();
        } else {
            // For example, -1 or 6 both give a ResetEffect.
            return new ResetEffect();
        }
    }

    public static int getIconRes(int index) {
        if (index == 0) {
            return R.drawable.vector_sound_3d_reverse;
        } else if (index == 1) {
            return R.drawable.vector_sound_3d_rotate;
        } else if (index == 2) {
            return R.drawable.vector_sound_mega_bass;
        } else if (index == 3) {
            return R.drawable.vector_sound_pure_voice;
        } else if (index == 4) {
            return R.drawable.vector_sound_tone_high;
        } else {
            // Index 5 and any out-of-range index share the tone-low icon.
            return R.drawable.vector_sound_tone_low;
        }
    }

    public static int getTitleRes(int index) {
        if (index == 0) {
            return R.string.equalizer_effect_3d_reverse;
        } else if (index == 1) {
            return R.string.equalizer_effect_3d_rotate;
        } else if (index == 2) {
            return R.string.equalizer_effect_mega_bass;
        } else if (index == 3) {
            return R.string.equalizer_effect_pure_voice;
        } else if (index == 4) {
            return R.string.equalizer_effect_tone_high;
        } else {
            // Index 5 and any out-of-range index share the tone-low title.
            return R.string.equalizer_effect_tone_low;
        }
    }

    /**
     * Each preset writes its settings through the shared EqualizerDataHelper instance.
     */
    public abstract void apply();
}

/*
 * Turns off the equalizer, rotate, tempo, balance, pitch, compress, auto-wah, phaser, chorus and
 * distortion. It then selects verb entry 3 and enables reverse at 0.084.
 */
package com.lanrilor.bassbooster.model.player.preset;

import com.lanrilor.bassbooster.model.player.equalizer.EqualizerDataHelper;

public class Reverse3DEffect extends EffectPreset {
    @Override
    public void apply() {
        EqualizerDataHelper equalizerDataHelper = EqualizerDataHelper.getInstance();
        equalizerDataHelper.setEqualizerEnabled(false, true);
        equalizerDataHelper.setRotateEnabled(false, true);
        equalizerDataHelper.setTempoEnabled(false, true);
        equalizerDataHelper.setBalanceEnabled(false, true);
        equalizerDataHelper.setPitchEnabled(false, true);
        equalizerDataHelper.setCompressIndex(-1, true);
        equalizerDataHelper.setAutoWahIndex(-1, true);
        equalizerDataHelper.setPhaserIndex(-1, true);
        equalizerDataHelper.setChorusIndex(-1, true);
        equalizerDataHelper.setDistortionIndex(-1, true);

        // Verb is chosen by index here, unlike the -1 that clears it in other presets.
        equalizerDataHelper.setVerbIndex(3, true);
        // The reverse value is set before enabling, so the effect starts at 0.084.
        equalizerDataHelper.setReverse(0.084f, true);
        equalizerDataHelper.setReverseEnabled(true, true);
    }
}

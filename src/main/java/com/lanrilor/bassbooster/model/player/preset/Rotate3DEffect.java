/*
 * Turns off the equalizer, tempo, balance, pitch, compress, auto-wah, phaser, chorus and
 * distortion. It then selects verb entry 1 and enables both reverse and rotate at 0.084.
 */
package com.lanrilor.bassbooster.model.player.preset;

import com.lanrilor.bassbooster.model.player.equalizer.EqualizerDataHelper;

public class Rotate3DEffect extends EffectPreset {
    @Override
    public void apply() {
        EqualizerDataHelper equalizerDataHelper = EqualizerDataHelper.getInstance();
        equalizerDataHelper.setEqualizerEnabled(false, true);
        equalizerDataHelper.setTempoEnabled(false, true);
        equalizerDataHelper.setBalanceEnabled(false, true);
        equalizerDataHelper.setPitchEnabled(false, true);
        equalizerDataHelper.setCompressIndex(-1, true);
        equalizerDataHelper.setAutoWahIndex(-1, true);
        equalizerDataHelper.setPhaserIndex(-1, true);
        equalizerDataHelper.setChorusIndex(-1, true);
        equalizerDataHelper.setDistortionIndex(-1, true);

        // Unlike Reverse3DEffect, this uses verb entry 1 and adds rotate on top of reverse.
        equalizerDataHelper.setVerbIndex(1, true);
        equalizerDataHelper.setReverse(0.084f, true);
        equalizerDataHelper.setReverseEnabled(true, true);
        // Each value is set before its enable call, so both effects start at 0.084.
        equalizerDataHelper.setRotate(0.084f, true);
        equalizerDataHelper.setRotateEnabled(true, true);
    }
}

/*
 * Turns off the equalizer and every other effect the presets touch, without loading any new
 * setting.
 */
package com.lanrilor.bassbooster.model.player.preset;

import com.lanrilor.bassbooster.model.player.equalizer.EqualizerDataHelper;

public class ResetEffect extends EffectPreset {
    @Override
    public void apply() {
        EqualizerDataHelper equalizerDataHelper = EqualizerDataHelper.getInstance();
        equalizerDataHelper.setEqualizerEnabled(false, true);
        // -1 clears each index-selected effect. Every call passes true as its second argument.
        equalizerDataHelper.setVerbIndex(-1, true);
        equalizerDataHelper.setRotateEnabled(false, true);
        equalizerDataHelper.setTempoEnabled(false, true);
        equalizerDataHelper.setBalanceEnabled(false, true);
        equalizerDataHelper.setPitchEnabled(false, true);
        equalizerDataHelper.setCompressIndex(-1, true);
        equalizerDataHelper.setAutoWahIndex(-1, true);
        equalizerDataHelper.setPhaserIndex(-1, true);
        equalizerDataHelper.setChorusIndex(-1, true);
        equalizerDataHelper.setDistortionIndex(-1, true);
        equalizerDataHelper.setReverseEnabled(false, true);
    }
}

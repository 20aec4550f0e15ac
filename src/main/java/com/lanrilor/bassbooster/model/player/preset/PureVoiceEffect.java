/*
 * Switches off verb, rotate, tempo, balance, pitch, compress, auto-wah, phaser, chorus, distortion
 * and reverse. It then loads a pure-voice preset curve and turns the equalizer on.
 */
package com.lanrilor.bassbooster.model.player.preset;

import com.lb.library.LibraryContext;
import com.lanrilor.bassbooster.model.player.effects.BassEqualizer;
import com.lanrilor.bassbooster.model.player.equalizer.EqualizerDataHelper;

public class PureVoiceEffect extends EffectPreset {
    @Override
    public void apply() {
        EqualizerDataHelper equalizerDataHelper = EqualizerDataHelper.getInstance();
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
        // The curve is built from the application context held by LibraryContext.
        equalizerDataHelper.setEqualizerEffect(
                BassEqualizer.createPureVoicePreset(LibraryContext.getInstance().getContext()), true);
        // Enabling comes after the curve is set, so the equalizer turns on with the new values.
        equalizerDataHelper.setEqualizerEnabled(true, true);
    }
}

/*
 * Turns off the equalizer, verb, rotate, balance, pitch, compress, auto-wah, phaser, chorus,
 * distortion and reverse. It then loads stored tempo entry 9 from the database and enables tempo.
 */
package com.lanrilor.bassbooster.model.player.preset;

import com.lanrilor.bassbooster.model.database.DBManager;
import com.lanrilor.bassbooster.model.player.equalizer.EqualizerDataHelper;

public class ToneHighEffect extends EffectPreset {
    @Override
    public void apply() {
        EqualizerDataHelper equalizerDataHelper = EqualizerDataHelper.getInstance();
        equalizerDataHelper.setEqualizerEnabled(false, true);
        equalizerDataHelper.setVerbIndex(-1, true);
        equalizerDataHelper.setRotateEnabled(false, true);
        equalizerDataHelper.setBalanceEnabled(false, true);
        equalizerDataHelper.setPitchEnabled(false, true);
        equalizerDataHelper.setCompressIndex(-1, true);
        equalizerDataHelper.setAutoWahIndex(-1, true);
        equalizerDataHelper.setPhaserIndex(-1, true);
        equalizerDataHelper.setChorusIndex(-1, true);
        equalizerDataHelper.setDistortionIndex(-1, true);
        equalizerDataHelper.setReverseEnabled(false, true);
        // The tempo settings are read from DBManager, so this preset depends on that stored row.
        equalizerDataHelper.setTempoEffect(DBManager.getInstance().queryTempo(9), true);
        // Tempo is enabled only after its settings are loaded.
        equalizerDataHelper.setTempoEnabled(true, true);
    }
}

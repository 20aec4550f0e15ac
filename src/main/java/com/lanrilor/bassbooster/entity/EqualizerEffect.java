package com.lanrilor.bassbooster.entity;

import com.lb.library.LibraryContext;
import com.soundbooster.virtrualizer.equalizer.musicplayer.R;

/**
 * An equalizer preset: a row of the effect table, with the gains of the 10 bands in dB. Id 1 is
 * the custom preset, ids 2 to 13 the built-in ones, higher ids the user's.
 */
public class EqualizerEffect {

    public int id;
    public String name;
    public float[] bandValues = new float[10];

    /** The flat built-in preset (row 2), for when none can be read. */
    public static EqualizerEffect createDefault() {
        EqualizerEffect effect = new EqualizerEffect();
        effect.id = 2;
        effect.name = LibraryContext.getInstance().getContext().getResources().getStringArray(R.array.equalizer_preset)[1];
        return effect;
    }

    public EqualizerEffect copy() {
        EqualizerEffect effect = new EqualizerEffect();
        effect.id = id;
        effect.name = name;
        effect.bandValues = bandValues.clone();
        return effect;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public float getBandValue(int band) {
        return bandValues[band];
    }

    public void setBandValue(int band, float value) {
        bandValues[band] = value;
    }

    public float[] getValues() {
        return bandValues;
    }
}

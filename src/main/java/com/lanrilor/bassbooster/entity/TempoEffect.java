package com.lanrilor.bassbooster.entity;

import com.lb.library.LibraryContext;
import com.soundbooster.virtrualizer.equalizer.musicplayer.R;

/**
 * A tempo preset: a row of the tempo table. Tempo and rate are fractions of their bar, 0.5 being
 * normal. The rate is the pitch the player sets (one value, stored in the rate column). Id 1 is
 * the custom preset.
 */
public class TempoEffect {

    private int id;
    private String name;
    private float tempo = 0.5f;
    private float rate = 0.5f;

    /** The custom preset (row 1) at normal tempo and rate, for when none can be read. */
    public static TempoEffect createDefault() {
        TempoEffect effect = new TempoEffect();
        effect.id = 1;
        effect.name = LibraryContext.getInstance().getContext().getResources().getStringArray(R.array.tempo_preset)[0];
        return effect;
    }

    public TempoEffect copy() {
        TempoEffect effect = new TempoEffect();
        effect.id = id;
        effect.name = name;
        effect.tempo = tempo;
        effect.rate = rate;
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

    public float getTempo() {
        return tempo;
    }

    public void setTempo(float tempo) {
        this.tempo = tempo;
    }

    public float getRate() {
        return rate;
    }

    public void setRate(float rate) {
        this.rate = rate;
    }
}

/*
 * Pairs a BASS effect handle, 0 when unattached, with its parameter object.
 */
package com.lanrilor.bassbooster.model.player.effects;

public class FxHolder<T> {
    public int handle;
    public T value;

    public FxHolder() {
    }

    public FxHolder(T value) {
        this.value = value;
    }
}

/*
 * Models how the player picks the next track, holding a shuffle code and a loop code. The static
 * factory chooses the concrete subclass from the shuffle code. Subclasses supply next for
 * automatic advance when a track ends, and forward and backward for user skips. getOrder and reset
 * do nothing here, so only a mode that keeps its own play order needs to override them.
 */
package com.lanrilor.bassbooster.model.player.mode;

public abstract class PlayMode {

    private int shuffleMode;
    private int loopMode;

    PlayMode(int shuffleMode, int loopMode) {
        this.shuffleMode = shuffleMode;
        this.loopMode = loopMode;
    }

    // A shuffle mode of 0 plays in random order, any other value in sequence
    public static PlayMode create(int shuffle, int loop) {
        if (shuffle == 0) {
            return new RandomPlayMode(loop);
        } else {
            return new SequentialPlayMode(loop);
        }
    }

    public int getLoopMode() {
        return this.loopMode;
    }

    public abstract int next(int position, int len);

    public int getShuffleMode() {
        return this.shuffleMode;
    }

    public abstract int forward(int position, int len);

    public abstract int backward(int position, int len);

    public boolean isShuffle() {
        return this.shuffleMode == 0;
    }

    public int[] getOrder() {
        return null;
    }

    public void reset() {
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // The class check means two modes with equal codes are equal only when they are the same
        // subclass.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        PlayMode playMode = (PlayMode) obj;
        return this.shuffleMode == playMode.shuffleMode && this.loopMode == playMode.loopMode;
    }
}

/*
 * Plays tracks in list order with index arithmetic modulo the list length, and keeps no state
 * beyond the loop code. forward and backward always wrap, while next follows the loop code.
 */
package com.lanrilor.bassbooster.model.player.mode;

public class SequentialPlayMode extends PlayMode {

    public SequentialPlayMode(int loopMode) {
        super(1, loopMode);
    }

    @Override
    public int forward(int position, int playlistLength) {
        // For example, with 5 tracks, position 4 wraps to 0.
        return (position + 1) % playlistLength;
    }

    @Override
    public int backward(int position, int playlistLength) {
        // Adding the length before taking the modulus turns position 0 into 4 for 5 tracks, not
        // -1.
        return (position - 1 + playlistLength) % playlistLength;
    }

    // Loop mode 0 repeats the track, 1 wraps around the list, others stop at the end (-1)
    @Override
    public int next(int position, int playlistLength) {
        int repeatMode = getLoopMode();
        if (repeatMode != 0) {
            if (repeatMode == 1) {
                return (position + 1) % playlistLength;
            }
            int nextPosition = position + 1;
            // With 5 tracks, position 4 gives 5, which is not below 5, so the result is -1.
            if (nextPosition < playlistLength) {
                return nextPosition;
            }
            return -1;
        }
        return position;
    }
}

/*
 * Shuffled playback over track indices 0..length-1. It keeps a permutation with the current track
 * first, plus a cursor into that permutation. Every navigation call first rebuilds the permutation
 * when none exists or the list length has changed, so a new shuffle begins each time the list size
 * changes or reset is called. Passing the end of the permutation reshuffles it around the track
 * given in that call.
 */
package com.lanrilor.bassbooster.model.player.mode;

import java.util.ArrayList;
import java.util.Collections;
import com.lanrilor.bassbooster.model.player.module.AudioController;

public class RandomPlayMode extends PlayMode {

    /**
     * Permutation of track indices; order[0] is the track that was current when it was built.
     */
    private int[] order;
    /**
     * Cursor into order, kept between 0 and order.length - 1.
     */
    private int position;

    public RandomPlayMode(int repeat) {
        super(0, repeat);
    }

    // Builds a shuffled order that starts with the current track
    private void rebuildOrder(int current, int length) {
        // An existing order is kept while the length matches, even when current has since moved to
        // another track.
        if (this.order == null || this.order.length != length) {
            this.position = 0;
            this.order = new int[length];
            if (length == 0) {
                return;
            }
            // Example: length 4, current 2 gives others [0, 1, 3], which shuffles to something
            // like [3, 0, 1] and produces order [2, 3, 0, 1].
            this.order[0] = current;
            int remaining = length - 1;
            ArrayList<Integer> others = new ArrayList<>(remaining);
            for (int index = 0; index < length; index++) {
                if (index != current) {
                    others.add(index);
                }
            }
            Collections.shuffle(others);
            int k = 0;
            while (k < remaining) {
                this.order[k + 1] = others.get(k);
                k++;
            }
        }
        // Keeps the cursor inside the array when an existing order is reused.
        if (this.position >= length) {
            this.position = 0;
        }
    }

    @Override
    public int next(int current, int length) {
        if (length == 0) {
            return current;
        }
        int repeatMode = getLoopMode();
        // Loop 0 replays the current track, 1 moves forward and wraps into a fresh shuffle, and 2
        // walks the order once and then reports the end.
        if (repeatMode != 0) {
            if (repeatMode != 2) {
                return forward(current, length);
            }
            rebuildOrder(current, length);
            this.position++;
            if (this.position < this.order.length) {
                return this.order[this.position];
            }
            // With length 3 and order [c, a, b], successive calls return a, then b, and then -1,
            // leaving a fresh shuffle with the cursor at 0.
            this.order = null;
            rebuildOrder(current, length);
            return -1;
        }
        rebuildOrder(current, length);
        return current;
    }

    @Override
    public int forward(int current, int length) {
        if (length == 0) {
            return current;
        }
        rebuildOrder(current, length);
        this.position++;
        // At the end the order is discarded and rebuilt with the cursor at 0, so this returns
        // order[0], which is the current track.
        if (this.position >= length) {
            this.order = null;
            rebuildOrder(current, length);
        }
        return this.order[this.position];
    }

    @Override
    public int backward(int current, int length) {
        if (length == 0) {
            return current;
        }
        rebuildOrder(current, length);
        this.position--;
        // Wraps to the last slot, so with length 4 stepping back from 0 returns order[3].
        if (this.position < 0) {
            this.position = length - 1;
        }
        return this.order[this.position];
    }

    @Override
    public int[] getOrder() {
        // The order is rebuilt from the controller's current index and track count before it is
        // returned.
        rebuildOrder(AudioController.getInstance().getCurrentIndex(), AudioController.getInstance().getMusicCount());
        return this.order;
    }

    @Override
    public void reset() {
        // Clearing the order makes the next call shuffle again around whatever track is current
        // then.
        this.position = 0;
        this.order = null;
    }

}

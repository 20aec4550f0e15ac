/*
 * Links PlayMode values to persisted settings and to UI resources. loadMode and saveMode
 * round-trip both codes through AppSettings. The toggle methods build a new mode from the one
 * AudioController currently holds, but they neither save nor apply it, so the caller must do both.
 * The icon and label helpers map the codes to drawables and strings, with loop 0 as single, 1 as
 * all and any other value as off.
 */
package com.lanrilor.bassbooster.model.player.mode;

import com.soundbooster.virtrualizer.equalizer.musicplayer.R;
import com.lanrilor.bassbooster.support.AppSettings;
import com.lanrilor.bassbooster.model.player.module.AudioController;

public class PlayModeUtils {

    public static PlayMode loadMode() {
        return PlayMode.create(AppSettings.getInstance().getShuffleMode(), AppSettings.getInstance().getLoopMode());
    }

    public static void saveMode(PlayMode playMode) {
        AppSettings.getInstance().setShuffleMode(playMode.getShuffleMode());
        AppSettings.getInstance().setLoopMode(playMode.getLoopMode());
    }

    public static int randomIcon(PlayMode playMode) {
        if (playMode.isShuffle()) {
            return R.drawable.vector_mode_random_on;
        } else {
            return R.drawable.vector_mode_random_off;
        }
    }

    /**
     * (s + 1) % 2 flips 0 to 1 and 1 to 0, and create then switches between the random and
     * sequential subclasses; any random order state in the old instance is not carried over.
     */
    public static PlayMode toggleShuffle() {
        PlayMode audioMode = AudioController.getInstance().getAudioMode();
        return PlayMode.create((audioMode.getShuffleMode() + 1) % 2, audioMode.getLoopMode());
    }

    public static int loopIcon(PlayMode playMode) {
        // Loop codes other than 0 and 1 fall through to the off icon.
        switch (playMode.getLoopMode()) {
            case 0:
                return R.drawable.vector_mode_loop_single;
            case 1:
                return R.drawable.vector_mode_loop_all;
        }
        return R.drawable.vector_mode_loop_off;
    }

    /**
     * Cycles the loop code 0 → 1 → 2 → 0, for example (2 + 1) % 3 = 0, while keeping the shuffle
     * code.
     */
    public static PlayMode toggleLoop() {
        PlayMode audioMode = AudioController.getInstance().getAudioMode();
        return PlayMode.create(audioMode.getShuffleMode(), (audioMode.getLoopMode() + 1) % 3);
    }

    public static int randomIconWhite(PlayMode playMode) {
        if (playMode.isShuffle()) {
            return R.drawable.model_random_on_w;
        } else {
            return R.drawable.model_random_off_w;
        }
    }

    public static int loopIconWhite(PlayMode playMode) {
        switch (playMode.getLoopMode()) {
            case 0:
                return R.drawable.model_loop_single_w;
            case 1:
                return R.drawable.model_loop_all_w;
        }
        return R.drawable.model_loop_off_w;
    }

    /**
     * Chooses one of six strings by combining the shuffle flag with the loop code, again treating
     * any code besides 0 and 1 as off.
     */
    public static int loopLabel(PlayMode playMode) {
        if (playMode.isShuffle()) {
            if (playMode.getLoopMode() == 0) {
                return R.string.loop_single_random;
            } else if (playMode.getLoopMode() == 1) {
                return R.string.loop_all_random;
            } else {
                return R.string.loop_off_random;
            }
        } else {
            if (playMode.getLoopMode() == 0) {
                return R.string.loop_single;
            } else if (playMode.getLoopMode() == 1) {
                return R.string.loop_all;
            } else {
                return R.string.loop_off;
            }
        }
    }
}

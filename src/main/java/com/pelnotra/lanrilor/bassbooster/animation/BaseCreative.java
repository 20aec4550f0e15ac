package com.pelnotra.lanrilor.bassbooster.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects animators and plays them together as one set. Listeners are attached to the set, so
 * they hear one start and one end per run.
 */
public class BaseCreative {
    private final AnimatorSet animatorSet = new AnimatorSet();
    private final List<Animator> animators = new ArrayList<>();

    public void addAnimator(Animator animator) {
        animators.add(animator);
    }

    /**
     * Sets the duration of every animator added so far.
     */
    public void setDuration(long duration) {
        for (Animator animator : animators) {
            animator.setDuration(duration);
        }
    }

    public void setRepeatCountAll(int count) {
        for (Animator animator : animators) {
            if (animator instanceof ValueAnimator) {
                ((ValueAnimator) animator).setRepeatCount(count);
            }
        }
    }

    /**
     * Only ValueAnimator.RESTART and REVERSE are taken; other values keep the default (restart).
     */
    public void setRepeatModeAll(int mode) {
        if (mode != ValueAnimator.RESTART && mode != ValueAnimator.REVERSE) {
            return;
        }
        for (Animator animator : animators) {
            if (animator instanceof ValueAnimator) {
                ((ValueAnimator) animator).setRepeatMode(mode);
            }
        }
    }

    public void addListener(Animator.AnimatorListener listener) {
        animatorSet.addListener(listener);
    }

    public void startAnimationTogether() {
        animatorSet.playTogether(animators);
        animatorSet.start();
    }

    public void cancel() {
        animatorSet.cancel();
    }
}

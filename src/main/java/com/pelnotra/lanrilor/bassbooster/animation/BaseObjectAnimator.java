/*
 * ObjectAnimator turns each string into a View setter name, such as scaleX into setScaleX, so the
 * strings must keep this exact spelling.
 */
package com.pelnotra.lanrilor.bassbooster.animation;

/**
 * View property names for ObjectAnimator.ofFloat.
 */
public class BaseObjectAnimator {
    public static final String SCALE_X = "scaleX";
    public static final String SCALE_Y = "scaleY";
    public static final String ROTATION = "rotation";
    public static final String ALPHA = "alpha";
}

// Working replacement of the helper library com.lb.library.
package com.lb.library;

import android.view.animation.Animation;

/**
 * An AnimationListener whose methods do nothing, for callers that need only some of them.
 */
public class SimpleAnimationListener implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}

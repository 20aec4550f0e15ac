/*
 * Fades playback in or out by running a 1.5-second ValueAnimator from 0 to 1 or from 1 to 0 and
 * passing each value to a FadeListener. Each fade first cancels any running animator, so at most
 * one runs. onFadeIn fires when a fade-in starts and onFadeOut when a fade-out ends. With fading
 * disabled, the matching callback fires at once with no values. cancelFade stops the fade and
 * reports onFadeOut.
 */
package com.lanrilor.bassbooster.model.player.module;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.lb.library.UiThreadExecutor;

/**
 * 音频渐入和渐出处理。
 */
public class FadeAnimator implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {

	private ValueAnimator fadeOutAnimator;
	private ValueAnimator fadeInAnimator;
	private FadeListener listener;

	public FadeAnimator(FadeListener listener) {
		this.listener = listener;
	}

	/**
	 * Listeners are removed before cancel, so cancelling an interrupted fade-out does not reach
	 * onAnimationEnd and call onFadeOut a second time.
	 */
	private void cancelAnimators() {
		if(fadeInAnimator != null) {
			fadeInAnimator.removeAllUpdateListeners();
			fadeInAnimator.removeAllListeners();
			fadeInAnimator.cancel();
			fadeInAnimator = null;
		}
		if(fadeOutAnimator != null) {
			fadeOutAnimator.removeAllUpdateListeners();
			fadeOutAnimator.removeAllListeners();
			fadeOutAnimator.cancel();
			fadeOutAnimator = null;
		}
	}

	/**
	 * 立即渐入播放。
	 */
	public void fadeIn() {
		// The work runs on the UI thread executor, so the animator fields are replaced only from
		// there.
		UiThreadExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				cancelAnimators();
				if(fadeEnabled) {
					fadeInAnimator = ValueAnimator.ofFloat(0, 1);
					fadeInAnimator.setDuration(1500);
					// The volume rises slowly at first and then faster.
					fadeInAnimator.setInterpolator(new AccelerateInterpolator());
					fadeInAnimator.addUpdateListener(FadeAnimator.this);
					fadeInAnimator.addListener(FadeAnimator.this);
					fadeInAnimator.start();
				} else if(listener != null) {
					listener.onFadeIn();
				}

			}
		});
	}

	/**
	 * It is read when the posted task runs, not when fadeIn or fadeOut is called.
	 */
	private boolean fadeEnabled;

	/**
	 * 是否启用渐入渐出效果。
	 */
	public void setFadeEnabled(boolean fadeEnabled) {
		this.fadeEnabled = fadeEnabled;
	}

	/**
	 * 立即渐出暂停。
	 */
	public void fadeOut() {
		UiThreadExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				cancelAnimators();
				if(fadeEnabled) {
					fadeOutAnimator = ValueAnimator.ofFloat(1, 0);

					fadeOutAnimator.setDuration(1500);
					fadeOutAnimator.setInterpolator(new DecelerateInterpolator());
					fadeOutAnimator.addUpdateListener(FadeAnimator.this);
					fadeOutAnimator.addListener(FadeAnimator.this);
					fadeOutAnimator.start();
				} else if(listener != null) {
					listener.onFadeOut();
				}

			}
		});
	}

	/**
	 * 停止渐变，直接回调渐出结束。
	 */
	public void cancelFade() {
		UiThreadExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				cancelAnimators();
				if(listener != null) {
					listener.onFadeOut();
				}

			}
		});
	}

	@Override
	public void onAnimationStart(Animator animation) {
		// The identity check ignores the start of a fade-out.
		if(listener != null && animation == fadeInAnimator) {
			listener.onFadeIn();
		}

	}

	@Override
	public void onAnimationEnd(Animator animation) {
		// The end of a fade-in is ignored, so only a completed fade-out reports here.
		if(listener != null && animation == fadeOutAnimator) {
			listener.onFadeOut();
		}

	}

	@Override
	public void onAnimationCancel(Animator animation) {

	}

	@Override
	public void onAnimationRepeat(Animator animation) {

	}

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		if(listener != null) {
			// The animated value lies between 0 and 1 after the interpolator.
			listener.onFadeValue((Float) animation.getAnimatedValue());
		}
	}

	/**
	 * 渐入渐出监听。
	 */
	public interface FadeListener {
		/**
		 * 渐入开始callback。
		 */
		void onFadeIn();

		/**
		 * 渐出结束callback。
		 */
		void onFadeOut();

		/**
		 * 渐入和渐出数值改变监听。
		 */
		void onFadeValue(float value);
	}
}

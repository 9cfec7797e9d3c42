/*
 * Animates a whole screen's container by scaling only its width around the horizontal middle of
 * the display, from full to zero to leave and from zero to full to arrive. After the animation
 * ends, the optional listener is called, so the caller can switch screens between an out and an
 * in.
 */
package com.nornezo.promotion.anim;

import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;

/**
 * Turns a screen away (out) and back (in) like a card turning about its vertical middle.
 */
public class ActivitySwitcher {

	/**
	 * Length of each turn in milliseconds.
	 */
	private static final int DURATION = 300;

	public interface AnimationFinishedListener {
		void onAnimationFinished();
	}

	public static void animationOut(View container, WindowManager wm, AnimationFinishedListener l) {
		Animation a = turn(wm, 1f, 0f, l);
		// Accelerating on the way out and decelerating on the way in makes the two halves meet at
		// their fastest point.
		a.setInterpolator(new AccelerateInterpolator());
		container.startAnimation(a);
	}

	public static void animationIn(View container, WindowManager wm, AnimationFinishedListener l) {
		Animation a = turn(wm, 0f, 1f, l);
		a.setInterpolator(new DecelerateInterpolator());
		container.startAnimation(a);
	}

	private static Animation turn(WindowManager wm, float fromX, float toX, final AnimationFinishedListener l) {
		// The pivot is half the display width, measured from the container's left edge: 540 px on
		// a 1080 px display.
		float pivotX = wm.getDefaultDisplay().getWidth() / 2f;
		ScaleAnimation a = new ScaleAnimation(fromX, toX, 1f, 1f, Animation.ABSOLUTE, pivotX, Animation.ABSOLUTE, 0f);
		a.setDuration(DURATION);
		// Keeps the end state, so after an out the container stays squeezed to zero width until
		// another animation runs.
		a.setFillAfter(true);
		a.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The listener may be null; in that case the animation simply ends.
				if (l != null) {
					l.onAnimationFinished();
				}
			}
		});
		return a;
	}
}

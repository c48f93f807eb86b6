/*
 * Builds the animations of a fan-out menu: startAnimationsIn shows each child of a group and
 * slides it from the corner to its place, and startAnimationsOut slides it back and hides it when
 * done. Both read each child's right and bottom margins, less an 8 dp offset. initOffset must set
 * that offset first, or the slide runs the full margin.
 */
package com.ralbetro;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;

/**
 * The top menu's fan-out. Each button stands in the layout where it shows, at its margins from the
 * bottom right corner; folded, it lies at the corner, offset from its edges.
 */
public class MyAnimations {
	private static int offset = 0;

	public static void initOffset(Context context) {
		// Rounds 8 dp to pixels, e.g. 16 at density 2.
		offset = Math.round(8 * context.getResources().getDisplayMetrics().density);
	}

	public static Animation getRotateAnimation(float fromDegrees, float toDegrees, int durationMillis) {
		// The view turns about its own centre, and fillAfter keeps it at toDegrees once the
		// animation ends.
		RotateAnimation rotate = new RotateAnimation(fromDegrees, toDegrees, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(durationMillis);
		rotate.setFillAfter(true);
		return rotate;
	}

	/**
	 * Shows every button of the group and moves it out from the corner to its place.
	 */
	public static void startAnimationsIn(ViewGroup viewgroup, int durationMillis) {
		for (int i = 0; i < viewgroup.getChildCount(); i++) {
			View button = viewgroup.getChildAt(i);
			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) button.getLayoutParams();
			button.setVisibility(View.VISIBLE);
			// Positive deltas move right and down, so a button with rightMargin 100 and offset 16
			// starts 84 pixels right of its place. Children must have margin layout params, or the
			// cast throws.
			Animation animation = new TranslateAnimation(mlp.rightMargin - offset, 0, mlp.bottomMargin - offset, 0);
			animation.setDuration(durationMillis);
			button.startAnimation(animation);
		}
	}

	/**
	 * Moves every button of the group back into the corner, where it is hidden.
	 */
	public static void startAnimationsOut(ViewGroup viewgroup, int durationMillis) {
		for (int i = 0; i < viewgroup.getChildCount(); i++) {
			final View button = viewgroup.getChildAt(i);
			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) button.getLayoutParams();
			Animation animation = new TranslateAnimation(0, mlp.rightMargin - offset, 0, mlp.bottomMargin - offset);
			animation.setDuration(durationMillis);
			animation.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationEnd(Animation animation) {
					// There is no fillAfter, so the view snaps back to its place at the end and is
					// hidden at that moment.
					button.setVisibility(View.GONE);
				}
			});
			button.startAnimation(animation);
		}
	}
}

/*
 * Passes vertical swipes on a WebView to a GestureCallBack and turns short touches into
 * performClick, while still handing every event to WebView for normal scrolling.
 */
package com.ralbetro.view;

import android.content.Context;
import android.view.MotionEvent;
import android.webkit.WebView;

public class MyWebView extends WebView {

	static final int MIN_DISTANCE_X = 100;
	static final int MIN_DISTANCE_Y = 100;
	private float upX;
	private float upY;
	static final int MIN_HORIZONTAL = 100;
	static final int MIN_VERTICAL = 100;

	private float downX;
	private float downY;

	public MyWebView(Context context) {
		super(context);
	}

	GestureCallBack gesturecallback;

	public void setGestureCallBack(GestureCallBack gesturecallback) {
		this.gesturecallback = gesturecallback;
	}

	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			this.downX = event.getX();
			this.downY = event.getY();
			break;
		}
		case MotionEvent.ACTION_UP: {
			this.upX = event.getX();
			this.upY = event.getY();

			// Deltas are down minus up, so a finger moving down the screen gives a negative
			// deltaY: down at y=300 and up at y=450 gives -150, which passes the 100 limit and
			// calls onTopSwipe.
			float deltaX = this.downX - this.upX;
			float deltaY = this.downY - this.upY;

			// A vertical move beyond the threshold is a swipe, anything else a click
			if (Math.abs(deltaY) > MIN_DISTANCE_Y) {
				if (deltaY < 0) {
					// gesturecallback must be set before the first swipe, or this throws
					// NullPointerException.
					this.gesturecallback.onTopSwipe();
				}
				if (deltaY > 0) {
					this.gesturecallback.onBottomSwipe();
				}
			} else {
				performClick();
			}
			break;
		}
		}
		return super.onTouchEvent(event);
	}

	public interface GestureCallBack {
		void onLeftSwipe();

		void onRightSwipe();

		void onTopSwipe();

		void onBottomSwipe();
	}
}

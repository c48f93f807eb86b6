/*
 * A horizontal pager. onMeasure gives every child the layout's full size, onLayout places child i
 * at i times the width, and the layout scrolls by whole widths to show one child.
 * onInterceptTouchEvent takes the touch from the children only after a move passes the system
 * touch slop. onTouchEvent then drags with the finger and on release calls snapToPage. snapToPage
 * starts a Scroller animation that computeScroll applies frame by frame. curPage is the state
 * these steps share.
 */
package com.ralbetro.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Pages laid side by side, one screen wide each, moved with a horizontal swipe. Swiping past the
 * last page goes round to the first in loop mode, otherwise it fires the end page listener with
 * "true".
 */
public class ScrollLayout extends ViewGroup {
	private Scroller scroller;
	private int touchSlop;
	private int curPage = 0;
	private boolean loopMode = true;
	private boolean isDragging = false;
	private float downX, lastX;
	private EventPool.OperateEventListener micEndPage;

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setLoopMode(boolean loopMode) {
		this.loopMode = loopMode;
	}

	public void setOnSwichToEndPage(EventPool.OperateEventListener mic) {
		this.micEndPage = mic;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			// A down that arrives while a snap is still running is taken at once, so the finger
			// can catch the moving page.
			isDragging = !scroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			// Taps still reach the page's buttons; only a horizontal move takes the touch.
			if (Math.abs(ev.getX() - downX) > touchSlop)
				isDragging = true;
			break;
		}
		return isDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			if (!scroller.isFinished())
				scroller.abortAnimation();
			break;
		case MotionEvent.ACTION_MOVE:
			// Scrolls by the finger's motion since the previous event. A finger moving left (x
			// falling) gives a positive step, which shows more of the next page.
			scrollBy((int) (lastX - ev.getX()), 0);
			lastX = ev.getX();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A move of a quarter screen turns the page: to the left for the next one.
			float deltaX = downX - ev.getX();
			int page = curPage;
			// getWidth() / 4 is integer division. At a width of 480 the finger must travel more
			// than 120 pixels either way; a shorter move snaps back to curPage.
			if (deltaX > getWidth() / 4)
				page++;
			else if (deltaX < -getWidth() / 4)
				page--;
			snapToPage(page);
			isDragging = false;
			break;
		}
		return true;
	}

	private void snapToPage(int page) {
		// Worked out before page is clamped, because clamping hides that the swipe went past the
		// end. A swipe before the first page never fires.
		boolean isPastEnd = page >= getChildCount() && !loopMode;
		if (page >= getChildCount())
			page = loopMode ? 0 : getChildCount() - 1;
		else if (page < 0)
			page = loopMode ? getChildCount() - 1 : 0;
		curPage = page;
		int deltaX = page * getWidth() - getScrollX();
		// The duration in milliseconds equals the distance in pixels. Example: page 1 scrolled to
		// x = 600 at width 480, turning to page 2, gives deltaX = 960 - 600 = 360, so the snap
		// takes 360 ms.
		scroller.startScroll(getScrollX(), 0, deltaX, 0, Math.abs(deltaX));
		invalidate();

		if (isPastEnd) {
			// micEndPage may be null; addOperateListener then skips it and the fire reaches no
			// one.
			EventPool.OperateManager manager = new EventPool().new OperateManager();
			manager.addOperateListener(micEndPage);
			manager.fireOperate("true");
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			postInvalidate();
		}
	}
}

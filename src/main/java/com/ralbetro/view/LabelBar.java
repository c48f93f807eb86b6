/*
 * Lays out the tab strip: a full-size background, a horizontally scrolling TabPageScroll and a
 * square add button that sits just after the last tab. LabelControl tab calls are passed on to the
 * TabPageScroll. Each call that changes the tab count or the bar's size recomputes the add
 * button's x from the current tab count and brings the button back to the front. Every touch
 * inside the bar is first reported to BrowserMain through onInterceptTouchEvent, so setBrowserMain
 * must be called before the bar receives touches.
 */
package com.ralbetro.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.ralbetro.BrowserMain;
import com.ralbetro.LabelControl;
import com.ralbetro.R;
import com.ralbetro.Setting;
import com.ralbetro.control.EventPool;
import com.ralbetro.control.ImageButtonEx;
import com.ralbetro.control.TabPage;

public class LabelBar extends AbsoluteLayout implements LabelControl {
	public static final int UC_LABELBAR_HEIGHT = Setting.Ratio(67);

	public static final int IE_LABELBAR_TOP = Setting.int6 + Setting.int30
			+ Setting.int3;
	public static final int IE_LABELBAR_WIDTH = Setting.Ratio(210);
	public static final int IE_LABELBAR_HEIGHT = Setting.Ratio(55);

	private static final int ADD_WIDTH = Setting.Ratio(25);
	/**
	 * Vertical gap above the tabs, set to Setting.int10 in the constructor; the tab strip is moved
	 * down by this amount and made that much shorter so it stays inside the bar.
	 */
	private int labelTopPadding = 0;

	private Context context;
	private TabPageScroll mTabPageScroll;
	private LayoutParams lp;
	private Setting.Rect rcWnd;

	private ImageView imgBottom;
	private ImageButtonEx mLabelAdd;
	private BrowserMain bm;

	public LabelBar(Context context, LayoutParams lp) {
		super(context);
		this.context = context;
		this.lp = lp;
		setLayoutParams(lp);
		rcWnd = Setting.GetRect(lp);

		labelTopPadding = Setting.int10;

		imgBottom = Setting.AddBackgroundView(context, this, R.color.titile_bg,
				0, 0, rcWnd.width, rcWnd.height);

		// The tab strip's width leaves room on the right for the add button plus a Setting.int15
		// margin.
		int lbWidth = rcWnd.width - ADD_WIDTH - Setting.int15;
		mTabPageScroll = new TabPageScroll(context, new LayoutParams(lbWidth,
				rcWnd.height - labelTopPadding, 0, labelTopPadding));

		// Created after mTabPageScroll because getAddBtnX reads its tab count and offset width;
		// the button's bottom edge sits Setting.int10 above the bar's bottom.
		mLabelAdd = new ImageButtonEx(context, "ieaddlable", new LayoutParams(
				ADD_WIDTH, ADD_WIDTH, getAddBtnX(), rcWnd.height - ADD_WIDTH
						- Setting.int10));

		addView(mLabelAdd);
		addView(mTabPageScroll);
	}

	@Override
	public void AdjustPosition(LayoutParams lp) {
		setLayoutParams(lp);
		rcWnd = Setting.GetRect(lp);

		imgBottom.setLayoutParams(Setting.CreateLayoutParams(0, 0, rcWnd.width,
				rcWnd.height));
		int lbWidth = rcWnd.width - ADD_WIDTH - Setting.int15;
		mTabPageScroll.AdjustPosition(new LayoutParams(lbWidth, rcWnd.height
				- labelTopPadding, 0, labelTopPadding));
		mLabelAdd.setLayoutParams(new LayoutParams(ADD_WIDTH, ADD_WIDTH,
				getAddBtnX(), rcWnd.height - ADD_WIDTH - Setting.int10));
		mLabelAdd.bringToFront();
	}

	/**
	 * Runs for every touch that reaches the bar, before any child sees it, and still returns the
	 * default result so tabs and the add button keep their own clicks; bm is null until
	 * setBrowserMain is called.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		bm.DesktopClick();
		return super.onInterceptTouchEvent(ev);
	}

	// The add button follows the last tab, but is clamped to the right edge
	private int getAddBtnX() {
		// For n tabs, x is n times the offset width plus two Setting.int15 margins. Once x reaches
		// maxX, the button is pinned at maxX + int15, which is width - ADD_WIDTH - int5, so its
		// right edge stays int5 from the bar's right edge.
		int x = mTabPageScroll.getOffsetWidth() * mTabPageScroll.hsPage.size()
				+ Setting.int15 * 2;
		int maxX = rcWnd.width - ADD_WIDTH - Setting.int15 - Setting.int5;
		return (x >= maxX ? (maxX + Setting.int15) : x);
	}

	@Override
	public void setOnAddButtonClickListener(OnClickListener onClick) {
		mLabelAdd.setOnClickListener(onClick);
	}

	@Override
	public TabPageScroll addTab(TabPage.TabButtonData tab) {
		mTabPageScroll.addTab(tab);
		// Repositioned after the TabPageScroll has stored the tab, because getAddBtnX reads
		// hsPage.size() and needs the new count.
		mLabelAdd.setLayoutParams(new LayoutParams(ADD_WIDTH, ADD_WIDTH,
				getAddBtnX(), rcWnd.height - ADD_WIDTH - Setting.int10));
		mLabelAdd.bringToFront();
		return mTabPageScroll;
	}

	@Override
	public TabPageScroll removeTab(TabPage.TabButtonData tab) {
		mTabPageScroll.removeTab(tab);
		mLabelAdd.setLayoutParams(new LayoutParams(ADD_WIDTH, ADD_WIDTH,
				getAddBtnX(), rcWnd.height - ADD_WIDTH - Setting.int10));
		mLabelAdd.bringToFront();
		return mTabPageScroll;
	}

	@Override
	public void SwitchTo(String tabName) {
		mTabPageScroll.SwitchTo(tabName);
	}

	@Override
	public void setOnTabButtonClickListener(EventPool.OperateEventListener mic) {
		mTabPageScroll.setOnTabButtonClickListener(mic);
	}

	@Override
	public void setOnCloseClickListener(EventPool.OperateEventListener mic) {
		mTabPageScroll.setOnCloseButtonClickListener(mic);
	}

	@Override
	public View getLabelBarView() {
		return this;
	}

	@Override
	public void setLabelTitle(TabPage.TabButtonData tab, String title) {
		mTabPageScroll.setLabelTitle(tab, title);

	}

	@Override
	public void setLabelIcon(TabPage.TabButtonData tab, Bitmap icon) {
		mTabPageScroll.setLabelIcon(tab, icon);

	}

	@Override
	public void setBrowserMain(BrowserMain browserMain) {
		bm = browserMain;

	}

}

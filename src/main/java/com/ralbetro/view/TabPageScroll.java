/*
 * Holds one TabButton per tab inside an AbsoluteLayout wrapped by a HorizontalScrollView, and
 * places each button by child index at a fixed step so neighbours overlap. hsPage keeps the tab
 * data keyed by Name and decides where a new button goes; the child views themselves are matched
 * by wndName or by their tag. Clicking a button or its close button goes through SwitchTo or
 * CloseTo, which report the tab's wndName to the listener set by setOnTabButtonClickListener or
 * setOnCloseButtonClickListener.
 */
package com.ralbetro.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.HorizontalScrollView;

import com.ralbetro.Setting;
import com.ralbetro.control.EventPool;
import com.ralbetro.control.NoSortHashtable;
import com.ralbetro.control.TabButton;
import com.ralbetro.control.TabPage;

public class TabPageScroll extends AbsoluteLayout {
	private Context context;
	private LayoutParams lp;
	public HorizontalScrollView mScrollLayout;
	private AbsoluteLayout mAbsoluteLayout;
	private EventPool.OperateEventListener mic, close;
	private Setting.Rect rcWnd;

	public final static int MAX_ITEM_COUNT = 3;
	/**
	 * Keyed by tab Name; its size gives the position of the next button here and the add button's
	 * x in LabelBar.
	 */
	public NoSortHashtable hsPage = new NoSortHashtable();
	private int mCurrentLabel = 0;
	public final int mItemWidth = Setting.Ratio(140);

	public TabPageScroll(Context context, LayoutParams lp) {
		super(context);
		this.context = context;
		this.lp = lp;
		setLayoutParams(lp);
		mAbsoluteLayout = new AbsoluteLayout(context);
		mAbsoluteLayout.setLayoutParams(new LayoutParams(lp));
		mScrollLayout = new HorizontalScrollView(context);
		mScrollLayout.setLayoutParams(new LayoutParams(lp));
		mScrollLayout.setHorizontalScrollBarEnabled(false);
		rcWnd = Setting.GetRect(lp);
		mScrollLayout.addView(mAbsoluteLayout);
		addView(mScrollLayout);
	}

	public void AdjustPosition(LayoutParams lp) {
		setLayoutParams(lp);
		rcWnd = Setting.GetRect(lp);
		mScrollLayout.setLayoutParams(new LayoutParams(lp));
	}

	/**
	 * Horizontal step between tab buttons. Each button is mItemWidth wide, so adjacent buttons
	 * overlap by mItemWidth minus this step, which is TabButton.labelW / 2.
	 */
	public int getOffsetWidth() {
		return (mItemWidth - TabButton.labelW / 2);
	}

	public TabPageScroll addTab(TabPage.TabButtonData tab) {
		// The tab is put into hsPage before its button is made, so createItemView counts it: the
		// first tab gets i=1 and x=0, and the third gets i=3 and x=2 * getOffsetWidth().
		hsPage.put(tab.Name, tab);
		createItemView(tab);
		return this;
	}

	public TabPageScroll removeTab(TabPage.TabButtonData tab) {
		// The hsPage entry is removed by Name, but the button is found by wndName.
		hsPage.remove(tab.Name);
		removeItemView(tab);
		return this;
	}

	private View createItemView(TabPage.TabButtonData tab) {
		if (tab == null)
			return null;
		int i = hsPage.size();

		TabButton tabBtn = new TabButton(context, tab.Img, tab.Title,
				tab.wndName, new LayoutParams(mItemWidth, lp.height, (i == 0 ? ((i - 1) * mItemWidth)
						: ((i - 1) * getOffsetWidth())), 0));
		tabBtn.setTag("TabButton_" + tab.Name);
		tabBtn.btnClose.setTag("TabButton_Close_" + tab.Name);
		tabBtn.setOnClickListener(new JActivateTabBtn());
		tabBtn.btnClose.setOnClickListener(new JCloseTabBtn());
		mAbsoluteLayout.addView(tabBtn);
		return tabBtn;
	}

	private View removeItemView(TabPage.TabButtonData tab) {
		if (tab == null)
			return null;

		for (int i = 0; i < mAbsoluteLayout.getChildCount(); i++) {
			TabButton tabBtn = (TabButton) mAbsoluteLayout.getChildAt(i);
			if (tabBtn.wndName.equals(tab.wndName)) {
				mAbsoluteLayout.removeView(tabBtn);
				// The remaining buttons are laid out again by child index m at x = m *
				// getOffsetWidth(), closing the gap; child order, not hsPage order, sets the
				// positions.
				for (int m = 0; m < mAbsoluteLayout.getChildCount(); m++) {
					TabButton btn = (TabButton) mAbsoluteLayout.getChildAt(m);
					btn.AdjustPosition(new LayoutParams(mItemWidth,
							lp.height, (m == 0 ? ((m)
									* mItemWidth)
									: ((m) * getOffsetWidth())), 0));
				}
				return tabBtn;
			}
		}

		return null;
	}

	/**
	 * name must be the full tag form, TabButton_ plus the tab Name, as JActivateTabBtn passes it.
	 * A bare Name matches no button: nothing is pressed and no event fires. Every other tab button
	 * gets SetPressed(false).
	 */
	public TabButton SwitchTo(String name) {
		TabButton retBtn = null;
		for (int i = 0; i < mAbsoluteLayout.getChildCount(); i++) {
			if (mAbsoluteLayout.getChildAt(i).getTag() != null) {
				String wndName = mAbsoluteLayout.getChildAt(i).getTag()
						.toString();
				if (wndName.startsWith("TabButton_")) {
					TabButton tabBtn = (TabButton) mAbsoluteLayout.getChildAt(i);
					tabBtn.SetPressed(name.equals(wndName));
					if (name.equals(wndName))
						retBtn = tabBtn;
				}
			}
		}
		if (retBtn != null) {
			// bringToFront moves the button to the end of the child list, so it waits for the
			// loop; later reflows, which go by child index, follow this order.
			retBtn.bringToFront();
			EventPool pool = new EventPool();
			EventPool.OperateManager manager = pool.new OperateManager();
			manager.addOperateListener(mic);
			manager.fireOperate(retBtn.wndName);
		}
		return retBtn;
	}

	/**
	 * name is a close button's tag, TabButton_Close_ plus the Name. A match only reports wndName
	 * to the close listener and removes nothing, so the button stays until removeTab is called.
	 */
	public void CloseTo(String name) {
		for (int i = 0; i < mAbsoluteLayout.getChildCount(); i++) {
			TabButton tabBtn = (TabButton) mAbsoluteLayout.getChildAt(i);
			if (tabBtn.btnClose.getTag().toString().equals(name)) {
				EventPool pool = new EventPool();
				EventPool.OperateManager manager = pool.new OperateManager();
				manager.addOperateListener(close);
				manager.fireOperate(tabBtn.wndName);
				break;
			}
		}
	}

	private class JActivateTabBtn implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			SwitchTo(v.getTag().toString());
		}
	}

	private class JCloseTabBtn implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			CloseTo(v.getTag().toString());
		}
	}

	public void setOnTabButtonClickListener(EventPool.OperateEventListener mic) {
		this.mic = mic;
	}

	public void setOnCloseButtonClickListener(EventPool.OperateEventListener mic) {
		this.close = mic;
	}

	/**
	 * Updates the first button whose wndName matches; with no match nothing changes. setLabelIcon
	 * works the same way.
	 */
	public void setLabelTitle(TabPage.TabButtonData tab, String title) {
		for (int i = 0; i < mAbsoluteLayout.getChildCount(); i++) {
			TabButton tabBtn = (TabButton) mAbsoluteLayout.getChildAt(i);
			if (tabBtn.wndName.equals(tab.wndName)) {
				tabBtn.setTitle(title);
				break;
			}
		}
	}

	public void setLabelIcon(TabPage.TabButtonData tab, Bitmap icon) {
		for (int i = 0; i < mAbsoluteLayout.getChildCount(); i++) {
			TabButton tabBtn = (TabButton) mAbsoluteLayout.getChildAt(i);
			if (tabBtn.wndName.equals(tab.wndName)) {
				tabBtn.setIcon(icon);
				break;
			}
		}
	}

}

/*
 * Contract for a tab label bar. It exposes its view, adds, removes and switches tabs keyed by
 * TabPage.TabButtonData, and updates a tab's title and icon. It reports tab, close and add-button
 * clicks to listeners, and is positioned by absolute layout params and linked to BrowserMain.
 */
package com.ralbetro;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.ralbetro.control.EventPool;
import com.ralbetro.control.TabPage;

/**
 * 标签接口
 */
public interface LabelControl {
	View getLabelBarView();
	View addTab(TabPage.TabButtonData tabData);
	void setOnTabButtonClickListener(EventPool.OperateEventListener listener);
	void setOnCloseClickListener(EventPool.OperateEventListener clickListener);
	void setOnAddButtonClickListener(View.OnClickListener listener);
	void AdjustPosition(AbsoluteLayout.LayoutParams lp);
	void bringToFront();
	View removeTab(TabPage.TabButtonData tabData);
	void setBrowserMain(BrowserMain browserMain);
	void setLabelTitle(TabPage.TabButtonData tabData, String title);
	void setLabelIcon(TabPage.TabButtonData tabData, Bitmap draw);
	void SwitchTo(String string);
}

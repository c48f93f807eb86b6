/*
 * The address bar used when the IE style is off. It extends ControlPanel, adds a setting button
 * Ratio(39) by Ratio(36), and narrows the inherited layout so the button fits at the right end.
 * init adds the button and then lays out the whole panel again.
 */
package com.ralbetro.view;

import static com.ralbetro.Setting.GetRect;
import static com.ralbetro.Setting.Ratio;
import static com.ralbetro.Setting.int3;

import android.content.Context;

import com.ralbetro.control.ImageButtonEx;

/**
 * The UC style's address bar: the IE address bar with a setting button at its right end.
 */
public class UCControlPanel extends ControlPanel {
	public ImageButtonEx imgSetting;

	public UCControlPanel(Context context, LayoutParams lp) {
		super(context, lp);
	}

	@Override
	protected void init() {
		super.init();
		imgSetting = new ImageButtonEx(context, "uc_setting", new LayoutParams(Ratio(39), Ratio(36), 0, 0));
		addView(imgSetting);
		AdjustPosition(lp);
	}

	/**
	 * The address bar keeps its layout in the width left of the setting button.
	 */
	@Override
	public void AdjustPosition(LayoutParams lp) {
		// The parent lays out its own views in the width less the button and a gap of int3. The
		// panel itself then takes the full lp, and rcWnd is set from the full lp after the
		// narrowed call.
		super.AdjustPosition(new LayoutParams(lp.width - Ratio(39) - int3, lp.height, lp.x, lp.y));
		super.setLayoutParams(lp);
		rcWnd = GetRect(lp);
		// Flush right less int3 and centred vertically: with lp.height 60 and a button 36 high, y
		// = (60 - 36) / 2 = 12.
		imgSetting.setLayoutParams(new LayoutParams(Ratio(39), Ratio(36), lp.width - Ratio(39) - int3, (lp.height - Ratio(36)) / 2));
	}
}

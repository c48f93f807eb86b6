/*
 * One row of a MenuPanel: a single-line black label inset by int15 from the left, plus a grey
 * right-pointing arrow near the right edge when the row has a submenu. SetPressedStatus shows the
 * press state through the row's background.
 */
package com.ralbetro.control;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import com.ralbetro.Setting;

/**
 * One row of a MenuPanel. menuData holds its submenu, or null for an item that fires menuName.
 */
public class MenuButton extends AbsoluteLayout {
	/**
	 * In the tests, history and favourites rows carry the page address itself as their name.
	 */
	public String menuName;
	public Object menuData;

	public MenuButton(Context context, String name, String text, Object submenu, LayoutParams lp) {
		super(context);
		setLayoutParams(lp);
		menuName = name;
		menuData = submenu;

		// The chosen item of a menu group (Setting.setMenuStatus) carries a tick.
		TextView txtMenu = Setting.AddTextView(context, this, (Setting.IsMenuChecked(name) ? "\u221a " : "") + text,
				Setting.int15, 0, lp.width - Setting.int40, lp.height);
		txtMenu.setTextSize(Setting.RatioFont(16));
		txtMenu.setTextColor(Color.BLACK);
		txtMenu.setGravity(Gravity.CENTER_VERTICAL);
		txtMenu.setSingleLine();
		if (submenu != null) {
			// The arrow starts int30 before the right edge and is int20 wide, so it falls in the
			// right-hand strip that the label's width (lp.width - int40) leaves free.
			TextView txtArrow = Setting.AddTextView(context, this, "\u25b6", lp.width - Setting.int30, 0, Setting.int20, lp.height);
			txtArrow.setTextSize(Setting.RatioFont(12));
			txtArrow.setTextColor(Color.DKGRAY);
			txtArrow.setGravity(Gravity.CENTER_VERTICAL);
		}
	}

	public void SetPressedStatus(boolean isPressed) {
		// Only the background changes; false always returns the row to transparent, not to any
		// earlier colour.
		setBackgroundColor(isPressed ? Color.parseColor("#9cc8f0") : Color.TRANSPARENT);
	}
}

/*
 * LabelBar with no behaviour of its own; its separate type is what the tests look for once the IE
 * style is switched off.
 */
package com.ralbetro.view;

import android.content.Context;

/**
 * The UC style's tab bar: the same bar as LabelBar, placed across the top of the screen.
 */
public class UCLabelBar extends LabelBar {
	public UCLabelBar(Context context, LayoutParams lp) {
		super(context, lp);
	}
}

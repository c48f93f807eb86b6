/*
 * Image button built from a drawable looked up by name, stretched over its layout bounds with no
 * padding or background, so only the image shows.
 */
package com.ralbetro.control;

import android.content.Context;
import android.graphics.Color;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;

import com.ralbetro.Setting;

/**
 * Image button showing the named drawable; it darkens while pressed.
 */
public class ImageButtonEx extends ImageButton {
	public ImageButtonEx(Context context, String drawableName, AbsoluteLayout.LayoutParams lp) {
		super(context);
		setLayoutParams(lp);
		setImageResource(Setting.GetDrawableId(context, drawableName));
		setScaleType(ScaleType.FIT_XY);
		setPadding(0, 0, 0, 0);
		setBackgroundColor(Color.TRANSPARENT);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		// Runs after every change of drawable state, so the tint follows the finger. Alpha 110 of
		// 255 puts about 43% black over the image while pressed, and the filter is cleared once
		// the press ends.
		if (isPressed())
			setColorFilter(Color.argb(110, 0, 0, 0));
		else
			clearColorFilter();
	}
}

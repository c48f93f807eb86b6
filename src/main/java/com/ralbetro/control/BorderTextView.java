/*
 * Draws a one-pixel black rectangle inside the view's bounds after normal text drawing; BaseWindow
 * uses it as the outline over its content area.
 */
package com.ralbetro.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class BorderTextView extends TextView {

	public BorderTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint p = new Paint();
		p.setColor(Color.BLACK);
		// Lines end at width-1 and height-1 so the right and bottom edges land on the last pixel
		// inside the view.
		canvas.drawLine(0, 0, this.getWidth() - 1, 0, p);
		canvas.drawLine(0, 0, 0, this.getHeight() - 1, p);
		canvas.drawLine(this.getWidth() - 1, 0, this.getWidth() - 1, this.getHeight() - 1, p);
		canvas.drawLine(0, this.getHeight() - 1, this.getWidth() - 1, this.getHeight() - 1, p);
	}
}

/*
 * Shows a toast with the given text and duration, placed by gravity and shifted vertically by
 * yOffset pixels, with no horizontal shift.
 */
package com.ralbetro.mobiletool;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
	public static void showToast(Context context, int duration, String text, int gravity, int yOffset) {
		Toast toast = Toast.makeText(context, text, duration);
		toast.setGravity(gravity, 0, yOffset);
		toast.show();
	}
}

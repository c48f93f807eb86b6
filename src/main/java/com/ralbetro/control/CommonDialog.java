/*
 * Wraps an AlertDialog.Builder. Each setter passes its value to the builder and returns this; show
 * builds and shows the dialog, then applies any stored height.
 */
package com.ralbetro.control;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;

/**
 * The app's dialog. Setters chain; a button calls its listener and closes the dialog.
 */
public class CommonDialog {
	private AlertDialog.Builder builder;
	/**
	 * 0 keeps the dialog's own height; setHeight takes pixels.
	 */
	private int height = 0;

	public CommonDialog(Context context) {
		builder = new AlertDialog.Builder(context);
	}

	public CommonDialog setTitle(String title) {
		builder.setTitle(title);
		return this;
	}

	public CommonDialog setMessage(String message) {
		builder.setMessage(message);
		return this;
	}

	public CommonDialog setIconId(int iconId) {
		builder.setIcon(iconId);
		return this;
	}

	public CommonDialog setView(View view) {
		builder.setView(view);
		return this;
	}

	public CommonDialog setHeight(int height) {
		this.height = height;
		return this;
	}

	public CommonDialog setPositiveButton(String text, DialogInterface.OnClickListener listener) {
		builder.setPositiveButton(text, listener);
		return this;
	}

	public CommonDialog setNegativeButton(String text, DialogInterface.OnClickListener listener) {
		builder.setNegativeButton(text, listener);
		return this;
	}

	public AlertDialog show() {
		AlertDialog dialog = builder.show();
		// The window only takes a size once the dialog is shown, so the height is set after show,
		// with the width matching the parent.
		if (height > 0)
			dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, height);
		return dialog;
	}
}

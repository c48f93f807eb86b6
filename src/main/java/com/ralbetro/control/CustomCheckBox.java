/*
 * Adds nothing to CheckBox; only the context constructor is given.
 */
package com.ralbetro.control;

import android.content.Context;
import android.widget.CheckBox;

/**
 * The check box that Setting.AddCheckBox creates and CheckBoxGroup lays out.
 */
public class CustomCheckBox extends CheckBox {
	public CustomCheckBox(Context context) {
		super(context);
	}
}

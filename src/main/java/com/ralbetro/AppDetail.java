/*
 * Shows an ad's name and text in an alert dialog with one button, through a single shared instance
 * that is made on the first call.
 */
package com.ralbetro;

import android.content.Context;

import cn.waps.AdInfo;

import com.ralbetro.control.CommonDialog;

/**
 * Details of an ad whose app is not installed.
 */
public class AppDetail {
	private static AppDetail appDetail;

	public static AppDetail getInstanct() {
		if (appDetail == null)
			appDetail = new AppDetail();
		return appDetail;
	}

	/**
	 * The Confirm button has no listener, so pressing it only closes the dialog.
	 */
	public void showAdDetail(Context context, AdInfo adInfo) {
		new CommonDialog(context).setTitle(adInfo.getAdName()).setMessage(adInfo.getAdText())
				.setIconId(R.drawable.icon_alert).setPositiveButton(Setting.GetText(context, "Confirm"), null).show();
	}
}

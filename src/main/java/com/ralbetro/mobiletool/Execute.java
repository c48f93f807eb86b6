/*
 * Static helpers that start other activities. Each adds FLAG_ACTIVITY_NEW_TASK, which Android
 * requires when the Context starting an activity is not itself an Activity. They open the package
 * installer for an APK, a viewer picked by MIME type for a file, and the launch activity of an
 * installed app. A URL instead goes to the browser's own tabs through Setting.GetLauncher.
 */
package com.ralbetro.mobiletool;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.ralbetro.Setting;

import java.io.File;

/**
 * Hands files, apps and URLs on to the system or to the browser.
 */
public class Execute {

	/**
	 * Hands the package to the system installer.
	 */
	public static void InstallAPK(Context context, String apkPath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Opens the file with the app the system picks for its type.
	 */
	public static void openFile(Context context, String filePath) {
		String ext = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(filePath)).toString()).toLowerCase();
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(filePath)), type == null ? "*/*" : type);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Launches an installed app.
	 */
	public static void ExcuteApp(Context context, String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Opens the URL in a new tab of the browser.
	 */
	public static void VisitUrl(Context context, String url) {
		Setting.GetLauncher(context).VisitUrlToLabel(context, url);
	}

	/**
	 * Instance form of VisitUrl, for code that is handed an Execute object, as GuessApp is in the
	 * tests.
	 */
	public void VisitUrlEx(Context context, String url) {
		VisitUrl(context, url);
	}
}

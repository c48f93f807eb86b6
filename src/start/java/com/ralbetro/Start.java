/*
 * Runs the browser in Robolectric as a single test. It starts WebServiceStub, stores its root as
 * WebRoot, launches BrowserMain from a launcher intent, and clicks through FlashWindow when
 * BrowserMain starts it instead. If a url property is given, that address is opened with a VIEW
 * intent in a new BrowserMain. The main looper is then stepped so pages load, and the last
 * activity's window is drawn to browser.png under the start.out folder. Finally the active
 * WebView's last URL and every tab's title are printed and the service is stopped.
 */
package com.ralbetro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ralbetro.control.ImageButtonEx;
import com.ralbetro.control.TabButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stubs.webservice.WebServiceStub;

/**
 * Starts the browser in its host, Robolectric, as Android does at launch: the web service
 * stand-in on a free port of this machine, BrowserMain from the launcher (through the first-launch
 * guide of a fresh install), then the page given with -Durl=... as a VIEW intent. Writes a
 * screenshot to target/browser.png and prints the active tab's URL and the tabs' titles.
 * Run: mvn -q test -Dtest=Start [-Durl=http://...]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		// Port 0 lets the system pick a free port. The webservice.folder property must be set, or
		// new File(null) throws NullPointerException.
		WebServiceStub stub = WebServiceStub.start(0, new File(System.getProperty("webservice.folder")));
		Context app = RuntimeEnvironment.getApplication();
		// Stored before any activity starts, so that the browser finds the service's root in
		// config from its first launch.
		Setting.SetConfig(app, "WebRoot", stub.getRoot());

		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, BrowserMain.class);
		Activity activity = Robolectric.buildActivity(BrowserMain.class, launcher).setup().get();
		Intent next = shadowOf(activity).getNextStartedActivity();
		// When BrowserMain hands over to FlashWindow, the first image button in the guide's view
		// tree is clicked, and the guide's next started intent builds BrowserMain again.
		if (next != null && next.getComponent().getClassName().equals(FlashWindow.class.getName())) {
			Activity guide = Robolectric.buildActivity(FlashWindow.class, next).setup().get();
			find(guide.getWindow().getDecorView(), ImageButtonEx.class).performClick();
			activity = Robolectric.buildActivity(BrowserMain.class, shadowOf(guide).getNextStartedActivity()).setup().get();
		}
		String url = System.getProperty("url", "");
		if (!url.equals("")) {
			Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setClass(app, BrowserMain.class);
			// A new BrowserMain instance takes the VIEW intent; the earlier one is left as it was,
			// and only this one is drawn below.
			activity = Robolectric.buildActivity(BrowserMain.class, view).setup().get();
		}
		// Twenty rounds of 100 ms of looper time, each followed by 50 ms of real sleep, give about
		// 2 s of main-thread work and 1 s of real time for other threads such as the service.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}

		View screen = activity.getWindow().getDecorView();
		// The bitmap takes the laid-out size of the decor view; createBitmap throws
		// IllegalArgumentException if either size is still 0.
		Bitmap bmp = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bmp));
		File png = new File(System.getProperty("start.out"), "browser.png");
		FileOutputStream out = new FileOutputStream(png);
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		// find returns the first WebView in depth-first order, and its last loaded URL is printed
		// as the active tab's.
		System.out.println("Active tab: " + shadowOf(find(screen, WebView.class)).getLastLoadedUrl());
		printTabs(screen);
		System.out.println("Screenshot: " + png);
		stub.stop();
	}

	/**
	 * Walks the view tree depth first and prints each TabButton's title without looking inside the
	 * button.
	 */
	private static void printTabs(View view) {
		if (view instanceof TabButton) {
			System.out.println("Tab: " + ((TabButton) view).wndTitle);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTabs(((ViewGroup) view).getChildAt(i));
		}
	}

	/**
	 * Depth-first search: the view itself if it matches, else the first match among its
	 * descendants in child order, else null.
	 */
	private static <T> T find(View view, Class<T> type) {
		if (type.isInstance(view))
			return type.cast(view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}

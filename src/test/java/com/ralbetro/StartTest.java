/*
 * Covers the launch flow: on a first launch BrowserMain finishes and starts the FlashWindow guide,
 * which starts BrowserMain again by swipe or button. It also covers later starts through
 * TestHost.start, the first-run help and the newer-version offer. Config, install and the
 * first-run flag are set before the activity is built.
 */
package com.ralbetro;

import static com.ralbetro.TestHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ralbetro.control.DownloadProcessBar;
import com.ralbetro.control.ImageButtonEx;
import com.ralbetro.control.ScrollLayout;
import com.ralbetro.util.PreferenceUtil;
import com.ralbetro.view.ControlPanel;
import com.ralbetro.view.LabelBar;
import com.ralbetro.view.TopMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** Jobs 1, 2, 3 and 21: first launch, the browser's start, first-run help and version check. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private FlashWindow guide() throws Exception {
		// Sets WebRoot to the served root before BrowserMain is built.
		Setting.SetConfig(RuntimeEnvironment.getApplication(), "WebRoot", root());
		BrowserMain bm = Robolectric.buildActivity(BrowserMain.class).setup().get();
		// With no install before it, BrowserMain finishes at once and starts the guide, whose
		// intent is used to build FlashWindow.
		assertTrue(bm.isFinishing());
		Intent next = shadowOf(bm).getNextStartedActivity();
		assertEquals(FlashWindow.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(FlashWindow.class, next).setup().get();
	}

	private void assertOpensBrowser(FlashWindow fw) {
		assertTrue(fw.isFinishing());
		assertEquals(BrowserMain.class.getName(), shadowOf(fw).getNextStartedActivity().getComponent().getClassName());
		// The guide finishes, starts BrowserMain, and stores HasLoadFlashWindow as "true".
		assertEquals("true", Setting.GetConfig(fw, "HasLoadFlashWindow", ""));
	}

	private static void swipe(View view, float fromX, float toX) {
		// Down, move and up at a fixed y of 200 at times 0, 10 and 20, so only the horizontal
		// distance differs between swipes.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 200, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, toX, 200, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, toX, 200, 0));
	}

	@Test
	public void firstLaunchSwipesThroughTheGuideIntoTheBrowser() throws Exception {
		FlashWindow fw = guide();
		ScrollLayout slides = find(fw.getWindow().getDecorView(), ScrollLayout.class);
		swipe(slides, 300, 300); // a tap turns no page
		// A leftward move of 250 turns one page. The first swipe keeps the guide open; the second
		// reaches the end and opens the browser.
		swipe(slides, 300, 50);
		assertFalse(fw.isFinishing());
		swipe(slides, 300, 50);
		assertOpensBrowser(fw);
	}

	@Test
	public void guideStartButtonOpensTheBrowser() throws Exception {
		FlashWindow fw = guide();
		find(fw.getWindow().getDecorView(), ImageButtonEx.class).performClick();
		assertOpensBrowser(fw);
	}

	@Test
	public void browserOpensHomePageWithItsBars() throws Exception {
		BrowserMain bm = start();
		// The home page is browser_home.aspx under the root, and the URL box in the ControlPanel
		// shows the same URL.
		assertEquals(root() + "browser_home.aspx", loadedUrl(bm));
		assertNotNull(find(bm.al, LabelBar.class));
		assertEquals(loadedUrl(bm), find(bm.activeWindow, ControlPanel.class).txtUrl.GetText());
		assertNotNull(find(bm.getWindow().getDecorView(), TopMenu.class));
	}

	@Test
	public void browserOpensTheUrlOfAViewIntent() throws Exception {
		// The data of a VIEW intent is loaded instead of the home page.
		BrowserMain bm = start(new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.com/a.html")));
		assertEquals("http://example.com/a.html", loadedUrl(bm));
	}

	@Test
	public void firstRunHelpStepsThroughItsTextsAndIsStored() throws Exception {
		install();
		// The first-run flag is set after install and before the activity is built. help1 to help3
		// are then shown in turn by OK; after the third, helproot is GONE and the flag is cleared.
		PreferenceUtil.setFirst(RuntimeEnvironment.getApplication(), true);
		BrowserMain bm = Robolectric.buildActivity(BrowserMain.class).setup().get();
		TextView tip = (TextView) bm.findViewById(R.id.tipmessage);
		assertEquals(bm.getString(R.string.help1), tip.getText().toString());
		// The top menu opens itself on the first run.
		assertEquals(View.VISIBLE, bm.findViewById(R.id.composer_button_home).getVisibility());
		View ok = bm.findViewById(R.id.ok);
		ok.performClick();
		assertEquals(bm.getString(R.string.help2), tip.getText().toString());
		ok.performClick();
		assertEquals(bm.getString(R.string.help3), tip.getText().toString());
		ok.performClick();
		assertEquals(View.GONE, bm.helproot.getVisibility());
		assertFalse(PreferenceUtil.isFirst(bm));
	}

	@Test
	public void newerVersionIsOfferedDownloadedAndInstalled() throws Exception {
		install();
		BrowserMain bm = Robolectric.buildActivity(BrowserMain.class).setup().get();
		waitFor(() -> dialog() != null);
		// Only checks that the message contains "5", as served.
		assertTrue(shadowOf(dialog()).getMessage().toString().contains("5"));
		// Confirming downloads the package and starts an intent with the APK MIME type pointing at
		// a non-empty file. The progress bar is gone afterwards.
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> shadowOf(bm).peekNextStartedActivity() != null);
		Intent install = shadowOf(bm).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(new File(install.getData().getPath()).length() > 0);
		assertNull(find(bm.al, DownloadProcessBar.class));
	}
}

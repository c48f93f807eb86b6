/*
 * Robolectric tests of the address bar, the page callbacks, the home page, the vertical swipes and
 * rotation. Each test takes a started BrowserMain from start() and checks the shadows of the
 * WebView, the toasts, the dialogs and the stored config. Page events come from calling the
 * WebView's chrome and view clients directly rather than loading pages, and gestures come from
 * dispatching built motion events.
 */
package com.ralbetro;

import static com.ralbetro.TestHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ralbetro.control.TabButton;
import com.ralbetro.view.ControlPanel;
import com.ralbetro.view.LabelBar;
import com.ralbetro.view.UCControlPanel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 4, 5, 19 and 25: address bar, page events, home page, gestures and rotation. */
@RunWith(RobolectricTestRunner.class)
public class AddressBarTest {

	/**
	 * A single key-down of Enter on the inner EditText must be enough to load the address.
	 */
	private static void enter(ControlPanel cp, String url) {
		cp.txtUrl.SetText(url);
		cp.txtUrl.GetEditText().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
	}

	@Test
	public void addressBarGoesEntersRejectsNavigatesAndClears() throws Exception {
		BrowserMain bm = start();
		ControlPanel cp = find(bm.activeWindow, ControlPanel.class);
		cp.txtUrl.SetText("example.com");
		cp.btnGo.performClick();
		assertEquals("http://example.com", loadedUrl(bm));
		// Going also records the address in the IEHistory config, checked here as the exact stored
		// string.
		assertEquals("http://example.comtesufengefu", Setting.GetConfig(bm, "IEHistory", ""));
		enter(cp, "http://example.org/");
		assertEquals("http://example.org/", loadedUrl(bm));
		// An ftp address is refused with the UrlIsWrong toast, and the loaded page stays the same.
		enter(cp, "ftp://example.org/");
		assertEquals(Setting.GetText(bm, "UrlIsWrong"), ShadowToast.getTextOfLatestToast());
		assertEquals("http://example.org/", loadedUrl(bm));
		// The pushed entries give the shadow a history; the checks count one goBack call from
		// btnBack and one goForward call from btnPre.
		ShadowWebView sw = shadowOf(webView(bm));
		sw.pushEntryToHistory("http://a/");
		sw.pushEntryToHistory("http://b/");
		cp.btnBack.performClick();
		cp.btnPre.performClick();
		assertEquals(1, sw.getGoBackInvocations());
		assertEquals(1, sw.getGoForwardInvocations());
		cp.imgClose.performClick();
		// The close button resets the field to the bare scheme rather than emptying it.
		assertEquals("http://", cp.txtUrl.GetText());
	}

	@Test
	public void ucAddressBarXResetsTheField() throws Exception {
		// Stored before start, so that BrowserMain builds the UCControlPanel; the same reset must
		// hold there.
		Setting.setIEStyle(RuntimeEnvironment.getApplication(), false);
		BrowserMain bm = start();
		ControlPanel cp = find(bm.activeWindow, UCControlPanel.class);
		cp.imgClose.performClick();
		assertEquals("http://", cp.txtUrl.GetText());
	}

	private static Bitmap tabIcon(BrowserMain bm) {
		// btnIcon is private to TabButton and is read by reflection; the cast expects its drawable
		// to be a BitmapDrawable.
		ImageView icon = ReflectionHelpers.getField(find(bm.al, TabButton.class), "btnIcon");
		return ((BitmapDrawable) icon.getDrawable()).getBitmap();
	}

	@Test
	public void pageEventsReachProgressTitleIconErrorPageAndJsDialogs() throws Exception {
		BrowserMain bm = start();
		WebView wv = webView(bm);
		WebChromeClient chrome = shadowOf(wv).getWebChromeClient();
		WebViewClient client = shadowOf(wv).getWebViewClient();
		ProgressBar bar = find(bm.activeWindow, ProgressBar.class);
		// Progress below 100 shows the bar with that value; 100 makes it INVISIBLE, so the bar
		// keeps its space in the layout.
		chrome.onProgressChanged(wv, 40);
		assertEquals(40, bar.getProgress());
		assertEquals(View.VISIBLE, bar.getVisibility());
		chrome.onProgressChanged(wv, 100);
		assertEquals(View.INVISIBLE, bar.getVisibility());
		chrome.onReceivedTitle(wv, "Page A");
		// A received title goes both to the tab and to the window's title view.
		assertEquals("Page A", find(bm.al, TabButton.class).wndTitle);
		assertEquals("Page A", bm.activeWindow.gettitle().getText().toString());
		shadowOf(wv).setFavicon(Bitmap.createBitmap(17, 17, Bitmap.Config.ARGB_8888));
		client.onPageFinished(wv, "http://a/");
		// A page with a favicon shows it on the tab, 17 pixels wide here. With no favicon the tab
		// falls back to def_http_icon, which is checked by the resource the bitmap was made from.
		assertEquals(17, tabIcon(bm).getWidth());
		shadowOf(wv).setFavicon(null);
		client.onPageFinished(wv, "http://a/");
		assertEquals(R.drawable.def_http_icon, shadowOf(tabIcon(bm)).getCreatedFromResId());
		// A host lookup failure loads the bundled 404 page once posted work has run. A first
		// timeout on an address instead reloads that address, and only a second timeout on it
		// shows the 404 page.
		client.onReceivedError(wv, WebViewClient.ERROR_HOST_LOOKUP, "", "http://a/");
		idle();
		assertEquals("file:///android_asset/404.html", loadedUrl(bm));
		client.onReceivedError(wv, WebViewClient.ERROR_TIMEOUT, "", "http://a/x");
		assertEquals("http://a/x", loadedUrl(bm));
		client.onReceivedError(wv, WebViewClient.ERROR_TIMEOUT, "", "http://a/x");
		idle();
		assertEquals("file:///android_asset/404.html", loadedUrl(bm));
		// The alert returns true and shows its message, and its positive button confirms the
		// result. A confirm dismissed with the negative button leaves its result cancelled.
		JsResult alert = new JsResult(r -> {}), confirm = new JsResult(r -> {});
		assertTrue(chrome.onJsAlert(wv, "http://a/", "Hi", alert));
		assertEquals("Hi", shadowOf(dialog()).getMessage().toString());
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(alert.getResult());
		assertTrue(chrome.onJsConfirm(wv, "http://a/", "Sure?", confirm));
		assertEquals("Sure?", shadowOf(dialog()).getMessage().toString());
		click(dialog(), AlertDialog.BUTTON_NEGATIVE);
		assertTrue(shadowOf(confirm).wasCancelled());
	}

	private static void setHome(BrowserMain bm, String url) {
		// The home page is set through the File menu's SetAsHome item and the text it is given in
		// the input dialog.
		bm.findViewById(R.id.file).performClick();
		clickMenu(bm, "SetAsHome");
		answer(url);
	}

	@Test
	public void setHomeNeedsAnAddressAddsHttpAndGoHomeLoadsIt() throws Exception {
		BrowserMain bm = start();
		View home = bm.findViewById(R.id.composer_button_home);
		webView(bm).loadUrl("http://a/");
		home.performClick();
		// With no home page stored, going home loads browser_home.aspx under the server root.
		assertEquals(root() + "browser_home.aspx", loadedUrl(bm));
		setHome(bm, "");
		assertEquals(Setting.GetText(bm, "IeSetHomeFailure"), ShadowToast.getTextOfLatestToast());
		assertEquals("", Setting.GetConfig(bm, "IeHome", ""));
		setHome(bm, "example.com");
		assertEquals("http://example.com", Setting.GetConfig(bm, "IeHome", ""));
		home.performClick();
		assertEquals("http://example.com", loadedUrl(bm));
		setHome(bm, "https://example.com");
		assertEquals("https://example.com", Setting.GetConfig(bm, "IeHome", ""));
	}

	private static void swipe(View view, float fromY, float toY) {
		// Only a down and an up, 20 ms apart at x = 100, with no move between them. A 200-pixel
		// upward swipe makes the tab bar GONE, and the same swipe downward makes it visible again.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100, toY, 0));
	}

	/** Turns the screen and checks that the window fills the new width. */
	private static void rotate(BrowserMain bm, String qualifier) {
		// The qualifiers change the resources. configurationChange then hands the new
		// configuration to the running activity, which must lay itself out again before the width
		// checks.
		RuntimeEnvironment.setQualifiers(qualifier);
		controller.configurationChange(new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration()));
		assertEquals(bm.getResources().getDisplayMetrics().widthPixels, Setting.ScreenWidth);
		assertEquals(Setting.ScreenWidth, bm.activeWindow.getLayoutParams().width);
	}

	@Test
	public void verticalSwipeHidesOrShowsTabsAndRotationLaysOutAgain() throws Exception {
		BrowserMain bm = start();
		View bar = find(bm.al, LabelBar.class);
		swipe(webView(bm), 300, 100);
		assertEquals(View.GONE, bar.getVisibility());
		swipe(webView(bm), 100, 300);
		assertEquals(View.VISIBLE, bar.getVisibility());
		rotate(bm, "+land");
		// Under the landscape qualifier the test display is 470 pixels wide.
		assertEquals(470, Setting.ScreenWidth);
	}
}

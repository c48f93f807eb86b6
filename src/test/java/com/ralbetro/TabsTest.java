/*
 * Tests tab handling on a started BrowserMain: the LabelBar's plus button adds tabs up to fifteen,
 * TabButtons switch and close them, and Back goes back, closes the tab or exits. Further tests
 * cover NoSortHashtable's order and position lookup, how CreateWindow tags windows and Close finds
 * them by that tag, ResizeWindow, and a TabPageScroll built on its own that reports each switch
 * through an EventPool listener.
 */
package com.ralbetro;

import static com.ralbetro.TestHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;

import com.ralbetro.control.BaseWindow;
import com.ralbetro.control.EventPool;
import com.ralbetro.control.ImageButtonEx;
import com.ralbetro.control.NoSortHashtable;
import com.ralbetro.control.TabButton;
import com.ralbetro.control.TabPage;
import com.ralbetro.view.LabelBar;
import com.ralbetro.view.TabPageScroll;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Job 6: tabs, with Back; the tab list's order and the window names that closing relies on. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {

	private static List<TabButton> tabs(BrowserMain bm) {
		// Lists the TabButtons under bm.al in view order.
		return findAll(bm.al, TabButton.class);
	}

	private static void add(BrowserMain bm) {
		// The first ImageButtonEx in the LabelBar is the plus button.
		find(find(bm.al, LabelBar.class), ImageButtonEx.class).performClick();
	}

	@Test
	public void plusAddsUpToFifteenTabsTapSwitchesAndXCloses() throws Exception {
		BrowserMain bm = start();
		BaseWindow first = bm.activeWindow;
		add(bm);
		BaseWindow second = bm.activeWindow;
		assertNotSame(first, second);
		// Only the active window stays attached: the previous window's parent becomes null.
		assertNull(first.getParent());
		assertEquals(root() + "browser_home.aspx", loadedUrl(bm));
		assertEquals(2, tabs(bm).size());
		TabButton tab = tabs(bm).get(0);
		tab.performClick();
		assertSame(first, bm.activeWindow);
		assertNull(second.getParent());
		// The first tab is active after the click, so closing it makes the second window active.
		tab.btnClose.performClick();
		assertSame(second, bm.activeWindow);
		assertEquals(1, tabs(bm).size());
		// Fourteen more adds bring the count to 15. The sixteenth is refused with MaxHint and the
		// count stays the same.
		for (int i = 1; i < 15; i++)
			add(bm);
		assertEquals(15, tabs(bm).size());
		add(bm);
		assertEquals(Setting.GetText(bm, "MaxHint"), ShadowToast.getTextOfLatestToast());
		assertEquals(15, tabs(bm).size());
	}

	private static void back(BrowserMain bm) {
		bm.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// idle runs any work the key handling posted to the looper.
		idle();
	}

	@Test
	public void backGoesBackElseClosesTheTabAndTwiceOnTheLastExits() throws Exception {
		BrowserMain bm = start();
		BaseWindow first = bm.activeWindow;
		add(bm);
		// While the page can go back, Back calls goBack once and shows no dialog, and WindowsIE's
		// onKeyDown consumes Back by returning true.
		shadowOf(webView(bm)).setCanGoBack(true);
		back(bm);
		assertEquals(1, shadowOf(webView(bm)).getGoBackInvocations());
		assertNull(dialog());
		KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		assertTrue(find(bm.activeWindow, WindowsIE.class).onKeyDown(KeyEvent.KEYCODE_BACK, down));
		shadowOf(webView(bm)).setCanGoBack(false);
		// With no history, Back asks CloseLabel, and confirming closes the tab and returns to the
		// first one.
		back(bm);
		assertEquals(Setting.GetText(bm, "CloseLabel"), shadowOf(dialog()).getMessage().toString());
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertSame(first, bm.activeWindow);
		assertEquals(1, tabs(bm).size());
		back(bm);
		// On the last tab, the first Back only shows the back_again toast and the second finishes
		// the activity.
		assertEquals(bm.getString(R.string.back_again), ShadowToast.getTextOfLatestToast());
		assertFalse(bm.isFinishing());
		back(bm);
		assertTrue(bm.isFinishing());
	}

	@Test
	public void tabListKeepsOrderAndIndexAfterRemoveAndReplace() {
		NoSortHashtable h = new NoSortHashtable();
		h.put("c", 1);
		h.put("a", 2);
		h.put("b", 3);
		h.put("a", 4);
		// Trace: puts c, a, b give [c:1, a:2, b:3]; putting a again gives [c:1, a:4, b:3], so
		// replacing a value keeps its position; removing c gives [a:4, b:3]. So get(0) is 4,
		// get(1) is 3, getIndex("b") is 1, and the removed key gives -1.
		h.remove("c");
		assertEquals(4, h.get(0));
		assertEquals(3, h.get(1));
		assertEquals(1, h.getIndex("b"));
		assertEquals(-1, h.getIndex("c"));
		assertEquals(2, h.size());
	}

	@Test
	public void windowCloseFindsItsFrameByNameWithoutParaAndTitle() throws Exception {
		BrowserMain bm = start();
		// The para passed to CreateWindow becomes part of the window's tag as "_Para_page", yet
		// Close still finds and removes the window.
		bm.CreateWindow("Usage", "Help", "page");
		Usage usage = find(bm.al, Usage.class);
		assertTrue(usage.getTag().toString().contains("_Para_page"));
		usage.Close();
		assertNull(find(bm.al, Usage.class));
		// An unknown window name still gives a window, attached to bm.al.
		BaseWindow empty = bm.CreateWindow("NoSuchWindow", "Empty", "");
		assertSame(bm.al, empty.getParent());
	}

	@Test
	public void resizeShowsTheNamedWindowAndHidesTheOthers() throws Exception {
		BrowserMain bm = start();
		BaseWindow page = bm.activeWindow;
		BaseWindow help = bm.CreateWindow("Usage", "Help", "");
		// ResizeWindow with false makes the named window ScreenWidth − 100 wide, keeps the page at
		// full width, hides its WindowsIE with INVISIBLE, and loads about:blank.
		bm.ResizeWindow(help.getTag().toString(), false);
		assertEquals(Setting.ScreenWidth - 100, help.getLayoutParams().width);
		assertEquals(Setting.ScreenWidth, page.getLayoutParams().width);
		assertEquals(View.INVISIBLE, find(page, WindowsIE.class).getVisibility());
		assertEquals("about:blank", loadedUrl(bm));
	}

	@Test
	public void tabStripPressesOnlyTheChosenTabAndReportsItOnce() {
		List<Object> fired = new ArrayList<Object>();
		TabPageScroll strip = new TabPageScroll(RuntimeEnvironment.getApplication(), Setting.CreateLayoutParams(0, 0, 300, 40));
		strip.setOnTabButtonClickListener(new EventPool().new OperateEventListener() {
			@Override
			public void Operate(EventPool.OperateEvent e) {
				fired.add(e.getPara());
			}
		});
		for (String name : new String[] { "a", "b", "c" })
			strip.addTab(new TabPage.TabButtonData(name, "def_http_icon", name, "wnd_" + name));
		// SwitchTo takes a tab's tag and reports that tab's wndName once per call.
		strip.SwitchTo("TabButton_b");
		strip.SwitchTo("TabButton_c");
		assertEquals("[wnd_b, wnd_c]", fired.toString());
		for (TabButton tab : findAll(strip, TabButton.class))
			assertEquals(tab.wndName.equals("wnd_c") ? View.VISIBLE : View.GONE, tab.btnClose.getVisibility());
	}
}

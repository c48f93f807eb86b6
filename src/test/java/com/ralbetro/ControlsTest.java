/*
 * Exercises controls built on their own, each on a bare Activity and driven by clicks or direct
 * callbacks rather than through a screen. setUp runs Setting.InitSettingPara with the application
 * before the Activity is built, so every Setting helper and control in a test sees initialised
 * values. Each test then checks layout rectangles read through Setting.GetRect, the resource ids
 * that bitmaps were decoded from, and the event parameters that the shared listener collects into
 * fired, in the order they arrived.
 */
package com.ralbetro;

import static com.ralbetro.TestHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.widget.AbsoluteLayout;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbetro.control.CheckBoxGroup;
import com.ralbetro.control.EventPool;
import com.ralbetro.control.PostionShower;
import com.ralbetro.control.TabButton;
import com.ralbetro.control.TabPage;
import com.ralbetro.control.TextEditView;
import com.ralbetro.control.WebTransfer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Job 26: the controls no screen uses (TabPage, PostionShower, CheckBoxGroup, WebTransfer, TextEditView). */
@RunWith(RobolectricTestRunner.class)
public class ControlsTest {
	private Activity a;
	/**
	 * Holds each event's para in arrival order. JUnit makes a new test instance per test method,
	 * so this list starts empty in every test, and its toString gives the "[x, y]" form the
	 * asserts compare against.
	 */
	private final List<Object> fired = new ArrayList<Object>();
	/**
	 * The inner-class syntax needs an EventPool instance, so a fresh one is created only to build
	 * this listener. Every control under test reports to it.
	 */
	private final EventPool.OperateEventListener listener = new EventPool().new OperateEventListener() {
		@Override
		public void Operate(EventPool.OperateEvent e) {
			fired.add(e.getPara());
		}
	};

	@Before
	public void setUp() {
		Setting.InitSettingPara(RuntimeEnvironment.getApplication());
		a = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Only the size matters to these tests, so every control is placed at 0,0.
	 */
	private static AbsoluteLayout.LayoutParams lp(int w, int h) {
		return Setting.CreateLayoutParams(0, 0, w, h);
	}

	/**
	 * Reads, through the bitmap's shadow, the resource id the shown picture was created from. The
	 * cast throws if the ImageView holds anything other than a BitmapDrawable.
	 */
	private int drawableOf(ImageView img) {
		return shadowOf(((BitmapDrawable) img.getDrawable()).getBitmap()).getCreatedFromResId();
	}

	@Test
	public void tabPageShowsTabsInInsertionOrderAndSwitchToFiresWndName() {
		TabPage tp = new TabPage(a, lp(300, 40));
		// The tabs are added as b then a, so the first TabButton having tag TabButton_b shows that
		// tabs keep insertion order rather than being sorted by name or title.
		tp.AddTab(new TabPage.TabButtonData("b", "", "Beta", "WndB")).AddTab(new TabPage.TabButtonData("a", "", "Alpha", "WndA"));
		tp.setOnTabButtonClickListener(listener);
		tp.Show();
		List<TabButton> tabs = findAll(tp, TabButton.class);
		assertEquals("TabButton_b", tabs.get(0).getTag());
		// Tabs sit side by side: the first tab's right edge equals the second tab's left edge.
		assertEquals(Setting.GetRect(tabs.get(0)).right, Setting.GetRect(tabs.get(1)).left);
		// Clicking the second tab (Alpha) reports its window name WndA, not its key or title.
		tabs.get(1).performClick();
		assertEquals("[WndA]", fired.toString());
		// The clicked tab takes the pressed picture, while the other tab's picture below is the
		// normal one.
		assertEquals(Setting.GetDrawableId(a, "uc_tab_pressed_left"), drawableOf(find(tabs.get(1), ImageView.class)));
		assertEquals(Setting.GetDrawableId(a, "ie_tab_normal_left"), drawableOf(find(tabs.get(0), ImageView.class)));
	}

	@Test
	public void mainTabAndTabWithoutIconTakeNewSizeTitleAndIcon() {
		TabButton main = new TabButton(a, "window_icon", "qqflag", "WndM", lp(100, 40));
		// AdjustPosition widens the tab from 100 to 120, and the check below uses the new width.
		main.AdjustPosition(lp(120, 40));
		main.setTitle("Main");
		main.setIcon(null);
		// The second ImageView is centred in the new width: its left is (120 − Ratio(22)) / 2.
		// setIcon(null) leaves that centring in place.
		assertEquals((120 - Setting.Ratio(22)) / 2, Setting.GetRect(findAll(main, ImageView.class).get(1)).left);
		// A tab with an empty icon name must take setIcon(null) without failing, and setTitle must
		// still update its TextView.
		TabButton plain = new TabButton(a, "", "Plain", "WndP", lp(100, 40));
		plain.setIcon(null);
		plain.setTitle("Other");
		assertEquals("Other", find(plain, TextView.class).getText().toString());
	}

	@Test
	public void postionShowerFiresTheTappedIndexAndMovesItsMark() {
		// Three dots. Clicking a dot only reports its index; the mark moves only when switchToPage
		// is called, so dot 0 still shows reddot right after the click.
		PostionShower ps = new PostionShower(a, lp(300, 20), 3);
		ps.setOnClickPositionListener(listener);
		List<ImageView> dots = findAll(ps, ImageView.class);
		dots.get(2).performClick();
		assertEquals("[2]", fired.toString());
		assertEquals(R.drawable.reddot, drawableOf(dots.get(0)));
		ps.switchToPage(2);
		assertEquals(R.drawable.greendot, drawableOf(dots.get(0)));
		assertEquals(R.drawable.reddot, drawableOf(dots.get(2)));
	}

	@Test
	public void checkBoxGroupLaysItsBoxesInThreeColumns() {
		// A group 300 wide is split into three columns of 100, with rows int50 high.
		CheckBoxGroup g = new CheckBoxGroup(a, lp(300, 200));
		List<CheckBox> boxes = new ArrayList<CheckBox>();
		TextView other = null;
		for (int i = 0; i < 5; i++) {
			// The 0,0,10,10 bounds given here are replaced by AdjustPosition. The TextView added
			// after box 1 is skipped when boxes are counted, so box 2 still takes the third
			// column.
			boxes.add(Setting.AddCheckBox(a, g, "Box", "" + i, 0, 0, 10, 10));
			if (i == 1) // not a box: neither moved nor counted
				other = Setting.AddTextView(a, g, "other", 7, 7, 7, 7);
		}
		g.AdjustPosition(lp(300, 200));
		Setting.Rect r = Setting.GetRect(boxes.get(2));
		// Box index 2 → row 0, column 2 → left 200, top 0.
		assertArrayEquals(new int[] {200, 0, 100, Setting.int50}, new int[] {r.left, r.top, r.width, r.height});
		r = Setting.GetRect(boxes.get(4));
		// Box index 4 → row 1, column 1 → left 100, top int50.
		assertArrayEquals(new int[] {100, Setting.int50}, new int[] {r.left, r.top});
		assertEquals(7, Setting.GetRect(other).left);
	}

	@Test
	public void webTransferLoadsNetworkUrlsAndPassesTitles() {
		// A URL that is not http or https gives the UrlIsWrong toast and loads nothing. An https
		// URL is loaded as given.
		WebTransfer wt = new WebTransfer(a, "Wait");
		wt.setOnGetTitleListener(listener);
		wt.VisitUrl("ftp://example.com/a");
		assertEquals(Setting.GetText(a, "UrlIsWrong"), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(wt.wv).getLastLoadedUrl());
		wt.VisitUrl("https://example.com/a");
		assertEquals("https://example.com/a", shadowOf(wt.wv).getLastLoadedUrl());
		// The shadow WebView runs no page, so the registered WebViewClient and WebChromeClient
		// callbacks are called by hand.
		shadowOf(wt.wv).getWebViewClient().onPageStarted(wt.wv, "https://example.com/a", null);
		Dialog first = ShadowDialog.getLatestDialog();
		assertTrue(first.isShowing());
		// A second page start closes the wait dialog shown by the first.
		shadowOf(wt.wv).getWebViewClient().onPageStarted(wt.wv, "https://example.com/b", null);
		assertFalse(first.isShowing());
		shadowOf(wt.wv).getWebChromeClient().onReceivedTitle(wt.wv, "Title");
		// A null title reaches the listener as an empty string, hence "[Title, ]". Receiving a
		// title also closes the wait dialog.
		shadowOf(wt.wv).getWebChromeClient().onReceivedTitle(wt.wv, null);
		assertEquals("[Title, ]", fired.toString());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void textEditViewWithLabelWidthZeroSizesTheLabelToItsText() {
		// A label width of 0 makes the label as wide as its text measured at RatioFont(16). The
		// EditText then starts at that width and fills the rest, less int5, e.g. 300 − w − int5.
		TextEditView t = new TextEditView(a, "Name", "Bob", "", 0, lp(300, 60));
		int w = Setting.GetTextViewWidth(a, "Name", Setting.RatioFont(16));
		assertTrue(w > 0);
		assertEquals(w, Setting.GetRect(find(t, TextView.class)).width);
		Setting.Rect r = Setting.GetRect(find(t, EditText.class));
		assertArrayEquals(new int[] {w, 300 - w - Setting.int5}, new int[] {r.left, r.width});
		assertEquals("Bob", t.GetText());
	}
}

/*
 * Robolectric tests of the ad features: the timed recommend bar, GuessApp when there is no ad
 * data, and the ad detail, which launches an installed app or shows a dialog. Time is moved on
 * with the main looper's idleFor, and installed apps are registered through the package manager's
 * shadow.
 */
package com.ralbetro;

import static com.ralbetro.TestHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.ralbetro.control.BaseWindow;
import com.ralbetro.control.TabButton;
import com.ralbetro.mobiletool.Execute;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;
import java.util.List;

import cn.waps.AdInfo;

/** Job 22: the ads (recommend bar, GuessApp without ad data, ad list, ad detail). */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

	/**
	 * The recommend bar is taken as the first direct child of bm.al whose class is exactly
	 * LinearLayout, so subclasses of LinearLayout are never matched.
	 */
	private static LinearLayout bar(BrowserMain bm) {
		for (int i = 0; i < bm.al.getChildCount(); i++)
			if (bm.al.getChildAt(i).getClass() == LinearLayout.class)
				return (LinearLayout) bm.al.getChildAt(i);
		return null;
	}

	private static void idleFor(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	public void recommendBarAppearsAfterTenSecondsForFifteen() throws Exception {
		BrowserMain bm = start();
		idleFor(9);
		assertNull(bar(bm));
		idleFor(1);
		assertEquals(View.VISIBLE, bar(bm).getVisibility());
		idleFor(14);
		assertNotNull(bar(bm));
		idleFor(1);
		assertNull(bar(bm));
	}

	@Test
	public void withoutAdDataGuessAppOpensHomeInANewTab() throws Exception {
		BrowserMain bm = start();
		// The test environment has no ad data, and GuessApp then opens the home page.
		assertTrue(AdControl.getAdInfoList(bm).isEmpty());
		BaseWindow first = bm.activeWindow;
		AdControl.GuessApp(bm, new Execute());
		BaseWindow home = bm.activeWindow;
		assertNotSame(first, home);
		// The new tab loads home.aspx under the server root. Only the active tab's window is
		// attached to bm.al, so one BaseWindow is found even with two tabs open.
		assertEquals(root() + "home.aspx", loadedUrl(bm));
		assertEquals(1, findAll(bm.al, BaseWindow.class).size());
		// The new tab behaves like one opened with +: the first can be tapped, the new one closed.
		List<TabButton> tabs = findAll(bm.al, TabButton.class);
		tabs.get(0).performClick();
		assertSame(first, bm.activeWindow);
		tabs.get(1).btnClose.performClick();
		assertSame(first, bm.activeWindow);
		// Closing the active new tab detaches its window and makes the first tab active again.
		assertNull(home.getParent());
		assertEquals(1, findAll(bm.al, BaseWindow.class).size());
	}

	@Test
	public void adDetailLaunchesAnInstalledAppElseShowsItsDetails() throws Exception {
		BrowserMain bm = start();
		// Registers a launcher activity for com.example.game so that the app counts as installed;
		// com.example.chess is left unregistered.
		ComponentName main = new ComponentName("com.example.game", "com.example.game.Main");
		ShadowPackageManager pm = shadowOf(bm.getPackageManager());
		pm.addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(main, launcher);
		AdControl.showAdDetail(bm, new AdInfo("Game", "Play it", "com.example.game"));
		// An installed app is launched with no dialog. An app that is not installed starts nothing
		// and shows a dialog with the ad's title and text.
		assertEquals(main, shadowOf(bm).getNextStartedActivity().getComponent());
		assertNull(dialog());

		AdControl.showAdDetail(bm, new AdInfo("Chess", "Think first", "com.example.chess"));
		assertNull(shadowOf(bm).getNextStartedActivity());
		assertEquals("Chess", shadowOf(dialog()).getTitle().toString());
		assertEquals("Think first", shadowOf(dialog()).getMessage().toString());
	}
}

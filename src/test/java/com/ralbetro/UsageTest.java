/*
 * Tests the Usage window that BrowserMain.CreateWindow opens. Pressing Confirm with the box
 * unchecked only shows a toast. With the box checked, Confirm opens a dialog: its positive answer
 * stores AlarmHelp as "true", its negative answer stores "false", and either answer closes the
 * window. The window's own Cancel button and the close button of its surrounding frame are also
 * checked to close it. Each test starts a fresh activity through TestHost.start().
 */
package com.ralbetro;

import static com.ralbetro.TestHost.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;

import com.ralbetro.control.WindowButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** Job 23: the Usage window (confirm with the box checked, AlarmHelp stored, Cancel). */
@RunWith(RobolectricTestRunner.class)
public class UsageTest {

	/** Opens the window and returns its Confirm and Cancel buttons. */
	private static List<WindowButton> open(BrowserMain bm) {
		bm.CreateWindow("Usage", "Usage", "");
		// The buttons come back in view-tree order, which the tests rely on: index 0 is Confirm
		// and index 1 is Cancel.
		return findAll(find(bm.al, Usage.class), WindowButton.class);
	}

	private static void checkAndConfirm(BrowserMain bm, WindowButton confirm, int dialogButton) {
		find(find(bm.al, Usage.class), CheckBox.class).setChecked(true);
		confirm.performClick();
		// The dialog answered is the one Confirm opened, and either answer is expected to remove
		// the window.
		click(dialog(), dialogButton);
		assertNull(find(bm.al, Usage.class));
	}

	@Test
	public void confirmNeedsTheBoxThenStoresAlarmHelpAndCloses() throws Exception {
		BrowserMain bm = start();
		WindowButton confirm = open(bm).get(0);
		confirm.performClick();
		assertEquals(Setting.GetText(bm, "ConfirmKnowAndCheck"), ShadowToast.getTextOfLatestToast());
		assertNull(dialog());
		checkAndConfirm(bm, confirm, AlertDialog.BUTTON_POSITIVE);
		assertEquals("true", Setting.GetConfig(bm, "AlarmHelp", ""));
		assertTrue(Setting.IsAlarmHelp);
	}

	@Test
	public void dialogCancelStoresFalseAndWindowCancelCloses() throws Exception {
		BrowserMain bm = start();
		// Starting from true shows that the negative answer really writes false, rather than
		// leaving the flag unchanged.
		Setting.IsAlarmHelp = true;
		checkAndConfirm(bm, open(bm).get(0), AlertDialog.BUTTON_NEGATIVE);
		assertEquals("false", Setting.GetConfig(bm, "AlarmHelp", ""));
		assertFalse(Setting.IsAlarmHelp);

		open(bm).get(1).performClick();
		assertNull(find(bm.al, Usage.class));
		open(bm);
		// The frame is the Usage view's parent; its closeBtn is reached by reflection because the
		// test has no other handle on it.
		View frame = (View) find(bm.al, Usage.class).getParent();
		((View) ReflectionHelpers.getField(frame, "closeBtn")).performClick();
		assertNull(find(bm.al, Usage.class));
	}
}

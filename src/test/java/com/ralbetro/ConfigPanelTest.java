/*
 * Robolectric tests of the config panel that the menu key opens, and of the menus it leads to:
 * File (save as picture, set home, close the tab), History, Favorites, Tools (voice, music,
 * commands, style switch) and the list of site tags. Helpers open the panel and click one of its
 * views, read the labels and names of the open MenuButtons, go to addresses through the address
 * bar, and fill in the tag dialogs. After most actions the main looper is idled, so posted work
 * has run before the checks.
 */
package com.ralbetro;

import static android.view.KeyEvent.*;
import static com.ralbetro.TestHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Picture;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralbetro.control.MenuButton;
import com.ralbetro.control.NoSortHashtable;
import com.ralbetro.control.SelectDir;
import com.ralbetro.control.WindowButton;
import com.ralbetro.view.ControlPanel;
import com.ralbetro.view.LabelBar;
import com.ralbetro.view.UCControlPanel;
import com.ralbetro.view.UCLabelBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** Jobs 7, 8, 9, 10, 11, 12 and 20: the config panel, its File / History / Favorites / Tools menus, style switch and site tags. */
@RunWith(RobolectricTestRunner.class)
public class ConfigPanelTest {
	/**
	 * Set at the start of each test; JUnit makes a new instance for every test, so no activity
	 * carries over between tests.
	 */
	private BrowserMain bm;

	/** A page that can be drawn, since Robolectric's WebView captures none. */
	@Implements(WebView.class)
	public static class PictureWebView extends org.robolectric.shadows.ShadowWebView {
		@Implementation
		protected Picture capturePicture() {
			// A 20 by 10 recording with nothing drawn; it has a size, so saving can write a file
			// of non-zero length.
			Picture p = new Picture();
			p.beginRecording(20, 10);
			p.endRecording();
			return p;
		}
	}

	private void key(int code) {
		// Only a key-down is sent, and the looper is then idled so the activity's posted work has
		// run.
		bm.dispatchKeyEvent(new KeyEvent(ACTION_DOWN, code));
		idle();
	}

	private boolean panelShown() {
		return bm.taglistroot.getVisibility() == View.VISIBLE;
	}

	/** Shows the config panel and clicks one of its views. */
	private void open(int id) {
		key(KEYCODE_MENU);
		bm.findViewById(id).performClick();
		idle();
	}

	/** The texts of the open menus' items. */
	private List<String> items() {
		List<String> texts = new ArrayList<String>();
		// Each MenuButton's first TextView is its label, so the arrow of a submenu row is never
		// read.
		for (MenuButton mb : findAll(bm.al, MenuButton.class))
			texts.add(find(mb, TextView.class).getText().toString());
		return texts;
	}

	private String item(String menuName) {
		for (MenuButton mb : findAll(bm.al, MenuButton.class))
			if (mb.menuName.equals(menuName))
				return find(mb, TextView.class).getText().toString();
		return null;
	}

	private void go(String address) {
		ControlPanel cp = find(bm.activeWindow, ControlPanel.class);
		cp.txtUrl.SetText(address);
		cp.btnGo.performClick();
		idle();
	}

	private String text(String name) {
		return Setting.GetText(bm, name);
	}

	private int tabs() {
		// Counts tabs by the size of BrowserMain's private mLabelBean table, read by reflection.
		return ((NoSortHashtable) ReflectionHelpers.getField(bm, "mLabelBean")).size();
	}

	@Test
	public void menuKeyShowsConfigPanelAndItsCloseShadeAndBackHideIt() throws Exception {
		bm = start();
		key(KEYCODE_MENU);
		assertTrue(panelShown());
		key(KEYCODE_MENU);
		assertFalse(panelShown());
		// The top close button and the shade behind the panel each hide it.
		for (int id : new int[] { R.id.topclose, R.id.tag_root }) {
			key(KEYCODE_MENU);
			bm.findViewById(id).performClick();
			assertFalse(panelShown());
		}
		key(KEYCODE_MENU);
		key(KEYCODE_BACK);
		assertFalse(panelShown());
		assertNull(ShadowToast.getTextOfLatestToast()); // Back only closed the panel
	}

	@Test
	@Config(shadows = PictureWebView.class)
	public void fileMenuSavesThePageAsPictureInTheChosenFolderAndOpensIt() throws Exception {
		bm = start();
		// The pics folder must exist before the chooser opens, because the chooser reads the
		// folder list when it is shown.
		File dir = new File(Setting.SDCardDir, "pics");
		dir.mkdirs();
		open(R.id.file);
		assertFalse(panelShown());
		clickMenu(bm, "SaveAsPic");
		SelectDir sd = find(bm.activeWindow, SelectDir.class);
		// Folders are listed as "[name]"; clicking "[pics]" rebuilds the list inside pics and
		// makes it the current folder.
		for (TextView tv : findAll(sd, TextView.class))
			if (tv.getText().toString().equals("[pics]"))
				tv.performClick();
		find(sd, EditText.class).setText("page.jpg");
		// find returns the first WindowButton, which is OK because OK is added before Cancel.
		find(sd, WindowButton.class).performClick();
		idle();
		String path = dir.getAbsolutePath() + "/page.jpg";
		// After OK the chooser is gone and the file has been written. The success dialog names the
		// full path, and the folder has been stored under SetPhotoDir with its trailing slash.
		assertNull(find(bm.activeWindow, SelectDir.class));
		assertTrue(new File(path).length() > 0);
		assertEquals(String.format(text("CaptureWebSuccess"), path), shadowOf(dialog()).getMessage().toString());
		assertEquals(dir.getAbsolutePath() + "/", Setting.GetConfig(bm, "SetPhotoDir", ""));
		// The dialog's positive button opens the saved picture with a VIEW intent for that path.
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
		Intent view = shadowOf(bm).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(path, view.getData().getPath());
	}

	@Test
	public void pictureChooserCancelsAndAPageWithoutPictureFails() throws Exception {
		bm = start();
		View labelBar = find(bm.al, LabelBar.class);
		open(R.id.file);
		clickMenu(bm, "SaveAsPic");
		// The tab bar is hidden while the chooser shows; Cancel brings it back and shows no
		// dialog.
		assertEquals(View.GONE, labelBar.getVisibility());
		findAll(find(bm.activeWindow, SelectDir.class), WindowButton.class).get(1).performClick(); // Cancel
		assertNull(find(bm.activeWindow, SelectDir.class));
		assertEquals(View.VISIBLE, labelBar.getVisibility());
		assertNull(dialog());
		open(R.id.file);
		clickMenu(bm, "SaveAsPic");
		// Without the PictureWebView shadow the page gives no picture, so OK ends with the
		// CaptureWebFailure toast.
		find(find(bm.activeWindow, SelectDir.class), WindowButton.class).performClick(); // OK, no picture
		assertEquals(text("CaptureWebFailure"), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void fileMenuSetsHomeAndClosesTheTab() throws Exception {
		bm = start();
		open(R.id.file);
		clickMenu(bm, "SetAsHome");
		assertEquals(text("IeSetHomeTips"), shadowOf(dialog()).getMessage().toString());
		// The home dialog is dismissed. The tab bar's private add button then opens a second tab,
		// so that a tab can be closed.
		click(dialog(), AlertDialog.BUTTON_NEGATIVE);
		((View) ReflectionHelpers.getField(find(bm.al, LabelBar.class), "mLabelAdd")).performClick();
		idle();
		assertEquals(2, tabs());
		open(R.id.file);
		clickMenu(bm, "CloseMe");
		// Confirming CloseMe brings the tab count from 2 back to 1.
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, tabs());
	}

	@Test
	public void historyListsTheTenNewestAddressesOnceEachOpensOneAndClears() throws Exception {
		bm = start();
		// Visits k down to a, eleven addresses with d over https, then e again. The menu shows the
		// clear item and then the ten newest, a to j. k, the oldest, has dropped out, and the
		// second visit to e neither added an entry nor moved it.
		for (char c = 'k'; c >= 'a'; c--)
			go((c == 'd' ? "https://" : "") + "s.com/" + c);
		go("s.com/e");
		open(R.id.history);
		List<String> expected = new ArrayList<String>();
		expected.add(text("MenuClearHistory"));
		for (char c = 'a'; c <= 'j'; c++)
			expected.add((c == 'd' ? "https://" : "http://") + "s.com/" + c);
		assertEquals(expected, items());
		// History rows are named by their address, so clicking by name loads that page.
		clickMenu(bm, "https://s.com/d");
		assertEquals("https://s.com/d", loadedUrl(bm));
		open(R.id.history);
		// ClearHistory empties the IEHistory store.
		clickMenu(bm, "ClearHistory");
		assertEquals("", Setting.GetConfig(bm, "IEHistory", ""));
	}

	@Test
	public void favoritesKeepTheTenNewestTitledPagesAndOpenThem() throws Exception {
		bm = start();
		open(R.id.favorate);
		clickMenu(bm, "AddtoFavorate");
		// An empty title is refused with the InputWebTitleNull toast and nothing is stored.
		answer("");
		assertEquals(text("InputWebTitleNull"), ShadowToast.getTextOfLatestToast());
		assertEquals("", Setting.GetConfig(bm, "IEFavorate", ""));
		// Eleven pages, k down to a, are each added with the title "Page: c". The Favorites menu
		// then lists AddtoFavorate followed by the ten newest, a to j, and k has dropped out. Each
		// row is named by its address and labelled with its title.
		for (char c = 'k'; c >= 'a'; c--) {
			go((c == 'd' ? "https://" : "") + "f.com/" + c);
			open(R.id.favorate);
			clickMenu(bm, "AddtoFavorate");
			answer("Page: " + c);
		}
		assertEquals(text("SaveFavorateSuccess"), ShadowToast.getTextOfLatestToast());
		open(R.id.favorate);
		List<String> expected = new ArrayList<String>();
		expected.add("AddtoFavorate");
		for (char c = 'a'; c <= 'j'; c++)
			expected.add((c == 'd' ? "https://" : "http://") + "f.com/" + c);
		List<String> names = new ArrayList<String>();
		for (MenuButton mb : findAll(bm.al, MenuButton.class))
			names.add(mb.menuName);
		assertEquals(expected, names);
		assertEquals("Page: d", item("https://f.com/d"));
		clickMenu(bm, "https://f.com/d");
		assertEquals("https://f.com/d", loadedUrl(bm));
	}

	@Test
	public void toolsMenuStoresAndTicksVoiceAndMusicAndRunsItsCommands() throws Exception {
		bm = start();
		Setting.IsEnglish = false; // the voice roles of VoiceEngines
		for (String voice : new String[] { "vixm", "vixq" }) {
			open(R.id.tool);
			clickMenu(bm, "ReadSetting");
			// Opening ReadSetting shows exactly one second-level panel, the view tagged
			// MenuPanel_2.
			assertEquals(1, findAll(bm.al, View.class).stream().filter(v -> "MenuPanel_2".equals(v.getTag())).count());
			clickMenu(bm, "voice_" + voice);
			// Choosing a voice stores its name under VoiceSpeaker and moves the tick to that row.
			assertEquals(voice, Setting.GetConfig(bm, "VoiceSpeaker", ""));
			open(R.id.tool);
			clickMenu(bm, "ReadSetting");
			assertTrue(item("voice_" + voice).startsWith("\u221a "));
			// The other voice lost its tick.
			assertEquals(1, items().stream().filter(t -> t.startsWith("\u221a ")).count());
		}
		open(R.id.tool);
		clickMenu(bm, "BgMusicSetting");
		clickMenu(bm, "HaveBgMusicSetting");
		// The music choice is stored as the chosen item's name under BgMusicSetting.
		assertEquals("HaveBgMusicSetting", Setting.GetConfig(bm, "BgMusicSetting", ""));
		open(R.id.tool);
		clickMenu(bm, "BgMusicSetting");
		assertTrue(item("HaveBgMusicSetting").startsWith("\u221a "));
		assertFalse(item("NoBgMusicSetting").startsWith("\u221a "));

		// After a new start (a new process) the stored choices keep their ticks.
		((Set<?>) ReflectionHelpers.getStaticField(Setting.class, "CheckedMenus")).clear();
		// InitSettingPara must rebuild the ticks from the stored config after CheckedMenus was
		// emptied. IsEnglish is set again afterwards, so the same voice list is shown.
		Setting.InitSettingPara(bm);
		Setting.IsEnglish = false;
		open(R.id.tool);
		clickMenu(bm, "BgMusicSetting");
		assertTrue(item("HaveBgMusicSetting").startsWith("\u221a "));
		open(R.id.tool);
		clickMenu(bm, "ReadSetting");
		assertTrue(item("voice_vixq").startsWith("\u221a "));
		// In English, Woman then Man leaves only Man ticked.
		Setting.IsEnglish = true;
		for (String voice : new String[] { "mary", "henry" }) {
			open(R.id.tool);
			clickMenu(bm, "ReadSetting");
			clickMenu(bm, "voice_" + voice);
		}
		open(R.id.tool);
		clickMenu(bm, "ReadSetting");
		assertTrue(item("voice_henry").startsWith("\u221a "));
		assertEquals(1, items().stream().filter(t -> t.startsWith("\u221a ")).count());

		open(R.id.tool);
		clickMenu(bm, "MenuUsage");
		// MenuUsage shows the system_order_explain text as a toast. RefreshIE reloads the WebView
		// once, and ToHomeWebPage loads browser_home.aspx after another page.
		assertEquals(bm.getString(R.string.system_order_explain), ShadowToast.getTextOfLatestToast());
		open(R.id.tool);
		clickMenu(bm, "RefreshIE");
		assertEquals(1, shadowOf(webView(bm)).getReloadInvocations());
		go("elsewhere.com");
		open(R.id.tool);
		clickMenu(bm, "ToHomeWebPage");
		assertEquals(root() + "browser_home.aspx", loadedUrl(bm));
	}

	@Test
	public void classicButtonAndToolsMenuSwitchStyleAndRestart() throws Exception {
		bm = start();
		open(R.id.classic);
		// The classic button asks first; Cancel leaves the stored style as IE.
		click(dialog(), AlertDialog.BUTTON_NEGATIVE);
		assertFalse(panelShown()); // Cancel toggles the panel that was open
		assertTrue(Setting.IsIEStyle(bm));
		open(R.id.classic);
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertFalse(Setting.IsIEStyle(bm));
		// Accepting switches off the IE style, finishes the activity and restarts it with the very
		// same intent object.
		assertTrue(bm.isFinishing());
		Intent restart = shadowOf(bm).getNextStartedActivity();
		assertSame(bm.getIntent(), restart);

		// The restarted activity has the UC tab bar and address bar, and its setting button opens
		// a second tab on home.aspx.
		bm = start(restart);
		assertNotNull(find(bm.al, UCLabelBar.class));
		find(bm.activeWindow, UCControlPanel.class).imgSetting.performClick();
		idle();
		assertEquals(2, tabs());
		assertEquals(root() + "home.aspx", loadedUrl(bm));

		open(R.id.tool);
		clickMenu(bm, "switch_style");
		// Tools, then switch_style, then MenuIEStyle turns the IE style back on and restarts in
		// the same way.
		clickMenu(bm, "MenuIEStyle");
		assertTrue(Setting.IsIEStyle(bm));
		assertTrue(bm.isFinishing());
		assertSame(bm.getIntent(), shadowOf(bm).getNextStartedActivity());
	}

	private void tagDialog(int button, String name, String site) {
		button(button);
		// The tag dialog's fields are found in its decor view by id.
		View content = dialog().getWindow().getDecorView();
		((EditText) content.findViewById(R.id.add_dialog_name)).setText(name);
		((EditText) content.findViewById(R.id.add_dialog_site)).setText(site);
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
	}

	private ListView tagList() {
		return (ListView) bm.findViewById(R.id.orderlist);
	}

	private View row() {
		// Builds a new view for row 0 from the adapter on each call, so the list does not need to
		// be laid out.
		return tagList().getAdapter().getView(0, null, tagList());
	}

	private void button(int id) {
		(id == R.id.topadd ? bm.findViewById(id) : row().findViewById(id)).performClick();
		idle();
	}

	@Test
	public void siteTagsAreAddedEditedAndDeletedInTheirStore() throws Exception {
		bm = start();
		key(KEYCODE_MENU);
		// An empty name is refused with the TagNull toast and adds no row.
		tagDialog(R.id.topadd, "", "http://a.com");
		assertEquals(text("TagNull"), ShadowToast.getTextOfLatestToast());
		assertEquals(0, tagList().getAdapter().getCount());
		tagDialog(R.id.topadd, "News", "http://news.com");
		assertEquals("News", ((TextView) row().findViewById(R.id.voice)).getText().toString());
		// The site is stored as the order of the first entry that getAllVoiceOrder returns.
		assertEquals("http://news.com", Setting.getAllVoiceOrder(bm).get(0).getOrder());
		// Editing replaces the one entry in both the list and the store rather than adding a
		// second.
		tagDialog(R.id.edit, "Sport", "http://sport.com");
		assertEquals(1, tagList().getAdapter().getCount());
		assertEquals("Sport", ((TextView) row().findViewById(R.id.voice)).getText().toString());
		assertEquals("http://sport.com", Setting.getAllVoiceOrder(bm).get(0).getOrder());
		button(R.id.delete);
		// Delete asks first; confirming empties both the list and the store.
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, tagList().getAdapter().getCount());
		assertTrue(Setting.getAllVoiceOrder(bm).isEmpty());
	}
}

/*
 * Tests long-pressing an image and following download links on a BrowserMain started fresh for
 * each test, with files served under root() through TestHost.serve. Each test calls the web view's
 * long-click or download listener directly, answers the dialogs that follow and waits for
 * background work to finish. It then checks the saved bytes in Setting.DownloadDir, the files dir
 * or Setting.CurrentAppPath, the config values written, and the toasts and intents that result.
 * pressMenu is used where a test must see the download progress bar before the looper runs and the
 * bar goes away.
 */
package com.ralbetro;

import static com.ralbetro.TestHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.ralbetro.control.DownloadProcessBar;
import com.ralbetro.control.MenuButton;
import com.ralbetro.control.MenuPanel;
import com.ralbetro.control.WindowButton;
import com.ralbetro.view.MyWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/** Jobs 17 and 18: long press on an image (save, set as background) and download links. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	private BrowserMain bm;

	@Before
	public void setUp() throws Exception {
		bm = start();
	}

	/**
	 * Encodes a blank RGB picture with ImageIO, so the saved bytes can be compared with what was
	 * served and its size can match the screen or not.
	 */
	private static byte[] png(int width, int height) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	/**
	 * Builds a zip holding one entry of one byte under the given name. The name may include "../",
	 * which lets a test point an entry outside the target folder. Closing the stream in
	 * try-with-resources writes the zip's end records before the bytes are taken.
	 */
	private static byte[] zip(String entry) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.putNextEntry(new ZipEntry(entry));
			zip.write(1);
		}
		return out.toByteArray();
	}

	private void longPressImage(String path) throws IOException {
		MyWebView wv = webView(bm);
		// Sets the hit test result to an image at root() + path, which the long-click handler
		// reads to decide what was pressed.
		shadowOf(wv).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, root() + path));
		// WebView.performLongClick stops in Robolectric's stand-in, so the listener is called.
		shadowOf(wv).getOnLongClickListener().onLongClick(wv);
	}

	/** Presses a menu item without letting the main looper run. */
	private void pressMenu(String menuName) {
		// get() throws if no menu item has that name, for instance when no menu was opened.
		findAll(bm.al, MenuButton.class).stream().filter(mb -> mb.menuName.equals(menuName)).findFirst().get()
				.performClick();
	}

	private String message() {
		// Throws if no dialog is showing, so callers wait for a dialog first.
		return shadowOf(dialog()).getMessage().toString();
	}

	private DownloadProcessBar bar() {
		// Null once the progress bar has been removed from the active window.
		return find(bm.activeWindow, DownloadProcessBar.class);
	}

	/** A link to a file that the page hands to its download listener, confirmed. */
	private void download(String path) throws IOException {
		// Passes an empty user agent, content disposition and MIME type, and length 0. Only the
		// URL is set.
		shadowOf(webView(bm)).getDownloadListener().onDownloadStart(root() + path, "", "", "", 0);
		assertEquals(bm.getString(R.string.DownloadConfirm), message());
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
	}

	@Test
	public void longPressedImageIsSavedIntoTheDownloadFolder() throws Exception {
		serve("img/a.gif", png(4, 4));
		// A .gif address opens no menu, even though what is served there is a PNG.
		longPressImage("img/a.gif");
		assertNull(find(bm.al, MenuPanel.class));
		byte[] data = png(4, 4);
		serve("img/a.png", data);
		longPressImage("img/a.png");
		clickMenu(bm, "SaveWebFile");
		// Saving ends with a dialog, so the file is complete once the dialog appears.
		waitFor(() -> dialog() != null);
		// The file is stored under the last segment of the URL.
		assertArrayEquals(data, Files.readAllBytes(new File(Setting.DownloadDir, "a.png").toPath()));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // as the start runs: the picture is really decoded
	public void imageOfAnotherShapeIsSetAsBackgroundAfterTheSizeQuestion() throws Exception {
		// Twice the screen's width and 10 high, so its shape differs from the screen's and the
		// size question must appear.
		byte[] data = png(Setting.ScreenWidth * 2, 10);
		serve("img/wide.png", data);
		longPressImage("img/wide.png");
		pressMenu("SetAsVerticalBg");
		// The bar shows during the download and is removed before the size question.
		assertNotNull(bar());
		waitFor(() -> dialog() != null);
		assertNull(bar());
		// The question is PictureSizeError formatted with the screen's width and height.
		assertEquals(String.format(Setting.GetText(bm, "PictureSizeError"), Setting.ScreenWidth, Setting.ScreenHeight),
				message());
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(bm.getString(R.string.SetBackgroundSuccess), ShadowToast.getTextOfLatestToast());
		// Confirming saves the picture as DesktopVerticalBg.jpg in the files dir and stores that
		// path under DesktopVerticalBgImg.
		assertTrue(new File(bm.getFilesDir(), "DesktopVerticalBg.jpg").length() > 0);
		assertEquals(new File(bm.getFilesDir(), "DesktopVerticalBg.jpg").getPath(), Setting.GetConfig(bm, "DesktopVerticalBgImg", ""));
	}

	@Test
	public void missingOrCancelledPictureSetsNoBackground() throws Exception {
		longPressImage("img/missing.png");
		clickMenu(bm, "SetAsVerticalBg");
		waitFor(() -> bar() == null);
		// File.list returns null for a folder that does not exist, so this checks that the dated
		// folder exists and holds no file.
		assertArrayEquals(new String[0], new File(Setting.DownloadDir + Setting.GetYMD()).list());

		// A picture of the screen's shape would be set with no question once it is downloaded.
		serve("img/small.png", png(Setting.ScreenWidth, Setting.ScreenHeight));
		longPressImage("img/small.png");
		pressMenu("SetAsVerticalBg");
		DownloadProcessBar bar = bar();
		// Pressing the WindowButton in the bar cancels the download and removes the bar at once.
		find(bar, WindowButton.class).performClick();
		assertNull(bar());
		((Thread) ReflectionHelpers.getField(bar, "thread")).join();
		// After the download thread ends, idle runs any work it posted, so the checks below see
		// its final effect: no config, dialog or toast.
		idle();
		assertEquals("", Setting.GetConfig(bm, "DesktopVerticalBgImg", ""));
		assertNull(dialog());
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void downloadLinkIsConfirmedSavedAndOpened() throws Exception {
		serve("files/doc.txt", "hello".getBytes());
		// Kept to show that the download opens a new tab.
		Object page = bm.activeWindow;
		download("files/doc.txt");
		// The ad "guess" pop-up has no ad data, so the stand-in's home page opens in a new tab.
		assertNotSame(page, bm.activeWindow);
		assertEquals(root() + "home.aspx", loadedUrl(bm));
		// Waits until the dialog's message becomes FileSavedSuccess. Its positive button then
		// starts an ACTION_VIEW intent on the saved file's Uri.
		waitFor(() -> message().equals(bm.getString(R.string.FileSavedSuccess)));
		File saved = new File(Setting.DownloadDir, "doc.txt");
		assertEquals("hello", new String(Files.readAllBytes(saved.toPath())));
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
		Intent open = shadowOf(bm).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(Uri.fromFile(saved), open.getData());
	}

	@Test
	public void soundZipIsUnpackedIntoTheAppFolderUnlessAnEntryLeavesIt() throws Exception {
		// A sound zip with an entry that points outside the folder is refused with a failure
		// toast. A zip with a plain entry is unpacked into CurrentAppPath with a success toast, so
		// two toasts in all, and nothing is written outside the folder.
		serve("Tools/sound/bad.zip", zip("../x.mp3"));
		serve("Tools/sound/menu.zip", zip("menu.mp3"));
		download("Tools/sound/bad.zip");
		waitFor(() -> bm.getString(R.string.WebAlarmSetFailure).equals(ShadowToast.getTextOfLatestToast()));
		download("Tools/sound/menu.zip");
		waitFor(() -> new File(Setting.CurrentAppPath, "menu.mp3").exists());
		assertEquals(bm.getString(R.string.WebAlarmSetSuccess), ShadowToast.getTextOfLatestToast());
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(new File(Setting.CurrentAppPath, "../x.mp3").exists());
	}
}

/*
 * Drives the real BrowserMain under Robolectric against a local WebServiceStub. root() copies the
 * folder named by the webservice.folder system property into a temporary www folder and starts the
 * server on that copy once. install() stores the server root and the other settings, and start()
 * builds the activity and declines the dialog that comes up at launch. All state is static and
 * shared by the tests of a run, so serve() needs www to have been set by an earlier root(). The
 * other helpers run the main looper, press dialog buttons and search view trees depth-first.
 */
package com.ralbetro;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ralbetro.control.MenuButton;
import com.ralbetro.util.PreferenceUtil;
import com.ralbetro.view.MyWebView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import stubs.webservice.WebServiceStub;

/**
 * Runs the browser as Android would, against the web service stand-in on this machine. The
 * stand-in serves a copy of its folder, so that tests can add files to it.
 */
public class TestHost {
	/**
	 * Null until the first root() call; after that, every later call reuses the same server and
	 * folder, and nothing here stops it.
	 */
	public static WebServiceStub stub;
	/**
	 * The temporary folder the server serves; it is null until root() runs, so serve() must come
	 * after root(), install() or start().
	 */
	public static File www;
	/**
	 * Set by each start(), replacing the controller of the previous activity.
	 */
	public static ActivityController<BrowserMain> controller;

	public static String root() throws IOException {
		if (stub == null) {
			// The webservice.folder property must be set, since new File(null) throws
			// NullPointerException; only the copy is served, so serve() never changes this folder.
			Path from = new File(System.getProperty("webservice.folder")).toPath();
			www = Files.createTempDirectory("www").toFile();
			try (Stream<Path> files = Files.walk(from)) {
				// The cast turns the stream into an Iterable so the loop body can call serve(),
				// which throws IOException; relativize keeps the layout, so from/sub/a.html is
				// written as www/sub/a.html.
				for (Path p : (Iterable<Path>) files::iterator)
					if (Files.isRegularFile(p))
						serve(from.relativize(p).toString(), Files.readAllBytes(p));
			}
			// The server starts only after the copy is complete, so the first request already sees
			// every file.
			stub = WebServiceStub.start(0, www);
		}
		return stub.getRoot();
	}

	public static void serve(String path, byte[] data) throws IOException {
		File file = new File(www, path);
		// mkdirs() returns false when the folder already exists, which is why its result is not
		// checked; Files.write then replaces any earlier file at that path.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), data);
	}

	/** The settings of a browser whose guide and first-run help have been seen. */
	public static Context install() throws IOException {
		Context app = RuntimeEnvironment.getApplication();
		// Because root() is called here, install(), and therefore start(), also starts the server
		// on first use.
		Setting.SetConfig(app, "WebRoot", root());
		Setting.SetConfig(app, "HasLoadFlashWindow", "true");
		PreferenceUtil.setFirst(app, false);
		Setting.InitSettingPara(app);
		return app;
	}

	public static BrowserMain start() throws IOException {
		return start(new Intent(Intent.ACTION_MAIN));
	}

	/** Starts BrowserMain and turns down the update that the version check offers. */
	public static BrowserMain start(Intent intent) throws IOException {
		install();
		// setup() takes the activity through create, start and resume, so its launch work is
		// already queued when waitFor() begins.
		controller = Robolectric.buildActivity(BrowserMain.class, intent).setup();
		// If no dialog shows up, waitFor() fails with "Timed out", so start() assumes that launch
		// always opens one.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		click(dialog(), AlertDialog.BUTTON_NEGATIVE);
		// Forgets the dialogs seen so far, so dialog() later returns only what the test itself
		// opened, or null, which UsageTest relies on.
		ShadowAlertDialog.reset();
		return controller.get();
	}

	/**
	 * Each round runs the main looper's due tasks and then tests the condition. Between rounds it
	 * sleeps 10 ms of real time so work outside the looper can progress, so 1000 rounds give up
	 * after about 10 seconds plus the work done.
	 */
	public static void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// Wrapped as unchecked so that callers need no throws clause.
				throw new RuntimeException(e);
			}
		}
		fail("Timed out");
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The first MyWebView found depth-first under the active window, or null when it has none.
	 */
	public static MyWebView webView(BrowserMain bm) {
		return find(bm.activeWindow, MyWebView.class);
	}

	public static String loadedUrl(BrowserMain bm) {
		// ShadowWebView records the URL passed to loadUrl without loading anything, so this is the
		// last URL asked for, not a page that finished loading.
		return shadowOf(webView(bm)).getLastLoadedUrl();
	}

	public static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Throws NullPointerException when the dialog has no button of that kind.
	 */
	public static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// The dialog hands the click to its listener as a message on the main looper, so the
		// listener runs only here.
		idle();
	}

	/** Types text into the dialog's field and presses its first button. */
	public static void answer(String text) {
		// The first EditText in the latest dialog; a dialog without one makes this throw
		// NullPointerException.
		EditText edit = find(dialog().getWindow().getDecorView(), EditText.class);
		edit.setText(text);
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
	}

	/** Clicks the item of an open menu that fires menuName. */
	public static void clickMenu(BrowserMain bm, String menuName) {
		// The menu must already be open, since only buttons present under bm.al are searched; the
		// first one whose menuName matches is clicked.
		for (MenuButton mb : findAll(bm.al, MenuButton.class)) {
			if (mb.menuName.equals(menuName)) {
				mb.performClick();
				idle();
				return;
			}
		}
		fail("No menu item " + menuName);
	}

	/**
	 * Builds the whole list before taking its head, so it walks the full tree even when the first
	 * view matches.
	 */
	public static <T> T find(View view, Class<T> type) {
		List<T> all = findAll(view, type);
		return all.isEmpty() ? null : all.get(0);
	}

	/**
	 * Works in pre-order: the view itself, then each child's subtree in child order; a layout
	 * holding one EditText gives [layout, edit] for View.class.
	 */
	public static <T> List<T> findAll(View view, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(view))
			found.add(type.cast(view));
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				found.addAll(findAll(((ViewGroup) view).getChildAt(i), type));
		return found;
	}
}

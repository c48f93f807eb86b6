/*
 * Tests the round top-menu button and its four fanned-out buttons, reading the page aloud, and
 * voice commands, each on a fresh BrowserMain from setUp(). Page text is supplied through the
 * JavaScript interface the web view registered. Speech output is read back from the window's
 * SynthesizerPlayer, and spoken words are typed into the RecognizerDialog's field with answer().
 */
package com.ralbetro;

import static com.ralbetro.TestHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;

import com.iflytek.speech.SynthesizerPlayer;
import com.ralbetro.control.MenuButton;
import com.ralbetro.view.MyWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;

/** Jobs 13, 14, 15 and 16: top menu, voice control, read aloud and voice input. */
@RunWith(RobolectricTestRunner.class)
public class VoiceTest {
	/**
	 * The four buttons that the round button fans out; assertButtons() expects all of them to
	 * share one visibility.
	 */
	private static final int[] BUTTONS = { R.id.composer_button_home, R.id.composer_button_set,
			R.id.composer_button_sound, R.id.composer_button_speak };
	private BrowserMain bm;

	@Before
	public void setUp() throws Exception {
		bm = start();
	}

	private void assertButtons(int visibility) {
		for (int id : BUTTONS)
			assertEquals(visibility, bm.findViewById(id).getVisibility());
	}

	/** Fans the top menu out and presses one of its buttons. */
	private void press(int id) {
		// Assumes the menu is closed, since this click toggles it; the first test shows that
		// pressing a button closes the menu again.
		bm.findViewById(R.id.composer_buttons_show_hide_button).performClick();
		bm.findViewById(id).performClick();
	}

	private int soundImage() {
		// The resource id the sound button's current drawable was made from, so tests can tell one
		// image from another without naming either.
		return shadowOf(((ImageButton) bm.findViewById(R.id.composer_button_sound)).getDrawable()).getCreatedFromResId();
	}

	/** Gives the page its text, as the page's script does through "local_obj". */
	private void pageText(String text) throws Exception {
		Object js = shadowOf(webView(bm)).getJavascriptInterface("local_obj");
		Method show = js.getClass().getMethod("showSource", String.class);
		// getMethod finds only public methods, but the object's own class need not be public, and
		// calling through it then needs setAccessible.
		show.setAccessible(true);
		show.invoke(js, text);
	}

	private SynthesizerPlayer synthesizer() {
		// Read by reflection from the active window's WindowIE; this is the same player the app
		// reads aloud with.
		return ReflectionHelpers.getField(bm.activeWindow.getWindowIE(), "mSynthesizerPlayer");
	}

	/** Says words to the voice control of the top menu. */
	private void say(String words) {
		// The speak button opens the RecognizerDialog, and answer() types the words and presses
		// its OK button.
		press(R.id.composer_button_speak);
		answer(words);
	}

	@Test
	public void topMenuFansOutAndItsButtonsAct() throws Exception {
		View round = bm.findViewById(R.id.composer_buttons_show_hide_button);
		round.performClick();
		assertButtons(View.VISIBLE);
		round.performClick();
		// Advances the main looper's clock by one second, so any work the second click delayed has
		// run before the buttons are checked as GONE.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertButtons(View.GONE);

		// Loading another page first means the home check proves that the home button loaded a new
		// URL.
		webView(bm).loadUrl("http://example.com/");
		press(R.id.composer_button_home);
		assertEquals(root() + "browser_home.aspx", loadedUrl(bm));
		assertButtons(View.GONE);
		round.performClick();
		assertButtons(View.VISIBLE);
		round.performClick();

		press(R.id.composer_button_set);
		assertTrue(findAll(bm.al, MenuButton.class).stream().anyMatch(mb -> mb.menuName.equals("ReadAloud")));

		// The sound button shows sound_pause while it reads.
		pageText("text");
		int normal = soundImage();
		press(R.id.composer_button_sound);
		// SynthesizerPlayer records the text handed to playText, so this shows the page text
		// reached it unchanged.
		assertEquals(Arrays.asList("text"), synthesizer().getSpokenTexts());
		assertNotEquals(normal, soundImage());
		press(R.id.composer_button_sound);
		assertEquals(normal, soundImage());

		press(R.id.composer_button_speak);
		assertNotNull(find(dialog().getWindow().getDecorView(), EditText.class));
	}

	@Test
	public void voiceCommandsActOnThePage() {
		MyWebView wv = webView(bm);
		// Two history entries give the back and forward commands somewhere to go; ShadowWebView
		// counts each call.
		shadowOf(wv).pushEntryToHistory("http://example.com/a");
		shadowOf(wv).pushEntryToHistory("http://example.com/b");
		say("后退");
		assertEquals(1, shadowOf(wv).getGoBackInvocations());
		say("前进");
		assertEquals(1, shadowOf(wv).getGoForwardInvocations());
		say("刷新");
		assertEquals(1, shadowOf(wv).getReloadInvocations());
		wv.loadUrl("http://example.com/");
		say("首页");
		// The home command is expected to load the browser_home.aspx address under the server
		// root.
		assertEquals(Setting.GetUrl(bm, "browser_home.aspx"), loadedUrl(bm));
		say("收藏");
		// The favourites and home-page commands are each recognised by the message of the dialog
		// they open.
		assertEquals(bm.getString(R.string.InputFavoTitleTips), shadowOf(dialog()).getMessage().toString());
		say("主页");
		assertEquals(bm.getString(R.string.IeSetHomeTips), shadowOf(dialog()).getMessage().toString());
		assertFalse(bm.isFinishing());
		// isFinishing() was checked false just before, so this command is what finishes the
		// activity.
		say("关闭");
		assertTrue(bm.isFinishing());
	}

	@Test
	public void otherWordsAreSearchedOnTheAskPage() throws Exception {
		// Words that match no command are searched. The expected URL shows & as %26, spaces as +,
		// and the comma as + as well, so "wind, today" gives "wind++today".
		say("rain & wind, today");
		assertTrue(Setting.AskRoot.startsWith(root()));
		assertEquals(Setting.AskRoot + "rain+%26+wind++today", loadedUrl(bm));
	}

	@Test
	public void readAloudSpeaksThePageIn500CharacterPagesUntilStopped() throws Exception {
		// 1200 characters, so reading splits them into 0 to 500, 500 to 1000, and a last page of
		// 200.
		String text = "abc".repeat(400);
		pageText(text);
		Setting.SetConfig(bm, "VoiceSpeaker", "henry");
		press(R.id.composer_button_sound);
		// All three pages are expected after one idle(), so each page's end callback must lead to
		// the next playText within that same run.
		idle();
		SynthesizerPlayer player = synthesizer();
		assertEquals(Arrays.asList(text.substring(0, 500), text.substring(500, 1000), text.substring(1000)),
				player.getSpokenTexts());
		assertEquals("henry", player.getVoiceName());
		press(R.id.composer_button_sound);
		// getSpokenTexts() returns the player's own list, so clearing it resets the record for the
		// next check.
		player.getSpokenTexts().clear();
		press(R.id.composer_button_sound);
		// Reading starts and is then stopped before idle(), and only the first page is expected,
		// so stopping must keep the later pages from being played.
		press(R.id.composer_button_sound);
		idle();
		assertEquals(Arrays.asList(text.substring(0, 500)), player.getSpokenTexts());
	}

	@Test
	public void longPressOnATextFieldAddsTheSpokenWordsToIt() throws Exception {
		MyWebView wv = webView(bm);
		// The hit test reports an edit field, so the long press finds a text field under it.
		shadowOf(wv).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.EDIT_TEXT_TYPE, null));
		shadowOf(wv).getOnLongClickListener().onLongClick(wv); // WebView.performLongClick stops in its stand-in
		answer("it's \\ here");
		assertTrue(loadedUrl(bm), loadedUrl(bm).startsWith("javascript:"));
		// The typed text it's \ here must reach the page as a JavaScript string with the quote and
		// the backslash escaped, appended to the field's value with +=.
		assertTrue(loadedUrl(bm), loadedUrl(bm).contains("+='it\\'s \\\\ here'"));
	}
}

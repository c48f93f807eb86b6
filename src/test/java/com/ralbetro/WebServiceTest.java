/*
 * Calls every WebService method with the settings from install(), so the calls reach the local
 * server, and checks the answers against the data it serves. Unknown users, wrong passwords and
 * unknown cities are expected to give "" or 0. The last test points WebRoot at a closed port and
 * checks that every method then answers "" or 0 instead of throwing.
 */
package com.ralbetro;

import static com.ralbetro.TestHost.*;
import static org.junit.Assert.*;

import android.content.Context;

import com.ralbetro.mobiletool.WebService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;

/** Job 24: the WebService calls against the stand-in (data in App_Data), and "" or 0 without it. */
@RunWith(RobolectricTestRunner.class)
public class WebServiceTest {
	/**
	 * Matches a timestamp written as yyyy-MM-dd HH:mm:ss: a four-digit year, then two-digit
	 * fields, with one space between the date and the time.
	 */
	private static final String TIME = "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d";
	/**
	 * JUnit makes a new test object for each test, so each test gets its own WebService.
	 */
	private final WebService ws = new WebService();

	@Test
	public void serverTimeVersionSystemInfoAndActiveStatus() throws Exception {
		Context c = install();
		assertTrue(ws.GetServerTime(c).matches(TIME));
		assertEquals("5", ws.GetVersion());
		assertEquals("Android 15", ws.UpdateSystemInfo(c, "Android 15"));
		assertTrue(ws.UpdateActiveStatus(c).matches(TIME));
	}

	@Test
	public void loginAndWeatherAnswerEmptyForUnknownOnes() throws Exception {
		Context c = install();
		assertEquals("zhangsan|小张|男|1990-01-01|喜欢上网|zhangsan@example.com", ws.GetUserInfo(c, "zhangsan", "123456"));
		assertEquals("", ws.GetUserInfo(c, "zhangsan", "654321"));
		assertEquals("多云 6℃~12℃ 东风2级", ws.GetWeather(c, "上海"));
		assertEquals("", ws.GetWeather(c, "Atlantis"));
	}

	@Test
	public void passwordChangeRecoveryAndProfileUpdate() throws Exception {
		Context c = install();
		// The order matters: a wrong old password must give 0 and leave the password as it was,
		// then the right one changes it, and the next login succeeds only with the new password.
		assertEquals(0, ws.UpdatePassword(c, "wangwu", "wrong", "new789"));
		assertEquals(1, ws.UpdatePassword(c, "wangwu", "pass789", "new789"));
		assertTrue(ws.GetUserInfo(c, "wangwu", "new789").startsWith("wangwu|"));
		assertEquals(1, ws.FindPassword("lisi@example.com"));
		assertEquals(0, ws.FindPassword("nobody@example.com"));
		assertEquals(1, ws.UpdateInfomation(c, "lisi", "abc123", "F", "Li", "1992-05-20", "News"));
		assertEquals("lisi|Li|F|1992-05-20|News|lisi@example.com", ws.GetUserInfo(c, "lisi", "abc123"));
		assertEquals(0, ws.UpdateInfomation(c, "lisi", "wrong", "F", "Li", "1992-05-20", "News"));
	}

	@Test
	public void everyCallAnswersEmptyOrZeroWhenTheServerIsAway() throws Exception {
		Context c = install();
		// Port 0 makes the socket take a free port; closing it at once leaves a port that is very
		// likely unused, so connections to it are refused.
		try (ServerSocket closed = new ServerSocket(0)) {
			Setting.WebRoot = "http://localhost:" + closed.getLocalPort() + "/";
		}
		String[] texts = {ws.GetServerTime(c), ws.GetVersion(), ws.UpdateSystemInfo(c, "x"),
				ws.GetUserInfo(c, "zhangsan", "123456"), ws.GetWeather(c, "上海"), ws.UpdateActiveStatus(c)};
		assertArrayEquals(new String[] {"", "", "", "", "", ""}, texts);
		// new int[3] is three zeros, the result expected from each of the int-returning calls.
		assertArrayEquals(new int[3], new int[] {ws.UpdatePassword(c, "zhangsan", "123456", "x"),
				ws.FindPassword("zhangsan@example.com"), ws.UpdateInfomation(c, "zhangsan", "123456", "", "", "", "")});
	}
}

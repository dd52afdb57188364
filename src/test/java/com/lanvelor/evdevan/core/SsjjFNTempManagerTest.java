/*
 * Robolectric test of guest login: setUp points the guest-login and event-log URLs at a GameServer
 * that answers from files in a temporary folder, and tearDown resets the singleton manager and
 * both URLs. tempLogin starts a login, polls the main looper until the callback arrives or ten
 * seconds pass, and returns the login POST that the server recorded. The test checks that the
 * saved guest file does not hold the server's JSON as plain text and is sent with the next login.
 * It also checks that the file stops counting once cleared or overwritten.
 */
package com.lanvelor.evdevan.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.evdevan.stub.GameServer;
import com.lanvelor.evdevan.lang.SsjjFNLang;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SsjjFNTempManagerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private GameServer server;
	private Activity activity;
	private final List<String> results = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		File dir = tmp.newFolder();
		Files.write(new File(dir, "URL_TEMPLOGIN").toPath(),
				"{\"code\":1,\"msg\":\"ok\",\"data\":{\"tempUid\":\"t1\",\"tempName\":\"guest\"}}".getBytes());
		Files.write(new File(dir, "EVENT_LOG_URL").toPath(), "1".getBytes());
		server = new GameServer(dir);
		SsjjFNLang.URL_TEMPLOGIN = server.getBaseUrl() + "URL_TEMPLOGIN";
		SsjjFNLang.EVENT_LOG_URL = server.getBaseUrl() + "EVENT_LOG_URL";
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		SsjjFNTempManager.getInstance().reset();
		server.stop();
		SsjjFNLang.URL_TEMPLOGIN = "";
		SsjjFNLang.EVENT_LOG_URL = "";
	}

	/**
	 * The callback is posted to the main looper, so the loop idles it between sleeps; null is
	 * returned when no login POST was recorded.
	 */
	private String tempLogin() throws InterruptedException {
		results.clear();
		SsjjFNTempManager.getInstance().tempLogin(activity, new SsjjFNListener() {
			public void onCallback(int code, String msg, SsjjFNParams params) {
				results.add(code + " " + (params == null ? msg : params.get(SsjjFNTempManager.KEY_TEMP_UID)));
			}
		});
		long end = System.currentTimeMillis() + 10000;
		while (results.isEmpty() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		for (String request : server.requests) {
			if (request.startsWith("POST /URL_TEMPLOGIN ")) {
				return request;
			}
		}
		return null;
	}

	@Test
	public void guestFileIsWrittenEncryptedAndReadBack() throws Exception {
		assertFalse(new SsjjFNTempManager().hasTemp(activity));
		String first = tempLogin();
		assertEquals("[0 t1]", results.toString());
		// With no saved guest, the request still carries an empty temp_uid field.
		assertTrue(first, first.contains("temp_uid=&"));

		// Exactly one file is left in the private dir, and its text lacks the response's field
		// names.
		File[] files = activity.getDir("", Context.MODE_PRIVATE).listFiles();
		assertEquals(1, files.length);
		String saved = new String(Files.readAllBytes(files[0].toPath()), "UTF-8");
		assertFalse(saved, saved.contains("tempUid"));
		assertTrue(new SsjjFNTempManager().hasTemp(activity));

		// the saved guest goes with the next guest login
		server.requests.clear();
		// reset drops the in-memory state, so t1 can only come from the saved file.
		SsjjFNTempManager.getInstance().reset();
		assertTrue(tempLogin().contains("temp_uid=t1&"));
		assertEquals("[0 t1]", results.toString());

		// After clearTemp, other content written at the old path does not make hasTemp true again.
		SsjjFNTempManager.getInstance().clearTemp(activity);
		SsjjFNUtility.saveFile(files[0].getPath(), "bm90IGEgZ3Vlc3QgZmlsZQ==");
		assertFalse(new SsjjFNTempManager().hasTemp(activity));
	}
}

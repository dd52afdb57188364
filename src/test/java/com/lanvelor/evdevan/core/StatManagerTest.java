/*
 * Tests StatManager's event upload against a GameServer that answers "1" at the event-log path.
 * setUp nulls the singleton through reflection before init, so each test starts with an empty
 * queue. Events live in the event_log_file SharedPreferences: event_field holds events not yet
 * sent, and event_field2 holds the batch in flight, which is emptied only when the server's answer
 * is handled on the main looper. awaitRequest waits for the one expected request, and form splits
 * its body into decoded fields.
 */
package com.lanvelor.evdevan.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.evdevan.stub.GameServer;
import com.lanvelor.evdevan.lang.SsjjFNLang;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StatManagerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private GameServer server;
	private Context context;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		File dir = tmp.newFolder();
		Files.write(new File(dir, "EVENT_LOG_URL").toPath(), "1".getBytes());
		server = new GameServer(dir);
		SsjjFNLang.EVENT_LOG_URL = server.getBaseUrl() + "EVENT_LOG_URL";
		// a fresh manager: events recorded by earlier tests stay out of this one's batch
		org.robolectric.util.ReflectionHelpers.setStaticField(StatManager.class, "mInstance", null);
		StatManager.getInstance().init(context);
	}

	@After
	public void tearDown() {
		server.stop();
		SsjjFNLang.EVENT_LOG_URL = "";
	}

	@Test
	public void sendEventPostsSignedEvent() throws Exception {
		// One event is sent at once, without sendAllEvent.
		StatManager.getInstance().sendEvent(context, "id1", "login", "p1");

		String request = awaitRequest();
		assertTrue(request, request.startsWith("POST /EVENT_LOG_URL "));
		Map<String, String> form = form(request);
		// flag is the MD5 of data, then time, then the sign key, as 32 lowercase hex digits; the
		// same time also appears inside data as eventTime.
		String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5")
				.digest((form.get("data") + form.get("time") + "YOUR_EVENT_LOG_SIGN_KEY").getBytes("UTF-8"))));
		assertEquals(md5, form.get("flag"));
		JSONObject json = new JSONObject(form.get("data"));
		assertEquals(form.get("time"), json.getString("eventTime"));
		JSONObject event = new JSONArray(json.getString("event")).getJSONObject(0);
		assertEquals("id1", event.getString("id"));
		assertEquals("login", event.getString("n"));
		assertEquals("p1", event.getString("v"));
	}

	@Test
	public void recordedEventsGoOutAsOneBatchKeptUntilServerAnswers1() throws Exception {
		StatManager sm = StatManager.getInstance();
		// The uid saved here becomes the batch's uid field.
		sm.saveSPUid("u9");
		sm.recordEvent(context, "a", "t1", "v1");
		sm.recordEvent(context, "b", "t2", "v2");
		SharedPreferences sp = context.getSharedPreferences("event_log_file", Context.MODE_PRIVATE);

		sm.sendAllEvent(context);

		// Both recorded events go out in one request, in the order they were recorded.
		JSONObject json = new JSONObject(form(awaitRequest()).get("data"));
		assertEquals("u9", json.getString("uid"));
		JSONArray events = new JSONArray(json.getString("event"));
		assertEquals(2, events.length());
		assertEquals("a", events.getJSONObject(0).getString("id"));
		assertEquals("b", events.getJSONObject(1).getString("id"));
		// Sending empties the pending list at once.
		assertEquals("", sp.getString("event_field", null));
		// kept while the answer is not in
		assertEquals(json.getString("event"), sp.getString("event_field2", null));

		awaitSent(sp);
	}

	@Test
	public void batchSentWhileAnEarlierIsInFlightOutlivesTheEarliersSuccess() throws Exception {
		StatManager sm = StatManager.getInstance();
		SharedPreferences sp = context.getSharedPreferences("event_log_file", Context.MODE_PRIVATE);
		// Runs any main-looper work left from init before the first batch.
		shadowOf(Looper.getMainLooper()).idle();
		sm.recordEvent(context, "a", "t1", "v1");
		sm.sendAllEvent(context);
		awaitRequest();
		// the first batch's answer is in, its success not yet handled on the main thread
		long end = System.currentTimeMillis() + 10000;
		// isIdle turns false once the first success is posted; the ten-second bound keeps the loop
		// from hanging.
		while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		sm.recordEvent(context, "b", "t2", "v2");
		// The second batch overwrites event_field2 while the first one's success is still queued.
		sm.sendAllEvent(context);
		String second = sp.getString("event_field2", null);
		assertTrue(second, second.contains("\"b\""));

		// Handling the first success must not clear the record of the second batch, whose answer
		// is not yet in.
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertEquals(second, sp.getString("event_field2", null));
		awaitSent(sp);
	}

	/**
	 * Idles the main looper between checks so success callbacks can run, and fails if event_field2
	 * is not empty within ten seconds.
	 */
	private static void awaitSent(SharedPreferences sp) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!"".equals(sp.getString("event_field2", null)) && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals("", sp.getString("event_field2", null));
	}

	/**
	 * Asserts that exactly one request arrived, so it must not be used after a second send.
	 */
	private String awaitRequest() throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (server.requests.isEmpty() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertEquals(1, server.requests.size());
		return server.requests.get(0);
	}

	/**
	 * Everything after the first line is taken as the url-encoded body, and each pair must contain
	 * '='.
	 */
	private static Map<String, String> form(String request) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		for (String pair : request.substring(request.indexOf('\n') + 1).split("&")) {
			int i = pair.indexOf('=');
			map.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
		}
		return map;
	}
}

/*
 * Tests the version update end to end. Each test writes the update answer to the "URL_UPDATE" file
 * and a 50000-byte package to "game.apk" in a temporary folder served by GameServer, then calls
 * check(). It drives the resulting dialogs by their visible text and ends on the install Intent
 * that the activity shadow records. A proxy listener appends every SsjjFNUpdateListener call to
 * heard as the method name followed by its first argument, so the expected lists show both which
 * callbacks fired and which ones carried no argument. waitFor idles the main looper between polls,
 * because dialogs and callbacks are posted there. Some tests call the legacy managers and
 * FNDownloadItem directly.
 */
package com.lanvelor.evdevan.core.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evdevan.stub.GameServer;
import com.lanvelor.evdevan.core.SsjjFNLogManager;
import com.lanvelor.evdevan.core.RecordingAdapter;
import com.lanvelor.evdevan.core.SsjjEVDEVAN;
import com.lanvelor.evdevan.core.SsjjFNParams;
import com.lanvelor.evdevan.core.SsjjFNUpdateManager;
import com.lanvelor.evdevan.core.SsjjFNUtility;
import com.lanvelor.evdevan.core.listener.SsjjFNUpdateListener;
import com.lanvelor.evdevan.core.update.util.ScreenUtil;
import com.lanvelor.evdevan.lang.SsjjFNLang;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/** The version update, from the check to the installer, against the game-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FNUpdateManagerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private GameServer server;
	private HttpServer host;
	private Activity activity;
	private final List<String> heard = new ArrayList<String>();
	/**
	 * Filled in setUp with a repeating pattern, so zeroed or shifted bytes in a downloaded file
	 * show up in assertArrayEquals.
	 */
	private final byte[] apk = new byte[50000];

	@Before
	public void setUp() throws Exception {
		for (int i = 0; i < apk.length; i++) {
			apk[i] = (byte) (i * 31 + 7);
		}
		Files.write(new File(tmp.getRoot(), "game.apk").toPath(), apk);
		server = new GameServer(tmp.getRoot());
		// The update check requests this URL from the local server, which answers with whatever
		// answer() last wrote.
		SsjjFNLang.URL_UPDATE = server.getBaseUrl() + "URL_UPDATE";
		activity = Robolectric.setupActivity(Activity.class);
		SsjjFNLogManager.getInstance().init(activity);
		SsjjEVDEVAN.getInstance().setSsjjFNAdapter(new RecordingAdapter("fn"));
		// Storage is reported as mounted and the external directory gets registered StatFs
		// figures; Wi-Fi is connected by default, and noNetworkIsNetworkError clears it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
		setNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	@After
	public void tearDown() {
		server.stop();
		if (host != null) {
			// host exists only after stallingHost has run; stop(0) closes it without waiting for a
			// handler that is still sleeping.
			host.stop(0);
		}
	}

	@Test
	public void versionNotNewerIsNoUpdate() throws Exception {
		// versionName equals the app_version sent in the request, so it is not newer, and only
		// onNotNewVersion is heard, with no argument.
		answer("{\"versionName\":\"1.0\",\"downloadUrl\":\"\",\"forceUpdate\":\"0\",\"updateDesc\":\"\",\"sign\":\"\"}");
		check();
		waitForHeard(1);
		assertEquals(Arrays.asList("onNotNewVersion"), heard);
		assertTrue(server.requests.get(0).contains("app_version=1.0"));
	}

	@Test
	public void normalUpdateDownloadsChecksAndInstalls() throws Exception {
		answer(update("0", md5Upper(), true));
		check();
		Dialog dialog = waitForDialog("立即下载");
		View download = find(dialog.getWindow().getDecorView(), "立即下载");
		// the button at rest has a background of its own
		assertTrue(((StateListDrawable) download.getBackground()).findStateDrawableIndex(download.getDrawableState()) >= 0);
		assertNotNull(find(dialog.getWindow().getDecorView(), "新版本：1.1"));
		// 50000 bytes read as 48KB, since 50000 / 1024 = 48.8 is shown without its fraction.
		assertNotNull(find(dialog.getWindow().getDecorView(), "大小：48KB"));
		assertNotNull(find(dialog.getWindow().getDecorView(), "修复若干问题\n优化体验"));

		click(dialog, "立即下载");
		// The install Intent appears once the download and the check against the upper-case MD5
		// sign have completed.
		Intent install = waitFor(new Callable<Intent>() {
			public Intent call() {
				return shadowOf(activity).getNextStartedActivity();
			}
		});
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File saved = new File(install.getData().getPath());
		assertTrue(saved.getParent().endsWith("/Download_Game"));
		assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
		assertNotNull(find(dialog.getWindow().getDecorView(), "下载完成"));
		assertEquals(100, findProgress(dialog.getWindow().getDecorView()).getProgress());
		// onNormalUpdateLoading appears alone, so it was called with no argument and no other
		// callback fired.
		assertEquals(Arrays.asList("onNormalUpdateLoading"), heard);
	}

	@Test
	public void forcedUpdateWithWrongSignFailsCheckThenCancels() throws Exception {
		// A well-formed 32-hex sign that is not the package's MD5, with forceUpdate "1", so the
		// check fails after the download and no installer starts.
		answer(update("1", "0123456789abcdef0123456789abcdef", true));
		check();
		final Dialog dialog = waitForDialog("立即下载");
		click(dialog, "立即下载");
		waitFor(new Callable<View>() {
			public View call() {
				return find(dialog.getWindow().getDecorView(), "重试下载");
			}
		});
		assertNotNull(find(dialog.getWindow().getDecorView(), "　　下载文件校验失败，为了您的下载安全，请您重新下载。"));
		assertEquals("下载成功，但校验失败，请重新下载", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(activity).getNextStartedActivity());

		// For a forced update, leaving the dialog offers "退出游戏"; confirming it adds
		// onCancelForceUpdate after the earlier loading callback.
		dialog.onBackPressed();
		click(waitForDialog("退出游戏"), "退出游戏");
		assertEquals(Arrays.asList("onForceUpdateLoading", "onCancelForceUpdate"), heard);
	}

	@Test
	public void leavingNormalUpdateCancelsIt() throws Exception {
		answer(update("0", "", true));
		check();
		// No download has started, so backing out shows the "退出更新" choice and the only call heard
		// is onCancelNormalUpdate.
		waitForDialog("立即下载").onBackPressed();
		click(waitForDialog("退出更新"), "退出更新");
		assertEquals(Arrays.asList("onCancelNormalUpdate"), heard);
	}

	@Test
	public void emptyOrHtmlAnswerIsException() throws Exception {
		answer("");
		check();
		// waitForHeard(1) is enough because the listener adds the name and its first argument in
		// one call; that argument is the error text, which must include the request URL with its
		// query.
		waitForHeard(1);
		assertEquals("onException", heard.get(0));
		assertTrue(heard.get(1), heard.get(1).startsWith("更新接口错误，返回空#") && heard.get(1).contains("#：" + SsjjFNLang.URL_UPDATE + "?"));

		heard.clear();
		// An HTML body gets its own error prefix, distinct from the one for an empty answer.
		answer("<!DOCTYPE html><html><body>502</body></html>");
		check();
		waitForHeard(1);
		assertEquals("onException", heard.get(0));
		assertTrue(heard.get(1), heard.get(1).startsWith("更新接口错误，返回html页面#") && heard.get(1).contains("#：" + SsjjFNLang.URL_UPDATE + "?"));
	}

	@Test
	public void serverDownIsCheckFailure() throws Exception {
		// With the server stopped the request itself fails, which is reported as
		// onCheckVersionFailure rather than onException.
		server.stop();
		check();
		waitForHeard(1);
		assertEquals(Arrays.asList("onCheckVersionFailure"), heard);
	}

	@Test
	public void noNetworkIsNetworkError() throws Exception {
		setNetwork(null);
		check();
		// Asserted without waiting: the network callback arrives inside check(), and the server
		// records no request.
		assertEquals(Arrays.asList("onNetWorkError"), heard);
		assertTrue(server.requests.isEmpty());
	}

	@Test
	public void downloadResumesFromPartialTempFile() throws Exception {
		String json = update("0", "", true);
		answer(json);
		// An FNDownloadItem built from the same answer gives the paths the download will use, so
		// the test can plant a temp file of 20000 zero bytes there.
		FNDownloadItem item = new FNDownloadItem(json);
		byte[] partial = new byte[20000];
		Files.write(new File(item.saveApkTemp).toPath(), partial);

		check();
		Dialog dialog = waitForDialog("继续下载");
		assertNotNull(find(dialog.getWindow().getDecorView(), "已暂停"));
		click(dialog, "继续下载");
		waitFor(new Callable<Intent>() {
			public Intent call() {
				return shadowOf(activity).getNextStartedActivity();
			}
		});
		// Expected result: the planted 20000 zero bytes kept, followed by bytes 20000 to 49999 of
		// the real package, so the download continued from the temp file's length instead of
		// starting over; the temp file is then gone.
		byte[] expected = apk.clone();
		System.arraycopy(partial, 0, expected, 0, partial.length);
		assertArrayEquals(expected, Files.readAllBytes(new File(item.saveApk).toPath()));
		assertFalse(new File(item.saveApkTemp).exists());
	}

	@Test
	public void stalledDownloadResumesAfterReadTimeout() throws Exception {
		JSONObject json = new JSONObject(update("0", "", true));
		// The package comes from stallingHost, whose first GET stops after 20000 bytes, so the
		// full file can only arrive through a later ranged request.
		json.put("downloadUrl", stallingHost() + "game.apk");
		answer(json.toString());
		check();
		click(waitForDialog("立即下载"), "立即下载");
		Intent install = waitFor(new Callable<Intent>() {
			public Intent call() {
				return shadowOf(activity).getNextStartedActivity();
			}
		});
		assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	@Test
	public void packageAlreadyDownloadedOffersInstall() throws Exception {
		String json = update("0", md5Upper(), true);
		answer(json);
		FNDownloadItem item = new FNDownloadItem(json);
		// A complete package that matches the sign is already at saveApk, so the dialog offers
		// install with no download and no listener call.
		Files.write(new File(item.saveApk).toPath(), apk);

		check();
		click(waitForDialog("立即安装"), "立即安装");
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals("file://" + item.saveApk, install.getDataString());
		assertTrue(heard.isEmpty());
	}

	@Test
	public void downloadedPackageNotMatchingSignIsDownloadedAgain() throws Exception {
		String json = update("0", md5Upper(), true);
		answer(json);
		FNDownloadItem item = new FNDownloadItem(json);
		// Same length as the package but all zeros, so its MD5 differs from the sign; the old file
		// is deleted and a fresh download is offered.
		Files.write(new File(item.saveApk).toPath(), new byte[apk.length]);

		check();
		waitForDialog("立即下载");
		assertFalse(new File(item.saveApk).exists());
	}

	@Test
	public void firstSetModeDownloadingShowsDownloadPanel() {
		ScreenUtil.init(activity);
		ViewUpdate view = new ViewUpdate(activity, null);
		// The first setMode call on a newly built ViewUpdate must already show the "暂停" button.
		view.setMode(ViewUpdate.mode_downloading);
		assertNotNull(find(view.getView(), "暂停"));
	}

	@Test
	public void legacyCheckTakesVersionSuffixAndRefusesPackageNotMatchingSign() throws Exception {
		JSONObject json = new JSONObject(update("0", "0123456789abcdef0123456789abcdef", true));
		json.put("versionName", "1.1-beta");
		answer(json.toString());
		// The legacy entry point is given versionName "1.1-beta", which must still count as newer
		// than 1.0; the wrong sign must end in the failure toast, not in an installer.
		new SsjjFNUpdateManager().checkUpdateInfo000(activity, "g", "k", listener());
		waitFor(new Callable<AlertDialog>() {
			public AlertDialog call() {
				return ShadowAlertDialog.getLatestAlertDialog();
			}
		}).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(new Callable<Object>() {
			public Object call() {
				// Stops on either outcome: a toast, or a started activity that is peeked without
				// being consumed, so the next assertion can still see it.
				return ShadowToast.getLatestToast() != null ? true : shadowOf(activity).peekNextStartedActivity();
			}
		});
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
		assertEquals("下载成功，但校验失败，请重新下载", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void legacyManagerResumesStalledDownloadAfterReadTimeout() throws Exception {
		JSONObject json = new JSONObject(update("0", "", true));
		json.put("downloadUrl", stallingHost() + "game.apk");
		answer(json.toString());
		final com.lanvelor.evdevan.core.FNUpdateManager legacy = com.lanvelor.evdevan.core.FNUpdateManager.getInstance();
		final SsjjFNParams[] info = new SsjjFNParams[1];
		// getUpdateInfo answers through its callback; waitFor(() -> info[0]) blocks until the data
		// is set, before showUpdateDialog uses it.
		legacy.getUpdateInfo(activity, (code, msg, data) -> info[0] = data);
		legacy.showUpdateDialog(activity, waitFor(() -> info[0]), (code, msg, data) -> { });
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent install = waitFor(new Callable<Intent>() {
			public Intent call() {
				return shadowOf(activity).getNextStartedActivity();
			}
		});
		assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	@Test
	public void hasUpdateOnlyForAStrictlyNewerVersion() {
		// Compared with the running version 1.0: 1.0.1 and 1.10 are newer, while equal, older,
		// zero, missing and unparsable versions give no update.
		assertTrue(new FNDownloadItem("{\"versionName\":\"1.0.1\"}").hasUpdate());
		assertTrue(new FNDownloadItem("{\"versionName\":\"1.10\"}").hasUpdate());
		assertFalse(new FNDownloadItem("{\"versionName\":\"1.0\"}").hasUpdate());
		assertFalse(new FNDownloadItem("{\"versionName\":\"0.9.9\"}").hasUpdate());
		assertFalse(new FNDownloadItem("{\"versionName\":\"0.0.0\"}").hasUpdate());
		assertFalse(new FNDownloadItem("{}").hasUpdate());
		assertFalse(new FNDownloadItem("not json").hasUpdate());
		// forceUpdate missing counts as forced
		assertTrue(new FNDownloadItem("{\"versionName\":\"2\"}").isForce());
	}

	private String md5Upper() throws Exception {
		// Upper-cased, so the passing sign tests show that the check accepts an upper-case hex
		// digest.
		return SsjjFNUtility.md5(new File(tmp.getRoot(), "game.apk")).toUpperCase();
	}

	private String update(String force, String sign, boolean withSize) throws Exception {
		JSONObject json = new JSONObject();
		json.put("versionName", "1.1");
		json.put("downloadUrl", server.getBaseUrl() + "game.apk");
		json.put("forceUpdate", force);
		json.put("updateDesc", "修复若干问题\n优化体验");
		json.put("sign", sign);
		if (withSize) {
			// packageSize is sent as a string, e.g. "50000"; every call in this class passes
			// withSize as true.
			json.put("packageSize", "" + apk.length);
		}
		return json.toString();
	}

	private void answer(String body) throws Exception {
		Files.write(new File(tmp.getRoot(), "URL_UPDATE").toPath(), body.getBytes("UTF-8"));
	}

	private void check() {
		SsjjEVDEVAN.getInstance().checkAndUpdateVersion(activity, listener());
		shadowOf(Looper.getMainLooper()).idle();
	}

	private SsjjFNUpdateListener listener() {
		// Every method of the interface goes to one handler, so any callback is recorded without a
		// method of its own here.
		return (SsjjFNUpdateListener) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[]{SsjjFNUpdateListener.class}, (p, m, args) -> {
					heard.add(m.getName());
					if (args != null) {
						// Only the first argument is kept, as a string; a call with no arguments
						// adds just its name.
						heard.add("" + args[0]);
					}
					return null;
				});
	}

	/** A host for the package whose first GET sends part of it and then stalls; a later GET sends the asked range. */
	private String stallingHost() throws Exception {
		final AtomicInteger gets = new AtomicInteger();
		host = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		// A thread pool lets the ranged GET be served while the first handler is still sleeping.
		host.setExecutor(Executors.newCachedThreadPool());
		host.createContext("/", ex -> {
			String range = ex.getRequestHeaders().getFirst("Range");
			// A header "bytes=20000-" gives from = 20000; without a Range header the body starts
			// at 0.
			int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
			if ("HEAD".equals(ex.getRequestMethod())) {
				ex.getResponseHeaders().set("Content-Length", "" + apk.length);
				// A length of -1 sends headers with no body; HEAD is checked first, so it never
				// advances the GET count.
				ex.sendResponseHeaders(200, -1);
			} else if (gets.getAndIncrement() == 0) {
				// Declares all 50000 bytes but writes only the first 20000, then holds the
				// connection for 15 s, longer than the roughly 10 s that waitFor allows, so the
				// test passes only if the client's read times out and it resumes.
				ex.sendResponseHeaders(200, apk.length);
				ex.getResponseBody().write(apk, 0, 20000);
				ex.getResponseBody().flush();
				try {
					Thread.sleep(15000);
				} catch (InterruptedException e) {
				}
			} else {
				// Starting from 20000, this answers 206 with the remaining 30000 bytes.
				ex.sendResponseHeaders(206, apk.length - from);
				ex.getResponseBody().write(apk, from, apk.length - from);
			}
			ex.close();
		});
		host.start();
		return "http://127.0.0.1:" + host.getAddress().getPort() + "/";
	}

	private void setNetwork(NetworkInfo info) {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(info);
	}

	private void waitForHeard(final int n) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Returns null rather than false while waiting, since waitFor stops on any
				// non-null value.
				return heard.size() >= n ? true : null;
			}
		});
	}

	private Dialog waitForDialog(final String text) throws Exception {
		return waitFor(new Callable<Dialog>() {
			public Dialog call() {
				Dialog d = ShadowDialog.getLatestDialog();
				// Only the latest dialog counts, and only while it is showing with the text
				// visible, so a dialog that is replaced or hidden keeps the wait going.
				return d != null && d.isShowing() && find(d.getWindow().getDecorView(), text) != null ? d : null;
			}
		});
	}

	private static <T> T waitFor(Callable<T> what) throws Exception {
		// At most 400 polls 25 ms apart, about 10 s plus looper time, then it fails with "timed
		// out".
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			T t = what.call();
			if (t != null) {
				return t;
			}
			Thread.sleep(25);
		}
		throw new AssertionError("timed out");
	}

	private static void click(Dialog dialog, String text) {
		find(dialog.getWindow().getDecorView(), text).performClick();
		// Idling after the click runs the work it posted before the test looks for the next
		// dialog.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View find(View v, String text) {
		// A hidden view ends the search of its whole subtree, so text in a hidden panel is never
		// found or clicked.
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static ProgressBar findProgress(View v) {
		// Returns the first ProgressBar in depth-first order, visible or not.
		if (v instanceof ProgressBar) {
			return (ProgressBar) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ProgressBar found = findProgress(((ViewGroup) v).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}

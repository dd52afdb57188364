/*
 * Shared helpers for the share tests: the constructor starts a GameServer over a test folder and
 * points the share URL fields of SsjjFNLang at it, and serve and servePng then write files into
 * that folder under the names those URLs end with. Static helpers build role parameters, add or
 * remove installed packages, find and click views by their text, and poll with await, which runs
 * the main looper between checks. Answer and Shared record listener callbacks so that a test can
 * wait on them.
 */
package com.lanvelor.evdevan.core.share.process;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdevan.stub.GameServer;
import com.lanvelor.evdevan.core.SsjjFNListener;
import com.lanvelor.evdevan.core.SsjjFNParams;
import com.lanvelor.evdevan.core.share.FNShareItem;
import com.lanvelor.evdevan.core.share.FNShareListener;
import com.lanvelor.evdevan.lang.SsjjFNLang;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

/** The game-server stand-in over a test's folder, with the share URLs pointed at it. */
public class ShareTestSupport {
	public final File dir;
	public final GameServer server;

	/**
	 * Each listed name is both a public static field of SsjjFNLang, set here by reflection, and
	 * the path after the server's base URL, so url("URL_GET_SHARE_CFG") matches the file that
	 * serveConfig writes.
	 */
	public ShareTestSupport(File dir) throws Exception {
		this.dir = dir;
		server = new GameServer(dir);
		for (String name : new String[] { "URL_GET_SHARE", "URL_GET_SHARE_CFG", "URL_GET_SHARE_PRICE_CFG",
				"URL_INIT_SHARE_PRICE", "URL_POST_LINK" }) {
			SsjjFNLang.class.getField(name).set(null, url(name));
		}
	}

	public String url(String name) {
		return server.getBaseUrl() + name;
	}

	public void serve(String name, String text) throws Exception {
		// Single quotes become double quotes, so tests can write JSON inside Java strings without
		// escaping; any apostrophe meant as text is turned into a quote as well.
		Files.write(new File(dir, name).toPath(), text.replace('\'', '"').getBytes("UTF-8"));
	}

	/** A w×h PNG of one colour, served as name; returns its URL. */
	public String servePng(String name, int w, int h, int color) throws Exception {
		Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bm.eraseColor(color);
		FileOutputStream out = new FileOutputStream(new File(dir, name));
		bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return url(name);
	}

	/** The share template: action "invite", 200×300, a background, a forced QR image and a name text. */
	public void serveConfig() throws Exception {
		// The QR image is served first because its URL is embedded as the defval of the forced
		// 'qr' item; the 'bg' and 'name' items have empty defaults.
		String qr = servePng("qr.png", 10, 10, Color.BLUE);
		serve("URL_GET_SHARE_CFG", "{'code':1,'msg':'ok','data':[{'action':'invite','bgw':200,'bgh':300,'list':["
				+ "{'key':'bg','type':'image','defval':'','forceshow':'0','cfg':{'x':0,'y':0,'w':200,'h':300,'fixtype':'crop'}},"
				+ "{'key':'qr','type':'image','defval':'" + qr + "','forceshow':'1','cfg':{'x':150,'y':250,'w':40,'h':40}},"
				+ "{'key':'name','type':'text','defval':'','forceshow':'0','cfg':{'x':10,'y':10,'w':180,'h':40,'size':40,'color':'#FF0000'}}],"
				+ "'copywriters':[{'text':'来玩吧','size':20,'color':'#000000'},{'text':'一起冒险','size':20,'color':'#0000FF'}]}]}");
	}

	public static SsjjFNParams role(String uid) {
		SsjjFNParams p = new SsjjFNParams();
		p.add("uid", uid);
		p.add("roleId", "r1");
		p.add("roleName", "hero");
		p.add("roleLevel", "9");
		p.add("serverId", "s1");
		p.add("serverName", "S1");
		return p;
	}

	public static void await(Callable<Boolean> done) throws Exception {
		// Polls for up to 10 seconds: each pass idles the main looper so that posted callbacks
		// run, then sleeps 20 ms; the assert fails with "timed out" once the deadline has passed
		// and the condition is still false.
		long end = System.currentTimeMillis() + 10000;
		while (!done.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** A listener that keeps its answer; get() waits for it. */
	public static class Answer implements SsjjFNListener {
		/**
		 * code is volatile and is written last in onCallback, so once get() sees it non-null, the
		 * earlier writes of msg and params are visible to the waiting thread.
		 */
		public volatile Integer code;
		public String msg;
		public SsjjFNParams params;

		@Override
		public void onCallback(int code, String msg, SsjjFNParams params) {
			this.msg = msg;
			this.params = params;
			this.code = code;
		}

		public Answer get() throws Exception {
			await(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return code != null;
				}
			});
			return this;
		}
	}

	/**
	 * Adds or removes the package on the shadow package manager of the Robolectric application, so
	 * code that asks whether the app is installed sees the chosen state.
	 */
	public static void install(String pkg, boolean installed) {
		if (installed) {
			PackageInfo info = new PackageInfo();
			info.packageName = pkg;
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		} else {
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage(pkg);
		}
	}

	/** The views under root of the given type, depth first. */
	public static <T extends View> List<T> find(View root, Class<T> type) {
		// Pre-order walk: root is checked before its children, and every match in the subtree is
		// collected, whatever its visibility.
		List<T> found = new ArrayList<T>();
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				found.addAll(find(((ViewGroup) root).getChildAt(i), type));
			}
		}
		return found;
	}

	public static void click(Activity activity, String text) {
		// Clicks only the first TextView, including button subclasses, whose text matches exactly;
		// finding none is an AssertionError that names the text.
		for (TextView v : find(activity.getWindow().getDecorView(), TextView.class)) {
			if (text.equals(v.getText().toString())) {
				v.performClick();
				return;
			}
		}
		throw new AssertionError("no " + text);
	}

	/** A share listener that keeps what it was told. */
	public static class Shared implements FNShareListener {
		/**
		 * event is volatile and set last, as Answer.code is, so a test polling for it then reads
		 * item, shareToThen and msg as they were written.
		 */
		public volatile String event;
		public FNShareItem item;
		public String shareToThen;
		public String msg;

		private void set(String event, FNShareItem item, String msg) {
			this.item = item;
			// shareTo is copied at callback time, so a later change to the item does not alter the
			// value the test checks.
			this.shareToThen = item.shareTo;
			this.msg = msg;
			this.event = event;
		}

		@Override
		public void onSucceed(FNShareItem item) {
			set("succeed", item, null);
		}

		@Override
		public void onFail(FNShareItem item, String msg) {
			set("fail", item, msg);
		}

		@Override
		public void onCancel(FNShareItem item) {
			set("cancel", item, null);
		}
	}
}

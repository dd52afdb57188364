/*
 * Robolectric tests of SsjjEVDEVAN driving its adapters: a RecordingAdapter named base is set
 * before each init, and PluginActivity lets a test choose the pipe-separated tool names that init
 * reads from the string resource fn_plugin_tool_list. Each test calls init (again, when it needs
 * plugins), then pay, invoke, onActivityResult or the log calls. It then checks the static
 * RecordingAdapter.LOG, the pay listener's results, toasts or dialogs. The temp manager is reset
 * in setUp and SsjjFNConfig in tearDown, because both are singletons shared between tests.
 */
package com.lanvelor.evdevan.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Resources;
import android.os.Looper;

import com.lanvelor.evdevan.core.entity.SsjjFNProduct;
import com.lanvelor.evdevan.core.listener.SsjjFNPayListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SsjjFNAdapterImplTest {

	/** An activity whose string resource fn_plugin_tool_list is {@link #list} when that is set. */
	public static class PluginActivity extends Activity {
		/**
		 * Static because Robolectric builds the activity itself; null leaves the resources
		 * untouched, and tearDown resets it so a later test does not inherit a list.
		 */
		static String list;

		@Override
		public Resources getResources() {
			final Resources base = super.getResources();
			if (list == null) {
				return base;
			}
			// Built over the same assets, metrics and configuration, so every other lookup still
			// reaches the real resources.
			return new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
				@Override
				public int getIdentifier(String name, String type, String pkg) {
					// The id returned here is the one getText matches, so the two overrides must
					// agree.
					return "fn_plugin_tool_list".equals(name) ? 0x7f7f0001 : base.getIdentifier(name, type, pkg);
				}

				@Override
				public CharSequence getText(int id) {
					return id == 0x7f7f0001 ? list : base.getText(id);
				}
			};
		}
	}

	private final SsjjEVDEVAN sdk = SsjjEVDEVAN.getInstance();
	private final RecordingAdapter base = new RecordingAdapter("base");
	private final List<String> payResults = new ArrayList<String>();
	/**
	 * Records "succeed", "cancel" or the failure message itself, so a test can compare the whole
	 * list.
	 */
	private final SsjjFNPayListener payListener = new SsjjFNPayListener() {
		public void onSucceed() {
			payResults.add("succeed");
		}

		public void onFailed(String msg) {
			payResults.add(msg);
		}

		public void onCancel() {
			payResults.add("cancel");
		}
	};
	private Activity activity;

	/**
	 * The plugin list must be set before the activity is built, and the adapter before sdk.init;
	 * LOG is cleared last so calls made during init are not counted.
	 */
	private void init(String pluginList) {
		PluginActivity.list = pluginList;
		activity = Robolectric.buildActivity(PluginActivity.class).setup().get();
		sdk.setSsjjFNAdapter(base);
		sdk.init(activity, null);
		RecordingAdapter.LOG.clear();
	}

	@Before
	public void setUp() {
		SsjjFNTempManager.getInstance().reset();
		init(null);
	}

	@After
	public void tearDown() {
		PluginActivity.list = null;
		SsjjFNConfig.getInstance().load("");
	}

	@Test
	public void isInComparesWholeNonBlankValues() {
		// Case is ignored ("Pay" matches "pay") but surrounding spaces are not, a blank or null
		// value never matches, even itself, and no candidates gives false.
		assertTrue(base.isIn("Pay", "login", "pay"));
		assertFalse(base.isIn(" pay", "pay"));
		assertFalse(base.isIn(" ", " "));
		assertFalse(base.isIn("pay"));
		assertFalse(base.isIn("pay", (String) null));
		// This isIn skips null candidates but compares case-sensitively; the empty string still
		// matches nothing.
		SsjjFNSpecialAdapter special = new SsjjFNSpecialAdapterImpl();
		assertTrue(special.isIn("a", null, "b", "a"));
		assertFalse(special.isIn("A", "a"));
		assertFalse(special.isIn("", ""));
	}

	private SsjjFNProduct product(String uid, String serverId) {
		SsjjFNProduct p = new SsjjFNProduct();
		p.uid = uid;
		p.serverId = serverId;
		p.productId = "p1";
		return p;
	}

	@Test
	public void payChecksUidAndFillsPrice() {
		// Both uids are refused, and the failures reach the listener only once the main looper
		// runs; neither call reaches the adapter.
		sdk.pay(activity, product("a", "s1"), payListener);
		sdk.pay(activity, product(null, "s1"), payListener);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, payResults.size());
		assertTrue(payResults.get(0), payResults.get(0).startsWith("UID有误"));
		assertTrue(payResults.get(1), payResults.get(1).startsWith("UID有误"));
		assertEquals(payResults.get(1), ShadowToast.getTextOfLatestToast());
		assertTrue(RecordingAdapter.LOG.isEmpty());

		SsjjFNProduct p = product("u1", "s1");
		// An accepted product with no price gets "0" and is passed on as the same object.
		sdk.pay(activity, p, payListener);
		assertEquals("0", p.price);
		assertSame(p, base.paid);
	}

	@Test
	public void paySwitchClosesPayOnlyForListedServers() {
		// enable "0" closes pay only for servers in the list, which is matched ignoring case (s2
		// against S2); s3 is not listed, so it reaches the adapter.
		SsjjFNConfig.getInstance().load("{\"pay\":{\"enable\":\"0\",\"msg\":\"closed\",\"startTime\":1,\"servers\":\"s1|S2\"}}");
		sdk.pay(activity, product("u1", "s3"), payListener);
		assertEquals(Arrays.asList("base:pay"), RecordingAdapter.LOG);

		sdk.pay(activity, product("u1", "s2"), payListener);
		shadowOf(Looper.getMainLooper()).idle();
		// The closed case shows a dialog, and its positive button reports the config's msg as the
		// failure.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("closed"), payResults);

		// With servers "ALL", or with no servers field, s9 is closed too: LOG is never cleared
		// here, so it still holds only the first call.
		SsjjFNConfig.getInstance().load("{\"pay\":{\"enable\":\"0\",\"startTime\":1,\"servers\":\"ALL\"}}");
		sdk.pay(activity, product("u1", "s9"), payListener);
		SsjjFNConfig.getInstance().load("{\"pay\":{\"enable\":\"0\",\"startTime\":1}}");
		sdk.pay(activity, product("u1", "s9"), payListener);
		assertEquals(Arrays.asList("base:pay"), RecordingAdapter.LOG);
	}

	@Test
	public void pluginToolsLoadByNameAndMissingOnesAreSkipped() {
		// A name that matches no tool is skipped without failing init, and baseFunc is still
		// answered by the base adapter.
		init("nosuchtool|testtool");
		assertTrue(sdk.isSurportFunc("toolFunc"));
		assertTrue(sdk.isSurportFunc("baseFunc"));
		assertFalse(sdk.isSurportFunc("otherFunc"));

		// A second init replaces the earlier tool list rather than adding to it.
		init("nosuchtool");
		assertFalse(sdk.isSurportFunc("toolFunc"));
	}

	/**
	 * Arguments come in name/value pairs, so the count must be even; LOG is cleared just before
	 * the call, so only this invoke is recorded.
	 */
	private boolean invoke(String... handlers) {
		SsjjFNParams params = new SsjjFNParams();
		for (int i = 0; i < handlers.length; i += 2) {
			params.add(handlers[i], handlers[i + 1]);
		}
		RecordingAdapter.LOG.clear();
		return sdk.invoke(activity, "tag", params, null);
	}

	@Test
	public void invokeAsksBaseThenPluginsAndFirstTrueWins() {
		init("testtool");
		assertTrue(invoke("base", "1", "tool", "1"));
		assertEquals(Arrays.asList("base:invoke tag"), RecordingAdapter.LOG);
		// base is asked first and declines, so the tool is asked next.
		assertTrue(invoke("tool", "1"));
		assertEquals(Arrays.asList("base:invoke tag", "tool:invoke tag"), RecordingAdapter.LOG);
		// An exception from base is caught and the tool is asked as if base had declined.
		assertTrue(invoke("base", "throw", "tool", "1"));
		assertEquals(Arrays.asList("base:invoke tag", "tool:invoke tag"), RecordingAdapter.LOG);
		assertFalse(invoke());
		assertEquals(Arrays.asList("base:invoke tag", "tool:invoke tag"), RecordingAdapter.LOG);
	}

	@Test
	public void onActivityResultGoesToPickerFirst() {
		init("testtool");
		final List<String> picked = new ArrayList<String>();
		sdk.invoke(activity, "pickImageFromLocal", new SsjjFNParams(), new SsjjFNListener() {
			public void onCallback(int code, String msg, SsjjFNParams params) {
				picked.add("" + code);
			}
		});
		// The picker's request code is passed back so that its result goes to the picker.
		int requestCode = shadowOf(activity).getNextStartedActivityForResult().requestCode;
		sdk.onActivityResult(requestCode, Activity.RESULT_CANCELED, null);
		// A cancelled pick calls back with code 2, and no adapter sees the result.
		assertEquals(Arrays.asList("2"), picked);
		assertTrue(RecordingAdapter.LOG.isEmpty());

		// Any other request code goes to the base adapter, then to each plugin.
		sdk.onActivityResult(7, Activity.RESULT_OK, null);
		assertEquals(Arrays.asList("base:onActivityResult 7", "tool:onActivityResult 7"), RecordingAdapter.LOG);
	}

	@Test
	public void logCallsReachTheAdapterInTheProxyOrder() {
		sdk.logLoginFinish("u1");
		sdk.logSelectServer("10", "user", "s1");
		sdk.logCreateRole("r1", "role", "s1", "server");
		sdk.logRoleLevel("11", "s1");
		sdk.logEnterGame("r1", "role", "12", "s2", "server");
		assertEquals(Arrays.asList("base:logLoginFinish u1", "base:logSelectServer 10,user,s1",
				"base:logCreateRole r1,role,s1,server", "base:logRoleLevel 11,s1",
				"base:logEnterGame r1,role,12,s2,server"), RecordingAdapter.LOG);
		// The log manager keeps the server id of the last logEnterGame.
		assertEquals("s2", SsjjFNLogManager.getInstance().getServerId());
	}
}

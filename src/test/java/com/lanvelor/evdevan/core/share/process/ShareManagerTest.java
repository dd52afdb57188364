/*
 * End-to-end Robolectric tests of sharing: loading share-image configs from a local server run
 * through ShareTestSupport, drawing share images, the target chooser and the WXAppScreen,
 * QQAppScreen and handler activities. They also cover the share-price calls, link reporting after
 * logEnterGame, the text-sticker editor and the WeChat image helpers. Each test serves the answers
 * it needs before the call that fetches them, and marks apps installed or not with install before
 * picking a target. Async results land in ShareTestSupport.Answer or Shared objects, and
 * ShareTestSupport.await polls until a condition holds. setUp initialises the log manager and
 * FNShare with a fresh activity, and tearDown stops the server.
 */
package com.lanvelor.evdevan.core.share.process;

import static com.lanvelor.evdevan.core.share.process.ShareTestSupport.click;
import static com.lanvelor.evdevan.core.share.process.ShareTestSupport.install;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvelor.evdevan.core.EnvConfig;
import com.lanvelor.evdevan.core.SsjjEVDEVAN;
import com.lanvelor.evdevan.core.SsjjFNLogManager;
import com.lanvelor.evdevan.core.share.price.SharePriceManager;
import com.lanvelor.evdevan.core.SsjjFNParams;
import com.lanvelor.evdevan.core.share.FNShare;
import com.lanvelor.evdevan.core.share.FNShareFactory;
import com.lanvelor.evdevan.core.share.FNShareItem;
import com.lanvelor.evdevan.core.share.page.DragView;
import com.lanvelor.evdevan.core.share.page.SelectTextView;
import com.lanvelor.evdevan.core.share.page.SharePageConfig;
import com.lanvelor.evdevan.core.share.page.SharePageRes;
import com.lanvelor.evdevan.core.share.page.SharePageView;
import com.lanvelor.evdevan.core.share.page.StickerView;
import com.lanvelor.evdevan.core.update.util.ScreenUtil;
import com.lanvelor.evdevan.share.tencent.TCEntryActivity;
import com.lanvelor.evdevan.share.wechat.FNWXHandlerActivity;
import com.lanvelor.evdevan.share.wechat.ImageUtil;
import com.lanvelor.evdevan.share.wechat.ShareUtils;
import com.tencent.tauth.QQAppScreen;
import com.evdevan.unity.EvdeVanUnityActivity;
import com.tencent.mm.sdk.openapi.WXAppScreen;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareManagerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private ShareTestSupport support;
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		support = new ShareTestSupport(tmp.newFolder());
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		SsjjFNLogManager.getInstance().init(activity);
		FNShare.getInstance().init(activity);
	}

	@After
	public void tearDown() {
		support.server.stop();
	}

	/**
	 * Loads the config for uid u1, then builds an invite image from a served 20 by 30 green
	 * background and the text WWWW; each step must answer code 0, with its msg as the failure
	 * text, and the saved path comes from the answer.
	 */
	private String createImage() throws Exception {
		support.serveConfig();
		ShareTestSupport.Answer load = new ShareTestSupport.Answer();
		SsjjEVDEVAN.getInstance().invoke(activity, "loadShareConfig", ShareTestSupport.role("u1"), load);
		assertEquals(load.get().msg, 0, (int) load.code);

		SsjjFNParams p = new SsjjFNParams();
		p.add("action", "invite");
		p.add("savePath", tmp.getRoot() + "/out/share.jpg");
		p.add("bg", support.servePng("bg.png", 20, 30, Color.GREEN));
		p.add("name", "WWWW");
		ShareTestSupport.Answer made = new ShareTestSupport.Answer();
		SsjjEVDEVAN.getInstance().invoke(activity, "createShareImage", p, made);
		assertEquals(made.get().msg, 0, (int) made.code);
		return made.params.get("savePath");
	}

	/** The image-share chooser as ShareCapture opens it: the targets less qq_zone and sina_weibo. */
	private AlertDialog openChooser(String imagePath, ShareTestSupport.Shared shared) {
		List<String> targets = FNShare.getInstance().getSurportList();
		targets.remove("qq_zone");
		targets.remove("sina_weibo");
		FNShare.getInstance().share(activity, targets, FNShareFactory.createImage(imagePath), null, shared);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Picks a target in the chooser, then answers in the WeChat screen it opens. */
	private void shareToWeChat(String savePath, int target, String answer, ShareTestSupport.Shared shared) throws Exception {
		shadowOf(openChooser(savePath, shared)).clickOnItem(target);
		// Each screen is started with the intent the previous one started: the chooser item opens
		// WXAppScreen, and the answer button opens FNWXHandlerActivity, which reports to shared.
		Intent open = shadowOf(activity).getNextStartedActivity();
		WXAppScreen wechat = Robolectric.buildActivity(WXAppScreen.class, open).setup().get();
		click(wechat, answer);
		Robolectric.buildActivity(FNWXHandlerActivity.class, shadowOf(wechat).getNextStartedActivity()).setup();
	}

	@Test
	public void shareCaptureDrawsThePictureAndSharesItToWeChat() throws Exception {
		// The config and background are served first, because ShareCapture fetches them itself and
		// opens the chooser once the image is saved.
		support.serveConfig();
		// Marks the com.tencent.mm package installed so the WeChat targets can be used.
		install("com.tencent.mm", true);
		EvdeVanUnityActivity game = Robolectric.buildActivity(EvdeVanUnityActivity.class).setup().get();
		game.ShareCapture("invite", support.servePng("bg.png", 20, 30, Color.GREEN), "u1", "r1", "hero", "9", "s1", "S1");
		ShareTestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		// The chooser lists the targets without qq_zone, under these labels.
		assertArrayEquals(new CharSequence[] { "微信好友", "微信朋友圈", "QQ好友" }, shadowOf(chooser).getItems());

		// The saved image is the 20 by 30 background scaled to 200 by 300, green in the middle,
		// and the pixel at (170, 270) is blue, so more than the background was drawn.
		String savePath = Environment.getExternalStorageDirectory() + "/fnshare/share.jpg";
		Bitmap bm = BitmapFactory.decodeFile(savePath);
		assertEquals(200, bm.getWidth());
		assertEquals(300, bm.getHeight());
		assertTrue(Integer.toHexString(bm.getPixel(100, 150)), Color.green(bm.getPixel(100, 150)) > 200);
		assertTrue(Color.blue(bm.getPixel(170, 270)) > 200);

		// Item 0 is wechat_friends; pressing 发送 and passing on the result completes the share,
		// whose last Unity message names the target.
		shadowOf(chooser).clickOnItem(0);
		WXAppScreen wechat = Robolectric.buildActivity(WXAppScreen.class, shadowOf(game).getNextStartedActivity()).setup().get();
		click(wechat, "发送");
		Robolectric.buildActivity(FNWXHandlerActivity.class, shadowOf(wechat).getNextStartedActivity()).setup();
		String last = UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
		assertTrue(last, last.endsWith("AndroidSdkShareLog\twechat_friends"));
	}

	@Test
	public void shareCaptureRefusalsAndWeChatCancelOrMissing() throws Exception {
		// uid 0 is refused with code 1 and a message naming the bad field.
		ShareTestSupport.Answer load = new ShareTestSupport.Answer();
		SsjjEVDEVAN.getInstance().invoke(activity, "loadShareConfig", ShareTestSupport.role("0"), load);
		assertEquals(1, (int) load.get().code);
		assertEquals("输入有误，请重新设值：\nuid: 0", load.msg);

		String savePath = createImage();
		// a picture that fails to download fails the image
		SsjjFNParams p = new SsjjFNParams();
		p.add("action", "invite");
		p.add("savePath", tmp.getRoot() + "/out/missing.jpg");
		// support.url names a file that was never served, so the download fails and the image
		// answers code 1.
		p.add("bg", support.url("missing.png"));
		ShareTestSupport.Answer made = new ShareTestSupport.Answer();
		SsjjEVDEVAN.getInstance().invoke(activity, "createShareImage", p, made);
		assertEquals(1, (int) made.get().code);

		install("com.tencent.mm", true);
		ShareTestSupport.Shared shared = new ShareTestSupport.Shared();
		// Pressing 取消 in the WXAppScreen reports cancel.
		shareToWeChat(savePath, 0, "取消", shared);
		assertEquals("cancel", shared.event);

		// With com.tencent.mm not installed, picking item 1 fails at once with the not-installed
		// message.
		install("com.tencent.mm", false);
		shared = new ShareTestSupport.Shared();
		shadowOf(openChooser(savePath, shared)).clickOnItem(1);
		assertEquals("fail", shared.event);
		assertEquals("您未安装微信", shared.msg);
		// the target already saw what was picked
		assertEquals("wechat_moments", shared.shareToThen);
	}

	@Test
	public void getShareDataAnswersTheLinkOrSharesItToQQ() throws Exception {
		support.serve("URL_GET_SHARE", "{'code':1,'msg':'ok','data':{'url':'http://s/u','qrcode':'http://s/q.png',"
				+ "'fullurl':'http://s/full','iconurl':'','title':'来玩','desc':'一起'}}");
		EvdeVanUnityActivity game = Robolectric.buildActivity(EvdeVanUnityActivity.class).setup().get();
		int before = UnityPlayer.messages.size();
		game.GetShareData("single", "u1", "r1", "hero", "9", "s1", "S1", "cb");
		ShareTestSupport.await(() -> UnityPlayer.messages.size() > before);
		// single answers Unity with 1, then url and qrcode joined by |, and the GET carries the
		// callback as callback_info.
		assertTrue(UnityPlayer.messages.get(before).endsWith("AndroidSdkGetShareDataResult\t1|http://s/u|http://s/q.png"));
		String request = support.server.requests.get(0);
		assertTrue(request, request.startsWith("GET /URL_GET_SHARE?") && request.contains("&callback_info=cb"));

		install("com.tencent.mobileqq", true);
		// mutiple opens the chooser instead; item 2 is qq_friends, which goes through
		// TCEntryActivity to a QQAppScreen started for result with the full URL and title as
		// extras.
		game.GetShareData("mutiple", "u1", "r1", "hero", "9", "s1", "S1", "cb");
		ShareTestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		TCEntryActivity entry = Robolectric.buildActivity(TCEntryActivity.class,
				shadowOf(game).getNextStartedActivity()).setup().get();
		ShadowActivity.IntentForResult open = shadowOf(entry).getNextStartedActivityForResult();
		QQAppScreen qq = Robolectric.buildActivity(QQAppScreen.class, open.intent).setup().get();
		assertEquals("http://s/full", open.intent.getStringExtra("targetUrl"));
		assertEquals("来玩", open.intent.getStringExtra("title"));
		click(qq, "发送");
		// The QQ screen's result is handed back to TCEntryActivity by hand, since Robolectric does
		// not deliver it; entry then logs qq_friends to Unity and finishes.
		shadowOf(entry).receiveResult(open.intent, shadowOf(qq).getResultCode(), shadowOf(qq).getResultIntent());
		ShareTestSupport.await(() -> UnityPlayer.messages.get(UnityPlayer.messages.size() - 1).endsWith("AndroidSdkShareLog\tqq_friends"));
		assertTrue(entry.isFinishing());
	}

	@Test
	public void actionListAndKeyListOfTheLoadedConfig() throws Exception {
		// createImage loads the config that both calls below read.
		createImage();
		ShareTestSupport.Answer actions = new ShareTestSupport.Answer();
		ShareManager.getInstance().getShareImageActionList(activity, null, actions);
		assertEquals(Arrays.asList("invite"), actions.params.getObj("actionList"));

		SsjjFNParams p = new SsjjFNParams();
		p.add("action", "invite");
		ShareTestSupport.Answer keys = new ShareTestSupport.Answer();
		ShareManager.getInstance().getShareImageActionKeyList(activity, p, keys);
		assertEquals(0, (int) keys.code);
		// Each key is written as key|type|default; only qr has a default, the served qr.png URL.
		assertEquals(Arrays.asList("bg|image|", "qr|image|" + support.url("qr.png"), "name|text|"),
				keys.params.getObj("keyList"));
	}

	@Test
	public void sharePriceConfigAndInitReachTheServer() throws Exception {
		support.serveConfig();
		// The price config reuses the served share config: its last brace is dropped, an entry
		// holding only action x is put first in data, and a price object is appended.
		String cfg = new String(Files.readAllBytes(new File(support.dir, "URL_GET_SHARE_CFG").toPath()), "UTF-8");
		// an entry with a missing field is skipped
		support.serve("URL_GET_SHARE_PRICE_CFG", cfg.substring(0, cfg.length() - 1).replace("\"data\":[", "'data':[{'action':'x'},")
				+ ",'price':{'url':'http://s/p','iconurl':'','title':'砍价','desc':'帮我砍','qrcode':'http://s/pq'}}");
		support.serve("URL_INIT_SHARE_PRICE", "{'code':1,'msg':'ok'}");
		SsjjFNParams p = ShareTestSupport.role("u1");
		p.add("action", "invite");
		p.add("savePath", tmp.getRoot() + "/price.png");
		// a picture given as a Bitmap reaches the image
		Bitmap green = Bitmap.createBitmap(20, 30, Bitmap.Config.ARGB_8888);
		green.eraseColor(Color.GREEN);
		p.addObj("bg", green);
		ShareTestSupport.Answer price = new ShareTestSupport.Answer();
		// The answer carries the price fields and the path of an image drawn from the Bitmap, 300
		// high and green in the middle.
		SharePriceManager.getInstance().getSharePriceConfig(activity, p, price);
		assertEquals(price.get().msg, 0, (int) price.code);
		assertEquals("http://s/p", price.params.get("url"));
		assertEquals("帮我砍", price.params.get("desc"));
		Bitmap made = BitmapFactory.decodeFile(price.params.get("savePath"));
		assertEquals(300, made.getHeight());
		assertTrue(Color.green(made.getPixel(100, 150)) > 200 && Color.red(made.getPixel(100, 150)) < 50);

		p = ShareTestSupport.role("u1");
		p.add("type", "init");
		ShareTestSupport.Answer init = new ShareTestSupport.Answer();
		// type init sends a GET to the init path with type=init among its parameters.
		SharePriceManager.getInstance().initOrStopSharePrice(activity, p, init);
		assertEquals(init.get().msg, 0, (int) init.code);
		String request = support.server.requests.get(support.server.requests.size() - 1);
		assertTrue(request, request.startsWith("GET /URL_INIT_SHARE_PRICE?") && request.contains("&type=init"));
	}

	@Test
	public void postLinkAfterLogEnterGameReportsTheOpeningLink() throws Exception {
		support.serve("URL_POST_LINK", "{'code':1,'msg':'ok','data':{'gift':'7'}}");
		ShareTestSupport.Answer posted = new ShareTestSupport.Answer();
		// The link listener is read from EnvConfig under this key and set back to null at the end,
		// so later tests do not report to it.
		EnvConfig.setConfigObj("app_link_on_post_listener", posted);
		// A browsable VIEW intent is the opening link; init with that activity records it, and
		// logEnterGame after logLoginFinish posts it with the uid.
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("game://open?from=friend"));
		link.addCategory(Intent.CATEGORY_BROWSABLE);
		Activity opened = Robolectric.buildActivity(Activity.class, link).setup().get();
		SsjjEVDEVAN.getInstance().init(opened, null);
		SsjjEVDEVAN.getInstance().logLoginFinish("u1");
		SsjjEVDEVAN.getInstance().logEnterGame("r1", "hero", "9", "s1", "S1");
		// The answer holds the server's gift plus the link and uid that were sent.
		assertEquals(posted.get().msg, 0, (int) posted.code);
		assertEquals("7", posted.params.get("gift"));
		assertEquals("game://open?from=friend", posted.params.get("fromUrl"));
		assertEquals("u1", posted.params.get("uid"));
		EnvConfig.setConfigObj("app_link_on_post_listener", null);
	}

	/**
	 * A single-pointer event with equal down and event times; the result tells whether the sticker
	 * took it.
	 */
	private static boolean touch(StickerView v, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		return v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	@Test
	public void mergeTextToImageEditorPlacesMovesDeletesAndSaves() throws Exception {
		createImage();
		SsjjFNParams p = new SsjjFNParams();
		p.add("action", "invite");
		// Files held by the test server are used here as local paths for the background and the
		// share picture.
		p.add("shareBgPath", new File(support.dir, "bg.png").getPath());
		p.add("shareImagePath", new File(support.dir, "qr.png").getPath());
		p.add("type", "0");
		String savePath = tmp.getRoot() + "/edit.jpg";
		p.add("savePath", savePath);
		ShareTestSupport.Answer done = new ShareTestSupport.Answer();
		// The editor opens as a dialog; the looper runs for a second so its views and stickers
		// exist before they are looked up.
		ShareManager.getInstance().mergeTextToImage(activity, p, done);
		ShareTestSupport.await(() -> ShadowDialog.getLatestDialog() != null);
		Dialog editor = ShadowDialog.getLatestDialog();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		DragView drag = ShareTestSupport.find(editor.getWindow().getDecorView(), DragView.class).get(0);
		// The config's first text starts selected as one sticker.
		assertEquals(Arrays.asList("来玩吧"), drag.getShareTexts());

		// pick the second text: a second sticker, placed below the first
		ListView texts = ShareTestSupport.find(editor.getWindow().getDecorView(), ListView.class).get(0);
		texts.performItemClick(null, 1, 1);
		List<StickerView> stickers = ShareTestSupport.find(drag, StickerView.class);
		assertEquals(2, stickers.size());
		StickerView sticker = stickers.get(1);
		// A point 20 dp plus 2 pixels into the sticker on each axis, where a DOWN is taken.
		float x = com.lanvelor.evdevan.core.update.util.ScreenUtil.dpiToPx(20) + 2, y = com.lanvelor.evdevan.core.update.util.ScreenUtil.dpiToPx(20) + 2;
		assertTrue(touch(sticker, MotionEvent.ACTION_DOWN, x, y));
		// The drag moves the sticker by 30 across and 40 down.
		touch(sticker, MotionEvent.ACTION_MOVE, x + 30, y + 40);
		touch(sticker, MotionEvent.ACTION_UP, x + 30, y + 40);
		assertTrue(sticker.hasMoved());
		// the moved sticker no longer answers at its old place
		assertTrue(!touch(sticker, MotionEvent.ACTION_DOWN, x, y));

		// selected, it shows its delete control on its top edge
		touch(sticker, MotionEvent.ACTION_DOWN, x + 30, y + 40);
		touch(sticker, MotionEvent.ACTION_UP, x + 30, y + 40);
		// Taps along the row 2 pixels above the moved point, moving right until one hits the
		// delete control and the second text is dropped; 2000 bounds the search.
		for (float tx = x + 30; drag.getShareTexts().size() == 2 && tx < 2000; tx += 2) {
			touch(sticker, MotionEvent.ACTION_DOWN, tx, y + 38);
			touch(sticker, MotionEvent.ACTION_UP, tx, y + 38);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(Arrays.asList("来玩吧"), drag.getShareTexts());
		assertEquals(1, ShareTestSupport.find(drag, StickerView.class).size());

		// Clicking the view labelled 完成 saves the image to savePath, answers code 0 and closes the
		// dialog.
		for (TextView v : ShareTestSupport.find(editor.getWindow().getDecorView(), TextView.class)) {
			if ("完成".equals(v.getText().toString())) {
				v.performClick();
			}
		}
		assertEquals(0, (int) done.get().code);
		assertEquals(savePath, done.params.get("savePath"));
		assertTrue(BitmapFactory.decodeFile(savePath).getWidth() > 0);
		assertTrue(!editor.isShowing());
	}

	@Test
	public void configEntryWithAMissingFieldIsSkipped() throws Exception {
		// The first entry's only item has an empty cfg, so that entry is dropped and only invite
		// remains.
		support.serve("URL_GET_SHARE_CFG", "{'code':1,'data':[{'action':'bad','bgw':10,'bgh':10,'list':"
				+ "[{'key':'bg','type':'image','defval':'','cfg':{}}]},{'action':'invite','bgw':10,'bgh':10,'list':[]}]}");
		ShareTestSupport.Answer load = new ShareTestSupport.Answer();
		ShareManager.getInstance().loadShareConfig(activity, ShareTestSupport.role("u1"), load);
		assertEquals(load.get().msg, 0, (int) load.code);
		ShareTestSupport.Answer actions = new ShareTestSupport.Answer();
		ShareManager.getInstance().getShareImageActionList(activity, null, actions);
		assertEquals(Arrays.asList("invite"), actions.params.getObj("actionList"));

		// A server code of 0 fails the load, with the code in brackets ahead of the msg.
		support.serve("URL_GET_SHARE_CFG", "{'code':0,'msg':'停服'}");
		load = new ShareTestSupport.Answer();
		ShareManager.getInstance().loadShareConfig(activity, ShareTestSupport.role("u1"), load);
		assertEquals("(0) 停服", load.get().msg);
	}

	/** A share editor over the given texts that allows one custom text. */
	private SharePageView editor(int type, String... texts) {
		SharePageRes.init(activity);
		ScreenUtil.init(activity);
		List<SharePageConfig> configs = new ArrayList<SharePageConfig>();
		for (String text : texts) {
			SharePageConfig config = new SharePageConfig();
			config.text = text;
			config.size = 20;
			configs.add(config);
		}
		// type is passed straight through; each text has size 20, and only one custom text is
		// allowed.
		SharePageView view = new SharePageView(activity, configs, type);
		view.setCustomTextCount(1);
		return view;
	}

	private static void typeCustomText(SharePageView view, String text) {
		// Uses the first SelectTextView and types into its first EditText.
		SelectTextView select = ShareTestSupport.find(view, SelectTextView.class).get(0);
		ShareTestSupport.find(select, EditText.class).get(0).setText(text);
		// the confirm button follows the select mark
		ShareTestSupport.find(select, ImageView.class).get(1).performClick();
	}

	@Test
	public void shareEditorKeepsItsCustomTextLimitAndChangesAOneTextSticker() throws Exception {
		// unselecting an original text frees no custom text
		SharePageView view = editor(0, "来玩吧", "一起冒险");
		// The first text is tapped to unselect it, then a is added and b refused, since the limit
		// of one is already used.
		ShareTestSupport.find(view, ListView.class).get(0).performItemClick(null, 0, 0);
		typeCustomText(view, "a");
		typeCustomText(view, "b");
		List<String> texts = ShareTestSupport.find(view, DragView.class).get(0).getShareTexts();
		assertTrue(texts.toString(), texts.contains("a") && !texts.contains("b"));

		// with no texts, a custom one is still added
		view = editor(0);
		typeCustomText(view, "a");
		assertEquals(Arrays.asList("a"), ShareTestSupport.find(view, DragView.class).get(0).getShareTexts());

		// random type with one text: its change control gives that text again
		DragView drag = ShareTestSupport.find(editor(1, "来玩吧"), DragView.class).get(0);
		StickerView sticker = ShareTestSupport.find(drag, StickerView.class).get(0);
		// A tap selects the sticker so its controls are shown.
		touch(sticker, MotionEvent.ACTION_DOWN, 2, 2);
		touch(sticker, MotionEvent.ACTION_UP, 2, 2);
		Paint paint = new Paint();
		paint.setTextSize(ScreenUtil.dpiToPx(20));
		// bottom is the line height of 20 dp text, and the loop below taps along that row until
		// one tap hits the change control.
		int bottom = (int) (paint.getFontMetrics().bottom - paint.getFontMetrics().top);
		for (float x = 0; ShareTestSupport.find(drag, StickerView.class).size() == 1 && x < 2000; x += 2) {
			touch(sticker, MotionEvent.ACTION_DOWN, x, bottom);
			touch(sticker, MotionEvent.ACTION_UP, x, bottom);
		}
		// The change adds a second sticker, while the texts list still holds the one text.
		assertEquals(2, ShareTestSupport.find(drag, StickerView.class).size());
		assertEquals(Arrays.asList("来玩吧"), drag.getShareTexts());
	}

	@Test
	public void weChatShareFetchesUrlPicturesFirstAndAnswersByIntent() throws Exception {
		install("com.tencent.mm", true);
		// The link's icon is a URL, so WeChat is started only after the icon is downloaded to
		// ShareManager.getFilePath's path.
		String icon = support.servePng("icon.png", 50, 50, Color.RED);
		FNShareItem link = FNShareFactory.createLink("t", "d", "http://s/full", icon);
		FNShare.getInstance().share(activity, FNShare.getInstance().getSurportList(), link, null,
				new ShareTestSupport.Shared());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShareTestSupport.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		// WeChat is sent the downloaded copy
		assertEquals(ShareManager.getFilePath(activity, icon), link.thumbPath);
		assertTrue(new File(link.thumbPath).length() > 0);
		shadowOf(activity).getNextStartedActivity();

		// a local picture with a thumbnail URL keeps its path
		String image = new File(support.dir, "img.png").getPath();
		support.servePng("img.png", 40, 40, Color.GREEN);
		FNShareItem picture = FNShareFactory.createImage(image);
		picture.thumbPath = support.servePng("thumb.png", 20, 20, Color.RED);
		ShareTestSupport.Shared shared = new ShareTestSupport.Shared();
		FNShare.getInstance().share(activity, FNShare.getInstance().getSurportList(), picture, null, shared);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// Waits for either a started screen or a reported event; no event means the share went on.
		ShareTestSupport.await(() -> shadowOf(activity).peekNextStartedActivity() != null || shared.event != null);
		assertEquals(null, shared.event);
		assertEquals(image, picture.imagePath);
		shadowOf(activity).getNextStartedActivity();

		// moments' picture with text goes by intent and answers
		FNShareItem withText = FNShareFactory.createImage(image);
		withText.shareType = "imageWithText";
		ShareTestSupport.Shared byIntent = new ShareTestSupport.Shared();
		FNShare.getInstance().share(activity, FNShare.getInstance().getSurportList(), withText, null, byIntent);
		// Item 1 is wechat_moments; imageWithText starts the system share UI by component, and
		// succeed is reported by the time the click returns.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI",
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals("succeed", byIntent.event);
	}

	@Test
	public void weChatImageHelpersResizeCopyTheIconAndCloseTheirStreams() throws Exception {
		// A 400 by 200 picture resized to 100 by 100 with the flag true comes out exactly 100 by
		// 100.
		Bitmap thumb = ImageUtil.resizeImage0(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888), 100, 100, true);
		assertEquals(Arrays.asList(100, 100), Arrays.asList(thumb.getWidth(), thumb.getHeight()));

		// an icon that is no bitmap leaves no empty file behind
		shadowOf(activity.getPackageManager()).setUnbadgedApplicationIcon(activity.getPackageName(), new ColorDrawable(Color.RED));
		// A ColorDrawable icon yields an empty string from copyIcon.
		assertEquals("", ShareUtils.copyIcon(activity, "icon.png"));
		shadowOf(activity.getPackageManager()).setUnbadgedApplicationIcon(activity.getPackageName(), null);
		// With the override removed, the default icon is copied to a non-empty file.
		assertTrue(new File(ShareUtils.copyIcon(activity, "icon.png")).length() > 0);
		// and the app's icon still draws
		ShareUtils.getAppIcon(activity).draw(new Canvas(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));

		// both requests of a picture from a URL are closed
		support.servePng("p.png", 300, 300, Color.RED);
		final byte[] png = Files.readAllBytes(new File(support.dir, "p.png").toPath());
		// A local server for two connections: each one reads the request up to its blank line,
		// sends the PNG with Connection: close, and is kept so the test can check it was closed.
		final ServerSocket server = new ServerSocket(0, 2, InetAddress.getByName("127.0.0.1"));
		final List<Socket> sockets = new CopyOnWriteArrayList<Socket>();
		new Thread(() -> {
			try {
				for (int i = 0; i < 2; i++) {
					Socket s = server.accept();
					sockets.add(s);
					BufferedReader request = new BufferedReader(new InputStreamReader(s.getInputStream()));
					// The empty body only consumes header lines.
					while (!request.readLine().isEmpty()) {
					}
					s.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: " + png.length + "\r\nConnection: close\r\n\r\n").getBytes());
					s.getOutputStream().write(png);
				}
			} catch (Exception e) {
			}
		}).start();
		// getBitmapFromUrl opens two connections for one picture and scales the 300 by 300 PNG to
		// 100 wide.
		assertEquals(100, ImageUtil.getBitmapFromUrl("http://127.0.0.1:" + server.getLocalPort() + "/p.png", 100, 100).getWidth());
		assertEquals(2, sockets.size());
		for (Socket s : sockets) {
			s.setSoTimeout(2000);
			// read returns -1 once the client has closed its end; a connection still open would
			// time out after two seconds instead.
			assertEquals(-1, s.getInputStream().read());
		}
		server.close();
	}
}

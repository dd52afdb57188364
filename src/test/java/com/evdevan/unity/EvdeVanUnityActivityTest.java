/*
 * Robolectric tests that call EvdeVanUnityActivity's methods and read the replies it records in
 * UnityPlayer.messages, each a tab-separated object, method and text. setUp builds and initializes
 * the activity with the callback object Game, then settles and clears the messages, so each test
 * sees only its own replies. Dialog steps such as login are answered by filling the latest
 * AlertDialog's text field and pressing its positive button. WelvarenSDK's billing flag is static
 * and is reset after every test.
 */
package com.evdevan.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.graphics.Bitmap;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;

import com.evdevan.push.EventReceiver;
import com.evdevan.stub.GameServer;
import com.lanvelor.evdevan.core.SsjjEVDEVANTest;
import com.lanvelor.evdevan.core.SsjjFNTempManager;
import com.lanvelor.evdevan.lang.SsjjFNLang;
import com.tencent.tersafe2.TP2Sdk;
import com.unity3d.player.UnityPlayer;
import com.welvaren.sdk.WelvarenSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Each job as Unity calls it on the activity; Unity's answers are read from the Unity stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EvdeVanUnityActivityTest {

	/**
	 * Control character 1 separates function names and values in the supported-functions reply.
	 */
	private static final String SEP = Character.toString((char) 1);
	private ActivityController<EvdeVanUnityActivity> controller;
	private EvdeVanUnityActivity game;

	@Before
	public void setUp() throws Exception {
		// Clears SsjjFNTempManager's shared state so values from an earlier test do not carry
		// over.
		SsjjFNTempManager.getInstance().reset();
		controller = Robolectric.buildActivity(EvdeVanUnityActivity.class).setup();
		game = controller.get();
		game.setAndroidCallbackUnityObjectName("Game");
		game.initEVDEVAN();
		// Settles before clearing, so init's asynchronous replies are thrown away rather than read
		// by the test.
		UnityExample.settle();
		UnityPlayer.messages.clear();
	}

	@After
	public void tearDown() {
		// The billing flag is static and would otherwise leak into the next test.
		WelvarenSDK.setBillingPaid(false);
	}

	/** Unity's messages to the game object, as "method text". */
	private static List<String> unity() throws InterruptedException {
		// Settles first so replies still pending are included.
		UnityExample.settle();
		List<String> out = new ArrayList<String>();
		for (String m : UnityPlayer.messages) {
			// The -1 limit keeps trailing empty fields, so an empty text gives
			// "AndroidSdkInitSuccess " with a trailing space.
			String[] p = m.split("\t", -1);
			// Every reply must be addressed to the Game object named in setUp.
			assertEquals("Game", p[0]);
			out.add(p[1] + " " + p[2]);
		}
		return out;
	}

	private static AlertDialog dialog() throws InterruptedException {
		UnityExample.settle();
		// Returns the latest dialog the activity showed, cast to AlertDialog.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static void answer(String account) throws InterruptedException {
		AlertDialog d = dialog();
		((EditText) shadowOf(d).getView()).setText(account);
		// The positive button submits the account name.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		UnityExample.settle();
	}

	private File file(String name, String text) throws Exception {
		File f = new File(game.getCacheDir(), name);
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write(text.getBytes("UTF-8"));
		out.close();
		return f;
	}

	@Test
	public void initAnswersSuccessAndTheSupportedFunctions() throws Exception {
		game.initEVDEVAN();
		game.initSupportFuncCallBackUnity();
		List<String> got = unity();
		assertEquals("AndroidSdkInitSuccess ", got.get(0));
		String support = got.get(1);
		assertTrue(support, support.startsWith("AndroidSdkInitSupprotFunction hideFloatBar" + SEP + "true" + SEP));
		assertTrue(support, support.contains("showGameCenter" + SEP + "false" + SEP));
		assertTrue(support, support.endsWith("TP2OnUserLogin" + SEP + "true" + SEP + "showSpeaker" + SEP + "true"));
	}

	@Test
	public void loginSwitchAndLogout() throws Exception {
		game.login();
		answer("alice");
		game.switchUser();
		answer("bob");
		game.logout();
		String got = String.join("\n", unity());
		assertTrue(got, got.matches("(?s)AndroidLoginComplete \\{\"name\":\"alice\",\"uid\":\"\\d+\",\"ext\":.*"
				+ "AndroidSwitchUserSuccess \\{\"name\":\"bob\",\"uid\":\"\\d+\",\"ext\":.*\nAndroidLoginOutSuccess 注销成功"));
	}

	private void pay(String uid) {
		// The callback text is cb- plus the uid, so each reply shows which call it answers.
		game.pay(uid, "Gem", "60 gems", "6", "1", 10, "p1", "gem", "s1", "Hero", "r1", "3", "cb-" + uid);
	}

	@Test
	public void payAnswersOnlyWhenPaidAndRefusesAShortUid() throws Exception {
		game.login();
		answer("alice");
		UnityPlayer.messages.clear();
		pay("alice");
		// Unpaid: the dialog says 未支付 (not paid), and pressing its button sends Unity nothing.
		assertTrue(shadowOf(dialog()).getMessage().toString().contains("未支付"));
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(unity().isEmpty());

		// With the static flag set, the next payment succeeds.
		WelvarenSDK.setBillingPaid(true);
		pay("alice");
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("[AndroidSdkPaySuccess cb-alice]", unity().toString());

		AlertDialog last = dialog();
		pay("a");
		// A one-character uid is refused: either no new dialog appears or the latest one is not
		// showing, and Unity still has only one reply.
		assertTrue(dialog() == last || !dialog().isShowing());
		assertEquals(1, unity().size());
	}

	@Test
	public void logCallsReachThePlatform() throws Exception {
		game.login();
		answer("alice");
		// Cleared so only the log calls below are counted.
		WelvarenSDK.events.clear();
		game.setOauthInfo("{\"uid\":\"100001\",\"name\":\"alice\"}");
		game.logLoginFinish("100001");
		game.logSelectServer("1", "alice", "s1");
		game.logCreateRole("r1", "Hero", "s1", "Server 1");
		game.logEnterGame("r1", "Hero", "1", "s1", "Server 1");
		game.logRoleLevel("2", "s1");
		UnityExample.settle();
		// Only three of the five calls produce platform events; logLoginFinish and logEnterGame
		// add none here.
		assertEquals("[loginServerLog s1, createRoleLog alice, rolelevelLog alice]", WelvarenSDK.events.toString());
	}

	@Test
	public void checkUpdateAnswersTheOutcomeAndShowsANewVersion() throws Exception {
		File dir = new File(game.getCacheDir(), "server");
		// GameServer serves the files under cache/server, so each file name is a URL path.
		file("server/same", "{\"versionName\":\"1.0\",\"downloadUrl\":\"\",\"forceUpdate\":\"0\",\"updateDesc\":\"\",\"sign\":\"\"}");
		GameServer server = new GameServer(dir);
		// URL_UPDATE is a static field, so it is restored in finally, even when an assertion
		// fails.
		String saved = SsjjFNLang.URL_UPDATE;
		try {
			SsjjFNLang.URL_UPDATE = server.getBaseUrl() + "same";
			game.checkUpdate();
			// A server versionName of 1.0 is reported as not newer.
			assertEquals("[AndroidCheckUpdate onNotNewVersion]", unity().toString());

			file("server/newer", "{\"versionName\":\"1.1\",\"downloadUrl\":\"" + server.getBaseUrl()
					+ "game.apk\",\"forceUpdate\":\"0\",\"updateDesc\":\"Faster\",\"sign\":\"\",\"size\":\"1024\"}");
			SsjjFNLang.URL_UPDATE = server.getBaseUrl() + "newer";
			game.checkUpdate();
			UnityExample.settle();
			// Version 1.1 is newer, so the answer is an update dialog rather than a Unity reply.
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			SsjjFNLang.URL_UPDATE = saved;
			server.stop();
		}
	}

	@Test
	public void platformScreensOpen() throws Exception {
		game.showUserCenter();
		// The user center opens a dialog with this exact message.
		assertEquals("功能 3001", shadowOf(dialog()).getMessage().toString());
		dialog().dismiss();
		game.showBBS();
		assertTrue(dialog().isShowing());
		game.showFloatBar();
		game.hideFloatBar();
		game.showGameCenter();
		// The remaining calls are checked only for not throwing.
		UnityExample.settle();
	}

	@Test
	public void exitDialogReleasesTheSdkAndFinishes() throws Exception {
		game.showExitDialog();
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		UnityExample.settle();
		// Confirming exit leaves the activity finishing.
		assertTrue(game.isFinishing());
	}

	@Test
	public void picturesComeBackThroughOnActivityResult() throws Exception {
		ShadowActivity screen = shadowOf(game);
		// A small text file named a.jpg is enough; its contents are never decoded here.
		File image = file("a.jpg", "jpeg");
		game.selectPic();
		UnityExample.settle();
		// Each selectPic starts an activity for a result. The OK result carrying the file URI
		// gives a success; the cancel gives a failure.
		ShadowActivity.IntentForResult pick = screen.getNextStartedActivityForResult();
		screen.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
		game.selectPic();
		UnityExample.settle();
		pick = screen.getNextStartedActivityForResult();
		screen.receiveResult(pick.intent, Activity.RESULT_CANCELED, null);

		// The selfie needs mounted external storage and a MediaStore provider to create its output
		// entry.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(SsjjEVDEVANTest.MediaProvider.class, MediaStore.AUTHORITY);
		game.selfiePic();
		UnityExample.settle();
		pick = screen.getNextStartedActivityForResult();
		// The camera returns OK with no data; the activity still reports success.
		screen.receiveResult(pick.intent, Activity.RESULT_OK, null);

		game.cropPic(image.getPath(), image.getPath() + ".out", 1, 1, 0, 0);
		pick = screen.getNextStartedActivityForResult();
		// Cropping reads a.jpg and writes a.jpg.out; the OK result reports both paths.
		screen.receiveResult(pick.intent, Activity.RESULT_OK, null);

		// A successful upload copies the file to files/welvaren_upload/a.jpg and reports that
		// copy's file URI; the missing path fails.
		game.uploadPic(image.getPath());
		UnityExample.settle();
		game.uploadPic(image.getPath() + ".missing");
		List<String> got = unity();
		// Replies arrive in call order: select success, select fail, selfie, crop, upload success,
		// upload fail.
		assertEquals("AndroidSdkSelectPicSuccess " + image.getPath(), got.get(0));
		assertTrue(got.get(1), got.get(1).startsWith("AndroidSdkSelectPicFail "));
		assertTrue(got.get(2), got.get(2).matches("AndroidSdkSelfiePicSuccess .*/DCIM/Camera/\\d{8}_\\d{6}\\.jpg"));
		// Android's JSON encoder writes each / as \/, so the expected paths are escaped the same
		// way.
		assertEquals("AndroidSdkCropPicSuccess {\"inputPath\":\"" + image.getPath().replace("/", "\\/")
				+ "\",\"outputPath\":\"" + (image.getPath() + ".out").replace("/", "\\/") + "\"}", got.get(3));
		assertEquals("AndroidSdkUploadPicSuccess {\"inputPath\":\"" + image.getPath().replace("/", "\\/") + "\",\"url\":\""
				+ Uri.fromFile(new File(game.getFilesDir(), "welvaren_upload/a.jpg")).toString().replace("/", "\\/") + "\"}", got.get(4));
		assertTrue(got.get(5), got.get(5).startsWith("AndroidSdkUploadPicFail "));
	}

	@Test
	public void localPushSchedulesAndADueAlarmNotifies() throws Exception {
		// One condition event, id 7, with a delay of 1 hour.
		game.localPushStart("7#3#Stamina#Your stamina is full#0#0#1#0#1");
		UnityExample.settle();
		AlarmManager am = (AlarmManager) game.getSystemService(Context.ALARM_SERVICE);
		List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf(am).getScheduledAlarms();
		assertEquals(1, alarms.size());

		// Delivers the scheduled intent directly instead of waiting for the alarm.
		new EventReceiver().onReceive(game, shadowOf(alarms.get(0).operation).getSavedIntent());
		NotificationManager nm = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification id is the event id, 7.
		Notification n = shadowOf(nm).getNotification(7);
		assertNotNull(n);
		assertEquals("Stamina", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
		assertEquals("Your stamina is full", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		// Tapping the notification opens the Unity activity.
		assertEquals(EvdeVanUnityActivity.class.getName(), open.getComponent().getClassName());
	}

	@Test
	public void speechAnswersUnity() throws Exception {
		File audio = new File(game.getCacheDir(), "speech.wav");
		game.showSpeaker("false", audio.getPath());
		UnityExample.settle();
		game.closeSpeaker();
		game.playSpeech(audio.getPath() + ".missing");
		List<String> got = unity();
		// Stopping a recording that never produced the file gives 20007. Playing the missing file
		// gives a play error as the last reply.
		assertTrue(got.toString(), got.contains("AndroidSdkSpeechError 20007"));
		assertTrue(got.toString(), got.get(got.size() - 1).startsWith("AndroidSdkPlaySpeechError "));
		// ShadowMediaPlayer needs media info to play a source: 1000 ms long, with no preparation
		// delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		game.playSpeech(audio.getPath());
		game.stopSpeech();
		// Playing and stopping a valid file add no replies.
		assertEquals(got.size(), unity().size());
	}

	@Test
	public void antiCheatStartsInOnCreateAndHearsTheLogin() {
		// onCreate already started the anti-cheat SDK with this game id.
		assertEquals(19005, TP2Sdk.gameId);
		game.TP2OnUserLogin(1, 2, "r1", "Hero");
		// The login arguments reach the SDK in order, joined by |.
		assertEquals("1|2|r1|Hero", TP2Sdk.lastLogin);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void deviceHelpers() throws Exception {
		game.CopyToClipBoard("hello");
		File shot = new File(game.getCacheDir(), "shot.png");
		FileOutputStream out = new FileOutputStream(shot);
		// Native graphics mode makes Bitmap.compress write a real PNG for the save helpers.
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		game.SaveFileToPhotoLib(shot.getPath());
		// The existing file answers result 0; the missing one answers 2.
		game.SaveFileToPhotoLib(shot.getPath() + ".missing");
		// saveCaptureToAlbum needs mounted storage. It writes into Pictures/Screenshots and
		// announces the file in a broadcast whose data is its URI.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		game.saveCaptureToAlbum(shot.getPath());
		game.setDebug("true");
		game.toast("hi");
		UnityExample.settle();

		ClipboardManager cm = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("hello", cm.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("[AndroidSdkSaveFileToPhotoLibResult 0, AndroidSdkSaveFileToPhotoLibResult 2]", unity().toString());
		File[] album = new File(Environment.getExternalStorageDirectory(), "Pictures/Screenshots").listFiles();
		assertEquals(1, album.length);
		List<Intent> sent = shadowOf(game.getApplication()).getBroadcastIntents();
		assertEquals(Uri.fromFile(album[0]), sent.get(sent.size() - 1).getData());
		assertEquals("hi", ShadowToast.getTextOfLatestToast());
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// 1,610,612,736 bytes divided by 1,048,576 is 1536, so GetFreeMemory reports megabytes.
		memory.availMem = 1610612736L;
		memory.lowMemory = true;
		shadowOf((ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		assertEquals(1536, game.GetFreeMemory());
		assertTrue(game.IsLowMemory());
		// Each process name is followed by #, so the list ends with one.
		assertTrue(game.GetAllProcessName().endsWith("#"));
	}

	@Test
	public void otherPlatformsCallsDoNothing() throws Exception {
		game.isSupportChuShouTV();
		game.momoShowUserCenter();
		game.qihooRegRealName();
		game.ucShowVipPage();
		// Calls for other platforms do nothing, except isSupportChuShouTV, which answers false; no
		// dialog appears.
		assertEquals("[AndroidSdkIsSupportChuShouTV false]", unity().toString());
		assertEquals(null, ShadowDialog.getLatestDialog());
	}
}

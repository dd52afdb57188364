/*
 * Drives the game activity under Robolectric from a script on standard input, one line per action,
 * so the app can be run as a text program. run sets up the simulated device, starts the activity,
 * then passes each non-blank line to call. call either acts for the user or device, or
 * reflectively invokes a public method of the activity with parsed arguments. After each line,
 * settle drains the main looper, follow opens or closes the app's own screens and delivers their
 * results, and new toasts and the activity's finishing are printed. The screens, requests, printed
 * and printedBy fields carry the screen stack and the latest outside request from one line to the
 * next.
 */
package com.evdevan.unity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evdevan.push.EventReceiver;
import com.evdevan.stub.GameServer;
import com.lanvelor.evdevan.core.SsjjEVDEVANTest;
import com.lanvelor.evdevan.lang.SsjjFNLang;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start: plays Unity's part. It launches EvdeVanUnityActivity under Robolectric and reads one call
 * a line from standard input: the public method's name, then its arguments, TAB-separated. A few more
 * lines act for the user and the device: dialog, click, type, notifications, alarms, fire, answer, install,
 * mic, clipboard. The device has mounted storage with free space, reports its memory, and has a media store and
 * a media player that plays any file.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UnityExample {

	/**
	 * Runs the single test through JUnit outside any test runner and turns its outcome into the
	 * exit status: 0 on success, 1 otherwise.
	 */
	public static void main(String[] args) {
		System.exit(JUnitCore.runClasses(UnityExample.class).wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		// When game.server.dir is set, each public SsjjFNLang field named URL_* or EVENT_LOG_URL
		// is replaced with the local server's base URL plus the field's own name, giving every
		// endpoint a distinct path; set with a null target only works on static fields.
		String dir = System.getProperty("game.server.dir");
		if (dir != null) {
			GameServer server = new GameServer(new File(dir));
			for (Field f : SsjjFNLang.class.getFields()) {
				if (f.getName().startsWith("URL_") || f.getName().equals("EVENT_LOG_URL")) {
					f.set(null, server.getBaseUrl() + f.getName());
				}
			}
			System.out.println("game server: " + server.getBaseUrl());
		}
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The external storage directory reports 262144 blocks, half of them free and available.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 262144, 131072, 131072);
		// Content-resolver calls on the media authority reach MediaStoreProvider, including the
		// output streams that answer writes into.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		// Every data source reports a duration of 0 and no preparation delay, so a player can be
		// prepared on any path.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(0, 0));
		EvdeVanUnityActivity activity = Robolectric.buildActivity(EvdeVanUnityActivity.class).setup().get();
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// 4096 MiB total, 1536 MiB available and a 256 MiB threshold; lowMemory is derived the
		// same way the platform defines it, so here 1536 > 256 gives false.
		memory.totalMem = 4096L * 1048576;
		memory.availMem = 1536L * 1048576;
		memory.threshold = 256L * 1048576;
		memory.lowMemory = memory.availMem <= memory.threshold;
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		// The game is screens[0]; follow never removes index 0, so the stack is never empty.
		screens.add(activity);
		// Startup work posted by the activity finishes before the first script line is read.
		settle();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		String line;
		while ((line = in.readLine()) != null) {
			if (line.trim().isEmpty()) {
				continue;
			}
			System.out.println("> " + line.replace('\t', ' '));
			// The -1 limit keeps trailing empty fields, so "name<TAB>" gives two parts and matches
			// a one-argument method with an empty string.
			String[] parts = line.split("\t", -1);
			try {
				Object result = call(activity, parts);
				if (result != null) {
					System.out.println("= " + result);
				}
			} catch (Exception e) {
				// Reflective calls wrap the method's own exception in InvocationTargetException,
				// so the cause is printed when there is one.
				Throwable cause = e.getCause() != null ? e.getCause() : e;
				System.out.println("! " + cause);
			}
			// settle runs first so work the call posted has happened, including any activity it
			// started, before follow looks at the screens.
			settle();
			follow();
			// toastsSeen marks how many of the application's shown toasts were already printed, so
			// only new ones appear; the text is read from the shadow's private field.
			List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
			for (; toastsSeen < toasts.size(); toastsSeen++) {
				System.out.println("toast: " + ReflectionHelpers.getField(shadowOf(toasts.get(toastsSeen)), "text"));
			}
			if (activity.isFinishing() && !finished) {
				finished = true;
				System.out.println("finished");
			}
		}
	}

	/**
	 * Index of the first toast not yet printed; it only grows, as the shown-toast list only gets
	 * longer.
	 */
	private int toastsSeen;
	/**
	 * Set once the game activity is seen finishing, so "finished" is printed once.
	 */
	private boolean finished;

	/**
	 * The device's media store: it keeps each inserted image in a file of the app's cache, and scans
	 * nothing, so a camera writes to the file it was given.
	 */
	public static class MediaStoreProvider extends SsjjEVDEVANTest.MediaProvider {
		/**
		 * Overrides the parent's canned content uri with an empty bundle.
		 */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			return new Bundle();
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// The appended nanoTime becomes the cache file name in openFile; for example
			// .../images/media plus 123456 maps to cacheDir/123456.
			return Uri.withAppendedPath(uri, String.valueOf(System.nanoTime()));
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			// The mode string ("r", "w", ...) is parsed into open flags.
			return ParcelFileDescriptor.open(new File(getContext().getCacheDir(), uri.getLastPathSegment()),
					ParcelFileDescriptor.parseMode(mode));
		}
	}

	/** The activities on screen, the game first; a screen's caller stands just below it. */
	private final List<Activity> screens = new ArrayList<Activity>();
	/**
	 * requests[i] is the intent that started screens[i + 1]; the two lists stay in step, which is
	 * why a closing screen at i removes request i - 1.
	 */
	private final List<ShadowActivity.IntentForResult> requests = new ArrayList<ShadowActivity.IntentForResult>();
	/** The latest printed intent, which answer answers, and the screen that started it. */
	private ShadowActivity.IntentForResult printed;
	/**
	 * The screen the answer is delivered to.
	 */
	private Activity printedBy;

	/**
	 * Acts for the device: opens the screens of this app that the code started, and hands the
	 * result of a finished screen back to the one that asked for it. Other intents are printed.
	 */
	private void follow() throws Exception {
		// Repeats until a pass neither opens nor closes a screen, since a new screen may start
		// another at once and a delivered result may make its caller start or finish.
		boolean changed = true;
		while (changed) {
			changed = false;
			Activity top = screens.get(screens.size() - 1);
			// Only the top screen's started intents are checked, one per pass.
			ShadowActivity.IntentForResult started = shadowOf(top).getNextStartedActivityForResult();
			if (started != null) {
				changed = true;
				ResolveInfo info = top.getPackageManager().resolveActivity(started.intent, 0);
				// Implicit intents and components the package manager can't resolve go out to the
				// script; only the latest is kept, overwriting any earlier one.
				if (started.intent.getComponent() == null || info == null) {
					System.out.println("started: " + started.intent);
					printed = started;
					printedBy = top;
					continue;
				}
				// An activity alias resolves to its targetActivity, which is the class to build.
				String name = info.activityInfo.targetActivity != null ? info.activityInfo.targetActivity : info.activityInfo.name;
				Class<? extends Activity> type = Class.forName(name).asSubclass(Activity.class);
				// Built with the started intent so the new screen sees its action and extras.
				screens.add(Robolectric.buildActivity(type, started.intent).setup().get());
				requests.add(started);
			}
			for (int i = screens.size() - 1; i > 0; i--) {
				Activity screen = screens.get(i);
				if (screen.isFinishing()) {
					changed = true;
					screens.remove(i);
					// Example: with screens [game, A, B] and requests [toA, toB], B finishing
					// removes screens[2] and requests[1] and answers A, now at screens[1].
					ShadowActivity.IntentForResult request = requests.remove(i - 1);
					// Plain startActivity calls are recorded with request code -1, so they get no
					// result.
					if (request.requestCode >= 0) {
						shadowOf(screens.get(i - 1)).receiveResult(request.intent,
								shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
					}
				}
			}
			// Lets the delivered result and any new screen's startup run before the next pass.
			settle();
		}
	}

	/** The latest dialog while it shows, else the top screen. */
	private View screen() {
		// The latest dialog may already be dismissed, so it counts only while showing.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			return dialog.getWindow().getDecorView();
		}
		return screens.get(screens.size() - 1).getWindow().getDecorView();
	}

	/**
	 * The built-in commands are checked first, so an activity method with one of their names is
	 * never reached.
	 */
	private Object call(EvdeVanUnityActivity activity, String[] parts) throws Exception {
		String name = parts[0];
		Context context = RuntimeEnvironment.getApplication();
		if (name.equals("dialog")) {
			List<String> texts = new ArrayList<String>();
			collect(screen(), texts);
			// Lists the visible texts of the dialog or top screen, joined with " | ".
			return texts.isEmpty() ? "nothing shown" : String.join(" | ", texts);
		}
		if (name.equals("click")) {
			// A missing text argument throws out of bounds and is printed as an error line.
			return click(screen(), parts[1]) ? null : "not found";
		}
		if (name.equals("type")) {
			// The first EditText in the tree, visible or not; with none, setText throws and the
			// line prints as an error.
			EditText edit = first(screen());
			edit.setText(parts[1]);
			return null;
		}
		if (name.equals("notifications")) {
			StringBuilder sb = new StringBuilder();
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			for (Notification n : shadowOf(nm).getAllNotifications()) {
				sb.append("[").append(n.extras.getCharSequence(Notification.EXTRA_TITLE)).append(": ")
						.append(n.extras.getCharSequence(Notification.EXTRA_TEXT)).append("] ");
			}
			return sb.toString();
		}
		if (name.equals("alarms") || name.equals("fire")) {
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf(am).getScheduledAlarms();
			if (name.equals("fire")) {
				// parts[1] indexes the list printed by "alarms"; the alarm's saved intent is
				// handed straight to EventReceiver instead of waiting for its trigger time.
				Intent intent = shadowOf(alarms.get(Integer.parseInt(parts[1]))
						.operation).getSavedIntent();
				new EventReceiver().onReceive(context, intent);
				return null;
			}
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < alarms.size(); i++) {
				ShadowAlarmManager.ScheduledAlarm a = alarms.get(i);
				Intent intent = shadowOf(a.operation).getSavedIntent();
				// Each alarm shows its "title" extra and trigger time in the default time zone.
				sb.append(i).append(": ").append(intent.getStringExtra("title")).append(" at ")
						.append(new java.util.Date(a.getTriggerAtMs())).append("\n");
			}
			return sb.toString().trim();
		}
		if (name.equals("answer")) {
			Intent data = null;
			// With a path the request is answered RESULT_OK, without one RESULT_CANCELED with null
			// data. A camera-style intent with EXTRA_OUTPUT gets the file copied into that uri and
			// null data; any other gets a file uri to the path. A prior printed request is
			// required.
			if (parts.length > 1) {
				Uri output = printed.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
				if (output == null) {
					data = new Intent().setData(Uri.fromFile(new File(parts[1])));
				} else {
					try (OutputStream out = context.getContentResolver().openOutputStream(output)) {
						Files.copy(Paths.get(parts[1]), out);
					}
				}
			}
			shadowOf(printedBy).receiveResult(printed.intent,
					parts.length > 1 ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
			return null;
		}
		if (name.equals("install")) {
			// Only the package name is set, enough for lookups by name to find it.
			PackageInfo info = new PackageInfo();
			info.packageName = parts[1];
			shadowOf(context.getPackageManager()).installPackage(info);
			return null;
		}
		if (name.equals("mic")) {
			// The whole WAV is read at once; the source replaces any earlier one.
			final byte[] wav = Files.readAllBytes(Paths.get(parts[1]));
			ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
				private int at = 44; // the samples follow the WAV's header

				@Override
				public int readInByteArray(byte[] data, int offset, int size, boolean block) {
					// Copies what is left, clamped to 0..size, zero-fills the rest and always
					// reports size, so the recorder never sees an end. Example: 100 sample bytes
					// and reads of 64 give 64 bytes, then 36 plus 28 zeros, then only zeros.
					int n = Math.max(0, Math.min(size, wav.length - at));
					System.arraycopy(wav, at, data, offset, n);
					Arrays.fill(data, offset + n, offset + size, (byte) 0);
					at += n;
					return size;
				}
			});
			return null;
		}
		if (name.equals("clipboard")) {
			ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			// Only the first item of the primary clip is shown.
			return cm.hasPrimaryClip() ? cm.getPrimaryClip().getItemAt(0).getText() : "empty";
		}
		// Takes the first public method with that name and argument count, in getMethods order.
		// int and boolean parameters are parsed, and any text but "true" (any case) is false. Any
		// other type gets the raw string, so a parameter that isn't a String fails at invoke.
		for (Method m : activity.getClass().getMethods()) {
			if (m.getName().equals(name) && m.getParameterTypes().length == parts.length - 1) {
				Class<?>[] types = m.getParameterTypes();
				Object[] values = new Object[types.length];
				for (int i = 0; i < types.length; i++) {
					String s = parts[i + 1];
					values[i] = types[i] == int.class ? (Object) Integer.parseInt(s)
							: types[i] == boolean.class ? (Object) Boolean.parseBoolean(s) : s;
				}
				return m.invoke(activity, values);
			}
		}
		// Returned as a result line, not thrown.
		return "no such method: " + name;
	}

	/**
	 * Depth first; an invisible or gone view hides its whole subtree. A ListView contributes its
	 * adapter items' toString as "- item" instead of its child views, and a TextView, buttons
	 * included, contributes only non-empty text.
	 */
	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof ListView) {
			ListView list = (ListView) view;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				texts.add("- " + list.getAdapter().getItem(i));
			}
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	/**
	 * Same walk as collect, stopping at the first match. A list item matches by String.valueOf and
	 * is clicked with a null view and position and id both i. A matching view without a click
	 * listener returns false, so the search goes on to later siblings.
	 */
	private static boolean click(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return false;
		}
		if (view instanceof ListView) {
			ListView list = (ListView) view;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				if (text.equals(String.valueOf(list.getAdapter().getItem(i)))) {
					return list.performItemClick(null, i, i);
				}
			}
		} else if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view.performClick();
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (click(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Depth-first search that ignores visibility.
	 */
	private static EditText first(View view) {
		if (view instanceof EditText) {
			return (EditText) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				EditText e = first(((ViewGroup) view).getChildAt(i));
				if (e != null) {
					return e;
				}
			}
		}
		return null;
	}

	/** Runs the main looper until background work has been quiet for a while (at most ten seconds). */
	static void settle() throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		int quiet = 0;
		while (quiet < 6 && System.currentTimeMillis() < end) {
			boolean idle = shadowOf(Looper.getMainLooper()).isIdle();
			shadowOf(Looper.getMainLooper()).idle();
			quiet = idle ? quiet + 1 : 0;
			Thread.sleep(50);
		}
	}
}

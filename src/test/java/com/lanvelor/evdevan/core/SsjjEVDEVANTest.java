/*
 * Tests the SsjjEVDEVAN facade with a RecordingAdapter named "base" installed before each test.
 * pick invokes a picker tag, takes the intent that started from the activity's shadow, answers it
 * through the facade's onActivityResult and returns the intent for checks. listener records each
 * callback as "code outputPath", or "code msg" when params are null. MediaProvider is a content
 * provider that UnityExample extends.
 */
package com.lanvelor.evdevan.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.lanvelor.evdevan.core.listener.SsjjFNInitListener;
import com.lanvelor.evdevan.platform.FNConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SsjjEVDEVANTest {

	private Activity activity;
	private final List<String> results = new ArrayList<String>();
	/**
	 * Callbacks are recorded in arrival order, so results.toString shows the exact sequence.
	 */
	private final SsjjFNListener listener = new SsjjFNListener() {
		@Override
		public void onCallback(int code, String msg, SsjjFNParams params) {
			results.add(code + " " + (params == null ? msg : params.get("outputPath")));
		}
	};

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		SsjjEVDEVAN.getInstance().setSsjjFNAdapter(new RecordingAdapter("base"));
		RecordingAdapter.LOG.clear();
	}

	/** Starts the tag's picker through the facade and answers it through the facade. */
	private Intent pick(String tag, SsjjFNParams params, int resultCode, Intent data) {
		// The tag must be handled and must have started an activity; otherwise the assertion or
		// the null lookup fails here.
		assertTrue(SsjjEVDEVAN.getInstance().invoke(activity, tag, params, listener));
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		SsjjEVDEVAN.getInstance().onActivityResult(started.requestCode, resultCode, data);
		return started.intent;
	}

	/**
	 * The device's media store: for an app that targets an SDK below 30, Android scans a camera
	 * intent's file:// output into it and passes on the content uri it answers.
	 */
	public static class MediaProvider extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			// Answers the same content uri whatever method or arguments are passed; the other
			// operations return null or 0.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return out;
		}

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			return null;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String s, String[] a) {
			return 0;
		}
	}

	@Test
	public void pickImageFromCropPassesOptionsAndAnswersOutputPath() {
		SsjjFNParams params = new SsjjFNParams();
		params.add("inputPath", "/sdcard/in.jpg");
		params.add("outputPath", "/sdcard/out.jpg");
		params.add("aspectW", "16");
		params.add("aspectH", "9");
		params.add("outputW", "320");
		// Answered OK with null data, so the reported path can only come from the outputPath
		// parameter.
		Intent intent = pick("pickImageFromCrop", params, Activity.RESULT_OK, null);

		assertEquals("com.android.camera.action.CROP", intent.getAction());
		assertEquals(Uri.fromFile(new File("/sdcard/in.jpg")), intent.getData());
		assertEquals(16, intent.getIntExtra("aspectX", 0));
		assertEquals(9, intent.getIntExtra("aspectY", 0));
		assertEquals(320, intent.getIntExtra("outputX", 0));
		// Each option given maps to its extra: aspectW 16 becomes aspectX 16 and outputW 320
		// becomes outputX 320. No outputH was given, so there is no outputY.
		assertFalse(intent.hasExtra("outputY"));
		// One callback with code 0 and the requested output path.
		assertEquals("[0 /sdcard/out.jpg]", results.toString());
	}

	@Test
	public void initStartsTheCoreSoFNInfoAnswers() {
		final List<String> init = new ArrayList<String>();
		SsjjEVDEVAN.getInstance().init(activity, new SsjjFNInitListener() {
			@Override
			public void onSucceed() {
				init.add("succeed");
			}

			@Override
			public void onFailed(String msg) {
				init.add(msg);
			}
		});

		// Checked right after init returns, so success must be reported synchronously.
		assertEquals("[succeed]", init.toString());
		assertEquals(FNConfig.fn_gameId, FNInfo.getFNGid());
		assertEquals(FNConfig.fn_platformId, FNInfo.getRawFNPid());
		assertEquals(FNConfig.fn_platformTag, FNInfo.getRawFNPTag());
		// The channel reported is the platform id itself.
		assertEquals(FNConfig.fn_platformId, FNInfo.getFNChannel());
		String did = FNInfo.getDeviceId(activity);
		assertFalse(did.isEmpty());
		// The device id is stable across calls and the same one the log manager holds.
		assertEquals(did, FNInfo.getDeviceId(activity));
		assertEquals(did, SsjjFNLogManager.getInstance().getmDid());
		assertTrue(SsjjEVDEVAN.getInstance().isSurportFunc("pickImageFromCrop"));
		assertFalse(SsjjEVDEVAN.getInstance().isSurportFunc("showBBS"));
	}
}

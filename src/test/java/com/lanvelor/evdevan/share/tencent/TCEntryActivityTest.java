/*
 * Checks that when QQ returns RESULT_CANCELED to the share started through TCEntryActivity, the
 * share listener records "cancel" and the entry activity finishes.
 */
package com.lanvelor.evdevan.share.tencent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.lanvelor.evdevan.core.share.FNShareFactory;
import com.lanvelor.evdevan.core.share.process.ShareTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class TCEntryActivityTest {

	@Test
	public void leavingQQWithoutAnAnswerCancelsTheShare() throws Exception {
		// ShareTestSupport is prepared with the QQ package name before TencentShare is
		// initialised.
		ShareTestSupport.install("com.tencent.mobileqq", true);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		TencentShare.getInstance().init(activity, "app");
		ShareTestSupport.Shared shared = new ShareTestSupport.Shared();
		TencentShare.getInstance().openTCEntryActivityAndShare(activity, FNShareFactory.createText("hi"),
				ShareTarget.QQZONE, ShareStyle.TEXT, shared);

		// The intent the share call started from the plain activity launches TCEntryActivity, as
		// the system would.
		TCEntryActivity entry = Robolectric.buildActivity(TCEntryActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		ShadowActivity.IntentForResult qq = shadowOf(entry).getNextStartedActivityForResult();
		// The entry activity is expected to start QQ for a result with request code 10104.
		assertEquals(10104, qq.requestCode);
		// Hands the canceled result back to the entry activity, as QQ would when left without an
		// answer.
		shadowOf(entry).receiveResult(qq.intent, Activity.RESULT_CANCELED, null);
		assertEquals("cancel", shared.event);
		assertTrue(entry.isFinishing());
	}
}

/*
 * Checks that getSurportList gives the four targets in a fixed order as a new list on each call,
 * so a caller's removal does not change the next result.
 */
package com.lanvelor.evdevan.core.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FNShareTest {

	@Test
	public void surportListIsAFreshListOfTheTargetLiterals() {
		FNShare.getInstance().init(Robolectric.buildActivity(Activity.class).setup().get());
		List<String> targets = FNShare.getInstance().getSurportList();
		assertEquals(Arrays.asList("wechat_friends", "wechat_moments", "qq_friends", "qq_zone"), targets);
		targets.remove(3);

		// assertSame needs the very literal, not just an equal string.
		targets = FNShare.getInstance().getSurportList();
		// the activity filters with ==
		assertSame("qq_zone", targets.get(3));
	}
}

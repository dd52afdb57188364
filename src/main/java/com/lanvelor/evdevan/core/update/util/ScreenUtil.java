/*
 * Static helpers that turn dp and sp into pixels and report screen size and orientation from one
 * shared metrics object, plus a builder for colour state lists.
 */
package com.lanvelor.evdevan.core.update.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen metrics for the views built in code: init reads them from the activity, and the
 * system's are used until then.
 */
public class ScreenUtil {

	private static DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
	private static boolean landscape = false;

	public static void init(Context context) {
		Resources res = context.getResources();
		metrics = res.getDisplayMetrics();
		// Orientation is read only here; a later rotation is not seen until init runs again.
		landscape = res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public static int dpiToPx(float dp) {
		// Adding 0.5 before truncating rounds to the nearest pixel: 6 dp at density 2.75 is 16.5,
		// which gives 17.
		return (int) (dp * metrics.density + 0.5f);
	}

	public static int spToPx(float sp) {
		return (int) (sp * metrics.scaledDensity + 0.5f);
	}

	public static int getScreenWidth() {
		return metrics.widthPixels;
	}

	public static int getScreenHeight() {
		return metrics.heightPixels;
	}

	public static boolean isLandscape() {
		return landscape;
	}

	public static ColorStateList createColorStateList(int normal, int pressed, int focused) {
		// The first matching state set wins, so pressed beats focused, and the empty set in last
		// place is the default.
		int[][] states = new int[][]{
				new int[]{android.R.attr.state_pressed},
				new int[]{android.R.attr.state_focused},
				new int[]{}};
		return new ColorStateList(states, new int[]{pressed, focused, normal});
	}
}

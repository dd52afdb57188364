/*
 * openDebug forces logging on and closeDebug restores LogUtil.isLog(); debug prefixes every line
 * of msg, even a null one, with "evdevan: ".
 */
package com.lanvelor.evdevan.core;

import android.util.Log;

public class SsjjFNDebugUtils {

private static boolean debug = LogUtil.isLog();

public static void closeDebug() {
	debug = LogUtil.isLog();
}

public static void openDebug() {
	debug = true;
}

public static void debug(String tag, String msg) {
	if(debug) {
		msg = (msg+"").replace("\n", "\nevdevan: ");
		Log.d(tag, "evdevan: " + msg);
	}
}

}

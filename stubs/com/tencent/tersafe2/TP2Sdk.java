package com.tencent.tersafe2;

import android.util.Log;

/**
 * Stand-in for the anti-cheat SDK's entry class, whose native library and vendor registration are not
 * here. It takes the calls the game makes, logs them and keeps the last ones for a test to read.
 */
public class TP2Sdk {
	private static final String TAG = "TP2Sdk";
	public static int gameId;
	public static String lastLogin;

	public static int init(int id) {
		gameId = id;
		Log.i(TAG, "init " + id);
		return 0;
	}

	public static int onUserLogin(int accountType, int worldId, String openId, String roleId) {
		lastLogin = accountType + "|" + worldId + "|" + openId + "|" + roleId;
		Log.i(TAG, "onUserLogin " + lastLogin);
		return 0;
	}
}

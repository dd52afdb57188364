/*
 * Process-wide settings in one static map shared by every caller. Values can be strings or
 * objects, and getConfig returns an object as its toString text.
 */
package com.lanvelor.evdevan.core;

import java.util.HashMap;

/**
 * 游戏设置的配置项
 */
public class EnvConfig {

	private static final HashMap<String, Object> mConfig = new HashMap<String, Object>();

	public static void setConfig(String key, String value) {
		mConfig.put(key, value);
	}

	public static void setConfigObj(String key, Object value) {
		mConfig.put(key, value);
	}

	public static String getConfig(String key, String defVal) {
		Object value = mConfig.get(key);
		// A key that was never set, or was set to null, yields defVal.
		return value == null ? defVal : value.toString();
	}

	public static Object getConfigObj(String key) {
		return mConfig.get(key);
	}
}

/*
 * Read-only accessors for device details and the SDK's identifiers. The channel, game, platform
 * and raw platform getters call checkInit first, which logs and throws a RuntimeException until
 * SsjjFNLogManager reports hasInit. The device id, name, type and network name can be read at any
 * time.
 */
package com.lanvelor.evdevan.core;

import android.content.Context;
import android.os.Build;

import com.lanvelor.evdevan.platform.FNConfig;

public class FNInfo {

	private static void checkInit() {

		if (!SsjjFNLogManager.getInstance().hasInit) {
			LogUtil.e("获取失败！您未调用蜂鸟初始化接口 SsjjEVDEVAN.getInstance().init(...)，请先初始化。");
			throw new RuntimeException("请先调用蜂鸟初始化接口 SsjjEVDEVAN.getInstance().init(...)");
		}
	}

	public static String getDeviceId(Context context) {

		return SsjjFNUtility.getDeviceId(context);
	}

	public static String getDeviceName() {

		// Returns an empty string instead of null when the model is unknown.
		if (Build.MODEL == null) return "";
		return Build.MODEL;
	}

	public static String getDeviceType() {

		return "android";
	}

	public static String getFNChannel() {

		checkInit();
		return SsjjFNLogManager.getInstance().getChannel();
	}

	public static String getFNGid() {

		checkInit();
		return SsjjFNLogManager.fnGameId;
	}

	public static String getFNPTag() {

		checkInit();
		return FNConfig.fn_platformTag;
	}

	public static String getFNPid() {

		checkInit();
		return FNConfig.fn_platformId;
	}

	public static String getNetworkName(Context context) {

		return SsjjFNUtility.getNM(context);
	}

	/**
	 * The raw values come from SsjjFNLogManager, while getFNPid and getFNPTag return FNConfig
	 * values; the two can differ.
	 */
	public static String getRawFNPTag() {

		checkInit();
		return SsjjFNLogManager.fnPlatTag;
	}

	public static String getRawFNPid() {

		checkInit();
		return SsjjFNLogManager.fnPlatId;
	}

	public static String getSYChannel() {

		checkInit();
		return SsjjFNLogManager.getInstance().getSyChannel();
	}

}

package com.lanvelor.evdevan.platform;

/**
 * FNAdapter reads these at init, and adds fn_platformId and fn_gameId to each login's ext.
 */
public class FNConfig {

	/** 蜂鸟游戏id, issued by the operator */
	public static String fn_gameId = "YOUR_FN_GAME_ID";

	/** 蜂鸟平台id */
	public static String fn_platformId = "YOUR_FN_PLATFORM_ID";

	/** 蜂鸟平台标识 */
	public static String fn_platformTag = "YOUR_FN_PLATFORM_TAG";

	/** Welvaren 平台游戏id（不能为空）, issued by the platform */
	public static String welvaren_gameId = "YOUR_WELVAREN_GAME_ID";

	/** Welvaren 平台客户端 key */
	public static String welvaren_clientKey = "YOUR_WELVAREN_CLIENT_KEY";
}

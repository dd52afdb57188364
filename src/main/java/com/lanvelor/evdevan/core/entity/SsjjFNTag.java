/*
 * String constants naming callable functions. The FUNC_ names cover common account and interface
 * calls such as switching user, logout, the exit dialog and the float bar. The API_ names cover
 * platform-specific calls.
 */
package com.lanvelor.evdevan.core.entity;

/**
 * 功能及特殊接口名称
 */
public class SsjjFNTag {

	/**
	 * Each value is the exact text that callers compare, so changing a value changes which call
	 * matches.
	 */
	public static final String FUNC_switchUser = "switchUser";
	public static final String FUNC_logout = "logout";
	public static final String FUNC_showPlatformExitDialog = "showPlatformExitDialog";
	public static final String FUNC_showGameCenter = "showGameCenter";
	public static final String FUNC_showUserCenter = "showUserCenter";
	public static final String FUNC_showBBS = "showBBS";
	public static final String FUNC_showFloatBar = "showFloatBar";
	public static final String FUNC_hideFloatBar = "hideFloatBar";

	/**
	 * The API_ names are per-platform functions. Their values must stay exactly as written, since
	 * they are matched as text.
	 */
	public static final String API_momoGetFriendList = "momoGetFriendList";
	public static final String API_momoGetUserInfo = "momoGetUserInfo";
	public static final String API_momoShowUserCenter = "momoShowUserCenter";
	public static final String API_momoShowUserCenterLogo = "momoShowUserCenterLogo";
	public static final String API_momoHideUserCenterLogo = "momoHideUserCenterLogo";
	public static final String API_momoFeedback = "momoFeedback";
	public static final String API_momoGetShareWithUiItent = "momoGetShareWithUiItent";
	public static final String API_momoShareToFriend = "momoShareToFriend";
	public static final String API_momoShareToFeed = "momoShareToFeed";
	public static final String API_qihooQueryAntiAddiction = "qihooQueryAntiAddiction";
	public static final String API_qihooRegRealName = "qihooRegRealName";
	public static final String API_ucShowVipPage = "ucShowVipPage";
}

/*
 * Static WeChat plugin settings; share() passes wxAppKey to ShareWechat.init once.
 */
package com.lanvelor.evdevan.share.wechat;

public class FNShareConfig {
	public static String fn_pluginId = "8";// 微信分享插件id

	public static String fn_pluginTag = "wechat";

	public static String wxAppKey = "YOUR_WECHAT_APP_ID";
}

/*
 * Parses a login reply. code and msg come from the outer JSON. The user fields come from content,
 * which holds JSON stored as a string, and are read only when code is 1.
 */
package com.lanvelor.evdevan.core.entity;

import org.json.JSONObject;

/**
 * 登录验证返回 {code, msg, content:"{uid, name, rawUid, rawName, isTempUser}"}；
 * 游客帐号绑定后 uid 为游客 uid，rawUid 为绑定的帐号
 */
public class FNOauthData {

	public int code;
	public String msg = "";
	public String uid = "";
	public String name = "";
	public String rawUid = "";
	public String rawName = "";
	public boolean isTempUser = false;

	public FNOauthData() {
	}

	public FNOauthData(String oauthJson) {
		try {
			JSONObject jo = new JSONObject(oauthJson);
			code = jo.optInt("code", 0);
			msg = jo.optString("msg", "");
			if (code == 1) {
				// content is text, so it is parsed a second time as its own JSON object.
				JSONObject user = new JSONObject(jo.optString("content", "{}"));
				uid = user.optString("uid", "");
				name = user.optString("name", "");
				rawUid = user.optString("rawUid", "");
				rawName = user.optString("rawName", "");
				isTempUser = user.optBoolean("isTempUser", false);
			}
		} catch (Exception e) {
			// Any parse error sets code to 0, so isUidAvail returns false.
			code = 0;
		}
	}

	public boolean isTempUser() {
		return isTempUser;
	}

	public boolean hasBind() {
		return !isEmpty(rawUid);
	}

	public boolean isUidAvail() {
		return code == 1 && !isEmpty(uid);
	}

	private static boolean isEmpty(String s) {
		// Treats null, blank text and the text null in any case as empty. For example rawUid NULL
		// makes hasBind false.
		return s == null || s.trim().length() == 0 || s.equalsIgnoreCase("null");
	}
}

package com.lanvelor.evdevan.core.entity;

import org.json.JSONObject;

/**
 * 服务器返回 {code, msg, data}
 */
public class NetData {

	public int code;
	public String msg;
	/** the "data" value as JSON text */
	public String data;

	/**
	 * Returns null when the text is not a JSON object with an int "code".
	 */
	public static NetData parse(String json) {
		try {
			JSONObject jo = new JSONObject(json);
			NetData nd = new NetData();
			nd.code = jo.getInt("code");
			nd.msg = jo.optString("msg", "");
			// A nested object or array comes back as its JSON text, and a missing "data" as an
			// empty string.
			nd.data = jo.optString("data", "");
			return nd;
		} catch (Exception e) {
			return null;
		}
	}
}

/*
 * Request parameters kept in two parallel lists, so duplicate keys are all kept and all sent.
 * encodeUrl turns them into a form or query string.
 */
package com.lanvelor.evdevan.core.entity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 请求参数，按加入顺序保存
 */
public class SsjjFNParameters {

	private final List<String> mKeys = new ArrayList<String>();
	private final List<String> mValues = new ArrayList<String>();

	public SsjjFNParameters() {
	}

	public void add(String key, String value) {
		// Both lists always grow together, so index i pairs each key with its value.
		mKeys.add(key);
		mValues.add(value);
	}

	/**
	 * k1=v1&k2=v2 in the order added, each part url-encoded; a null value is sent as "".
	 */
	public String encodeUrl() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < mKeys.size(); i++) {
			if (i > 0) {
				sb.append('&');
			}
			// For example add("a b", "x&y") encodes to a+b=x%26y.
			sb.append(encode(mKeys.get(i))).append('=').append(encode(mValues.get(i)));
		}
		return sb.toString();
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s == null ? "" : s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Java requires UTF-8 support, so this branch is not reached in practice.
			return "";
		}
	}
}

/*
 * An ordered bag of keys and values for function calls and results. Values can be strings or
 * objects. Keys keep the order in which they were first added, and toString prints the entries as
 * {k=v, ...}.
 */
package com.lanvelor.evdevan.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * 通用参数，字符串及对象值
 */
public class SsjjFNParams {

	private final LinkedHashMap<String, Object> mMap = new LinkedHashMap<String, Object>();

	public SsjjFNParams() {
	}

	public SsjjFNParams(SsjjFNParams src) {
		if (src != null) {
			// Copies the entries, not the objects they point to. A null source gives an empty bag.
			mMap.putAll(src.mMap);
		}
	}

	public void add(String key, String value) {
		// Adding a key that already exists replaces its value but keeps its original position.
		mMap.put(key, value);
	}

	public void addObj(String key, Object value) {
		mMap.put(key, value);
	}

	/**
	 * An object value is given as its toString().
	 */
	public String get(String key) {
		Object value = mMap.get(key);
		return value == null ? null : value.toString();
	}

	public Object getObj(String key) {
		return mMap.get(key);
	}

	public Set<String> keys() {
		return mMap.keySet();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("{");
		for (Map.Entry<String, Object> e : mMap.entrySet()) {
			// Puts a separator before every entry after the first, giving for example {a=1, b=2}.
			if (sb.length() > 1) {
				sb.append(", ");
			}
			sb.append(e.getKey()).append('=').append(e.getValue());
		}
		return sb.append('}').toString();
	}
}

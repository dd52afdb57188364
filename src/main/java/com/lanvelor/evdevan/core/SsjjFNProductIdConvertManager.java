/*
 * Maps a product id to the id used for billing. As written, convert returns the id it is given.
 */
package com.lanvelor.evdevan.core;

import android.content.Context;

/**
 * 计费点转换；没有转换表时原样返回
 */
public class SsjjFNProductIdConvertManager {

	private static SsjjFNProductIdConvertManager mInstance = new SsjjFNProductIdConvertManager();

	public static SsjjFNProductIdConvertManager getInstance() {
		return mInstance;
	}

	public String convert(Context context, String productId) {
		return productId;
	}
}

/*
 * Receives one result: a status code, a message and optional params.
 */
package com.lanvelor.evdevan.core;

/**
 * 通用回调
 */
public interface SsjjFNListener {

	void onCallback(int code, String msg, SsjjFNParams params);
}

/*
 * Result of adapter init; onFailed gets the message when platform init throws.
 */
package com.lanvelor.evdevan.core.listener;

public interface SsjjFNInitListener {

	void onSucceed();

	void onFailed(String msg);
}

/*
 * Result of one share sent through a plugin's share call.
 */
package com.lanvelor.evdevan.core.share;

public interface FNShareListener {
	void onSucceed(FNShareItem item);

	void onFail(FNShareItem item, String msg);

	void onCancel(FNShareItem item);
}

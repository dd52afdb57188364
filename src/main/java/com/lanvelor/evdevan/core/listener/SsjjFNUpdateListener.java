/*
 * Outcomes of a version check and update; FNAdapter passes one game listener, wrapped twice, to
 * both the core check and the platform check.
 */
package com.lanvelor.evdevan.core.listener;

public interface SsjjFNUpdateListener {

	void onException(String msg);

	void onCancelNormalUpdate();

	void onCancelForceUpdate();

	void onCheckVersionFailure();

	void onForceUpdateLoading();

	void onNormalUpdateLoading();

	void onNetWorkError();

	void onNotNewVersion();

	void onNotSDCard();
}

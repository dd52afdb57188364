/*
 * Account events for the game; after an account switch FNAdapter reports the new user through
 * onSwitchUser instead of onLoginSucceed.
 */
package com.lanvelor.evdevan.core.listener;

import com.lanvelor.evdevan.core.entity.SsjjFNUser;

public interface SsjjFNUserListener {

	void onLoginSucceed(SsjjFNUser user);

	void onLoginFailed(String msg);

	void onLoginCancel();

	void onLogout();

	void onLogoutException(String msg);

	void onSwitchUser(SsjjFNUser user);
}

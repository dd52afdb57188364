/*
 * Forwards each user event to an inner listener given later through setInnerListener, and drops
 * the event while that listener is null. One object can thus be registered early, and the game's
 * listener can be attached, swapped or removed later without registering again.
 */
package com.lanvelor.evdevan.core.listener;

import com.lanvelor.evdevan.core.entity.SsjjFNUser;

/**
 * 转发给游戏设置的监听
 */
public class SsjjFNUserListenerImpl implements SsjjFNUserListener {

	private SsjjFNUserListener mInnerListener = null;

	public SsjjFNUserListenerImpl() {
	}

	/**
	 * Takes effect from the next event on; passing null stops forwarding.
	 */
	public void setInnerListener(SsjjFNUserListener l) {
		mInnerListener = l;
	}

	@Override
	public void onLoginSucceed(SsjjFNUser user) {
		if (mInnerListener != null) {
			mInnerListener.onLoginSucceed(user);
		}
	}

	@Override
	public void onLoginFailed(String msg) {
		if (mInnerListener != null) {
			mInnerListener.onLoginFailed(msg);
		}
	}

	@Override
	public void onLoginCancel() {
		if (mInnerListener != null) {
			mInnerListener.onLoginCancel();
		}
	}

	@Override
	public void onLogout() {
		if (mInnerListener != null) {
			mInnerListener.onLogout();
		}
	}

	@Override
	public void onLogoutException(String msg) {
		if (mInnerListener != null) {
			mInnerListener.onLogoutException(msg);
		}
	}

	@Override
	public void onSwitchUser(SsjjFNUser user) {
		if (mInnerListener != null) {
			mInnerListener.onSwitchUser(user);
		}
	}
}

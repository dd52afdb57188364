/*
 * Signals that exit is done; FNAdapter.exit calls it after the platform's exitApp.
 */
package com.lanvelor.evdevan.core.listener;

public interface SsjjFNExitListener {

	void onCompleted();
}

/*
 * Callback for the platform exit dialog; FNAdapter calls only onExit on it.
 */
package com.lanvelor.evdevan.core.listener;

public interface SsjjFNExitDialogListener {

	void onCancel();

	void onExit();
}

/*
 * Events from FNShare's chooser: shown, failed to show, target clicked, cancelled.
 */
package com.lanvelor.evdevan.core.share;

public interface FNShareDialogListener {
	void onClickShareTo(String to, FNShareItem item);

	void onCancel(FNShareItem item);

	void onShowSucc(FNShareItem item);

	void onShowFail(FNShareItem item, String tips);
}

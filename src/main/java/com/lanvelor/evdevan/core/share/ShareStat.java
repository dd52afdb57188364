/*
 * Singleton that turns a share error into a "share" statistics event labelled with the item's
 * share type.
 */
package com.lanvelor.evdevan.core.share;

import android.content.Context;

import com.lanvelor.evdevan.core.StatManager;

/**
 * Reports a share error as a statistics event.
 */
public class ShareStat {

	private static ShareStat mInstance = new ShareStat();

	public static ShareStat getInstance() {
		return mInstance;
	}

	public void shareStat(Context context, FNShareItem item, int code, String msg) {
		// The value joins code and message with '#', so 3 and "denied" give "3#denied"; a null
		// item gives an empty label.
		StatManager.getInstance().sendEvent(context, "share", item == null ? "" : item.shareType, code + "#" + msg);
	}
}

/*
 * FNShare calls init and release once per activity, isSurport to route a target, getName for
 * chooser labels and share to send.
 */
package com.lanvelor.evdevan.core.share;

import android.app.Activity;
import android.graphics.Bitmap;

import java.util.List;

/**
 * One share plugin (com.lanvelor.evdevan.share.<tag>.FNShareImpl), offering the targets of its
 * getSurportList.
 */
public interface FNShareApi {
	boolean checkShare(String shareTo);

	Bitmap getIcon(String shareTo);

	String getName(String shareTo);

	List<String> getSurportList();

	void init(Activity activity);

	boolean isSurport(String shareTo);

	void release(Activity activity);

	void share(Activity activity, String shareTo, FNShareItem item, FNShareListener listener);
}

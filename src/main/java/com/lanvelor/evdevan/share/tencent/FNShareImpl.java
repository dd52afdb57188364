/*
 * Offers QQ friends and QQ Zone as share targets to the share core through the FNShareApi
 * interface. init must run first: it fills the supported list, display names and icons for both
 * targets, then initialises the TencentShare singleton with qqAppId. release unregisters that
 * singleton. share checks the target against the list and picks a ShareStyle from the item's
 * shareType and image URL. It then hands the item, target and listener to TencentShare's
 * openTCEntryActivityAndShare.
 */
package com.lanvelor.evdevan.share.tencent;

import android.app.Activity;
import android.graphics.Bitmap;

import com.lanvelor.evdevan.core.share.FNShareApi;
import com.lanvelor.evdevan.core.share.FNShareItem;
import com.lanvelor.evdevan.core.share.FNShareListener;
import com.lanvelor.evdevan.core.share.ShareUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The QQ share plugin: offers qq_friends and qq_zone through TencentShare.
 */
public class FNShareImpl implements FNShareApi {
	/** QQ app id passed to TencentShare.init */
	public static String qqAppId = "YOUR_QQ_APP_ID";

	/**
	 * Three parallel stores keyed by the shareTo string; addSurportList is their only writer and
	 * fills all three together, so each listed target has an entry in each.
	 */
	private final List<String> mSurportList = new ArrayList<String>();
	private final Map<String, String> mNames = new HashMap<String, String>();
	private final Map<String, Bitmap> mIcons = new HashMap<String, Bitmap>();

	private void addSurportList(Activity activity, String shareTo, String name) {
		mSurportList.add(shareTo);
		mNames.put(shareTo, name);
		mIcons.put(shareTo, ShareUtil.getShareIcon(activity, shareTo));
	}

	@Override
	public boolean checkShare(String shareTo) {
		return true;
	}

	@Override
	public Bitmap getIcon(String shareTo) {
		// Returns null for any target that init did not register.
		return mIcons.get(shareTo);
	}

	@Override
	public String getName(String shareTo) {
		return mNames.get(shareTo);
	}

	@Override
	public List<String> getSurportList() {
		return mSurportList;
	}

	@Override
	public void init(Activity activity) {
		// Clearing first stops a second init from listing each target twice, since mSurportList is
		// a list and accepts duplicates.
		mSurportList.clear();
		mNames.clear();
		mIcons.clear();
		addSurportList(activity, "qq_friends", "QQ好友");
		addSurportList(activity, "qq_zone", "QQ空间");
		TencentShare.getInstance().init(activity, qqAppId);
	}

	@Override
	public boolean isSurport(String shareTo) {
		// Before init the list is empty, so every target counts as unsupported.
		return mSurportList.contains(shareTo);
	}

	@Override
	public void release(Activity activity) {
		TencentShare.getInstance().unregister();
	}

	@Override
	public void share(Activity activity, String shareTo, FNShareItem item, FNShareListener listener) {
		// An unsupported target fails through the listener and never reaches TencentShare.
		if (!isSurport(shareTo)) {
			if (listener != null) {
				listener.onFail(item, "不支持分享到 " + shareTo);
			}
			return;
		}
		// Example: shareType "image" with imageUrl "" gives IMAGE, and with a non-empty URL gives
		// IMAGEURL; any other type, including null, stays TEXT.
		ShareStyle style = ShareStyle.TEXT;
		if ("link".equalsIgnoreCase(item.shareType)) {
			style = ShareStyle.LINK;
		} else if ("image".equalsIgnoreCase(item.shareType)) {
			style = item.imageUrl != null && item.imageUrl.length() > 0 ? ShareStyle.IMAGEURL : ShareStyle.IMAGE;
		}
		// Any target other than qq_zone goes to QQ; after the support check above, that can only
		// be qq_friends.
		TencentShare.getInstance().openTCEntryActivityAndShare(activity, item,
				"qq_zone".equals(shareTo) ? ShareTarget.QQZONE : ShareTarget.QQ, style, listener);
	}
}

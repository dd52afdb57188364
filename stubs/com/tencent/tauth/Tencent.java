// Stand-in for the QQ SDK (not available here): only the members this project calls.
// It acts as the QQ app would: installed when the device has the package com.tencent.mobileqq, a
// share opens QQAppScreen for a result (10103 QQ, 10104 QZone), and handleResultData reads that
// result back into the listener.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

public class Tencent {
	static final String PACKAGE = "com.tencent.mobileqq";
	static final String EXTRA_RESULT = "_qq_result";

	private final String mAppId;

	private Tencent(String appId) {
		mAppId = appId;
	}

	/**
	 * The context is ignored here, while the QQ SDK uses it to build the instance.
	 */
	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		open(activity, "QQ", params, 10103, listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		open(activity, "QQ空间", params, 10104, listener);
	}

	public void publishToQzone(Activity activity, Bundle params, IUiListener listener) {
		open(activity, "QQ空间", params, 10104, listener);
	}

	private void open(Activity activity, String title, Bundle params, int requestCode, IUiListener listener) {
		try {
			activity.getPackageManager().getPackageInfo(PACKAGE, 0);
		} catch (Exception e) {
			listener.onError(new UiError(-1, "未安装QQ", null));
			return;
		}
		Intent intent = new Intent(activity, QQAppScreen.class);
		intent.putExtra(QQAppScreen.EXTRA_TITLE, title);
		intent.putExtra("appid", mAppId);
		intent.putExtras(params);
		activity.startActivityForResult(intent, requestCode);
	}

	public void releaseResource() {
	}

	public static boolean handleResultData(Intent data, IUiListener listener) {
		if (data == null || listener == null || !data.hasExtra(EXTRA_RESULT)) {
			return false;
		}
		String result = data.getStringExtra(EXTRA_RESULT);
		if ("complete".equals(result)) {
			listener.onComplete(new JSONObject());
		} else if ("cancel".equals(result)) {
			listener.onCancel();
		} else {
			listener.onError(new UiError(-1, result, null));
		}
		return true;
	}
}

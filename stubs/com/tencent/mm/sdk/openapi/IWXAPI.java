// Stand-in for the WeChat SDK (not available here): only the members this project calls.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
	int getWXAppSupportAPI();

	boolean isWXAppInstalled();

	boolean registerApp(String appId);

	boolean sendReq(BaseReq req);

	void unregisterApp();

	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}

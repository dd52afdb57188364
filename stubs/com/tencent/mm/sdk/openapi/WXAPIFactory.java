// Stand-in for the WeChat SDK (not available here): only the members this project calls.
// It acts as the WeChat app would: installed when the device has the package com.tencent.mm, a
// request opens WXAppScreen showing what is shared, and its answer comes back to the calling
// app's <package>.wxapi.WXEntryActivity.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {
	static final String PACKAGE = "com.tencent.mm";
	static final String EXTRA_APP = "_wxapi_app";
	static final String EXTRA_CONTENT = "_wxapi_content";
	static final String EXTRA_TRANSACTION = "_wxapi_transaction";
	static final String EXTRA_ERR_CODE = "_wxapi_errcode";
	static final String EXTRA_ERR_STR = "_wxapi_errstr";

	/**
	 * appId and check are ignored here, while the WeChat SDK keeps the app id for its requests and
	 * check turns on its signature check.
	 */
	public static IWXAPI createWXAPI(final Context context, String appId, boolean check) {
		return new IWXAPI() {
			private PackageInfo getWeChat() {
				try {
					return context.getPackageManager().getPackageInfo(PACKAGE, 0);
				} catch (Exception e) {
					return null;
				}
			}

			@Override
			public int getWXAppSupportAPI() {
				PackageInfo info = getWeChat();
				return info == null ? 0 : info.versionCode;
			}

			@Override
			public boolean isWXAppInstalled() {
				return getWeChat() != null;
			}

			@Override
			public boolean registerApp(String id) {
				return isWXAppInstalled();
			}

			@Override
			public boolean sendReq(BaseReq req) {
				if (req == null || !isWXAppInstalled()) {
					return false;
				}
				Intent intent = new Intent(context, WXAppScreen.class);
				intent.putExtra(EXTRA_APP, context.getPackageName());
				intent.putExtra(EXTRA_CONTENT, req.toString());
				intent.putExtra(EXTRA_TRANSACTION, req.transaction);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				return true;
			}

			@Override
			public void unregisterApp() {
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || handler == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
					return false;
				}
				BaseResp resp = new BaseResp();
				resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
				resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
				resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
				handler.onResp(resp);
				return true;
			}
		};
	}
}

/*
 * Matches each WeChat response to the share that caused it. The sender calls onSend with the
 * request, item and listener, which stores them under the request's transaction before the
 * response arrives. init stores the IWXAPI, and handleWeixin passes each incoming intent to that
 * API together with mHandler. mHandler's onResp removes the stored entry and calls the listener
 * once with succeed, cancel or fail. All of this state lives in one static instance.
 */
package com.lanvelor.evdevan.share.wechat;

import android.app.Activity;
import android.content.Intent;

import com.lanvelor.evdevan.core.LogUtil;
import com.lanvelor.evdevan.core.share.FNShareItem;
import com.lanvelor.evdevan.core.share.FNShareListener;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * Remembers each request sent to WeChat by its transaction, and turns WeChat's answer (delivered
 * to FNWXHandlerActivity) into the listener's succeed, cancel or fail.
 */
public class ShareWechatCallback {

	private static ShareWechatCallback mInstance = new ShareWechatCallback();

	/**
	 * An entry leaves this map only when a response with the same transaction arrives.
	 */
	private final Map<String, SendInfo> mSendInfos = new HashMap<String, SendInfo>();
	private IWXAPI mApi;

	public static class SendInfo {
		public FNShareItem item;
		public FNShareListener listener;
	}

	private final IWXAPIEventHandler mHandler = new IWXAPIEventHandler() {
		@Override
		public void onReq(BaseReq req) {
		}

		@Override
		public void onResp(BaseResp resp) {
			// Removing rather than reading means a repeated response for the same transaction
			// finds nothing and is ignored.
			SendInfo info = mSendInfos.remove(resp.transaction);
			LogUtil.i("wx resp " + resp.transaction + ": " + resp.errCode + " " + resp.errStr);
			if (info == null || info.listener == null) {
				return;
			}
			if (resp.errCode == BaseResp.ERR_OK) {
				info.listener.onSucceed(info.item);
			} else if (resp.errCode == BaseResp.ERR_USER_CANCEL) {
				info.listener.onCancel(info.item);
			} else {
				// Example: errCode -3 with a null errStr gives the listener the message 分享失败 (-3).
				info.listener.onFail(info.item, resp.errStr == null ? "分享失败 (" + resp.errCode + ")" : resp.errStr);
			}
		}
	};

	public static ShareWechatCallback getInstance() {
		return mInstance;
	}

	public void init(Activity activity, IWXAPI api) {
		mApi = api;
	}

	public void onSend(BaseReq req, SendInfo info) {
		mSendInfos.put(req.transaction, info);
	}

	public boolean handleWeixin(Intent intent) {
		// Before init, or with no intent, this returns false without calling the API.
		if (mApi == null || intent == null) {
			return false;
		}
		return mApi.handleIntent(intent, mHandler);
	}
}

/*
 * Runs QQ and QZone sharing through the Tencent SDK as one process-wide instance, with shared
 * state kept in fields between calls. init creates the SDK object that every share method calls,
 * so it has to run first. openTCEntryActivityAndShare stores the item and listener and starts
 * TCEntryActivity with the target and style. shareFromTCEntryActivity checks that state, records
 * the activity, and picks a method by style and then by target; that method fills a Bundle and
 * calls the SDK with the shared ShareBaseUIListener. onActivityResult forwards SDK results to that
 * listener, which posts them to the main thread, where finishShareOn* closes the entry activity
 * and notifies the FNShareListener.
 */
package com.lanvelor.evdevan.share.tencent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.lanvelor.evdevan.core.LogUtil;
import com.lanvelor.evdevan.core.share.FNShareItem;
import com.lanvelor.evdevan.core.share.FNShareListener;
import com.lanvelor.evdevan.share.wechat.ShareUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.ArrayList;

public class TencentShare implements IShareManager {

	/**
	 * Activity passed to every SDK call and closed by finishShare; set only by
	 * shareFromTCEntryActivity.
	 */
	private Activity mTCEntryActivity;

	private Tencent mTencent;

	/**
	 * One listener reused across shares, created lazily by getShareBaseUIListener and cancelled
	 * and dropped by unregister.
	 */
	private ShareBaseUIListener mBaseUIListener;

	/**
	 * Item and listener of the current share, overwritten by each share call and reported back in
	 * the finishShareOn* callbacks.
	 */
	private FNShareItem mFnShareItem;
	private FNShareListener mListener;
	private String mAppId;

	/**
	 * Turns SDK callbacks into Handler messages on the main looper, so the finishShareOn* methods
	 * and the app listener always run on the UI thread.
	 */
	public static class ShareBaseUIListener implements IUiListener {

		private static final int ON_COMPLETE = 0;
		private static final int ON_ERROR = 1;
		private static final int ON_CANCEL = 2;

		/**
		 * Set by cancel and never reset, so a cancelled instance ignores every later callback;
		 * unregister nulls the field so the next share gets a fresh instance.
		 */
		private boolean mIsCaneled;
		/**
		 * Looks up the singleton through getInstance when each message is handled, instead of
		 * holding a reference to it.
		 */
		private Handler mHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case ON_COMPLETE:

					TencentShare.getInstance().finishShareOnSuccess();
					break;
				case ON_ERROR:

					UiError uiError = (UiError) msg.obj;
					// The detail is appended only when present: errorMessage "x" with detail "y"
					// gives "x, y", and with a null detail gives "x".
					TencentShare.getInstance().finishShareOnFailed(uiError.errorMessage + (uiError.errorDetail == null ? "" : (", " + uiError.errorDetail)));
					break;
				case ON_CANCEL:

					TencentShare.getInstance().finishShareOnCancel();
					break;

				}
			}
		};

		/**
		 * Also removes messages that were posted but not yet handled, so a result already queued
		 * is dropped too.
		 */
		public void cancel() {
			mIsCaneled = true;
			mHandler.removeCallbacksAndMessages(null);
		}

		@Override
		public void onComplete(Object response) {

			if (mIsCaneled)
				return;

			Message msg = mHandler.obtainMessage();
			msg.what = ON_COMPLETE;
			msg.obj = response;
			mHandler.sendMessage(msg);
		}

		@Override
		public void onError(UiError e) {

			if (mIsCaneled)
				return;

			Message msg = mHandler.obtainMessage();
			msg.what = ON_ERROR;
			msg.obj = e;
			mHandler.sendMessage(msg);
		}

		@Override
		public void onCancel() {

			if (mIsCaneled)
				return;

			Message msg = mHandler.obtainMessage();
			msg.what = ON_CANCEL;
			mHandler.sendMessage(msg);
		}
	}

	private static TencentShare mInstance = null;

	/**
	 * Creates the instance lazily under the class lock; after unregister clears it, the next call
	 * builds a new empty instance.
	 */
	public static TencentShare getInstance() {
		synchronized (TencentShare.class) {
			if (mInstance == null) {
				mInstance = new TencentShare();
			}
			return mInstance;
		}
	}

	private TencentShare() {
	}

	/**
	 * With a null activity only the appId is stored and mTencent keeps its previous value.
	 */
	public void init(Activity activity, String appId) {

		this.mAppId = appId;

		if (activity != null) {
			mTencent = Tencent.createInstance(mAppId, activity);
		}
	}

	/**
	 * The item and listener are checked first because the failure path reports through the
	 * listener; without them the error is only logged. The later checks report through
	 * finishShareOnFailed.
	 */
	protected void shareFromTCEntryActivity(Activity activity, ShareTarget target, ShareStyle shareStyle) {

		if (mFnShareItem == null || mListener == null) {
			LogUtil.e("shareError：FNShareItem Or FnShareListener must not be null\n please check your input");
			return;
		}

		if (activity == null) {
			finishShareOnFailed("activity must not be null");
			return;
		}

		if (target == null || shareStyle == null) {
			finishShareOnFailed("target and share style must not be null：null");
			return;
		}

		// Must be stored before dispatch, because the SDK calls and finishShare both read
		// mTCEntryActivity.
		setTCEntryActivity(activity);

		switch (shareStyle) {
		case TEXT:

			shareText(target, mFnShareItem, mListener);
			break;

		case IMAGE:

			shareImage(target, mFnShareItem, mListener);
			break;

		case IMAGEURL:

			shareImageUrl(target, mFnShareItem, mListener);
			break;

		case LINK:

			shareLink(target, mFnShareItem, mListener);
			break;

		default:
			finishShareOnFailed("no support this share style：" + shareStyle);
			break;
		}
	}

	/**
	 * A null activity is only logged and the listener is not told. The item and listener stay in
	 * the singleton; only the target and style travel as extras under "share_target" and
	 * "share_style".
	 */
	public void openTCEntryActivityAndShare(Activity activity, FNShareItem fnShareItem, ShareTarget target,
			ShareStyle shareStyle, FNShareListener listener) {

		if (activity == null) {
			LogUtil.e("Tencent Share error：you should init first");
			return;
		}

		updateItemAndListener(fnShareItem, listener);

		Intent intent = new Intent(activity, TCEntryActivity.class);
		intent.setAction("action_tencent_start_share");
		intent.putExtra("share_target", target);
		intent.putExtra("share_style", shareStyle);
		activity.startActivity(intent);
	}

	public void updateItemAndListener(FNShareItem fnShareItem, FNShareListener listener) {
		this.mFnShareItem = fnShareItem;
		this.mListener = listener;
	}

	private void setTCEntryActivity(Activity activity) {
		this.mTCEntryActivity = activity;
	}

	/**
	 * The listener is cancelled first so late SDK callbacks are ignored. Then the SDK resources
	 * are released, all share state is cleared, and the singleton is dropped.
	 */
	@Override
	public void unregister() {

		if (mBaseUIListener != null)
			mBaseUIListener.cancel();

		if (mTencent != null) {
			mTencent.releaseResource();
			mTencent = null;
		}

		this.mTCEntryActivity = null;
		this.mBaseUIListener = null;
		this.mFnShareItem = null;
		this.mListener = null;
		mInstance = null;
	}

	/**
	 * Blank counts as empty here: "  " gives false, whereas TextUtils.isEmpty("  ") is false, i.e.
	 * not empty.
	 */
	private boolean isNotEmpty(String s) {
		return s != null && s.trim().length() > 0;
	}

	/**
	 * Sets req_type 1 and dereferences title and desc, so both must be non-null. A value is
	 * trimmed and cut only when its trimmed length is over the limit, and the cut value is written
	 * back into the item. Example: a 35-character title becomes its first 30 characters; a
	 * 20-character one stays as given, untrimmed.
	 */
	private Bundle buildShareQQDefaultBundle(FNShareItem item) {
		Bundle params = new Bundle();
		params.putInt("req_type", 1);

		if (item.title.trim().length() > 30) {
			item.title = item.title.trim().substring(0, 30);
			LogUtil.e("分享标题title超过30字符，已截断");
		}

		if (item.desc.trim().length() > 40) {
			item.desc = item.desc.trim().substring(0, 40);
			LogUtil.e("分享描述desc超过40字符，已截断");
		}

		params.putString("title", item.title);
		params.putString("summary", item.desc);
		return params;
	}

	/**
	 * Same as the QQ bundle but with limits of 200 and 600 and a targetUrl from the link. imageUrl
	 * is a list holding thumbPath, or an empty list when thumbPath is empty.
	 */
	private Bundle buildShareQQZoneDefaultBundle(FNShareItem item) {
		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("targetUrl", item.link);

		if (item.title.trim().length() > 200) {
			item.title = item.title.trim().substring(0, 200);
			LogUtil.e("分享标题title超过200字符，已截断");
		}

		if (item.desc.trim().length() > 600) {
			item.desc = item.desc.trim().substring(0, 600);
			LogUtil.e("分享描述desc超过600字符，已截断");
		}

		params.putString("title", item.title);
		params.putString("summary", item.desc);
		ArrayList<String> imageUrls = new ArrayList<String>();
		if (!TextUtils.isEmpty(item.thumbPath)) {
			imageUrls.add(item.thumbPath);
		}
		params.putStringArrayList("imageUrl", imageUrls);
		return params;
	}

	/**
	 * Each key is added only for a non-blank field. The image comes from the local imagePath as a
	 * one-element list, and no length limits are applied.
	 */
	private Bundle buildPublishQQZoneDefaultBundle(FNShareItem item) {
		Bundle params = new Bundle();
		if (isNotEmpty(item.link)) {
			params.putString("targetUrl", item.link);
		}
		if (isNotEmpty(item.title)) {
			params.putString("title", item.title);
		}
		if (isNotEmpty(item.desc)) {
			params.putString("summary", item.desc);
		}
		if (isNotEmpty(item.imagePath)) {

			ArrayList<String> imageUrls = new ArrayList<String>();
			imageUrls.add(item.imagePath);
			params.putStringArrayList("imageUrl", imageUrls);
		}

		return params;
	}

	/**
	 * Text for QZone uses publishToQzone through the publish bundle rather than shareToQzone.
	 */
	public void shareText(ShareTarget target, FNShareItem item, final FNShareListener listener) {

		switch (target) {
		case QQ:

			shareTextToQQ(item, listener);
			break;

		case QQZONE:

			publishImageOrTextToQzone(item, listener);
			break;

		default:

			finishShareOnFailed("no such target");
			break;
		}
	}

	public void shareImage(ShareTarget target, FNShareItem item, final FNShareListener listener) {

		switch (target) {
		case QQ:

			shareImageToQQ(item, listener);
			break;

		case QQZONE:

			publishImageOrTextToQzone(item, listener);
			break;

		default:

			finishShareOnFailed("no such target");
			break;
		}
	}

	/**
	 * The thumbnail is resolved before dispatch, so both the QQ and the QZone link paths see an
	 * existing file or the copied default.
	 */
	public void shareLink(ShareTarget target, FNShareItem item, final FNShareListener listener) {

		checkThumbPath(mTCEntryActivity, item);

		switch (target) {
		case QQ:

			shareLinkToQQ(item, listener);
			break;

		case QQZONE:

			shareLinkToQQZone(item, listener);
			break;

		default:

			finishShareOnFailed("no such target");
			break;
		}
	}

	public void shareImageUrl(ShareTarget target, FNShareItem item, final FNShareListener listener) {

		switch (target) {
		case QQ:

			shareImageUrlToQQ(item, listener);
			break;

		case QQZONE:

			shareImageUrlToQQZone(item, listener);
			break;

		default:

			finishShareOnFailed("no such target");
			break;
		}
	}

	/**
	 * imageUrl wins over imagePath; both go under the same "imageUrl" key.
	 */
	private void shareTextToQQ(FNShareItem item, final FNShareListener listener) {

		updateItemAndListener(item, listener);

		Bundle params = buildShareQQDefaultBundle(item);
		params.putString("targetUrl", item.link);

		if (!TextUtils.isEmpty(item.imageUrl)) {
			params.putString("imageUrl", item.imageUrl);
		} else if (!TextUtils.isEmpty(item.imagePath)) {
			params.putString("imageUrl", item.imagePath);
		}

		mTencent.shareToQQ(mTCEntryActivity, params, getShareBaseUIListener());
	}

	/**
	 * Overrides the default req_type 1 with 5 and passes the local file under imageLocalUrl.
	 */
	private void shareImageToQQ(FNShareItem item, final FNShareListener listener) {

		updateItemAndListener(item, listener);

		Bundle params = buildShareQQDefaultBundle(item);
		params.putInt("req_type", 5);
		params.putString("imageLocalUrl", item.imagePath);

		mTencent.shareToQQ(mTCEntryActivity, params, getShareBaseUIListener());
	}

	/**
	 * The image URL serves both as the click target and as the shown image.
	 */
	private void shareImageUrlToQQ(FNShareItem item, final FNShareListener listener) {

		updateItemAndListener(item, listener);

		Bundle params = buildShareQQDefaultBundle(item);
		params.putString("targetUrl", item.imageUrl);
		params.putString("imageUrl", item.imageUrl);

		mTencent.shareToQQ(mTCEntryActivity, params, getShareBaseUIListener());
	}

	private void shareLinkToQQ(FNShareItem item, final FNShareListener listener) {

		updateItemAndListener(item, listener);

		Bundle params = buildShareQQDefaultBundle(item);
		params.putString("targetUrl", item.link);

		if (!TextUtils.isEmpty(item.thumbPath)) {
			params.putString("imageUrl", item.thumbPath);
		}

		mTencent.shareToQQ(mTCEntryActivity, params, getShareBaseUIListener());
	}

	private void shareTextToQQZone(FNShareItem item, final FNShareListener listener) {

		updateItemAndListener(item, listener);

		Bundle params = buildShareQQZoneDefaultBundle(item);
		mTencent.shareToQzone(mTCEntryActivity, params, getShareBaseUIListener());
	}

	private void publishImageOrTextToQzone(FNShareItem item, final FNShareListener listener) {

		updateItemAndListener(item, listener);

		Bundle params = buildPublishQQZoneDefaultBundle(item);
		// req_type 3 is set after the bundle is built, because the publish bundle sets no type of
		// its own.
		params.putInt("req_type", 3);
		mTencent.publishToQzone(mTCEntryActivity, params, getShareBaseUIListener());
	}

	/**
	 * Replaces the list put by the default bundle, with the thumbnail first, e.g. thumb "a" and
	 * image "b" give ["a", "b"].
	 */
	private void shareImageToQQZone(FNShareItem item, final FNShareListener listener) {

		updateItemAndListener(item, listener);

		Bundle params = buildShareQQZoneDefaultBundle(item);
		ArrayList<String> imageUrls = new ArrayList<String>();
		if (!TextUtils.isEmpty(item.thumbPath)) {
			imageUrls.add(item.thumbPath);
		}
		imageUrls.add(item.imagePath);
		params.putStringArrayList("imageUrl", imageUrls);
		mTencent.shareToQzone(mTCEntryActivity, params, getShareBaseUIListener());
	}

	/**
	 * Builds the same thumbnail-first list, e.g. ["a", imageUrl], and also makes the image URL the
	 * targetUrl.
	 */
	private void shareImageUrlToQQZone(FNShareItem item, final FNShareListener listener) {

		updateItemAndListener(item, listener);

		Bundle params = buildShareQQZoneDefaultBundle(item);
		ArrayList<String> imageUrls = new ArrayList<String>();
		if (!TextUtils.isEmpty(item.thumbPath)) {
			imageUrls.add(item.thumbPath);
		}
		imageUrls.add(item.imageUrl);
		params.putString("targetUrl", item.imageUrl);
		params.putStringArrayList("imageUrl", imageUrls);
		mTencent.shareToQzone(mTCEntryActivity, params, getShareBaseUIListener());
	}

	private void shareLinkToQQZone(FNShareItem item, final FNShareListener listener) {

		updateItemAndListener(item, listener);

		Bundle params = buildShareQQZoneDefaultBundle(item);
		mTencent.shareToQzone(mTCEntryActivity, params, getShareBaseUIListener());
	}

	/**
	 * A blank thumbPath or a path to a missing file is replaced in the item by a copy of the
	 * bundled default icon, made by ShareUtils.copyIcon.
	 */
	private void checkThumbPath(Activity activity, FNShareItem item) {

		if (!isNotEmpty(item.thumbPath) || !new File(item.thumbPath).exists()) {

			String defaultPath = "evdevan/share/thumbPath.png";
			String convertPath = ShareUtils.copyIcon(activity, defaultPath);
			LogUtil.i("convert thumbPath to: " + convertPath);
			item.thumbPath = convertPath;
		}
	}

	/**
	 * Lazy creation under the same class lock as getInstance.
	 */
	private ShareBaseUIListener getShareBaseUIListener() {
		synchronized (TencentShare.class) {
			if (mBaseUIListener == null) {
				mBaseUIListener = new ShareBaseUIListener();
			}

			return mBaseUIListener;
		}
	}

	public void onHandleIntent(Intent intent) {

	}

	/**
	 * Only RESULT_OK results with these codes are passed to the SDK; any other result produces no
	 * listener callback from here.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (mTencent == null)
			return;

		// 10103: QQ share, 10104: QZone share
		if (!(requestCode == 10103 || requestCode == 10104))
			return;

		if (resultCode == Activity.RESULT_OK) {
			Tencent.handleResultData(data, TencentShare.getInstance().getShareBaseUIListener());
		}
	}

	/**
	 * finishShare runs before the listener is told. The listener receives mFnShareItem, including
	 * any truncation or thumbnail change made during the share.
	 */
	public void finishShareOnSuccess() {
		finishShare();
		if (mListener != null) {
			mListener.onSucceed(mFnShareItem);
		}
	}

	public void finishShareOnCancel() {
		finishShare();
		if (mListener != null) {
			mListener.onCancel(mFnShareItem);
		}
	}

	public void finishShareOnFailed(String errMsg) {
		finishShare();
		if (mListener != null) {
			mListener.onFail(mFnShareItem, errMsg);
		}
	}

	/**
	 * Closing the entry activity is the only cleanup; the item, the listener and the SDK object
	 * stay in place.
	 */
	private void finishShare() {

		if (mTCEntryActivity != null) {
			mTCEntryActivity.finish();
		}
	}
}

/*
 * WeChat implementation of the FNShareApi share plugin. init registers the friend and moments
 * targets with their names and icons; share checks the target and item, initialises the
 * ShareWechat SDK wrapper once, downloads any thumbnail or image given as a URL, then calls
 * doShare. doShare either opens an official-account profile, shares image-with-text to moments
 * through an intent, or has doRealShare build an SDK request whose content type depends on which
 * item fields are set. send registers each request with ShareWechatCallback before sending it, so
 * the SDK reply can reach the listener. Caller listeners are wrapped so only the first outcome is
 * forwarded, and after a successful hand-off a timer polls the foreground activity to infer
 * completion.
 */
package com.lanvelor.evdevan.share.wechat;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.Toast;

import com.lanvelor.evdevan.core.DownUtil;
import com.lanvelor.evdevan.core.LogUtil;
import com.lanvelor.evdevan.core.SsjjFNListener;
import com.lanvelor.evdevan.core.SsjjFNLogManager;
import com.lanvelor.evdevan.core.SsjjFNParams;
import com.lanvelor.evdevan.core.share.FNShareApi;
import com.lanvelor.evdevan.core.share.FNShareItem;
import com.lanvelor.evdevan.core.share.FNShareListener;
import com.lanvelor.evdevan.core.share.ShareUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class FNShareImpl implements FNShareApi {
	/** 微信分享朋友 图标资源标识 */
	public static String TO_friends = "wechat_friends";
	/** 微信分享朋友圈 图标资源标识 */
	public static String TO_moments = "wechat_moments";
	/** 跳转到微信公众号 标识 */
	public static String JumpToBiz = "wechat_jumpbiz";
	
	/** 朋友圈(intent方式) 图标资源标识 */
	public static String TO_moments_intent = "wechat_moments_intent";

	/**
	 * Holds only the friends and moments targets; getSurportList hands out this live list, so
	 * init's reset and refill are visible to callers.
	 */
	private final List<String> mSurportList = new ArrayList<String>();
	/**
	 * Name and icon maps are keyed by shareTo and also hold TO_moments_intent, which is absent
	 * from the supported list.
	 */
	private final Map<String, String> mNames = new HashMap<String, String>();
	private final Map<String, Bitmap> mIcons = new HashMap<String, Bitmap>();

	/**
	 * Guards the single ShareWechat.init call per instance; init() does not clear it.
	 */
	private boolean hasInit = false;
	/**
	 * Set by init and again by every share; used for icons, toasts, events and the host package
	 * name in the stay check.
	 */
	private Activity mActivity = null;
	/**
	 * At most one thumbnail download is pending; shareAsync cancels the previous one.
	 */
	private LoadImageUrlTask mLoadImageUrlTask = null;
	private Timer mTimer = null;
	/**
	 * One polling timer and task at a time; cancelCheckStayInWX nulls both.
	 */
	private CheckStayInWXTask mTask = null;
	/**
	 * Reused by checkShare so repeated calls update one toast instead of stacking new ones; init
	 * clears it.
	 */
	private Toast mToast;
	
	/**
	 * Milliseconds between polls; with the 150-second timeout this gives about 300 polls.
	 */
	private static final int CHECK_INTERVAL = 500;

	/**
	 * Loads the icon through mActivity, so init must set mActivity before calling this.
	 */
	private void addSurportList(String shareTo, String name) {
		mSurportList.add(shareTo);
		mNames.put(shareTo, name);
		mIcons.put(shareTo, ShareUtil.getShareIcon(mActivity, shareTo));
	}

	/**
	 * Called from both the timer thread and the listener wrapper; the hasCancel flag makes a poll
	 * that begins after this return at once.
	 */
	private void cancelCheckStayInWX() {
		LogUtil.i("cancel check stay");
		if (mTimer != null) {
			mTimer.cancel();
		}
		mTimer = null;

		if (mTask != null) {
			mTask.hasCancel = true;
		}
		mTask = null;
	}

	/**
	 * Replaces a blank or missing thumbnail with a bundled icon copied to a file, mutating the
	 * item so later steps use the copy.
	 */
	private void checkThumbPath(Activity activity, FNShareItem item) {
		if (!isNotEmpty(item.thumbPath) || !new File(item.thumbPath).exists()) {
			String convertPath = ShareUtils.copyIcon(activity, "evdevan/share/thumbPath.png");
			LogUtil.i("convert thumbPath to: " + convertPath);
			item.thumbPath = convertPath;
		}
	}

	/**
	 * 分享到微信朋友/朋友圈(调起微信客户端直接分享)
	 * 
	 * @return 是否成功调起分享
	 */
	private boolean doRealShare(Activity activity, String shareTo, FNShareItem item, FNShareListener listener) {

		ShareWechat share = ShareWechat.getInstance();
		// Any target other than TO_friends (case-insensitive) goes to the timeline, e.g.
		// "wechat_moments_intent" too.
		int scene = TO_friends.equalsIgnoreCase(shareTo) ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;

		boolean isSendOk = false;
		// Checked before the toast; this path returns early, so the listener gets only this one
		// failure and no start event is logged.
		if (scene == SendMessageToWX.Req.WXSceneTimeline && !ShareWechat.getInstance().checkIsSupportMoments()) {
			if (null != listener) {
				listener.onFail(item, "\u60a8\u7684\u5fae\u4fe1\u7248\u672c\u4e0d\u652f\u6301\u5206\u4eab\u5230\u5fae\u4fe1\u670b\u53cb\u5708");
			}
			return isSendOk;

		}
		showSendingMsg();

		// Fields are tried in order link, imageUrl, imagePath, desc, title; the first non-blank
		// one picks the shareType. If all are blank nothing is sent and the failure below fires.
		if (isNotEmpty(item.link)) {
			/* text 链接 */
			item.shareType = "link";
			String title = item.title;
			// E.g. title "A" and desc "B" become "A | B" on the timeline; friends receive title
			// and desc separately.
			if (scene == SendMessageToWX.Req.WXSceneTimeline && isNotEmpty(item.desc)) {// 分享到朋友圈，将title和desc都分享出去
				title = title + " | " + item.desc;
			}

			// 检测一下 thumbPath, 如果是空/不存在，用默认icon
			checkThumbPath(activity, item);

			byte[] thumbData = ShareUtil.getBitmapByteArrayFit32kForShareLink(mActivity, item.thumbPath);
			// Only logged; the link is still sent with a null thumbnail.
			if (isNotEmpty(item.thumbPath) && thumbData == null) {
				LogUtil.e("\u627e\u4e0d\u5230\u7f29\u7565\u56fe thumbPath: " + item.thumbPath);
			}
			SendMessageToWX.Req req = share.shareLink(item.link, title, item.desc, thumbData);
			req.scene = scene;

			isSendOk = send(req, item, listener);
		} else if (isNotEmpty(item.imageUrl)) {
			/* picture 图片 */
			item.shareType = "image";
			// 缩略图取不到时，异步下载网络图片作为缩略图
			byte[] imgData = ShareUtil.getBitmapByteArrayFit32k(mActivity, item.thumbPath, false);
			// No usable local thumbnail: download imageUrl in the background and send later. True
			// is returned at once so polling starts, and a later send failure is reported from
			// onPostExecute.
			if (imgData == null) {
				shareAsync(item, scene, listener);
				isSendOk = true;
			} else {
				SendMessageToWX.Req req = share.shareImgUrl(item.imageUrl, imgData);
				req.scene = scene;

				isSendOk = send(req, item, listener);
			}
		} else if (isNotEmpty(item.imagePath)) {
			/* picture 图片 */
			item.shareType = "image";

			// Thumbnail comes from thumbPath first, else from the image itself.
			byte[] imgData = ShareUtil.getBitmapByteArrayFit32k(mActivity, item.thumbPath, false);
			if (imgData == null) {
				imgData = ShareUtil.getBitmapByteArrayFit32k(mActivity, item.imagePath, false);
			}

			SendMessageToWX.Req req = share.shareImgPath(item.imagePath, imgData);
			req.scene = scene;

			isSendOk = send(req, item, listener);
		} else if (isNotEmpty(item.desc)) {
			/* text 文本 */
			item.shareType = "text";

			// Reached only when link and both image sources are blank; a non-blank title is
			// prefixed.
			String text = item.desc;
			if (isNotEmpty(item.title)) {
				text = item.title + " | " + item.desc;
			}

			SendMessageToWX.Req req = share.shareText(text);
			req.scene = scene;

			isSendOk = send(req, item, listener);
		} else if (isNotEmpty(item.title)) {
			/* text 文本 */
			item.shareType = "text";

			String text = item.title;
			if (isNotEmpty(item.desc)) {
				text = item.title + " | " + item.desc;
			}

			SendMessageToWX.Req req = share.shareText(text);
			req.scene = scene;

			isSendOk = send(req, item, listener);
		}

		LogUtil.i("start send \n" + item);
		LogUtil.i("isSendOk " + isSendOk);

		// only for statics
		SsjjFNLogManager.getInstance().sendEvent(mActivity, "share", shareTo, (item == null ? "" : item.shareType) + "#start");

		if (!isSendOk && null != listener) {
			listener.onFail(item, "\u8c03\u8d77\u5fae\u4fe1\u5206\u4eab\u5931\u8d25");
		}

		return isSendOk;
	}

	/**
	 * 分享时的接口。 用来判断 真实分享、分享到公众号等
	 */
	private void doShare(Activity activity, String shareTo, FNShareItem item, FNShareListener listener) {
		// Both the SDK callback and the poller may report an outcome, so the wrapper forwards only
		// the first and stops polling on any of them.
		WrapShareListener wrapListener = new WrapShareListener(shareTo, listener);

		if (JumpToBiz.equalsIgnoreCase(shareTo)) {
			jumpToBiz(item, wrapListener);
		} else {
			boolean ok;
			// Only moments with a caller-set shareType "imageWithText" uses the intent. Its return
			// skips polling because the intent path reports its own outcome; an exception falls
			// back to the SDK share.
			if (shareTo.equalsIgnoreCase(TO_moments) && item.shareType.equalsIgnoreCase("imageWithText")) {
				try {
					doShareByIntent(activity, item, wrapListener);
					LogUtil.i("share image with text by intent");
					return;// 返回 不走startCheckStayInWX
				} catch (Exception e) {
					e.printStackTrace();
					ok = doRealShare(activity, shareTo, item, wrapListener);
				}
			} else {
				ok = doRealShare(activity, shareTo, item, wrapListener);
			}

			// Polling starts only when the hand-off reported true.
			if (ok) {
				startCheckStayInWX(activity, item, wrapListener);
			}
		}
	}

	/**
	 * 通过intent分享图片或图片加文本到微信
	 * 
	 * @return 是否分享成功
	 */
	private boolean doShareByIntent(Activity activity, FNShareItem item, FNShareListener listener) {
		showSendingMsg();

		boolean success = false;

		ShareWechat wechat = ShareWechat.getInstance();

		// Through doShare only "imageWithText" reaches here; "image" shares imagePath alone.
		if (item.shareType.equalsIgnoreCase("image")) {
			success = wechat.shareImgByIntent(activity, item.imagePath);
			if (success) {
				listener.onSucceed(item);
			}
		} else if (item.shareType.equalsIgnoreCase("imageWithText")) {
			String text = item.desc;
			if (isNotEmpty(item.title)) {
				text = item.title + " | " + item.desc;
			}

			success = wechat.shareImgWithTextByIntent(activity, item.imagePath, text);
			if (success) {
				listener.onSucceed(item);
			}
		} else {
			listener.onFail(item, "share fail: share way is not supported");
		}

		// An unsupported type reports twice, but the wrapped listener forwards only the first.
		if (!success) {
			listener.onFail(item, "\u60a8\u672a\u5b89\u88c5\u5fae\u4fe1");
		}

		return success;

	}

	/**
	 * Any exception from the lookup, such as NameNotFoundException when the package is absent,
	 * counts as not installed.
	 */
	private boolean hasInstallApp() {
		PackageManager packageManager = mActivity.getPackageManager();
		PackageInfo packageInfo = null;
		try {
			packageInfo = packageManager.getPackageInfo("com.tencent.mm", PackageManager.GET_PERMISSIONS);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		if (packageInfo != null) {
			return true;
		}
		return false;
	}

	/**
	 * Null and whitespace-only strings count as empty, e.g. "  " gives false.
	 */
	private boolean isNotEmpty(String str) {
		if (str == null || str.trim().length() <= 0) {
			return false;
		}
		return true;
	}

	private boolean jumpToBiz(FNShareItem item, FNShareListener listener) {
		// Title and desc are passed to jumpToBizProfile as its two arguments, and no polling
		// follows.
		BaseReq req = ShareWechat.getInstance().jumpToBizProfile(item.title, item.desc);
		return send(req, item, listener);
	}

	private void reset() {
		mIcons.clear();
		mNames.clear();
		mSurportList.clear();
	}

	private boolean send(BaseReq req, FNShareItem item, FNShareListener listener) {
		// The item and listener are registered with ShareWechatCallback first, so they are in
		// place before the request leaves.
		ShareWechatCallback.SendInfo info = new ShareWechatCallback.SendInfo();
		info.item = item;
		info.listener = listener;

		ShareWechatCallback.getInstance().onSend(req, info);
		return ShareWechat.getInstance().send(req);
	}

	private void shareAsync(final FNShareItem item, final int scene, final FNShareListener listener) {
		// cancel(true) keeps the old task's onPostExecute from running, so a stale download cannot
		// send a share.
		if (mLoadImageUrlTask != null) {
			mLoadImageUrlTask.hasCancel = true;
			mLoadImageUrlTask.cancel(true);
			mLoadImageUrlTask = null;
		}

		mLoadImageUrlTask = new LoadImageUrlTask() {
			// Captured when the task is created, for the timing log.
			long start = System.currentTimeMillis();

			@Override
			protected void onPostExecute(byte[] result) {
				// result is null when the download failed; the request is still built and sent.
				SendMessageToWX.Req req = ShareWechat.getInstance().shareImgUrl(item.imageUrl, result);
				req.scene = scene;

				boolean isSendOk = send(req, item, listener);

				LogUtil.i("size = " + (result == null ? "null" : result.length));
				LogUtil.i("async " + (System.currentTimeMillis() - start) + "ms");
				LogUtil.i("start send \n" + item);
				LogUtil.i("send " + isSendOk);
				if (!isSendOk && null != listener) {
					listener.onFail(item, "\u8c03\u8d77\u5fae\u4fe1\u5206\u4eab\u5931\u8d25");
				}
			}
		};
		mLoadImageUrlTask.execute(item.imageUrl);
	}

	private void showSendingMsg() {
		if (mActivity != null) {
			Toast.makeText(mActivity, "\u6b63\u5728\u5206\u4eab\u5230\u5fae\u4fe1...", Toast.LENGTH_SHORT).show();
		}
	}

	private void startCheckStayInWX(Activity activity, FNShareItem item, FNShareListener listener) {
		cancelCheckStayInWX();

		// Without GET_TASKS no polling runs, and the outcome comes only from the SDK callback.
		if (!ShareUtil.hasPermission(activity, "android.permission.GET_TASKS")) {
			LogUtil.i("start check stay cancel, no permission: android.permission.GET_TASKS");
			return;
		}

		LogUtil.i("start check stay");

		mTimer = new Timer();
		mTask = new CheckStayInWXTask(activity, item, listener);
		// First poll immediately, then every 500 ms on the Timer thread.
		mTimer.schedule(mTask, 0, CHECK_INTERVAL);
	}

	@SuppressWarnings("unused")
	private void testTopAty(final Activity activity) {
		// Logs the top task's package and class 20 times, 500 ms apart, on a background thread:
		// about 10 seconds in all.
		final ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);

		new Thread() {
			public void run() {
				int count = 20;
				while (count-- > 0) {
					ComponentName top = am.getRunningTasks(1).get(0).topActivity;
					LogUtil.i("top pkg: " + top.getPackageName() + ", cls: " + top.getClassName());

					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			};
		}.start();
	}

	@Override
	public boolean checkShare(String shareTo) {
		// shareTo is ignored; only the package's presence decides.
		if (hasInstallApp()) {
			return true;
		} else {
			if (mToast == null) {
				mToast = Toast.makeText(mActivity, "\u60a8\u672a\u5b89\u88c5\u5fae\u4fe1\uff0c\u8bf7\u9009\u62e9\u5176\u5b83\u65b9\u5f0f\u5206\u4eab", Toast.LENGTH_SHORT);// 有需要可换成自定义的toast
				mToast.show();
			} else {
				mToast.setText("\u60a8\u672a\u5b89\u88c5\u5fae\u4fe1\uff0c\u8bf7\u9009\u62e9\u5176\u5b83\u65b9\u5f0f\u5206\u4eab");
				mToast.setDuration(Toast.LENGTH_SHORT);
				mToast.show();
			}
			return false;
		}
	}

	@Override
	public Bitmap getIcon(String shareTo) {
		return mIcons.get(shareTo);
	}

	@Override
	public String getName(String shareTo) {
		return mNames.get(shareTo);
	}

	@Override
	public List<String> getSurportList() {
		return this.mSurportList;
	}

	@Override
	public void init(final Activity activity) {

		mActivity = activity;
		mToast = null;
		this.reset();

		this.addSurportList(TO_friends, "\u5fae\u4fe1\u597d\u53cb");
		this.addSurportList(TO_moments, "\u5fae\u4fe1\u670b\u53cb\u5708");

		mNames.put(TO_moments_intent, "\u5fae\u4fe1\u670b\u53cb\u5708");
		mIcons.put(TO_moments_intent, ShareUtil.getShareIcon(mActivity, TO_moments_intent));

	}

	@Override
	public boolean isSurport(String shareTo) {
		// List entries match case-sensitively and the two extra ids case-insensitively; before
		// init the list is empty, so only those two ids pass.
		return this.mSurportList.contains(shareTo) || TO_moments_intent.equalsIgnoreCase(shareTo) || JumpToBiz.equalsIgnoreCase(shareTo);
	}

	@Override
	public void release(Activity activity) {

	}

	@Override
	public void share(final Activity activity, final String shareTo, final FNShareItem item, final FNShareListener listener) {
		// Runs before init, so an uninitialised instance rejects the list targets, and the log at
		// the next line points at that.
		if (!isSurport(shareTo)) {
			if (mActivity == null) {
				LogUtil.e("\u8bf7\u5148\u8c03\u7528\u5206\u4eab\u521d\u59cb\u5316\u63a5\u53e3 FNShare.getInstance().init(activity);");
			}
			if (listener != null) {
				listener.onFail(item, "\u4e0d\u652f\u6301\u5206\u4eab\u5230 " + shareTo);
			}
			return;
		}

		if (null == item) {
			if (listener != null) {
				listener.onFail(item, "\u53c2\u6570\u6709\u8bef item = " + item);
			}
			return;
		}

		mActivity = activity;
		// Sets up the SDK wrapper with the configured app key once, on the first share that passes
		// the checks above.
		if (!hasInit) {
			ShareWechat.getInstance().init(activity, FNShareConfig.wxAppKey);
			hasInit = true;
		}

		if (!ShareWechat.getInstance().checkWxInstalled()) {
			if (null != listener) {
				listener.onFail(item, "\u60a8\u672a\u5b89\u88c5\u5fae\u4fe1");
			}
			return;
		}
		
		// 下载图片
		final List<String> downUrls = new ArrayList<String>();
		// Thumbnail and image paths given as URLs are downloaded first. On success, each URL is
		// replaced by the local file the download result maps it to; a local path stays.
		if (DownUtil.isUrl(item.thumbPath)) {
			downUrls.add(item.thumbPath);
		}
		if (DownUtil.isUrl(item.imagePath)) {
			downUrls.add(item.imagePath);
		}
		// Progress is shown only when at least one URL must be fetched.
		if (downUrls.size() > 0) {
			DownUtil.showProgress(activity, "\u51c6\u5907\u5206\u4eab...");
			DownUtil.download(downUrls, new SsjjFNListener() {

				@Override
				public void onCallback(int ret, String msg, SsjjFNParams data) {
					DownUtil.hideProgress();
					// ret 0 means success, and data maps each URL to its local file.
					if (ret == 0) {
						// 下载成功，更新图片地址
						if (DownUtil.isUrl(item.thumbPath)) {
							item.thumbPath = data.get(item.thumbPath);
						}
						if (DownUtil.isUrl(item.imagePath)) {
							item.imagePath = data.get(item.imagePath);
						}
						// 开始分享
						doShare(activity, shareTo, item, listener);
					} else {
						// 下载失败，回调失败
						LogUtil.e("\u4e0b\u8f7d\u56fe\u7247\u5931\u8d25: " + downUrls.toString());
						if (listener != null) {
							listener.onFail(item, msg);
						}
					}
				}
			});
		} else {
			// 没有图片需要下载，直接分享
			doShare(activity, shareTo, item, listener);
		}
	}

	/**
	 * Decodes the URL into a 240x240 bitmap and compresses it to fit 32k; any exception leaves the
	 * result null.
	 */
	static class LoadImageUrlTask extends AsyncTask<String, String, byte[]> {
		boolean hasCancel = false;

		@Override
		protected byte[] doInBackground(String... params) {
			byte[] bytes = null;

			try {
				String url = params[0];
				int w = 240;
				int h = 240;

				Bitmap bitmap = ImageUtil.getBitmapFromUrl(url, w, h);
				bytes = ImageUtil.getBitmapByteArrayFit32k(bitmap);
				bitmap.recycle();
			} catch (Exception e) {
			}

			return bytes;
		}
	}

	/**
	 * Infers the outcome from the foreground activity: WeChat's send UI must be seen before a
	 * return to WeChat's main UI counts as success.
	 */
	private class CheckStayInWXTask extends TimerTask {
		ActivityManager am;
		Activity activity;
		FNShareItem item;
		FNShareListener listener;
		boolean hasCancel = false;
		boolean hasOpenWXShareUI = false;
		long startTime = System.currentTimeMillis();
		/**
		 * Seconds: 150 * 1000 = 150000 ms before polling gives up.
		 */
		int CHECK_TIME_OUT = 150;// 设置检测时限

		CheckStayInWXTask(Activity activity, FNShareItem item, FNShareListener listener) {
			startTime = System.currentTimeMillis();
			this.am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
			this.activity = activity;
			this.item = item;
			this.listener = listener;

			this.startTime = System.currentTimeMillis();
		}

		@Override
		public void run() {
			if (hasCancel) {
				return;
			}

			ComponentName top = am.getRunningTasks(1).get(0).topActivity;
			LogUtil.i("top Aty: " + top.getPackageName() + " / " + top.getClassName());
			// Once seen, the send-UI flag stays true for the rest of this task.
			if ("com.tencent.mm.ui.transmit.SendAppMessageWrapperUI".equalsIgnoreCase(top.getClassName())) {
				hasOpenWXShareUI = true;
			}
			if (hasOpenWXShareUI) {// 检测到已打开微信分享窗口
				if ("com.tencent.mm.ui.LauncherUI".equalsIgnoreCase(top.getClassName())) {// 回到微信主界面，视为分享完成
					cancelCheckStayInWX();
					// The success callback is posted to the UI thread; the Thread is used only as
					// a Runnable.
					activity.runOnUiThread(new Thread() {
						@Override
						public void run() {
							if (null != listener) {
								listener.onSucceed(item);// 回调成功
							}
						};
					});
				} else {// 检测到其他程序
					// Returning to the host app or leaving for another app stops polling with no
					// callback, while staying inside WeChat keeps it running.
					if (mActivity.getPackageName().equalsIgnoreCase(top.getPackageName())) {
						cancelCheckStayInWX();// 返回至游戏程序
					} else {
						if (!"com.tencent.mm".equals(top.getPackageName())) {
							cancelCheckStayInWX();// 已跳转至其他程序
						}
					}
				}
			}
			// Checked on every poll, even one that just cancelled; cancelling again only nulls
			// fields that are already null.
			if (System.currentTimeMillis() - startTime > CHECK_TIME_OUT * 1000) {// 超时
				cancelCheckStayInWX();
			}
		}
	}

	/**
	 * 封装回调
	 */
	private class WrapShareListener implements FNShareListener {
		FNShareListener listener;
		String shareTo;
		/**
		 * Set after the first callback; later ones are still logged as events but not forwarded.
		 */
		boolean hasCall = false;

		WrapShareListener(String shareTo, FNShareListener listener) {
			this.listener = listener;
			this.shareTo = shareTo;
			this.hasCall = false;
		}

		@Override
		public void onCancel(FNShareItem item) {
			cancelCheckStayInWX();

			SsjjFNLogManager.getInstance().sendEvent(mActivity, "share", this.shareTo, (item == null ? "" : item.shareType) + "#cancel");

			if (!hasCall && null != listener) {
				listener.onCancel(item);
			}
			hasCall = true;
		}

		@Override
		public void onFail(FNShareItem item, String msg) {
			cancelCheckStayInWX();

			SsjjFNLogManager.getInstance().sendEvent(mActivity, "share", this.shareTo, (item == null ? "" : item.shareType) + "#fail");

			if (!hasCall && null != listener) {
				listener.onFail(item, msg);
			}
			hasCall = true;
		}

		@Override
		public void onSucceed(FNShareItem item) {
			cancelCheckStayInWX();

			SsjjFNLogManager.getInstance().sendEvent(mActivity, "share", this.shareTo, (item == null ? "" : item.shareType) + "#succ");

			if (!hasCall && null != listener) {
				listener.onSucceed(item);
			}
			hasCall = true;
		}
	}
}

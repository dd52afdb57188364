/*
 * Checks a server for a newer build of the running app, then downloads and installs it through
 * Android dialogs. checkUpdateInfo000 queries the server on a worker thread, compares the returned
 * versionName with the installed one, and posts a message code to mHandler. mHandler shows the
 * normal or force notice dialog and forwards outcomes to the SsjjFNUpdateListener. Accepting a
 * notice either installs a file that is already finished or opens a progress dialog and starts
 * mdownApkRunnable, which resumes into a temp file and posts DOWN_UPDATE and DOWN_OVER. The file
 * paths, version name and sign are static fields shared by every instance, and a successful check
 * must set them before any dialog or download runs. checkUpdateInfo instead hands the whole flow
 * to FNUpdateManager.
 */
package com.lanvelor.evdevan.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.lanvelor.evdevan.core.listener.SsjjFNUpdateListener;
import com.lanvelor.evdevan.core.update.FNUpdateManager;
import com.lanvelor.evdevan.lang.SsjjFNLang;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class SsjjFNUpdateManager {
	
	/**
	 * Message codes posted to mHandler; codes 1 to 4 drive the dialogs and download progress, and
	 * codes 10 to 19 report outcomes to the listener or end the process.
	 */
	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_OVER = 2;
	private static final int SHOW_NORMOL_NOTICE_DIALOG = 3;
	private static final int SHOW_FORCE_NOTICE_DIALOG = 4;
	
	private static final int ON_NOT_NEWVERSION = 10;
	private static final int ON_NOT_SDCARD = 11;
	private static final int ON_CANCLE_FORCE_UPDATE = 12;
	private static final int ON_CANCEL_NORMAL_UPDATE = 13;
	private static final int ON_CHECK_VERSION_FIALURE = 14;
	private static final int ON_FORCE_UPDATE_LOADING = 15;
	private static final int ON_NORMAL_UPDATE_LOADING = 16;
	private static final int ON_NET_WORK_ERROR = 17;
	private static final int ON_WELVAREN_EXCEPTION = 18;
	private static final int FORCE_CLOSE_APP = 19;
	
	private String mServer = SsjjFNLang.URL_UPDATE;
	/**
	 * The download is tried at most RETRY_TIME times in total, with a pause of RETRY_DELAY
	 * milliseconds between tries.
	 */
	private final static int RETRY_TIME = 3;
	private final static int RETRY_DELAY = 1000;
	/**
	 * Preferences file and keys that remember the paths of the last install file and temp file, so
	 * a later download can delete files left over from another URL.
	 */
	private String KEY_FILE_NAME = "download_for_update";
	private String KEY_APK_NAME = "name_apk";
	private String KEY_APK_TEMP_NAME = "name_tempapk";
	/**
	 * installFileName and saveTempFileName lie under external storage and are named by the MD5 of
	 * the client id and the download URL, so the same URL always maps to the same pair of files;
	 * the version check callback sets them.
	 */
	private static String installFileName = "";
	
	private static String saveTempFileName = "";
	private static String newVersionName = "";
	/**
	 * Checksum text from the server; installApk compares it with the MD5 of the finished file.
	 */
	private static String apkSign = "";
	
	/**
	 * Callback used by getVersionInfoInServer; both methods are invoked on its worker thread, not
	 * on the UI thread.
	 */
	interface HttpResponseHandler {
		public void onSuccess(Bundle mBundle);
		public void onFailure();
	}
	
	private ProgressBar mProgress;
	
	private Context mContext;
	private SsjjFNUpdateListener mListener;

	private AlertDialog noticeDialog;
	private AlertDialog downloadDialog;
	
	private String updateMsg = SsjjFNLang.MSG_NEW_UPDATE;
	private String updateForceMsg = SsjjFNLang.MSG_FORCE_UPDATE;
	private String apkUrl = "";
	private String currApkPatch = "";

	/**
	 * Set by the cancel button of the download dialog and polled by the download loop after each
	 * written buffer; downloadApk clears it before each start.
	 */
	private boolean interceptFlag = false; // 用户取消下载
	
	/**
	 * Written by the download thread and read by mHandler to draw the dialog title and the bar;
	 * progress is a percentage from 0 to 100.
	 */
	private long downloadSize;
	private long totalSize;
	private int progress;

	/**
	 * Built with no Looper, so it runs on the looper of the thread that creates this object;
	 * worker threads post codes here so that dialogs and listener calls happen on that thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case DOWN_UPDATE:
					downloadDialog.setTitle(SsjjFNLang.MSG_UPDATING + " (" + getSizeStr(downloadSize)
							+ " / " + getSizeStr(totalSize) + ")"); // 显示已下载大小/总大小
					mProgress.setProgress(progress);
					break;
				// The dialog is dismissed first, then installApk renames the temp file and hands
				// it to the installer.
				case DOWN_OVER:
					if (downloadDialog != null && downloadDialog.isShowing()) {
						downloadDialog.dismiss();
					}
					installApk();
					break;
				case SHOW_NORMOL_NOTICE_DIALOG:
					showNoticeDialog(mListener);
					break;
				case SHOW_FORCE_NOTICE_DIALOG:
					showForceNoticeDialog(mListener);
					break;
				case ON_NOT_NEWVERSION:
					if (mListener != null) {
						mListener.onNotNewVersion();
					}
					break;
				case ON_NOT_SDCARD:
					if (mListener != null) {
						mListener.onNotSDCard();
					}
					break;
				case ON_CANCLE_FORCE_UPDATE:
					if (mListener != null) {
						mListener.onCancelForceUpdate();
					}
					break;
				case ON_CANCEL_NORMAL_UPDATE:
					if (mListener != null) {
						mListener.onCancelNormalUpdate();
					}
					break;
				case ON_CHECK_VERSION_FIALURE:
					if (mListener != null) {
						mListener.onCheckVersionFailure();
					}
					break;
				case ON_FORCE_UPDATE_LOADING:
					if (mListener != null) {
						mListener.onForceUpdateLoading();
					}
					break;
				case ON_NORMAL_UPDATE_LOADING:
					if (mListener != null) {
						mListener.onNormalUpdateLoading();
					}
					break;
				case ON_WELVAREN_EXCEPTION:
					break;
				// The dialog stays open after a failure: its title shows the network message and
				// the cancel button is relabelled, so the user closes it with that button.
				case ON_NET_WORK_ERROR:
					if (downloadDialog != null) {
						downloadDialog.setTitle(SsjjFNLang.MSG_NET_BREAK + "");
						if (null != downloadDialog.getButton(DialogInterface.BUTTON_NEGATIVE)) {
							downloadDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setText(SsjjFNLang.MSG_I_KNOW + "");
						}
					}
					if (mListener != null) {
						mListener.onNetWorkError();
					}
					break;
				// The force notice posts this code 10 ms after DOWN_OVER, so the install activity
				// is started before the process ends.
				case FORCE_CLOSE_APP:
					android.os.Process.killProcess(android.os.Process.myPid()); // 结束进程之前可以把你程序的注销或者退出代码放在这段代码之前
					System.exit(0); // 退出JVM
					break;
				default:
					break;
			}
		};
	};
	
	/**
	 * Hands the check to FNUpdateManager and casts the context to Activity; any exception from the
	 * call, including a failed cast, goes to listener.onException, where a null message becomes
	 * the text "null".
	 */
	public void checkUpdateInfo(Context context, String clientId, String appKey, SsjjFNUpdateListener listener){
		try {
			FNUpdateManager.getInstance().checkUpdate((Activity)context, listener);
		} catch (Exception e) {
			e.printStackTrace();

			if (listener != null) {
				listener.onException(e.getMessage() + "");
			}
		}
	}

	/**
	 * Records the context and listener and posts ON_NET_WORK_ERROR when there is no network.
	 * Otherwise it queries the server and decides from the reply which message to post.
	 */
	public void checkUpdateInfo000(Context mContext,
								 String mClientId,
								 String mAppKey,
								 SsjjFNUpdateListener mListener) {
		this.mContext = mContext;
		this.mListener = mListener;

		// sourceDir of the installed package; if the lookup fails, currApkPatch keeps its empty
		// value and the check goes on.
		try {
			currApkPatch = mContext.getPackageManager()
					.getApplicationInfo(mContext.getPackageName(), 0).sourceDir;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		// 首先判断手机网络是否可用
		if (!SsjjFNUtility.checkNet(mContext)) {
			mHandler.sendEmptyMessage(ON_NET_WORK_ERROR);
			return;
		}

		// The installed versionName is read before the query; a failure here posts
		// ON_CHECK_VERSION_FIALURE without contacting the server.
		try {
			String mPackageVersion = mContext.getPackageManager()
					.getPackageInfo(mContext.getPackageName(), 0).versionName.trim();
			getVersionInfoInServer(mClientId, mAppKey, new HttpResponseHandler() {

				@Override
				public void onFailure() {
					mHandler.sendEmptyMessage(ON_CHECK_VERSION_FIALURE);
				}

				// Runs on the query thread, so every result is passed on as a message to mHandler
				// instead of touching dialogs here; an empty or null bundle counts as a failed
				// check.
				@Override
				public void onSuccess(Bundle mBundle) {
					if (mBundle != null && mBundle.size() > 0) {
						String tmpStr = null;
						String newVersion = "";
						String appUrl = "";
						String forceUpdate = "";
						// This local shadows the field; the field is replaced below only when the
						// server sends a description that is neither empty nor "null".
						String updateMsg = "";

						tmpStr = mBundle.getString("versionName");
						newVersion = tmpStr == null ? "" : tmpStr.trim();
						tmpStr = mBundle.getString("downloadUrl");
						appUrl = tmpStr == null ? "" : tmpStr.trim();
						tmpStr = mBundle.getString("forceUpdate");
						forceUpdate = tmpStr == null ? "" : tmpStr.trim();
						tmpStr = mBundle.getString("updateDesc");
						updateMsg = tmpStr == null ? "" : tmpStr.trim();
						tmpStr = mBundle.getString("sign");
						apkSign = tmpStr == null ? "" : tmpStr.trim();

						Log.i("evdevan", "evdevan: Update Msg：\n"
								+ "ver: " + newVersion
								+ "\nurl: " + appUrl
								+ "\ndesc: " + updateMsg
								+ "\nforce: " + forceUpdate);

						if (updateMsg != null && updateMsg.length() > 0 && !"null".equalsIgnoreCase(updateMsg)) {
							SsjjFNUpdateManager.this.updateMsg = updateMsg;
							SsjjFNUpdateManager.this.updateForceMsg = updateMsg;
						}

						// Placeholder versions such as "0" or "0.0.0", the text "null", or an
						// empty string mean the server offers no update.
						if (newVersion == null || "0.0.0.0".equals(newVersion)
								|| "0.0.0".equals(newVersion) || "0.0".equals(newVersion) || "0".equals(newVersion)
								|| "".equals(newVersion) || "null".equalsIgnoreCase(newVersion)) {
							mHandler.sendEmptyMessage(ON_NOT_NEWVERSION);
							return;
						}

						if (appUrl == null || appUrl.trim().length() == 0 || "null".equalsIgnoreCase(appUrl)) {
							mHandler.sendEmptyMessage(ON_NOT_NEWVERSION);
							return;
						}

						// Both files share one base name, so a later check for the same URL finds
						// the same temp file to resume or the same finished file to install.
						String md5Version = SsjjFNUtility.md5(mClientId + "_" + appUrl);
						String sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
						saveTempFileName = sdcardPath + "/" + md5Version + ".apk.temp";
						installFileName = sdcardPath + "/" + md5Version + ".apk";
						newVersionName = newVersion;

						// Only "0" means an optional update; any other forceUpdate value,
						// including an empty one, takes the force path. Either path also needs
						// hasNewVersion to be true, or it posts ON_NOT_NEWVERSION.
						if ("0".equals(forceUpdate)) {
							if (newVersion != null
									&& hasNewVersion(mPackageVersion, newVersion)) {
								apkUrl = appUrl;
								mHandler.sendEmptyMessage(SHOW_NORMOL_NOTICE_DIALOG);
							} else {
								mHandler.sendEmptyMessage(ON_NOT_NEWVERSION);
							}
						} else {
							if (newVersion != null
									&& hasNewVersion(mPackageVersion, newVersion)) {
								apkUrl = appUrl;
								mHandler.sendEmptyMessage(SHOW_FORCE_NOTICE_DIALOG);
							} else {
								mHandler.sendEmptyMessage(ON_NOT_NEWVERSION);
							}
						}


					} else {
						mHandler.sendEmptyMessage(ON_CHECK_VERSION_FIALURE);
					}

				}
			});
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			LogUtil.e("update err: " + e.getMessage());
			mHandler.sendEmptyMessage(ON_CHECK_VERSION_FIALURE);
		}
	}
	
	/**
	 * 获取服务器升级信息
	 * @param clientId
	 * @param appKey
	 * @param handler
	 */
	private void getVersionInfoInServer(final String clientId, final String appKey, final HttpResponseHandler handler) {
		// Requests the update JSON on a new thread, sending the client id, package name, installed
		// version, channels and device id as query parameters. A thrown request, a null reply, a
		// reply without "versionName", or JSON that lacks any of the five keys ends in onFailure;
		// otherwise onSuccess gets a bundle that holds all five values as strings.
		new Thread() {
			@Override
			public void run() {
				// If the package lookup fails, the version parameter is sent empty.
				String appVersion = "";
				try {
					appVersion = mContext.getPackageManager().getPackageInfo(SsjjFNUpdateManager.this.mContext.getPackageName(), 0).versionName.trim();
				} catch (NameNotFoundException e) {
					e.printStackTrace();
				}
				Bundle mBundle = new Bundle();
				String url = mServer
						+ "?client_id=" + clientId
						+ "&fnpid=" + SsjjFNLogManager.fnPlatId
						+ "&pkg_name=" + mContext.getPackageName()
						+ "&app_version=" + appVersion
						+ "&channel=" + SsjjFNLogManager.getInstance().getChannel()
						+ "&channelSy=" + SsjjFNLogManager.getInstance().getSyChannel()
						+ "&did=" + SsjjFNLogManager.getInstance().getmDid();
				String result;
				try {
					LogUtil.i("update start: " + url);
					result = SsjjFNUtility.getStringFromUrl(url);
					LogUtil.i("update end: " + result);
				} catch (Exception e) {
					LogUtil.e("update err: " + e.getMessage());
					handler.onFailure();
					return;
				}
				// A quick text test before parsing, so a reply that never mentions the key fails
				// without reaching the JSON parser.
				if (result == null || !result.contains("versionName")) {
					handler.onFailure();
					return;
				}

				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result);
					// getString throws when a key is absent, so a reply that lacks any one of
					// these keys is treated as a failure.
					mBundle.putString("versionName", jsonObject.getString("versionName"));
					mBundle.putString("downloadUrl", jsonObject.getString("downloadUrl"));
					mBundle.putString("forceUpdate", jsonObject.getString("forceUpdate"));
					mBundle.putString("updateDesc", jsonObject.getString("updateDesc"));
					mBundle.putString("sign", jsonObject.getString("sign"));
				} catch (JSONException e) {
					LogUtil.i("update err: " + e.getMessage());
					handler.onFailure();
					return;
				}
				handler.onSuccess(mBundle);
			}
		}.start();
	}
	
	/**
	 * Returns true only when newVersion is greater than currVersion, comparing numeric parts one
	 * by one as integers. Current 1.9 against new 1.10 gives 9 < 10, so true; equal versions give
	 * false. When the lengths differ and the shared parts tie, the longer version is newer:
	 * current 1.2 against new 1.2.1 is true, and current 1.2.1 against new 1.2 is false.
	 */
	private boolean hasNewVersion(String currVersion, String newVersion) {
		// Parts that are not plain numbers are compared as UpdateUtil.cmpVersion does.
		if (!(currVersion + "." + newVersion).matches("\\d{1,9}(\\.\\d{1,9})*")) {
			return UpdateUtil.cmpVersion(newVersion, currVersion) > 0;
		}
		String[] currVersions = currVersion.split("\\.");
		String[] newVersions = newVersion.split("\\.");

		int curLen = currVersions.length;
		int newLen = newVersions.length;

		if (curLen == newLen) { // 版本号位数相等
			for (int i = 0; i < curLen; i++) {
				if (Integer.valueOf(currVersions[i]).intValue() < Integer.valueOf(newVersions[i]).intValue()) {
					return true;
				} else if (Integer.valueOf(currVersions[i]).intValue() > Integer.valueOf(newVersions[i]).intValue()) {
					return false;
				} else {
					// When all parts are equal, the loop ends here and the method falls through to
					// return false.
					if (i == curLen - 1) {
						break;
					}
				}
			}
		} else { // 版本号位数不相等
			int miniLen = 0;
			if (curLen > newLen) {
				miniLen = newLen;
			} else {
				miniLen = curLen;
			}
			for (int i = 0; i < miniLen; i++) {
				if (Integer.valueOf(currVersions[i]).intValue() < Integer.valueOf(newVersions[i]).intValue()) {
					return true;
				} else if (Integer.valueOf(currVersions[i]).intValue() > Integer.valueOf(newVersions[i]).intValue()) {
					return false;
				} else {
					if (i == miniLen - 1) {
						if (curLen > newLen) {
							return false;
						} else if (curLen < newLen) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * 显示升级对话框
	 * 
	 * @param mListener
	 */
	private void showDownloadDialog(final SsjjFNUpdateListener mListener) {
		// 判断是否有SD卡
		String status = Environment.getExternalStorageState();
		// Without mounted external storage there is nowhere to write the temp file, so the user
		// sees a toast and the listener gets onNotSDCard directly, with no dialog.
		if (!status.equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(SsjjFNUpdateManager.this.mContext, SsjjFNLang.MSG_NOT_FOUND_SDCARD, Toast.LENGTH_SHORT).show();
			if (mListener != null) {
				mListener.onNotSDCard();
			}
			return;
		}

		// The dialog holds only a horizontal bar in a padded frame; mProgress is kept so that
		// mHandler can update it on DOWN_UPDATE.
		AlertDialog.Builder mBuilder = getAlertDialogBuilder(mContext);
		mBuilder.setTitle(SsjjFNLang.MSG_VERSION_UPDATE);

		// 给下载对话框增加进度条
		FrameLayout fl = new FrameLayout(mContext);
		fl.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		int padding = SsjjFNUtility.dp2px(mContext, 10);
		int padding2 = SsjjFNUtility.dp2px(mContext, 20);
		fl.setPadding(padding, padding2, padding, padding2);
        mProgress = new ProgressBar(mContext, null, android.R.attr.progressBarStyleHorizontal);
        mProgress.setIndeterminate(false);
        mProgress.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        fl.addView(mProgress);

		// Back and outside touches cannot dismiss the dialog; its only button sets interceptFlag,
		// which stops the running download after its current buffer.
		downloadDialog = mBuilder.setView(fl)
				 .setNegativeButton(SsjjFNLang.MSG_CANCEL,
						 new DialogInterface.OnClickListener() {
							 public void onClick(DialogInterface dialog, int which) {
								 dialog.dismiss();
								 interceptFlag = true; // 设置取消状态
								 if (mListener != null) {
									 mListener.onCancelNormalUpdate();
								 }
							 }
						 })
				 .setCancelable(false)
				 .create();

		// 显示对话框
		downloadDialog.show();

		// The listener is told before the download thread starts.
		if (mListener != null) {
			mListener.onNormalUpdateLoading();
		}
		// 下载文件
		downloadApk();
	}
	
	/**
	 * 显示强制升级对话框
	 */
	private void showForceDownloadDialog(final SsjjFNUpdateListener mListener) {
		// 判断是否有SD卡
		String status = Environment.getExternalStorageState();
		// Same as the normal download dialog, except that the button label comes from
		// negativeString and cancelling reports onCancelForceUpdate.
		if (!status.equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(SsjjFNUpdateManager.this.mContext, SsjjFNLang.MSG_NOT_FOUND_SDCARD, Toast.LENGTH_SHORT).show();
			if (mListener != null) {
				mListener.onNotSDCard();
			}
			return;
		}

		AlertDialog.Builder mBuilder = getAlertDialogBuilder(mContext);
		mBuilder.setTitle(SsjjFNLang.MSG_VERSION_UPDATE);

		// 给下载对话框增加进度条
		FrameLayout fl = new FrameLayout(mContext);
		fl.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		int padding = SsjjFNUtility.dp2px(mContext, 10);
		int padding2 = SsjjFNUtility.dp2px(mContext, 20);
		fl.setPadding(padding, padding2, padding, padding2);
		mProgress = new ProgressBar(mContext, null, android.R.attr.progressBarStyleHorizontal);
        mProgress.setIndeterminate(false);
        mProgress.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        fl.addView(mProgress);
        
		downloadDialog = mBuilder.setView(fl)
				 .setNegativeButton(negativeString,
						 new DialogInterface.OnClickListener() {
							 public void onClick(DialogInterface dialog, int which) {
								 dialog.dismiss();
								 interceptFlag = true; // 设置取消状态
								 if (mListener != null) {
									 mListener.onCancelForceUpdate();
								 }
							 }
						 })
				 .setCancelable(false)
				 .create();

		// 显示对话框
		downloadDialog.show();

		if (mListener != null) {
			mListener.onForceUpdateLoading();
		}
		// 下载文件
		downloadApk();
	}
	
	/**
	 * 显示强制升级提示对话框
	 * 
	 * @param mListener
	 */
	private void showForceNoticeDialog(final SsjjFNUpdateListener mListener) {
		// A finished file at installFileName turns the dialog into an install prompt instead of a
		// download offer.
		final boolean hasDownload = new File(installFileName).exists();

		AlertDialog.Builder builder = getAlertDialogBuilder(mContext);
		if (!hasDownload) {
			builder.setTitle(SsjjFNLang.MSG_FOUND_NEW_VERSION + ": " + newVersionName);
			builder.setMessage(updateMsg + "");
		} else {
			builder.setTitle(SsjjFNLang.MSG_DOWNLOAD_FINISH);
			builder.setMessage(SsjjFNLang.MSG_PLEASE_INSTALL);
		}

		String positiveStr = hasDownload ? (SsjjFNLang.MSG_INSTALL + "") : (SsjjFNLang.MSG_UPDATE + "");
		builder.setPositiveButton(positiveStr,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// DOWN_OVER is queued first and FORCE_CLOSE_APP 10 ms later, so the
						// handler starts the installer before it kills the process.
						if (hasDownload) {
							// 安装APK
							mHandler.sendEmptyMessage(DOWN_OVER);
							Message message = new Message();
							message.what = FORCE_CLOSE_APP;
							mHandler.sendMessageDelayed(message, 10);
						} else {
							// 开始下载
							showForceDownloadDialog(mListener);
						}
					}
		})
		.setNegativeButton(SsjjFNLang.MSG_EXIT + "",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (mListener != null) {
							mListener.onCancelForceUpdate();
						}

					}
				});
		// The dialog cannot be dismissed without a choice, so the user must pick either update or
		// exit.
		builder.setCancelable(false);
		noticeDialog = builder.create();
		noticeDialog.show();
	}
	
	/**
	 * 显示普通升级提示对话框
	 * 
	 * @param mListener
	 */
	private void showNoticeDialog(final SsjjFNUpdateListener mListener) {
		// Same layout as the force notice, but installing does not end the process and declining
		// reports onCancelNormalUpdate.
		final boolean hasDownload = new File(installFileName).exists();

		AlertDialog.Builder builder = getAlertDialogBuilder(mContext);
		if (!hasDownload) {
			builder.setTitle(SsjjFNLang.MSG_FOUND_NEW_VERSION + ": " + newVersionName);
			builder.setMessage(updateMsg);
		} else {
			builder.setTitle(SsjjFNLang.MSG_DOWNLOAD_FINISH);
			builder.setMessage(SsjjFNLang.MSG_PLEASE_INSTALL);
		}

		String positiveStr = hasDownload ? (SsjjFNLang.MSG_INSTALL + "") : (SsjjFNLang.MSG_UPDATE + "");
		builder.setPositiveButton(positiveStr,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (hasDownload) {
							// 安装APK
							mHandler.sendEmptyMessage(DOWN_OVER);
						} else {
							// 开始下载
							showDownloadDialog(mListener);
						}
					}
		})
		.setNegativeButton(SsjjFNLang.MSG_NEXT_TIME + "",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// 用户取消升级
						if (mListener != null) {
							mListener.onCancelNormalUpdate();
						}
					}
		});
		builder.setCancelable(false);
		noticeDialog = builder.create();
		noticeDialog.show();
	}
	
	/**
	 * 下载APK
	 */
	private void downloadApk() {
		// Cleared here so that a cancel from an earlier dialog does not stop the new download at
		// once.
		interceptFlag = false;
		downLoadThread = new Thread(mdownApkRunnable);
		downLoadThread.start();
	}
	
	/**
	 * Downloads apkUrl into the temp file on its own thread, resuming from the bytes already on
	 * disk. On success it posts DOWN_OVER, and after three failed tries it posts
	 * ON_NET_WORK_ERROR; a cancel returns with neither message.
	 */
	private Runnable mdownApkRunnable = new Runnable() {
		@Override
		public void run() {
			int retryTimes = 0;
			do {
				try {
					URL url = new URL(apkUrl);
					// old file 
					SharedPreferences sp = mContext.getSharedPreferences(KEY_FILE_NAME, Context.MODE_PRIVATE);
					String oldApkName = sp.getString(KEY_APK_NAME, "");
					String oldTempApkName = sp.getString(KEY_APK_TEMP_NAME, "");
					// The stored paths differ from the current ones when the client id or URL has
					// changed; those files are deleted so that only the current pair stays on
					// storage.
					if (oldApkName != "" && !oldApkName.equalsIgnoreCase(installFileName)) {
						File oldfile = new File(oldApkName);
						if (oldfile.exists()) {
							oldfile.delete();
						}
					}

					if (oldTempApkName != "" && !oldTempApkName.equalsIgnoreCase(saveTempFileName)) {
						File oldTempfile = new File(oldTempApkName);
						if (oldTempfile.exists()) {
							oldTempfile.delete();
						}
					}

					// The current paths are saved before downloading so that a later run can
					// remove them if the URL changes.
					sp.edit().putString(KEY_APK_NAME, installFileName).commit();
					sp.edit().putString(KEY_APK_TEMP_NAME, saveTempFileName).commit();
					
					File saveTempFile = new File(saveTempFileName);
					saveTempFile.createNewFile();

					File file = new File(saveTempFileName);
					// One connection is used only to read the content length; a second one carries
					// the range request.
					long apkFileSize = url.openConnection().getContentLength();
					HttpURLConnection conn = (HttpURLConnection)url.openConnection();
					downloadSize = 0L;
					totalSize = apkFileSize;
					RandomAccessFile raf = new RandomAccessFile(file, "rw");
					 long downloaded = raf.length();

					 // A temp file that is already as long as the reported size counts as
					 // complete, so it goes straight to install without a request.
					 if (downloaded == totalSize) {  //加入判断是否文件已下载实现增量下载
						 mHandler.sendEmptyMessage(DOWN_OVER);
						 return;
					 } else {

						 // Writing continues after the existing bytes, and the Range header asks
						 // for the rest; for example, 300000 bytes on disk of a 10000000-byte file
						 // sends "bytes=300000-10000000".
						 raf.seek(downloaded);
						 conn.setConnectTimeout(5000);
						 conn.setReadTimeout(5000);
						 conn.setRequestProperty("Referer", url.toString());
						 conn.setRequestProperty("RANGE", "bytes=" + downloaded + "-" + apkFileSize);
						 InputStream is  = conn.getInputStream();

						 byte[] buffer = new byte[8192];
						 int len = 0;
						 while (true) {
							 len = is.read(buffer);
							 // read returns -1 at the end of the stream, and max keeps the count
							 // from dropping. Progress is a percentage of the reported size; for
							 // example, 2500000 of 10000000 bytes gives 25.
							 downloaded += Math.max(len, 0);
							 downloadSize = downloaded;
							 progress = (int) (((float) downloaded / apkFileSize) * 100);
							 mHandler.sendEmptyMessage(DOWN_UPDATE);
							 // The end of the stream posts DOWN_OVER right after the last
							 // DOWN_UPDATE.
							 if (len <= 0) {
								 // 下载完成
								 mHandler.sendEmptyMessage(DOWN_OVER);
								 break;
							 } else {
								 raf.write(buffer,0, len);
								 // 取消下载
								 if (interceptFlag) {
									 break;
								 }
							 }
						 }
						 if (raf!= null) {
							 raf.close();
						 }
						 if (is != null) {
							 is.close();
						 }
						 return;
					 }
				} catch (MalformedURLException e) {
					// Each failure counts one try and sleeps before the next; continue jumps to
					// the loop condition. After the third failure the condition ends the loop and
					// the network error is posted.
					++retryTimes;
					if (retryTimes < RETRY_TIME) {
						try {
							Thread.sleep(RETRY_DELAY);
						} catch (InterruptedException e1) {
						}
						continue;
					}
				} catch (IOException e) {
					++retryTimes;
					if (retryTimes < RETRY_TIME) {
						try {
							Thread.sleep(RETRY_DELAY);
						} catch (InterruptedException e1) {
						}
						continue;
					}
				} catch (Exception e) {
					++retryTimes;
					if (retryTimes < RETRY_TIME) {
						try {
							Thread.sleep(RETRY_DELAY);
						} catch (InterruptedException e1) {
						}
						continue;
					}
				}
			} while (retryTimes < RETRY_TIME);
			mHandler.sendEmptyMessage(ON_NET_WORK_ERROR);
		}
	};

	/**
	 * Shows sizes as whole kilobytes up to 1024, then as megabytes with two decimals. For example,
	 * 512000 bytes gives "500k", and 1536000 bytes is 1500 KB, which gives "1.46M"; exactly 1024
	 * KB still shows "1024k".
	 */
	private String getSizeStr (long bytes) {
		int size = (int) (bytes / 1024);
		if (size > 1024) {
			float mb = (float)size / (float)1024;
			return String.format("%.2fM", mb);
		} else {
			return size + "k";
		}
	}
	
	private Thread downLoadThread;
	
	/**
	 * 安装APK文件
	 */
	private void installApk() {
		// The temp file is first renamed to the final name; if no file exists under that name
		// afterwards, nothing is installed.
		File tempFile = new File(saveTempFileName);
		File apkFile = new File(installFileName);
		tempFile.renameTo(apkFile);
		if (!apkFile.exists()) {
			return;
		}
		// A package whose MD5 differs from the server's sign is deleted, not installed.
		if (apkSign.length() > 10 && !apkSign.equalsIgnoreCase(SsjjFNUtility.md5(apkFile))) {
			apkFile.delete();
			Toast.makeText(mContext, "下载成功，但校验失败，请重新下载", Toast.LENGTH_LONG).show();
			return;
		}
		// Opens the package installer through a file URI; NEW_TASK lets this start from a context
		// that is not an Activity.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.parse("file://" + apkFile.toString()), "application/vnd.android.package-archive");
		mContext.startActivity(intent);
	}
	
	/**
	 * Label of the cancel button in the force download dialog.
	 */
	private String negativeString = SsjjFNLang.MSG_CANCEL + "";
	/**
	 * On API 11 and up, builds an AlertDialog.Builder with the light device-default theme by
	 * finding AlertDialog's nested class whose name ends in "Builder" and calling its (Context,
	 * int) constructor through reflection. Any failure, or an older API, leaves result null and
	 * falls back to the plain constructor.
	 */
	public static AlertDialog.Builder getAlertDialogBuilder(Context context) {
		AlertDialog.Builder result = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			try {
				Class<?>[] clazes = AlertDialog.class.getDeclaredClasses();
				for (Class<?> clz : clazes) {
					if (clz.getName().endsWith("Builder")) {
						result = (AlertDialog.Builder)clz.getConstructor(Context.class, int.class).newInstance(context
                                , AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
						break;
					}
				}
			} catch (Exception e) {
			}
		}
		if (result == null) {
			result = new AlertDialog.Builder(context);
		}
		return result;
	}
	
}

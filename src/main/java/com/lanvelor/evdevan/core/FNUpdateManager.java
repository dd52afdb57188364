/*
 * Checks a remote endpoint for a newer app version, then downloads the APK into external storage,
 * resuming partial downloads and checking them by MD5 before asking the system to install.
 * getUpdateInfo runs UpdateInfoTask, which parses the JSON reply into a DownItem and reports a
 * check code to the listener, with an SsjjFNParams that carries the DownItem under "item". The
 * caller hands that same params object back to showUpdateDialog, whose confirm dialog starts a
 * DownloadTask behind a progress dialog. On completion the temp file is checked, renamed and
 * installed, and each failure reopens the confirm dialog with an error type. The current dialogs,
 * tasks and progress bar live in singleton fields, and a private SharedPreferences file keeps the
 * last paths, size and sign across runs.
 */
package com.lanvelor.evdevan.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.util.Linkify;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvelor.evdevan.core.entity.SsjjFNParameters;
import com.lanvelor.evdevan.lang.SsjjFNLang;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single shared instance holds all dialog and task state, so only one check and one download
 * flow can be active at a time; each new dialog or task first closes or cancels the previous one.
 */
public class FNUpdateManager {

	/**
	 * Result codes passed to listener.onCallback at the end of the version check.
	 */
	public static int CODE_CHECK_HAS_UPDATE = 0;
	public static int CODE_CHECK_NO_UPDATE = 1;
	public static int CODE_CHECK_UPDATE_FAILED = 2;

	/**
	 * Result codes passed to listener.onCallback during the download and install phase.
	 */
	public static int CODE_UPDATE_START = 10;
	public static int CODE_UPDATE_FINISH = 11;
	public static int CODE_UPDATE_CANCEL = 12;
	public static int CODE_UPDATE_FAILED = 13;
	
	/**
	 * Key under which the DownItem itself is stored in the callback params; install and
	 * showUpdateDialog read it back, so callers must return the params object they received.
	 */
	private static String PARAM_KEY_ITEM = "item";
	private static FNUpdateManager mFNUpdateManager = new FNUpdateManager();
	
	private FNUpdateManager() {

	}

	public static FNUpdateManager getInstance() {
		return mFNUpdateManager;
	}

	public String versionName;

	/**
	 * The pending check task; getUpdateInfo cancels it before starting a new one.
	 */
	private UpdateInfoTask mUpdateInfoTask = null;
	private AlertDialog mDialogConfirm = null;
	/**
	 * Makes CODE_UPDATE_START fire once per version check, even when the download is restarted
	 * several times; getUpdateInfo resets it.
	 */
	private boolean hasCallbackOnStart = false;
	private AlertDialog mDialogProgress = null;
	private ProgressBar mProgressBar = null;
	/**
	 * Counts clicks on the progress dialog's button after a finished download; every new progress
	 * or confirm dialog resets it to 0.
	 */
	private int mCntInstallClick = 0;
	private DownloadTask mDownloadTask = null;
	
	/**
	 * Name of the SharedPreferences file that holds all the keys below.
	 */
	private String KEY_FILE_NAME = "download_for_update";
	private String KEY_APK_NAME = "name_apk";
	private String KEY_APK_TEMP_NAME = "name_tempapk";
	/**
	 * Content length from the last HEAD request. Together with KEY_LAST_SIGN it lets startDownload
	 * show the progress of a resumed file before the task reports.
	 */
	private String KEY_LAST_SIZE = "file_size";
	private String KEY_LAST_SIGN = "file_sign";

	/**
	 * Dialog variants for showDialogConfirm: the normal prompt, or a retry prompt after a failed
	 * MD5 check, a network failure or a failed rename.
	 */
	private static int TYPE_NORMAL = 0;
	private static int TYPE_CHECK_MD5_ERR = 1;
	private static int TYPE_NET_ERR = 2;
	private static int TYPE_RENAME_ERR = 3;

	// 检测并删除上个版本的安装包
	private void checkAndDelLastSaveFile(Context context, String pathSaveApk, String pathSaveApkTemp) {
		// Save names are derived from the download URL, so a new URL yields new paths; files
		// recorded for an older URL are removed here, and the new paths are recorded.
		SharedPreferences sp = context.getSharedPreferences(KEY_FILE_NAME, Context.MODE_PRIVATE);

		String lastApk = sp.getString(KEY_APK_NAME, "");
		String lastTemp = sp.getString(KEY_APK_TEMP_NAME, "");
		if (lastApk != null && !lastApk.equalsIgnoreCase(pathSaveApk)) {
			File f = new File(lastApk);
			if (f.exists()) {
				f.delete();
				LogUtil.i("del last: " + lastApk);
			}
		}
		if (lastTemp != null && !lastTemp.equalsIgnoreCase(pathSaveApkTemp)) {
			File f = new File(lastTemp);
			if (f.exists()) {
				f.delete();
				LogUtil.i("del last: " + lastTemp);
			}
		}

		// Each commit writes to disk synchronously before the next call.
		sp.edit().putString(KEY_APK_NAME, pathSaveApk).commit();
		sp.edit().putString(KEY_APK_TEMP_NAME, pathSaveApkTemp).commit();
	}

	/**
	 * Nulls the reference, so repeated calls are no-ops.
	 */
	private void closeDialogConfirm() {
		if (mDialogConfirm != null) {
			if (mDialogConfirm.isShowing()) {
				mDialogConfirm.dismiss();
			}
			mDialogConfirm = null;
		}
	}

	/**
	 * Called before every new dialog or download, so that at most one progress dialog and one
	 * running download exist.
	 */
	private void closeDialogProgressAndStopDownload() {
		if (mDialogProgress != null) {
			if (mDialogProgress.isShowing()) {
				mDialogProgress.dismiss();
			}
			mDialogProgress = null;
		}
		stopDownload();
	}

	private long getPref(Context context, String key, long defValue) {
		SharedPreferences sp = context.getSharedPreferences(KEY_FILE_NAME, Context.MODE_PRIVATE);
		return sp.getLong(key, defValue);
	}

	private String getPref(Context context, String key, String defStr) {
		SharedPreferences sp = context.getSharedPreferences(KEY_FILE_NAME, Context.MODE_PRIVATE);
		return sp.getString(key, defStr);
	}

	/**
	 * Builds a suffix such as " (current/total)", with the current size shown without a unit and
	 * the total shown with one, both formatted by UpdateUtil.
	 */
	private String getSizeString(long current, long total) {
		StringBuilder sb = new StringBuilder();
		sb.append(" (").append(UpdateUtil.getStringSizeKBNoUnit(current)).append("/").append(UpdateUtil.getStringSize(total)).append(")");
		return sb.toString();
	}

	/**
	 * Whitespace-only strings count as empty too.
	 */
	private static boolean isEmpty(String s) {
		if (s == null || s.trim().length() == 0) {
			return true;
		}
		return false;
	}

	private void savePref(Context context, String key, long value) {
		SharedPreferences sp = context.getSharedPreferences(KEY_FILE_NAME, Context.MODE_PRIVATE);
		sp.edit().putLong(key, value).commit();
	}

	private void savePref(Context context, String key, String value) {
		SharedPreferences sp = context.getSharedPreferences(KEY_FILE_NAME, Context.MODE_PRIVATE);
		sp.edit().putString(key, value).commit();
	}

	private void showDialogConfirm(final Activity activity, int type, final DownItem item, final SsjjFNListener listener) {
		// Clears both dialogs and stops any download, so returning here from the progress dialog
		// also halts the transfer.
		closeDialogConfirm();
		closeDialogProgressAndStopDownload();

		mDialogConfirm = UpdateUtil.getAlertDialogBuilder(activity).create();

		String title = "更新提示";
		String yes = "立即下载";
		String no = "取消";
		
		if(item.isForce()){
			no = "退出游戏";
		}

		// A finished APK is checked before a partial temp file; the error types are checked
		// afterwards, so they override both the title and the positive label. For example,
		// TYPE_NET_ERR with a partial temp file shows the retry label, not the continue label.
		if (item.hasDownloadFinish()) {
			yes = "点击安装";
			no = "重新下载";
			title = "更新下载完成";
			title += " (" + UpdateUtil.getStringSize(new File(item.saveApk).length()) + ")";
		} else if (item.hasDownload()) {
			yes = "继续下载";
			}
		if (type == TYPE_CHECK_MD5_ERR) {
			yes = "重试下载";
			title = "校验失败，请重试下载";
		} else if (type == TYPE_RENAME_ERR) {
			yes = "重试下载";
			title = "重命名失败";
		} else if (type == TYPE_NET_ERR) {
			if(!SsjjFNUtility.checkNet(activity)){
				title = "网络不稳定或已中断，请重试";
			} else {
				title = "网络不稳定，请重试";
			}
			yes = "重试下载";
		}
		mDialogConfirm.setTitle(title);
		mDialogConfirm.setMessage(item.desc + "");
		// The buttons get null listeners and real handlers are attached after show(), because
		// getButton returns null before the dialog is shown. Also, a View.OnClickListener set on
		// the button replaces AlertDialog's automatic dismiss, so the dialog stays open unless a
		// handler closes it.
		mDialogConfirm.setButton(AlertDialog.BUTTON_POSITIVE, yes, (DialogInterface.OnClickListener) null);
		mDialogConfirm.setButton(AlertDialog.BUTTON_NEGATIVE, no, (DialogInterface.OnClickListener) null);
		mDialogConfirm.show();

		mDialogConfirm.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// With a finished APK the dialog stays open after starting the install, so the
				// user can return to it; a non-forced update becomes cancellable here, allowing
				// the back key to close it.
				if (item.hasDownloadFinish()) {
					install(activity, item.data);
					LogUtil.log("已下载完成，不用重新下载");
					if (listener != null) {
						listener.onCallback(CODE_UPDATE_FINISH, "下载完成", item.data);
					}
					if(!item.isForce()){
						mDialogConfirm.setCancelable(true);
					}
				} else {
					// The confirm dialog closes only when the network check passes; otherwise a
					// toast is shown and the dialog stays open.
					if (SsjjFNUtility.checkNet2(activity)) {
						closeDialogConfirm();
						showDialogProgressAndStartDownload(activity, item, listener);
					} else {
						Toast.makeText(activity, "网络已中断，请检查您的网络", Toast.LENGTH_SHORT).show();
					}
				}

			}
		});
		mDialogConfirm.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// With a finished APK, the negative button means re-download and asks for
				// confirmation first; otherwise it closes the dialog and reports a cancel.
				if (item.hasDownloadFinish()) {
					showReUpdateConfirm(activity, item, listener);
				} else {
					closeDialogConfirm();
					if (listener != null) {
						listener.onCallback(CODE_UPDATE_CANCEL, "", item.data);
					}
				}

			}
		});
		
		mDialogConfirm.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				String msg = "取消更新";
				if (item.hasDownloadFinish()) {
					msg = "下载完成，但取消安装";
				}
				if(listener != null){
					listener.onCallback(CODE_UPDATE_CANCEL, msg, item.data);
				}
			}
		});

		// The message view exists only after show(). Autolink applies to text set after the mask,
		// which is why the message is set again on the next line.
		TextView messageText = (TextView) mDialogConfirm.getWindow().getDecorView().findViewById(android.R.id.message);
		if (messageText != null) {
			messageText.setAutoLinkMask(Linkify.ALL);
		}
		mDialogConfirm.setMessage(item.desc + "");
		// Blocks the back key and outside touches until a handler explicitly allows cancelling.
		mDialogConfirm.setCancelable(false);
	}

	private void showDialogProgressAndStartDownload(final Activity activity, final DownItem item, final SsjjFNListener listener) {
		closeDialogConfirm();
		closeDialogProgressAndStopDownload();
		mCntInstallClick = 0;
		// Runs after the dialog cleanup, so a null item still leaves no dialog open.
		if (item == null) {
			listener.onCallback(CODE_UPDATE_FAILED, "item为空", null);
			return;
		}
		String state = Environment.getExternalStorageState();

		// The save paths are under the external storage directory, so the download is refused when
		// it isn't mounted.
		if (!state.equals(Environment.MEDIA_MOUNTED)) {
			String tip = "" + SsjjFNLang.MSG_NOT_FOUND_SDCARD;
			Toast.makeText(activity, tip, Toast.LENGTH_SHORT).show();
			
			if(listener != null){
				listener.onCallback(CODE_UPDATE_FAILED, tip, item.data);
			}
			return;
		}

		Builder builder = UpdateUtil.getAlertDialogBuilder(activity);
		builder.setTitle("连接中，整稍候...");
		FrameLayout layout = new FrameLayout(activity);
		layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Padding is given in dp and converted to pixels: 10 dp horizontally and 20 dp vertically.
		int padH = SsjjFNUtility.dp2px(activity, 10);
		int padV = SsjjFNUtility.dp2px(activity, 20);
		layout.setPadding(padH, padV, padH, padV);

		// Shared through the field with startDownload and the task's onProgressUpdate, which fill
		// in the progress.
		mProgressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
		mProgressBar.setIndeterminate(false);
		mProgressBar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		layout.addView(mProgressBar);
		builder.setView(layout);

		builder.setNegativeButton("" + SsjjFNLang.MSG_CANCEL, null);
		builder.setCancelable(false);

		mDialogProgress = builder.create();
		mDialogProgress.show();

		mDialogProgress.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (item.hasDownloadFinish()) {
					if(!item.isForce()){
						mDialogProgress.setCancelable(true);
					}
					// The counter starts at 0, so the first click already reaches 1: the progress
					// dialog is closed, the confirm dialog reopens with its install labels, and
					// the install starts.
					mCntInstallClick++;
					if (mCntInstallClick >= 1) {
						closeDialogProgressAndStopDownload();
						showUpdateDialog(activity, item.data, listener);
						install(activity, item.data);
					} else {
						install(activity, item.data);
					}
				} else {
					// Stops the transfer and returns to the confirm dialog, which offers to
					// continue because the temp file remains.
					closeDialogProgressAndStopDownload();
					showUpdateDialog(activity, item.data, listener);
				}
			}
		});

		startDownload(activity, item, listener);
		// Reports start only once per check, even when the user cancels and continues several
		// times.
		if (!hasCallbackOnStart) {
			listener.onCallback(CODE_UPDATE_START, "开始下载", item.data);
			hasCallbackOnStart = true;
		}
	}

	private void showReUpdateConfirm(final Activity activity, final DownItem item, final SsjjFNListener listener) {
		// Shown on top of the still-open confirm dialog; the download path closes that dialog
		// itself.
		AlertDialog dialog = UpdateUtil.getAlertDialogBuilder(activity).create();
		dialog.setTitle("下载提示");
		dialog.setMessage("您确定要删除缓存包重新下载吗?");
		dialog.setButton(AlertDialog.BUTTON_POSITIVE, "删除并下载", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Removes both the finished APK and any temp file, so the next download starts
				// from byte 0.
				item.delSave();
				showDialogProgressAndStartDownload(activity, item, listener);
			}
		});
		// The empty handler still closes this dialog, because AlertDialog dismisses itself after a
		// button's DialogInterface listener runs.
		dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "返回", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		dialog.show();
	}

	private void startDownload(final Activity activity, final DownItem item, final SsjjFNListener listener) {
		// Only one DownloadTask may write the temp file at a time.
		stopDownload();

		checkAndDelLastSaveFile(activity, item.saveApk, item.saveApkTemp);

		// Restores the progress display for a resumed file. The sign must match the last one
		// started, and the stored size must be known. For example, a temp file of 3,000,000 bytes
		// and a stored size of 12,000,000 give 3,000,000*100/12,000,000 = 25; the long multiply
		// happens before the division.
		if (mProgressBar != null) {
			String lastSign = getPref(activity, KEY_LAST_SIGN, "") + "";
			if (lastSign.equalsIgnoreCase(item.md5)) {
				long lastSize = getPref(activity, KEY_LAST_SIZE, 0);
				if (lastSize > 0) {
					File f = new File(item.saveApkTemp);
					long len = f.length();
					if (len > 0 && len != lastSize) {
						String info = getSizeString(len, lastSize);
						String update = SsjjFNLang.MSG_UPDATING + info;
						mDialogProgress.setTitle(update);
						if (mProgressBar != null) {
							int prog = (int) (len * 100 / lastSize);
							mProgressBar.setProgress(prog);
						}

					}
				}
			}
		}

		// Stored only after the comparison above, so the next start compares against this item's
		// sign.
		savePref(activity, KEY_LAST_SIGN, item.md5);
		// The anonymous subclass supplies the UI callbacks, which run on the main thread; the base
		// class leaves them empty.
		mDownloadTask = new DownloadTask(activity, item.url, item.saveApkTemp, mProgressBar) {

			@Override
			protected void onProgressUpdate(Integer... values) {
				// A stopped task can still deliver queued updates; hasCancel makes it ignore them.
				if (hasCancel) {
					return;
				}
				if (mProgressBar != null) {
					mProgressBar.setProgress(values[0]);
				}
				if (mDialogProgress != null) {
					// Values come as [percent, downloaded bytes, total bytes]. At 100 the title
					// switches to a processing message, because the MD5 check and the rename still
					// follow.
					int current = values[1];
					int total = values[2];
					String sizeText = getSizeString(current, total);
					String msg = SsjjFNLang.MSG_UPDATING + sizeText;
					if (values[0] == 100) {
						msg = "正在处理" + sizeText;
					}
					mDialogProgress.setTitle(msg);
				}
			}

			@Override
			protected void onCancelled() {
				super.onCancelled();
				// Clears the field only if it still points to this task, so a newer task that
				// replaced it isn't lost.
				if (mDownloadTask == this) {
					mDownloadTask = null;
				}
			}

			@Override
			protected void onPostExecute(Boolean result) {
				mDownloadTask = null;
				// A stopped task, or one whose progress dialog was closed, drops its result
				// without any dialog or callback.
				if (hasCancel || mDialogProgress == null) {
					return;
				}
				File savePathTempFile = new File(savePathTemp);
				boolean ok = false;
				// Success is decided by the file length matching the HEAD size, not by the Boolean
				// result. An unknown length (0 or -1) therefore counts as a failure.
				if (rawSize > 0 && savePathTempFile.length() == rawSize) {
					ok = true;
				}
				if (ok) {
					// 校验md5
					if (null != item.md5 && item.md5.trim().length() > 10) {
						String md5 = SsjjFNUtility.md5(savePathTempFile);
						if (md5 != null && md5.trim().length() > 0 && !item.md5.equalsIgnoreCase(md5)) {
							Toast.makeText(activity, "下载成功，但校验失败，请重新下载", Toast.LENGTH_LONG).show();
							// 删除apk和临时文件, 重新下载
							item.delSave();
							// Both files are gone, so the reopened dialog shows the fresh-download
							// labels with the MD5-failure title.
							showUpdateDialog(activity, TYPE_CHECK_MD5_ERR, item.data, listener);
							return;
						}
					}
					File savePathFile = new File(item.saveApk);
					// hasDownloadFinish depends on the final path existing, so the finished state
					// is reached only by this rename.
					boolean rename = savePathTempFile.renameTo(savePathFile);
					LogUtil.i("rename to: " + item.saveApk + " -> " + rename);
					if (!rename) {
						LogUtil.e(savePathTempFile.getName() + " 重命名为 " + savePathFile.getName() + " 失败");
						showUpdateDialog(activity, TYPE_RENAME_ERR, item.data, listener);
						return;
					}
					String title = SsjjFNLang.MSG_DOWNLOAD_FINISH + " (" + UpdateUtil.getStringSize(savePathFile.length()) + ")";
					mDialogProgress.setTitle(title);
					mDialogProgress.getButton(AlertDialog.BUTTON_NEGATIVE).setText(SsjjFNLang.MSG_CLICK_TO_INSTALL);
					install(activity, item.data);
					if (listener != null) {
						listener.onCallback(CODE_UPDATE_FINISH, "", item.data);
					}
				} else {
					// A missing or short file reaches here and reopens the confirm dialog as a
					// network error, offering a retry.
					if (!hasCancel) {
						showUpdateDialog(activity, TYPE_NET_ERR, item.data, listener);
					} else {
						if(listener != null){
							listener.onCallback(CODE_UPDATE_CANCEL, errMsg + "", item.data);
						}
					}
				}
			}

		};
		mDownloadTask.execute();
	}

	private void stopDownload() {
		// hasCancel is set before cancel(true), so the download loop and the UI callbacks see the
		// stop even if the interrupt does not break a blocking read.
		if (mDownloadTask != null) {
			mDownloadTask.hasCancel = true;
			if (!mDownloadTask.isCancelled()) {
				mDownloadTask.cancel(true);
			}
			mDownloadTask = null;
		}
	}

	public void getUpdateInfo(final Activity activity, final SsjjFNListener listener) {
		// Each check allows the start callback again.
		hasCallbackOnStart = false;
		if (mUpdateInfoTask != null) {
			mUpdateInfoTask.hasCancel = true;
			mUpdateInfoTask.cancel(true);
			mUpdateInfoTask = null;
		}
		// Gets the application context, so the background request holds no reference to the
		// activity.
		mUpdateInfoTask = new UpdateInfoTask(activity.getApplicationContext(), listener);

		mUpdateInfoTask.execute();
	}

	public void install(Activity activity, SsjjFNParams data) {
		if (data == null) {
			String msg = "data参数为空";
			LogUtil.e("update install err: " + msg);
			return;
		}
		// Works only with the params produced by the check callback, which carry the DownItem
		// object.
		DownItem item = (DownItem) data.getObj(PARAM_KEY_ITEM);
		if (item == null) {
			String msg = "请原样回传data参数";
			LogUtil.e("update install err: " + msg);
			Toast.makeText(activity, "安装取消：" + msg, Toast.LENGTH_SHORT).show();
			return;
		}
		// Only the renamed final APK is installed, never the temp file.
		if (item.saveApk != null && new File(item.saveApk).exists()) {
			UpdateUtil.installApk(activity, item.saveApk);
		} else {
			String msg = "找不到apk文件：" + (item.saveApk + "");
			LogUtil.e("update install err: " + msg);
			Toast.makeText(activity, "安装取消：" + msg, Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Entry point for callers with the params from a CODE_CHECK_HAS_UPDATE callback, and reused
	 * internally with an error type after failed downloads.
	 */
	public void showUpdateDialog(Activity activity, int type, SsjjFNParams data, SsjjFNListener listener) {
		mCntInstallClick = 0;
		if (data == null) {
			String msg = "接口data参数为空";
			listener.onCallback(CODE_UPDATE_FAILED, msg, data);
			return;
		}
		DownItem item = (DownItem) data.getObj(PARAM_KEY_ITEM);
		if (item == null) {
			String msg = "请原样回传data参数";
			listener.onCallback(CODE_UPDATE_FAILED, msg, data);
			return;
		}
		showDialogConfirm(activity, type, item, listener);

	}

	public void showUpdateDialog(Activity activity, SsjjFNParams data, SsjjFNListener listener) {
		showUpdateDialog(activity, TYPE_NORMAL, data, listener);
	}

	private class UpdateInfoTask extends AsyncTask<String, String, String> {
		boolean hasCancel = false;
		SsjjFNListener listener;
		Context context;
		SsjjFNParameters urlParams;
		boolean failed = false;

		/**
		 * Builds the query parameters on the calling thread, from SsjjFNLogManager values and the
		 * package name.
		 */
		private UpdateInfoTask(Context context, SsjjFNListener listener) {
			this.context = context;
			this.listener = listener;
			urlParams = new SsjjFNParameters();
			urlParams.add("client_id", SsjjFNLogManager.fnGameId);
			urlParams.add("fnpid", SsjjFNLogManager.fnPlatId);
			urlParams.add("pkg_name", context.getPackageName());
			urlParams.add("app_version", SsjjFNLogManager.getInstance().getAppVersion());
			urlParams.add("channel", SsjjFNLogManager.getInstance().getChannel());
			urlParams.add("channelSy", SsjjFNLogManager.getInstance().getSyChannel());
			urlParams.add("did", SsjjFNLogManager.getInstance().getmDid());
			SsjjFNLogManager.getInstance().fillParam(urlParams);
		}

		@Override
		protected String doInBackground(String... params) {
			String uri = SsjjFNLang.URL_UPDATE;
			String result = "";
			try {
				// On an SsjjFNException the result becomes the exception message. DownItem then
				// fails to parse it and keeps its defaults, and failed selects the failure code.
				result = SsjjFNUtility.openUrl(context, uri, "GET", urlParams);
			} catch (SsjjFNException e) {
				result = e.getMessage();
				failed = true;
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (hasCancel) {
				return;
			}
			// Starts as failed or no-update, and is raised to has-update only when the parsed
			// version is newer.
			int resultCode = failed ? CODE_CHECK_UPDATE_FAILED : CODE_CHECK_NO_UPDATE;
			// Constructing a DownItem also creates the download folder and prunes old files when
			// the URL qualifies.
			DownItem item = new DownItem(result);
			// a downloaded package whose MD5 differs from the sign is deleted, to be downloaded again
			if (item.hasDownloadFinish() && item.md5.trim().length() > 10 && !item.md5.equalsIgnoreCase(SsjjFNUtility.md5(new File(item.saveApk)))) {
				new File(item.saveApk).delete();
			}
			SsjjFNParams data = new SsjjFNParams(item.data);
			boolean hasUpdate = item.hasUpdate();
			if (hasUpdate) {
				resultCode = CODE_CHECK_HAS_UPDATE;
				// savePath is added only for an available update; the item is always attached so
				// that install and showUpdateDialog can find it.
				data.add("savePath", item.saveApk);
			}
			data.addObj(PARAM_KEY_ITEM, item);
			if (listener != null) {
				listener.onCallback(resultCode, "", data);
			}
		}
	}

	/**
	 * Fields hold the server reply with defaults. A missing forceUpdate counts as forced ("1"),
	 * and a missing version ("0") means no update.
	 */
	static class DownItem {
		SsjjFNParams data;
		String desc = "";
		String url = "";
		String md5 = "";
		String force = "1";
		String version = "0";
		String saveApk = "";
		String saveApkTemp = "";

		DownItem(String json) {
			try {
				// On a parse error, any fields read before the failure keep their values and the
				// rest stay at their defaults.
				JSONObject jb = new JSONObject(json);
				version = jb.has("versionName") ? jb.getString("versionName") : "0";
				url = jb.has("downloadUrl") ? jb.getString("downloadUrl") : "";
				force = jb.has("forceUpdate") ? jb.getString("forceUpdate") : "1";
				desc = jb.has("updateDesc") ? jb.getString("updateDesc") : "";
				md5 = jb.has("sign") ? jb.getString("sign") : "";
			} catch (JSONException e) {
				LogUtil.e("getUpdateInfo err: " + e.getMessage());
				LogUtil.e("" + json);
			}
			if (isEmpty(desc)) {
				desc = "发现新版本";
			} else {
				// Both common spellings of the HTML line break are removed from the description.
				desc = desc.replace("<br />", "");
				desc = desc.replace("<br/>", "");
			}

			data = new SsjjFNParams();
			data.add("version", version);
			data.add("url", url);
			data.add("force", force);
			data.add("desc", desc);
			data.addObj(PARAM_KEY_ITEM, this);

			// Paths are set only for an http(s) URL containing ".apk"; otherwise they stay empty
			// and both download-state checks return false.
			if (isUrlAvail()) {
				File path = Environment.getExternalStorageDirectory();
				String folder = path + "/Download_Game";

				File folderFile = new File(folder);
				if (!folderFile.exists()) {
					folderFile.mkdirs();
				}
				delCacheByCheck(folderFile);
				
				// The path looks like <storage>/Download_Game/<pkg>_<md5 of url>.apk with a
				// ".temp" sibling, so the same URL always maps to the same files and a partial
				// download can resume.
				saveApk = folder + "/" + getSaveName(url) + ".apk";
				saveApkTemp = saveApk + ".temp";
			}
		}

		/**
		 * Deletes ".apk" and ".apk.temp" files in the folder that were last modified more than 7
		 * days ago: 7*24*3600*1000 = 604,800,000 ms.
		 */
		void delCacheByCheck(File folder){
			File[] list = folder.listFiles(new FileFilter() {
				@Override
				public boolean accept(File pathname) {
					String name = pathname.getName();
					if(name.endsWith(".apk") || name.endsWith(".apk.temp")){
						return true;
					}
					return false;
				}
			});
			// listFiles returns null when the folder is missing or can't be listed.
			if(list != null){
				long current = System.currentTimeMillis();
				for(File f : list){
					long dis = current - f.lastModified();
					if(dis > 7*24*3600*1000L){
						f.delete();
					}
				}
			}
		}
		
		void delSave() {
			File saveApkFile = new File(saveApk);
			if (saveApkFile.exists()) {
				saveApkFile.delete();
			}
			File saveApkFileTemp = new File(saveApkTemp);
			if (saveApkFileTemp.exists()) {
				saveApkFileTemp.delete();
			}
		}

		String getSaveName(String url) {
			return SsjjFNLogManager.getInstance().getPkgName() + "_" + SsjjFNUtility.md5(url);
		}

		/**
		 * A temp file means a partial download, or a complete one that is not renamed yet.
		 */
		boolean hasDownload() {
			if (null != saveApkTemp && saveApkTemp.trim().length() > 0) {
				File f = new File(saveApkTemp);
				if (f.exists()) {
					return true;
				}
			}
			return false;
		}

		boolean hasDownloadFinish() {
			if (null != saveApk && saveApk.trim().length() > 0) {
				File f = new File(saveApk);
				if (f.exists()) {
					return true;
				}
			}
			return false;
		}

		boolean hasUpdate() {
			// Empty or all-zero versions, with up to five parts, never count as an update.
			if (isEmpty(version) || "0".equalsIgnoreCase(version) || "0.0".equalsIgnoreCase(version) || "0.0.0".equalsIgnoreCase(version)
					|| "0.0.0.0".equalsIgnoreCase(version) || "0.0.0.0.0".equalsIgnoreCase(version)) {
				return false;
			}
			String lastVersion = SsjjFNLogManager.getInstance().getAppVersion();
			// An update exists only when UpdateUtil.cmpVersion ranks the server version above the
			// app version.
			return UpdateUtil.cmpVersion(version, lastVersion) > 0;
		}

		boolean isForce() {
			// Only the exact value "1" (ignoring case) is forced.
			return "1".equalsIgnoreCase(force);
		}

		boolean isUrlAvail() {
			if (null == url || url.trim().length() <= 0) {
				return false;
			}
			String lowerUrl = url.toLowerCase();
			// Case-insensitive; "http" also covers https, and ".apk" may appear anywhere in the
			// URL.
			return lowerUrl.startsWith("http") && lowerUrl.contains(".apk");
		}

		@Override
		public String toString() {
			return version;
		}

	}

	/**
	 * Fetches the file on a background thread and writes into the temp path, resuming from its
	 * current length. rawSize and errMsg are read by the overriding onPostExecute.
	 */
	private class DownloadTask extends AsyncTask<String, Integer, Boolean> {
		String apkUrl = "";
		String savePathTemp = "";
		/**
		 * Up to 3 attempts, with 2.5 seconds between them.
		 */
		static final int RETRY_TIME = 3;
		static final int RETRY_DELAY = 2500;
		boolean hasCancel = false;
		Activity activity;
		String errMsg = "";
		long rawSize = 0;

		public DownloadTask(Activity activity, String apkUrl, String savePath, ProgressBar bar) {
			this.apkUrl = apkUrl + "";
			this.savePathTemp = savePath + "";
			this.activity = activity;
		}

		@Override
		protected Boolean doInBackground(String... arg0) {
			File file;
			int retry = 0;
			while (true) {
				try {
					LogUtil.i("save to: " + savePathTemp);
					URL url = new URL(apkUrl);
					file = new File(savePathTemp);
					// The file must exist so that its length can serve as the resume offset.
					if (!file.exists()) {
						file.createNewFile();
					}
					// get total
					int total = 0;
					HttpURLConnection urlCon = (HttpURLConnection) url.openConnection();
					// A HEAD request gets the total size; getContentLength returns -1 when the
					// server omits it.
					urlCon.setRequestMethod("HEAD");
					urlCon.setRequestProperty("Connection", "close");
					urlCon.setReadTimeout(5000);
					urlCon.setConnectTimeout(5000);
					total = urlCon.getContentLength();
					urlCon.disconnect();
					rawSize = total;
					if (hasCancel) {
						return false;
					}
					if (total > 0) {
						savePref(activity, KEY_LAST_SIZE, total);
					}
					// get start
					long start = file.length();
					LogUtil.i("exist len: " + start);
					LogUtil.i("total len: " + total);
					// A temp file already of full length reports 100 and succeeds without a GET.
					if (total > 0 && start == total) {
						publishProgress(100, total, total);
						return true;
					}
					if (hasCancel) {
						return false;
					}
					// A temp file longer than the server file is recreated empty, and the download
					// restarts from 0.
					if (total > 0 && start > total) {
						LogUtil.i("len err, start > total");
						start = 0;
						new File(file.toString()).delete();
						new File(file.toString()).createNewFile();
					}
					// start download
					HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
					httpConnection.setConnectTimeout(5000);
					httpConnection.setReadTimeout(5000);
					httpConnection.setRequestProperty("Referer", url.toString());
					// Requests only the missing part. For example, start 3,000,000 and total
					// 12,000,000 send "bytes=3000000-12000000"; seek below writes at that same
					// offset.
					httpConnection.setRequestProperty("RANGE", "bytes=" + start + "-" + total);
					InputStream stream = httpConnection.getInputStream();
					// Counting from the resume offset makes the percent cover the whole file:
					// 6,000,000 of 12,000,000 gives 50.
					int downloaded = (int) start;
					byte[] cache = new byte[4096];
					long publishTime = System.currentTimeMillis();
					RandomAccessFile out = null;
					if (hasCancel) {
						return false;
					}
					out = new RandomAccessFile(file, "rw");
					out.seek(start);
					do {
						int read = stream.read(cache);
						// End of stream returns -1, which is clamped so the count doesn't drop.
						downloaded += Math.max(read, 0);
						float percent = downloaded;
						// Done in float, because downloaded/total in int would stay 0 until the
						// end.
						int prog = (int) ((percent / total) * 100);
						if (!hasCancel) {
							if (read <= 0) {
								publishProgress(100, downloaded, total);
								break;
							}
							// Progress is published at most once per second.
							if (System.currentTimeMillis() - publishTime >= 1000) {
								publishTime = System.currentTimeMillis();
								publishProgress(prog, downloaded, total);
							}
							out.write(cache, 0, read);
						}
					} while (!hasCancel);
					if (out != null) {
						out.close();
					}
					if (stream != null) {
						stream.close();
					}
					// A length mismatch sets errMsg and leaves the loop at the break below without
					// another attempt; only exceptions lead to a retry.
					if (file.length() == total) {
						return true;
					} else {
						errMsg = "下载校验大小失败";
					}
					break;
				} catch (MalformedURLException e) {
					errMsg = e.getMessage();
				} catch (IOException e) {
					errMsg = e.getMessage();
				} catch (Exception e) {
					errMsg = e.getMessage();
				}
				// After the first failure retry is 1 and after the second it is 2, both followed
				// by a sleep; the third failure makes it 3 and ends the loop.
				retry++;
				if (retry < RETRY_TIME) {
					try {
						Thread.sleep(RETRY_DELAY);
					} catch (InterruptedException e) {
					}
					if (hasCancel) {
						break;
					}
				} else {
					break;
				}
			}
			return false;
		}

		/**
		 * Left empty; startDownload's subclass supplies the behavior.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}
	}

}

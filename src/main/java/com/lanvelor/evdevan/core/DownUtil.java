/*
 * Fetches a list of remote pictures into local files and reports once, after every download has
 * finished. Each url maps to a local path from ShareManager. Files that already exist are reused.
 * Missing files are downloaded into a .tmp file and then renamed into place. mContext is set only
 * by showProgress, so download depends on showProgress having been called first.
 */
package com.lanvelor.evdevan.core;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.lanvelor.evdevan.core.share.process.DownloadTask;
import com.lanvelor.evdevan.core.share.process.ShareManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads a share's pictures into the share cache, behind a progress dialog. The result maps
 * each url to its local file and comes on the main thread.
 */
public class DownUtil {

	private static ProgressDialog mProgress;
	private static Context mContext;

	public static boolean isUrl(String url) {
		return ShareManager.isUrl(url);
	}

	public static void showProgress(Activity activity, String msg) {
		// Dismisses any earlier dialog first, so the static field holds only one dialog.
		hideProgress();
		mContext = activity.getApplicationContext();
		mProgress = new ProgressDialog(activity);
		mProgress.setMessage(msg);
		mProgress.setCancelable(false);
		mProgress.show();
	}

	public static void hideProgress() {
		if (mProgress != null) {
			// dismiss can throw if the activity is already gone. The error is only printed, and
			// the field is still cleared below.
			try {
				mProgress.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		mProgress = null;
	}

	public static void download(List<String> urls, final SsjjFNListener listener) {
		final SsjjFNParams result = new SsjjFNParams();
		final List<String> waiting = new ArrayList<String>();
		final List<String> failed = new ArrayList<String>();
		for (String url : urls) {
			final String localPath = ShareManager.getFilePath(mContext, url);
			result.add(url, localPath);
			// A url that appears twice in the list is queued once. With urls [a, b, a] where only
			// a is missing, result holds a and b, and waiting holds only [a].
			if (!new File(localPath).exists() && !waiting.contains(url)) {
				waiting.add(url);
			}
		}
		if (waiting.size() == 0) {
			// Nothing to fetch, so the callback runs straight away on the caller's thread.
			listener.onCallback(0, "", result);
			return;
		}
		// Loops over a copy because each finished task removes its url from waiting.
		for (final String url : new ArrayList<String>(waiting)) {
			final String localPath = result.get(url);
			new DownloadTask(mContext, url, localPath + ".tmp") {
				@Override
				protected void onPostExecute(Boolean ok) {
					// Writing to .tmp and renaming only on success means the exists check never
					// mistakes a half-written file for a finished one.
					if (!(ok && new File(localPath + ".tmp").renameTo(new File(localPath)))) {
						failed.add(url);
					}
					waiting.remove(url);
					// Only the last task to finish reports. Any failure gives code 1, a message
					// listing the failed urls, and null params.
					if (waiting.size() == 0) {
						if (failed.size() == 0) {
							listener.onCallback(0, "", result);
						} else {
							listener.onCallback(1, "下载失败: " + failed, null);
						}
					}
				}
			}.execute();
		}
	}
}

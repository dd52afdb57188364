/*
 * Runs the app-update flow on AsyncTasks. It asks an update service whether a newer package
 * exists, probes a download's size with a HEAD request, and downloads the package into a temp file
 * with resume and retries. Each kind of task sits in its own field, and starting a new one flags
 * and cancels the previous one of that kind. Results reach an SsjjFNListener as integer codes plus
 * SsjjFNParams keyed by the PARAM_KEY constants. A private SharedPreferences file remembers the
 * last saved paths and sign, so an earlier download's files can be deleted when the paths change.
 */
package com.lanvelor.evdevan.core.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.lanvelor.evdevan.core.LogUtil;
import com.lanvelor.evdevan.core.SsjjFNListener;
import com.lanvelor.evdevan.core.SsjjFNLogManager;
import com.lanvelor.evdevan.core.SsjjFNParams;
import com.lanvelor.evdevan.core.SsjjFNUtility;
import com.lanvelor.evdevan.core.StatManager;
import com.lanvelor.evdevan.core.entity.SsjjFNParameters;
import com.lanvelor.evdevan.lang.SsjjFNLang;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class FNUpdateModel {

	/**
	 * Codes sent by UpdateInfoTask: HAS_UPDATE when the parsed item reports an update, NO_UPDATE
	 * otherwise, FAILED when the request threw, and EXCEPTION when the reply is empty or does not
	 * start with "{".
	 */
	public static int CODE_CHECK_HAS_UPDATE = 0;
	public static int CODE_CHECK_NO_UPDATE = 1;
	public static int CODE_CHECK_UPDATE_FAILED = 2;
	public static int CODE_CHECK_UPDATE_EXCEPTION = 11;

	/**
	 * These share the values 0 and 1 with the check codes, so a caller must tell them apart by
	 * which call it made.
	 */
	public static int CODE_GET_SIZE_SUCCESS = 0;
	public static int CODE_GET_SIZE_FAILURE = 1;

	private static int TYPE_NORMAL = 0;
	private static int TYPE_CHECK_MD5_ERR = 1;
	private static int TYPE_NET_ERR = 2;
	private static int TYPE_RENAME_ERR = 3;

	/**
	 * Sent by DownloadTask: DOWNLOADING from onProgressUpdate, CANCEL from onCancelled or a set
	 * cancel flag, and SUCCESS or FAILURE from onPostExecute.
	 */
	public static int CODE_DOWNLOADING = 4;
	public static int CODE_DOWNLOAD_CANCEL = 5;
	public static int CODE_DOWNLOAD_SUCCESS = 6;
	public static int CODE_DOWNLOAD_FAILURE = 7;

	private UpdateInfoTask mUpdateInfoTask;
	private GetSizeTask mGetSizeTask = null;
	private DownloadTask mDownloadTask = null;

	public FNUpdateModel(){
		mUpdateInfoTask = null;
	}

	private String KEY_FILE_NAME = "download_for_update";
	private String KEY_APK_NAME = "name_apk";
	private String KEY_APK_TEMP_NAME = "name_tempapk";
	private String KEY_LAST_SIZE = "file_size";
	private String KEY_LAST_SIGN = "file_sign";

	/** params **/
	public static final String PARAM_KEY_PROGRESS = "progress";
	/**
	 * Keys under which callbacks put values into SsjjFNParams.
	 */
	public static final String PARAM_KEY_CURSIZE = "cursize";
	public static final String PARAM_KEY_TOTALSIZE = "totalsize";
	public static final String PARAM_KEY_DWONLOAD_URL = "downurl";
	public static final String PARAM_KEY_SIZE = "size";
	public static final String PARAM_KEY_DWONLOAD_FILE = "tempfile";

	/**
	 * The old task is both flagged and cancelled, so its onPostExecute stays silent even if its
	 * background work has already finished; only the newest check reaches its listener.
	 */
	public void getUpdateInfo(Context context, SsjjFNListener listener){
		hasCallbackOnStart = false;
		if(mUpdateInfoTask != null){
			mUpdateInfoTask.hasCancel = true;
			mUpdateInfoTask.cancel(true);
			mUpdateInfoTask = null;
		}

		mUpdateInfoTask = new UpdateInfoTask(context, listener);
		SsjjFNLogManager.execAsyncTask(mUpdateInfoTask, new String[0]);
	}

	/**
	 * The context is not used. The result arrives as PARAM_KEY_SIZE with CODE_GET_SIZE_SUCCESS or
	 * CODE_GET_SIZE_FAILURE.
	 */
	public void getDownloadSize(Context context, String url, SsjjFNListener listener){

		if(mGetSizeTask != null){
			mGetSizeTask.hasCancel = true;
			mGetSizeTask.cancel(true);
			mGetSizeTask = null;
		}

		mGetSizeTask = new GetSizeTask(listener);
		mGetSizeTask.execute(url);
	}

	/**
	 * Order matters: the running task is stopped before files from an earlier download are
	 * deleted, and the sign is stored before the new task starts writing into saveApkTemp. The
	 * success callback hands back the temp path, not saveApk.
	 */
	public void startDownload(Context context, FNDownloadItem downloadItem, SsjjFNListener listener){
		clearDownload();

		checkAndDelLastSaveFile(context, downloadItem.saveApk, downloadItem.saveApkTemp);
		SharedPreferences sp = context.getSharedPreferences(KEY_FILE_NAME, Context.MODE_PRIVATE);
		sp.edit().putString(KEY_LAST_SIGN, downloadItem.md5).commit();
		mDownloadTask = new DownloadTask(context, downloadItem.url, downloadItem.saveApkTemp, listener);
		mDownloadTask.execute();
	}

	/**
	 * Only raises the flag, and the listener is kept. The task notices the flag at its next check
	 * and onPostExecute reports CODE_DOWNLOAD_CANCEL. clearDownload instead drops the listener, so
	 * no callback follows.
	 */
	public void stopDownload(){
		if(mDownloadTask != null){
			mDownloadTask.hasCancel = true;
		}
	}

	public void clearDownload(){
		if(mDownloadTask != null){
			mDownloadTask.hasCancel = true;
			if(!mDownloadTask.isCancelled()){
				mDownloadTask.cancel(true);
			}
			mDownloadTask.listener = null;
			mDownloadTask = null;
		}
	}

	/**
	 * Returns false as soon as stopDownload is called, even while the background thread is still
	 * finishing.
	 */
	public boolean isDownloading(){
		if(mDownloadTask == null || mDownloadTask.hasCancel){
			return false;
		}
		return true;
	}

	/**
	 * Paths are compared case-insensitively. For example, a stored "/sdcard/a.apk" with a new
	 * "/sdcard/b.apk" deletes a.apk if it exists, while an equal path keeps the file so a partial
	 * temp download can resume.
	 */
	private void checkAndDelLastSaveFile(Context context, String newSaveApk, String newSaveTemp){
		SharedPreferences sp = context.getSharedPreferences(KEY_FILE_NAME, Context.MODE_PRIVATE);
		String lastSaveName = sp.getString(KEY_APK_NAME, "");
		String lastSaveNameTemp = sp.getString(KEY_APK_TEMP_NAME, "");

		if(lastSaveName != null && !lastSaveName.equalsIgnoreCase(newSaveApk)){
			File delFile = new File(lastSaveName);
			if(delFile.exists()){
				delFile.delete();
				LogUtil.i("del last: " + lastSaveName);
			}
		}

		if(lastSaveNameTemp != null && !lastSaveNameTemp.equalsIgnoreCase(newSaveTemp)){
			File delFileTemp = new File(lastSaveNameTemp);
			if(delFileTemp.exists()){
				delFileTemp.delete();
				LogUtil.i("del last: " + lastSaveNameTemp);
			}
		}

		// Recording the new paths makes them the baseline for the next startDownload.
		sp.edit().putString(KEY_APK_NAME, newSaveApk).commit();
		sp.edit().putString(KEY_APK_TEMP_NAME, newSaveTemp).commit();
	}

	/**
	 * 获取文件大小
	 */
	private boolean hasCallbackOnStart = false;
	/**
	 * Reads Content-Length with a HEAD request and reports it once, unless the task was cancelled.
	 */
	private class GetSizeTask extends AsyncTask<String, Void, Integer> {
		boolean hasCancel = false;
		SsjjFNListener listener = null;

		public GetSizeTask(SsjjFNListener l) {
			listener = l;
		}

		protected Integer doInBackground(String... param) {

			// An empty URL marks the task cancelled, so the caller gets no callback at all.
			if (param == null || param.length == 0 || TextUtils.isEmpty(param[0])) {
				hasCancel = true;
				return -1;
			}

			String url = param[0];
			HttpURLConnection conn = null;
			int filesize = 0;

			try {
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setRequestMethod("HEAD");
				conn.setRequestProperty("Connection", "close");
				conn.setReadTimeout(6 * 1000);
				conn.setConnectTimeout(10 * 1000);

				// getContentLength gives -1 when the length is unknown, and an exception leaves 0;
				// both end as CODE_GET_SIZE_FAILURE.
				filesize = conn.getContentLength();
			} catch (Exception e) {
				e.printStackTrace();
			} finally{
				try{
					if(conn != null){
						conn.disconnect();
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			return filesize;
		}

		@Override
		protected void onPostExecute(Integer filesize) {
			if (hasCancel) {

			} else {
				SsjjFNParams params = new SsjjFNParams();
				params.addObj(PARAM_KEY_SIZE, filesize);
				if (filesize <= 0) {
					if(listener != null){
						listener.onCallback(CODE_GET_SIZE_FAILURE, "文件大小获取失败，小于0", params);
					}
				} else {
					if(listener != null){
						listener.onCallback(CODE_GET_SIZE_SUCCESS, "", params);
					}
				}
			}
		}
	}

	/**
	 * Downloads apkUrl into savePathTemp and resumes from the bytes already present in that file.
	 */
	private class DownloadTask extends AsyncTask<String, Integer, Boolean>{
		boolean hasCancel = false;

		String apkUrl = "";
		String savePathTemp = "";
		String errMsg = "";
		Context context = null;
		SsjjFNListener listener;
		/**
		 * Content-Length from the latest HEAD request; onPostExecute judges success by comparing
		 * the file length with it.
		 */
		long rawSize = 0;

		public DownloadTask(Context context, String url, String savePathTemp, SsjjFNListener listener){
			this.apkUrl += url;
			this.savePathTemp += savePathTemp;
			this.context = context;
			this.listener = listener;
		}

		/**
		 * Up to 6 attempts, with a 2.5 s sleep after each failed attempt except the last. Only
		 * exceptions lead to a retry.
		 */
		static final int RETRY_TIME = 6;
		static final int RETRY_DELAY = 2500;

		@Override
		protected Boolean doInBackground(String... params) {
			int retry_time = 0;
			// Each pass reads the total with HEAD, keeps the existing temp bytes as the resume
			// point, requests the rest with a range GET, and writes from that point.
			while(true){
                try {
                	URL url = null;
                	InputStream dis = null;
                	HttpURLConnection httpConnection = null;
                	int totalsize = 0;

                	LogUtil.i("save to: "+ savePathTemp);
                	url = new URL(apkUrl);
                	File file = new File(savePathTemp);
                	if (!file.exists()) // 如果文件不存在，创建它
                		file.createNewFile();

					httpConnection = (HttpURLConnection) url.openConnection();
					httpConnection.setRequestMethod("HEAD");
					httpConnection.setRequestProperty("Connection", "close");
					httpConnection.setReadTimeout(5 * 1000);
					httpConnection.setConnectTimeout(5 * 1000);
					totalsize = httpConnection.getContentLength();
					httpConnection.disconnect();
					rawSize = totalsize;
					if (hasCancel){
						return false;
					}

                	long start = file.length();
                	LogUtil.i("exist len: " + start);
                	LogUtil.i("total len: "+totalsize);

					// A temp file that already has the full length reports 100% and succeeds
					// without reading a body.
					if (totalsize > 0 && start == totalsize) {
						publishProgress(100, totalsize, totalsize);
						return true;
					}

					if (hasCancel){
						return false;
					}

                	// A temp file longer than the server's file is recreated empty; for example,
                	// 5000 bytes on disk against a total of 4000 restarts from 0.
                	if(totalsize > 0 && start > totalsize){
                		start = 0;
                		LogUtil.i("len err, start > total");
                		new File(file.toString()).delete();
                		new File(file.toString()).createNewFile();
                	}

					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setConnectTimeout(5 * 1000);
					conn.setReadTimeout(5 * 1000);
					conn.setRequestProperty("Referer", url.toString());
					// With start 1000 and total 4000 this sends "bytes=1000-4000".
					conn.setRequestProperty("RANGE", "bytes=" + start + "-" + totalsize);
					dis = conn.getInputStream();
					// a server that ignores the range sends the whole file, which is written from the start
					if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
						start = 0;
					}

					//再次检查标记
					if (hasCancel){
						return false;
					}

					int downlen;
					byte[] buffer = new byte[1024 * 4];
					int position = (int) start;// 已下载的长度
					long publishTime = System.currentTimeMillis();

					if (hasCancel){
						return false;
					}
					RandomAccessFile channel = new RandomAccessFile(file, "rw");
					// Seeking to start places new bytes right after the kept prefix.
					channel.seek(start);

					int pg;
					while (true) {
						downlen = dis.read(buffer);

						// Math.max keeps the -1 returned at end of stream from lowering the count.
						position += Math.max(downlen, 0);
						// Percent of the whole file, counting resumed bytes; 2000 of 4000 gives
						// 50.
						pg = (int) (((float) position / (float) totalsize) * 100);

						// On cancel the loop breaks before writing; the length check below then
						// fails and the method returns false.
						if (hasCancel){
							break;
						}

						if (downlen > 0) {
							// Progress is published at most once per second, so the listener is
							// not flooded on every 4 KB read.
							if (System.currentTimeMillis() - publishTime >= 1 * 1000) {
								publishTime = System.currentTimeMillis();
								// 更新1s1次
								publishProgress(pg, position, totalsize);
							}

							channel.write(buffer, 0, downlen);
						} else{
							// At end of stream a final 100% is always published, even if the file
							// then fails the size check.
							publishProgress(100, position, totalsize);
							break;
						}
					}// while
					if(channel != null){
						channel.close();
					}
					if(dis != null){
						dis.close();
					}

					// A size mismatch returns false from inside the try block, so it is not
					// retried; errMsg carries the reason to onPostExecute.
					if (file.length() == totalsize) {
						return true;
					} else {
						errMsg = "下载校验大小失败";
					}
                	return false;
                } catch (MalformedURLException e1) {
                	errMsg = e1.getMessage();
                	retry_time ++;
                	try {
						if(retry_time < RETRY_TIME){
							Thread.sleep(RETRY_DELAY);
						}
					} catch (InterruptedException e) {}
                } catch (IOException e1) {
                	errMsg = e1.getMessage();
                	retry_time ++;
                	try {
						if(retry_time < RETRY_TIME){
							Thread.sleep(RETRY_DELAY);
						}
					} catch (InterruptedException e) {}
                } catch (Exception e){
                	errMsg = e.getMessage();
                	retry_time ++;
                	try {
						if(retry_time < RETRY_TIME){
							Thread.sleep(RETRY_DELAY);
						}
					} catch (InterruptedException e1) {}
				}

				// Another attempt follows only while attempts remain and no cancel was requested.
				if(retry_time < RETRY_TIME){
					if(hasCancel){
						break;
					}
				} else{
					//如果超出重试次数，就跳出循环了
					break;
				}
			}
			return false;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			if(listener != null){
				SsjjFNParams params = new SsjjFNParams();
				listener.onCallback(CODE_DOWNLOAD_CANCEL, "", params);
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if(listener == null)
				return;

			if(hasCancel){
				SsjjFNParams params = new SsjjFNParams();
				listener.onCallback(CODE_DOWNLOAD_CANCEL, "", params);
			} else{
				boolean isValid = false;

				File checkFile = new File(savePathTemp);

				// With rawSize 4000, a 4000-byte temp file succeeds; a length of 3999, or rawSize
				// 0 or -1, fails.
				if(rawSize > 0 && checkFile.length() == rawSize){
					isValid = true;
				}

				if(isValid){
					SsjjFNParams params = new SsjjFNParams();
					params.addObj(PARAM_KEY_DWONLOAD_FILE, savePathTemp);
					params.add(PARAM_KEY_DWONLOAD_URL, apkUrl);
					listener.onCallback(CODE_DOWNLOAD_SUCCESS, "", params);
				} else{
					SsjjFNParams params = new SsjjFNParams();
					params.add(PARAM_KEY_DWONLOAD_URL, apkUrl);
					listener.onCallback(CODE_DOWNLOAD_FAILURE, "" + errMsg, params);
				}

			}

		}

		// 注意，params[1]下载的文件大小 params[2]总文件大小
		protected void onProgressUpdate(Integer... params) {
			// Arrives in the order progress, current size, total size, matching every
			// publishProgress call above; nothing is sent once the cancel flag is set.
			if (!hasCancel) {
				int progress = params[0];
				int curSize = params[1];
				int totalSize = params[2];

				if(listener != null){
					SsjjFNParams params2 = new SsjjFNParams();
					params2.addObj(PARAM_KEY_PROGRESS, progress);
					params2.addObj(PARAM_KEY_CURSIZE, curSize);
					params2.addObj(PARAM_KEY_TOTALSIZE, totalSize);
					params2.add(PARAM_KEY_DWONLOAD_URL, apkUrl);
					listener.onCallback(CODE_DOWNLOADING, "", params2);
				}
			}
		}
	}

	/**
	 * 检查更新异步
	 *
	 */
	private class UpdateInfoTask extends AsyncTask<String, String, String> {

		Context context;
		/**
		 * The service endpoint comes from SsjjFNLang.URL_UPDATE.
		 */
		String url = SsjjFNLang.URL_UPDATE;
		SsjjFNListener listener;
		String errMsg = null;
		boolean hasCancel = false;
		SsjjFNParameters urlParams;

		/**
		 * Query parameters are gathered on the calling thread when the task is created, so they
		 * reflect the values at that moment.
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
		protected String doInBackground(String... args) {

			try {
				// Any exception becomes errMsg with a null result, which onPostExecute reports as
				// CODE_CHECK_UPDATE_FAILED.
				return SsjjFNUtility.openUrl(context, url, "GET", urlParams);
			} catch (Exception e) {
				// 网络错误
				e.printStackTrace();
				errMsg = "exception" + (e == null ? "" : ":"+e.getMessage());
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {

			if (!hasCancel) {
				if (errMsg == null) {
					try {
						// The full URL is built only for the error messages and the stat event.
						String url = SsjjFNUtility.toUrl(this.url, urlParams);

						if (result == null || result.trim().isEmpty()) {

							String msg = "更新接口错误，返回空#" + SsjjFNUtility.getNM(context) + "#：" + url;
							LogUtil.e(msg);
							StatManager.getInstance().sendEvent(context, EventUpdate.event_id, EventUpdate.event_error, EventUpdate.error_check_update + "#" + msg);

							if(listener != null){
								listener.onCallback(CODE_CHECK_UPDATE_EXCEPTION, msg, null);
							}
							return;
						}
						 // Any trimmed reply that does not start with "{" is treated as an error
						 // page; the message sent to the listener and the stat event includes the
						 // whole body.
						 if (result != null && (result.trim().startsWith("<!DOCTYPE") || !result.trim().startsWith("{"))) {

							String msg = "更新接口错误，返回html页面#" + SsjjFNUtility.getNM(context) + "#："+url+"\n\n" + result;
							LogUtil.e(msg);
							StatManager.getInstance().sendEvent(context, EventUpdate.event_id, EventUpdate.event_error, EventUpdate.error_check_update + "#" + msg);
							if(listener != null){
									listener.onCallback(CODE_CHECK_UPDATE_EXCEPTION, msg, null);
							}
							return;
						}

					} catch (Exception e1) {
						// An exception in this diagnostic block is printed, and processing goes on
						// to parse the result.
						e1.printStackTrace();
					}

					// The reply is parsed into FNDownloadItem, and its data seeds the callback
					// params; savePath is added only when an update exists.
					int hasUpdateCode = CODE_CHECK_NO_UPDATE;
					FNDownloadItem item = new FNDownloadItem(result);
					SsjjFNParams params = new SsjjFNParams(item.data);
					if (item.hasUpdate()) {
						hasUpdateCode = CODE_CHECK_HAS_UPDATE;
						params.add("savePath", item.saveApk);
					}
					// The item itself is attached so the caller can pass it on to startDownload.
					params.addObj(FNDownloadItem.PARAM_KEY_ITEM, item);

					if(listener != null){
						listener.onCallback(hasUpdateCode, "", params);
					}
				} else {
					if(listener != null){

						// The request failed, so params are null and errMsg carries the exception
						// text.
						listener.onCallback(CODE_CHECK_UPDATE_FAILED, errMsg, null);
					}
				}
			}

		}
	}

}

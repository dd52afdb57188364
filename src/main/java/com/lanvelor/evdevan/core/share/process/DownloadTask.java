/*
 * Runs one HTTP request off the UI thread in doInBackground and streams the response body into
 * savePath, creating the parent directories first. Arguments passed to execute are ignored, since
 * the url and path come from the constructor. A non-200 status or any exception is logged and
 * gives false.
 */
package com.lanvelor.evdevan.core.share.process;

import android.content.Context;
import android.os.AsyncTask;

import com.lanvelor.evdevan.core.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads url to savePath; the result is true only when the whole file was written.
 */
public class DownloadTask extends AsyncTask<String, Integer, Boolean> {

	protected Context mContext;
	protected String mUrl;
	protected String mSavePath;

	public DownloadTask(Context ctx, String url, String savePath) {
		mContext = ctx;
		mUrl = url;
		mSavePath = savePath;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(mUrl).openConnection();
			// 15 s to connect and 30 s for each read, so a stalled server fails the task instead
			// of blocking it.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				LogUtil.e("download " + mUrl + " fail: " + conn.getResponseCode());
				return false;
			}
			File file = new File(mSavePath);
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buf = new byte[8192];
				int len;
				while ((len = in.read(buf)) != -1) {
					out.write(buf, 0, len);
				}
			} finally {
				out.close();
				in.close();
			}
			// Reached only after the loop hit end of stream and both streams closed without
			// throwing; a throwing close lands in the catch and gives false.
			return true;
		} catch (Exception e) {
			LogUtil.e("download " + mUrl + " fail: " + e);
			return false;
		} finally {
			// Disconnect runs on every path, including the early non-200 return.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}

/*
 * Starts a data download: builds a b request for "download" and passes it the caller's listener.
 */
package com.iflytek.cloud;

import android.content.Context;

import com.iflytek.cloud.a.f.b;

/**
 * 数据下载器。
 * */

public class DataDownloader extends com.iflytek.cloud.a.e.e {

	public DataDownloader(Context context) {
		super(context);
	}

	@Override
	protected boolean b_() {
		return true;
	}

	/**
	 *  数据下载
	 * @param listener  结果监听器
	 */

	public void downloadData(SpeechListener listener) {
		// Each call replaces whatever request d held before.
		d = new b(a_4, b_3, a("download"));
		((b)d).a(new a(listener));
	}
}

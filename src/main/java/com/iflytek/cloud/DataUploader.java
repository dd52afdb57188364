package com.iflytek.cloud;

import android.content.Context;

import com.iflytek.cloud.a.f.b;

/**
 * 数据上传器。
 * */

public class DataUploader extends com.iflytek.cloud.a.e.e {

	public DataUploader(Context context) {
		super(context);
	}


	@Override
	protected boolean b_() {
		return true;
	}


	/**
	 * 数据上传
	 * @param listener  结果监听器
	 * @param subname   数据名称
	 * @param data      需要上传的数据
	 */
	
	public void uploadData(SpeechListener listener, String subname,
                           byte[] data) {
		// Every call replaces d with a new request built for the "upload" operation. The name and
		// bytes are handed over unchanged, and an empty array is not rejected here.
		d = new b(a_4, b_3, a("upload"));
		((b)d).a(new a(listener), subname, data);
	}
}

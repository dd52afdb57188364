/*
 * AsyncTask that GETs the URL passed to execute through SdkUtil.get and hands the body, or null,
 * to the callback on the main thread.
 */
package com.welvaren.net;

import android.content.Context;
import android.os.AsyncTask;

/**
 * 后台 GET 请求插件配置，结果在主线程交给回调
 */
class PluginConfigTask extends AsyncTask<String, Void, String> {

    interface Callback {
        /**
         * @param result 返回内容，请求失败为 null
         */
        void onResult(String result);
    }

    private final Callback callback;

    PluginConfigTask(Context context, Callback callback) {
        this.callback = callback;
    }

    @Override
    protected String doInBackground(String... urls) {
        return SdkUtil.get(urls[0]);
    }

    @Override
    protected void onPostExecute(String result) {
        callback.onResult(result);
    }

    /**
     * 插件更新失败：记录并告知等待登录结果的监听
     */
    static void fail(Welvaren welvaren, Context context, String msg) {
        // Logs and saves the log, records the error, then tells the waiting login listener if one
        // is set; the callers return right after.
        SdkLogger.log(Welvaren.logTag, msg);
        SdkLogger.save(Welvaren.logTag);
        welvaren.recordError(context, msg);
        if (welvaren.dialogListener != null) {
            // The code is 404 whichever step failed.
            welvaren.dialogListener.onError(new DialogError(msg, 404, ""));
        }
    }
}

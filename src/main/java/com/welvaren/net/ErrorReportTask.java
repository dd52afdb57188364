/*
 * Background task that posts its first argument to the error URL through Welvaren.postError and
 * returns the response.
 */
package com.welvaren.net;

import android.os.AsyncTask;

/**
 * 后台上报错误信息
 */
class ErrorReportTask extends AsyncTask<String, Void, String> {

    ErrorReportTask(Welvaren welvaren) {
    }

    /**
     * 错误上报地址，与插件配置同一服务器
     */
    static String getReportUrl() {
        // Only a URL containing plugin/config? is changed; any other configUrl is returned as it
        // is.
        return Welvaren.configUrl.replace("plugin/config?", "plugin/error");
    }

    @Override
    protected String doInBackground(String... msgs) {
        return Welvaren.postError(Welvaren.appContext, getReportUrl(), msgs[0]);
    }
}

/*
 * A PluginConfigTask that closes the loading dialog before the result reaches the version
 * callback.
 */
package com.welvaren.net;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * 请求插件版本，结束时关闭加载框
 */
class PluginVersionTask extends PluginConfigTask {
    private final Activity activity;
    private final ProgressDialog dialog;

    PluginVersionTask(Welvaren welvaren, Activity activity, PluginVersionCallback callback,
                      ProgressDialog dialog) {
        super(activity, callback);
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    protected void onPostExecute(String result) {
        // Dismissal is skipped once the activity is finishing, because its window may already be
        // gone. isShowing keeps a dialog that is already closed from being dismissed again.
        if (!activity.isFinishing() && dialog.isShowing()) {
            dialog.dismiss();
        }
        // The dialog closes first, so it is gone before the callback reports a failure or starts
        // the update check.
        super.onPostExecute(result);
    }
}

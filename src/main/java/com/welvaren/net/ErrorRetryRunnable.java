/*
 * Shows a long toast asking the user to exit and retry, unless the activity is finishing. It must
 * run on a thread with a Looper, normally the main thread.
 */
package com.welvaren.net;

import android.app.Activity;
import android.widget.Toast;

/**
 * 插件文件被清除后提示用户
 */
class ErrorRetryRunnable implements Runnable {
    private final Activity activity;

    ErrorRetryRunnable(Welvaren welvaren, Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!activity.isFinishing()) {
            Toast.makeText(activity, "登录错误啦！请退出重试！", Toast.LENGTH_LONG).show();
        }
    }
}

/*
 * Wraps a login listener. Each of the four callbacks logs itself, resets the error count through
 * Welvaren, and then forwards to the wrapped listener if one was given. onComplete also resets the
 * reload count before forwarding. Both counts use the activity, or Welvaren.appContext when no
 * activity was given, and are skipped when both are null.
 */
package com.welvaren.net;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * 包装登录监听：插件有回应即清零错误计数，登录成功再清零重载计数
 */
class AuthorizeListener implements WelvarenDialogListener {
    private final Welvaren welvaren;
    private final Context context;
    private final WelvarenDialogListener listener;

    AuthorizeListener(Welvaren welvaren, Activity activity, WelvarenDialogListener listener) {
        this.welvaren = welvaren;
        this.context = activity != null ? activity : Welvaren.appContext;
        this.listener = listener;
    }

    /**
     * Every answer, including cancel and error, counts as a response, so the error count is
     * cleared before the caller is notified.
     */
    private void answered(String what) {
        SdkLogger.log(Welvaren.logTag, getClass().getSimpleName() + " " + what);
        if (context != null) {
            welvaren.resetErrorCount(context);
        }
    }

    @Override
    public void onComplete(Bundle values) {
        answered("complete");
        if (context != null) {
            // Both counters are already cleared by the time the wrapped listener's onComplete
            // runs.
            welvaren.resetReloadCount(context);
        }
        if (listener != null) {
            listener.onComplete(values);
        }
    }

    @Override
    public void onCancel() {
        answered("cancel");
        if (listener != null) {
            listener.onCancel();
        }
    }

    @Override
    public void onWelvarenException(WelvarenException e) {
        // A null message is logged as the word null by the string concatenation.
        answered("exception " + e.getMessage());
        if (listener != null) {
            listener.onWelvarenException(e);
        }
    }

    @Override
    public void onError(DialogError e) {
        answered("error " + e.getMessage());
        if (listener != null) {
            listener.onError(e);
        }
    }
}

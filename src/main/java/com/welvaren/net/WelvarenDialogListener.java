/*
 * Callback contract for account flows run by the plugin. An outcome arrives through completion,
 * cancel, an SDK exception or a dialog error.
 */
package com.welvaren.net;

import android.os.Bundle;

/**
 * 登录、切换帐号、扫码登录的回调，由插件调用
 */
public interface WelvarenDialogListener {

    /**
     * 操作完成，登录时 values 带 uid、name
     */
    void onComplete(Bundle values);

    void onCancel();

    void onWelvarenException(WelvarenException e);

    void onError(DialogError e);
}

/*
 * Button handler that closes the dialog and then reports a cancel to the login listener, if one
 * was given; the Welvaren and activity arguments are not kept.
 */
package com.welvaren.net;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * “取消”：放弃这次登录
 */
class CancelClickListener implements DialogInterface.OnClickListener {
    private final WelvarenDialogListener listener;

    CancelClickListener(Welvaren welvaren, Activity activity, WelvarenDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Dismissing first means the dialog is already gone when onCancel runs.
        dialog.dismiss();
        if (listener != null) {
            listener.onCancel();
        }
    }
}

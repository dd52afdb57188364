/*
 * Button handler that closes its dialog and starts the plugin download again, with the same
 * activity and result listener it was built with.
 */
package com.welvaren.net;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * “重试”：重新下载插件
 */
class RetryClickListener implements DialogInterface.OnClickListener {
    private final Welvaren welvaren;
    private final Activity activity;
    private final WelvarenDialogListener listener;

    RetryClickListener(Welvaren welvaren, Activity activity, WelvarenDialogListener listener) {
        this.welvaren = welvaren;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Closed before downloadPlugin runs, so the prompt does not stay on screen while the new
        // download is under way.
        dialog.dismiss();
        welvaren.downloadPlugin(activity, listener);
    }
}

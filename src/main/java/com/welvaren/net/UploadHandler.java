/*
 * Turns messages from the plugin's picture upload into calls on the app's listener, on the main
 * thread.
 */
package com.welvaren.net;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 插件上传图片时发来的消息：what 0 失败(obj 原因)，1 成功(obj url)，2 取消，3 上传中(arg1 当前，arg2 总数)
 */
class UploadHandler extends Handler {
    static final int MSG_FAILURE = 0;
    static final int MSG_SUCCESS = 1;
    static final int MSG_CANCEL = 2;
    static final int MSG_LOADING = 3;

    /**
     * Can be set, replaced or left null at any time; messages that arrive with no listener are
     * dropped.
     */
    private WelvarenUploadPictureListener listener;

    UploadHandler() {
        // Bound to the main looper, so listener calls always run on the UI thread, whatever thread
        // sends the message.
        super(Looper.getMainLooper());
    }

    void setListener(WelvarenUploadPictureListener listener) {
        this.listener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        if (listener == null) {
            return;
        }
        switch (msg.what) {
            case MSG_FAILURE:
                // String.valueOf passes a null obj on as the text null rather than as null.
                listener.onFailure(String.valueOf(msg.obj));
                break;
            case MSG_SUCCESS:
                listener.onSuccess(String.valueOf(msg.obj));
                break;
            case MSG_CANCEL:
                listener.onCancel();
                break;
            case MSG_LOADING:
                // arg1 3 and arg2 10 report onLoading(3, 10).
                listener.onLoading(msg.arg1, msg.arg2);
                break;
            // Unknown codes are ignored.
            default:
                break;
        }
    }
}

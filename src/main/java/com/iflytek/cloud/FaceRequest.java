/*
 * Sends face-recognition data through one session object at a time and delivers that session's
 * callbacks on the application's main thread. sendRequest calls a() on any existing session,
 * creates a new one from the stored context and the inherited b_3, and passes the data with a
 * MainThreadListener wrapping the caller's listener. The wrapper posts each callback as a Message
 * to a main-Looper Handler, which then calls the caller's listener. cancel and sendRequest guard
 * the shared session field with the same lock.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.iflytek.cloud.a.e.d;

/**
 * FaceRequest 助记: 面部识别(FaceRequest)
 *
 */
public class FaceRequest extends d {

    /**
     * 会话管理
     */
    private com.iflytek.cloud.d.a.a session = null;
    private Context context;

    public FaceRequest(Context context) {
        this.context = context;
    }

    /**
     * 取消面部识别。
     */
    public void cancel() {
        // Locking on this keeps cancel from running while sendRequest swaps the session, and
        // clearing the field makes a repeated cancel do nothing.
        synchronized (this) {
            if (null != session) {
                session.a();
                session = null;
            }
        }
    }


    /**
     * 设置面部识别参数。
     */
    @Override
    public boolean setParameter(String key, String value) {
        return super.setParameter(key, value);
    }

    /**
     * 获取面部识别参数。
     */
    @Override
    public String getParameter(String key) {
        return super.getParameter(key);
    }

    /**
     * 建立会话，发送请求。
     *
     * @param datas    需进行面部识别的数据；
     * @param listener 结果监听器{@link RequestListener}。
     * @return 请求返回的错误码。
     */
    public int sendRequest(byte[] datas, RequestListener listener) {
        int errorcode;
        synchronized (this) {
            // Only one session is kept: a request made while another is held first calls a() on
            // the old session and drops it.
            if (null != session) {
                session.a();
                session = null;
            }

            session = new com.iflytek.cloud.d.a.a(context, b_3);
            errorcode = session.a(datas, new MainThreadListener(listener));
        }
        return errorcode;
    }

    /**
     * 通过Handler将回调事件转到主线程中。
     *
     */
    protected class MainThreadListener implements RequestListener {
        RequestListener listener = null;
        /**
         * Bound to the main Looper, so handleMessage runs on the main thread whichever thread the
         * session calls back from.
         */
        private Handler handler = new Handler(
                Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                // The what codes match the senders below: 0 event, 1 buffer, 2 completion; any
                // other code is ignored.
                switch (msg.what) {
                    case 0:
                        listener.onEvent(msg.arg1, (Bundle) msg.obj);
                        break;
                    case 1:
                        byte[] buffer = (byte[]) msg.obj;
                        listener.onBufferReceived(buffer);
                        break;
                    case 2:
                        SpeechError error = (SpeechError) msg.obj;
                        listener.onCompleted(error);
                        break;
                }
            }
        };

        public MainThreadListener(RequestListener listener) {
            this.listener = listener;
        }

        @Override
        public void onBufferReceived(byte[] buffer) {
            Message message = handler.obtainMessage(1, buffer);
            handler.sendMessage(message);
        }

        @Override
        public void onCompleted(SpeechError error) {
            Message message = handler.obtainMessage(2, error);
            handler.sendMessage(message);
        }

        @Override
        public void onEvent(int eventType, Bundle params) {
            // The event type travels in arg1, and arg2 is fixed at 0.
            Message message = handler.obtainMessage(0, eventType, 0, params);
            handler.sendMessage(message);
        }
    }
}

/*
 * Stand-in for the speech SDK's internal base of its data requests (upload and download): the
 * context, the request in progress, and the listener wrapper its requests answer through.
 */
package com.iflytek.cloud.a.e;

import android.content.Context;
import android.os.Bundle;

import com.iflytek.cloud.RequestListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechListener;

public abstract class e extends d {
    protected Context a_4;
    protected Object d;

    public e(Context context) {
        a_4 = context;
    }

    protected abstract boolean b_();

    /** The name under which a request goes to the service. */
    protected String a(String operation) {
        return operation;
    }

    /** Hands the service's answers to the caller's listener. */
    public static class a implements RequestListener {
        private final SpeechListener listener;

        public a(SpeechListener listener) {
            this.listener = listener;
        }

        @Override
        public void onBufferReceived(byte[] buffer) {
            listener.onBufferReceived(buffer);
        }

        @Override
        public void onCompleted(SpeechError error) {
            listener.onCompleted(error);
        }

        @Override
        public void onEvent(int eventType, Bundle params) {
            listener.onEvent(eventType, params);
        }
    }
}

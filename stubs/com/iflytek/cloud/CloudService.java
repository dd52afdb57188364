/*
 * Stand-in for the speech vendor's cloud service, which cannot be reached from here. It logs each
 * request and answers it as the SDK answers when its service cannot be reached: with
 * ERROR_NO_NETWORK when the device has no network, and ERROR_NET_EXPECTION otherwise.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.util.Map;

public class CloudService {
    private static final String TAG = "CloudService";

    /** Sends a request and waits for the answer. */
    public static SpeechError send(Context context, String operation, Map<String, String> params, byte[] data) {
        Log.i(TAG, "request " + operation + " " + params + " " + (data == null ? 0 : data.length) + " bytes");
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        return new SpeechError(network == null || !network.isConnected()
                ? ErrorCode.ERROR_NO_NETWORK : ErrorCode.ERROR_NET_EXPECTION);
    }

    /** Sends a request on a worker thread; interrupting the thread drops the answer. */
    public static Thread request(final Context context, final String operation, final Map<String, String> params,
                                 final byte[] data, final RequestListener listener) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                SpeechError error = send(context, operation, params, data);
                if (!isInterrupted()) {
                    listener.onCompleted(error);
                }
            }
        };
        thread.start();
        return thread;
    }
}

/*
 * Stand-in for the speech SDK's internal face-request session: it sends the data with the
 * parameters to the service stand-in; ending the session drops an answer still to come.
 */
package com.iflytek.cloud.d.a;

import android.content.Context;

import com.iflytek.cloud.CloudService;
import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.RequestListener;

import java.util.HashMap;

public class a {
    private final Context context;
    private final HashMap<String, String> params;
    private Thread request;

    public a(Context context, HashMap<String, String> params) {
        this.context = context;
        this.params = new HashMap<String, String>(params);
    }

    public void a() {
        if (request != null) {
            request.interrupt();
        }
    }

    public int a(byte[] data, RequestListener listener) {
        request = CloudService.request(context, "face", params, data, listener);
        return ErrorCode.SUCCESS;
    }
}

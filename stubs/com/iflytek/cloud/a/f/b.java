/*
 * Stand-in for the speech SDK's internal data request: it sends the operation with the
 * parameters (and, for an upload, the named data) to the service stand-in.
 */
package com.iflytek.cloud.a.f;

import android.content.Context;

import com.iflytek.cloud.CloudService;
import com.iflytek.cloud.a.e.e;

import java.util.HashMap;

public class b {
    private final Context context;
    private final HashMap<String, String> params;
    private final String operation;

    public b(Context context, HashMap<String, String> params, String operation) {
        this.context = context;
        this.params = new HashMap<String, String>(params);
        this.operation = operation;
    }

    public void a(e.a listener) {
        CloudService.request(context, operation, params, null, listener);
    }

    public void a(e.a listener, String subname, byte[] data) {
        CloudService.request(context, operation + " " + subname, params, data, listener);
    }
}

/*
 * Reads the version response as a flat JSON object and copies each entry into a Bundle as a
 * string. If the Bundle has a common entry, it goes to Welvaren's update check. Otherwise the
 * failure goes through PluginConfigTask.fail.
 */
package com.welvaren.net;

import android.app.Activity;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * 版本接口返回后，带上其中的 common 参数去取插件配置
 */
class PluginVersionCallback implements PluginConfigTask.Callback {
    private final Welvaren welvaren;
    private final Activity activity;

    PluginVersionCallback(Welvaren welvaren, Activity activity) {
        this.welvaren = welvaren;
        this.activity = activity;
    }

    @Override
    public void onResult(String result) {
        Bundle bundle = new Bundle();
        try {
            // A null or malformed result throws here. The exception is reported and the Bundle
            // stays empty or partly filled, so the common check below sends it to the failure
            // path.
            JSONObject json = new JSONObject(result);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // optString stores numbers, booleans and nested objects as their string form.
                bundle.putString(key, json.optString(key));
            }
        } catch (Exception e) {
            CrashReporter.report(e);
        }
        if (bundle.getString("common") == null) {
            PluginConfigTask.fail(welvaren, activity, "获取插件版本失败");
            return;
        }
        SdkLogger.log(Welvaren.logTag, "version ok");
        welvaren.checkPluginUpdate(activity, bundle);
    }
}

/*
 * Turns the config server's JSON reply into a PluginConfig for the base plugin and asks Welvaren
 * to load it, or reports a failure when no download URL comes back.
 */
package com.welvaren.net;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONObject;

/**
 * 插件配置返回后，下载并加载 base 插件
 */
class PluginConfigCallback implements PluginConfigTask.Callback {
    private final Welvaren welvaren;
    private final Bundle bundle;
    private final Context context;

    PluginConfigCallback(Welvaren welvaren, Bundle bundle, Context context) {
        this.welvaren = welvaren;
        this.bundle = bundle;
        this.context = context;
    }

    @Override
    public void onResult(String result) {
        PluginConfig config = new PluginConfig();
        try {
            JSONObject json = new JSONObject(result);
            config.setUrl(json.optString("url"));
            // optString falls back to the bundle's version when the JSON has no version key.
            config.setVersion(json.optString("version", bundle.getString("version")));
            config.setSign(json.optString("md5"));
        } catch (Exception e) {
            CrashReporter.report(e);
        }
        if (TextUtil.isEmpty(config.getUrl())) {
            PluginConfigTask.fail(welvaren, context, "获取插件配置失败");
            return;
        }
        // These local fields are fixed for the base plugin whatever the response says; only url,
        // version and md5 come from the server.
        config.setDexPath(SdkUtil.getDexPath(context, "base"));
        config.setOptimizedDir(SdkUtil.getOptimizedDir(context, "base"));
        config.setFileName("base.zip");
        config.setClassName("com.welvaren.sdk.WelvarenSDK");
        config.setDevLogFlag("1");
        config.setName("base");
        welvaren.loadPlugin(context, config, bundle);
    }
}

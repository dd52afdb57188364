/*
 * Receives PluginLoadTask's result on the main thread and, on failure, reports through
 * PluginConfigTask.fail.
 */
package com.welvaren.net;

import android.content.Context;
import android.os.Bundle;

/**
 * 插件下载完成：记下版本，清零计数，重新初始化并登录
 */
class PluginLoadCallback {
    private final Welvaren welvaren;
    private final PluginConfig config;
    private final Context context;

    PluginLoadCallback(Welvaren welvaren, PluginConfig config, Context context, Bundle bundle) {
        this.welvaren = welvaren;
        this.config = config;
        this.context = context;
    }

    void onLoaded(boolean ok) {
        if (!ok) {
            PluginConfigTask.fail(welvaren, context, "下载插件失败");
            return;
        }
        SdkLogger.log(Welvaren.logTag, "load " + config.getName() + " ok");
        // Stores the version under the plugin's name (for example base maps to the config
        // version); commit writes synchronously.
        context.getSharedPreferences("sdk_version", Context.MODE_PRIVATE).edit()
                .putString(config.getName(), config.getVersion()).commit();
        welvaren.resetErrorCount(context);
        welvaren.resetReloadCount(context);
        // The counters are cleared before reloading, so the new login starts from zero;
        // pluginLoaded is set only after reloadAndAuthorize returns, and before pluginListener is
        // told.
        welvaren.reloadAndAuthorize(welvaren.activity, welvaren.dialogListener);
        Welvaren.pluginLoaded = true;
        if (welvaren.pluginListener != null) {
            welvaren.pluginListener.onSuccess();
        }
    }
}

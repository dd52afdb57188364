/*
 * Downloads a plugin archive to a temporary file beside the target, checks its md5 sign when one
 * is given, then swaps it into place. The boolean result goes to PluginLoadCallback on the main
 * thread.
 */
package com.welvaren.net;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;

/**
 * 下载插件包并校验 md5，成功后替换旧的插件文件
 */
class PluginLoadTask extends AsyncTask<PluginConfig, Void, Boolean> {
    private final Context context;
    private final PluginLoadCallback callback;

    PluginLoadTask(Context context, PluginLoadCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(PluginConfig... configs) {
        PluginConfig config = configs[0];
        File target = new File(SdkUtil.getFilePath(context, config.getFileName()));
        File temp = new File(target.getPath() + ".tmp");
        // Removes any temp file left over from an earlier attempt before downloading.
        SdkUtil.deleteFile(temp);
        if (!SdkUtil.download(config.getUrl(), temp)) {
            return false;
        }
        String sign = config.getSign();
        // An empty sign skips verification; otherwise a mismatch deletes the download and returns
        // false, leaving the old target untouched.
        if (!TextUtil.isEmpty(sign) && !sign.equalsIgnoreCase(SdkUtil.getFileSign(temp.getPath()))) {
            SdkUtil.deleteFile(temp);
            return false;
        }
        // The old archive and the entry named after the plugin (for example base next to base.zip)
        // are removed before the rename.
        SdkUtil.deleteFile(target);
        SdkUtil.deleteFile(new File(SdkUtil.getFilePath(context, config.getName())));
        return temp.renameTo(target);
    }

    @Override
    protected void onPostExecute(Boolean ok) {
        callback.onLoaded(ok);
    }
}

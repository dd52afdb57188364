/*
 * Debug logging with tags prefixed by "sdk "; dev output appears only while devLog is true.
 */
package com.welvaren.net;

import android.util.Log;

class DebugUtil {
    /**
     * 开发日志开关，由插件配置打开
     */
    static boolean devLog = false;

    static void debug(String tag, String msg) {
        Log.d("sdk " + tag, "" + msg);
    }

    static void dev(String tag, String msg) {
        if (devLog) {
            Log.d("sdk " + tag, "" + msg);
        }
    }
}

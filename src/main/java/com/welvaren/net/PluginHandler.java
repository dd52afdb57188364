/*
 * Handler bound to the main looper, whatever thread constructs it.
 */
package com.welvaren.net;

import android.os.Handler;
import android.os.Looper;

/**
 * 把插件回调切到主线程
 */
class PluginHandler extends Handler {

    PluginHandler(Welvaren welvaren) {
        super(Looper.getMainLooper());
    }
}

/*
 * Stand-in for the platform plugin's WeChat pay callback screen: there is no WeChat pay here, so
 * it only keeps the plugin's class loader and closes at once.
 */
package com.welvaren.sdk.wxapi;

import android.app.Activity;
import android.os.Bundle;

public class WXPayEventHandlerActivity extends Activity {
    private static ClassLoader pluginClassLoader;

    public static void setClassLoader(ClassLoader loader) {
        pluginClassLoader = loader;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}

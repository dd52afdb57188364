/*
 * Stand-in for the platform plugin's WeChat callback screen: a plain Activity that the share
 * part's callback screen extends.
 */
package com.welvaren.sdk.wxapi;

import android.app.Activity;

public class WXEventHandlerActivity extends Activity {
}

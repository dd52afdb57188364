/*
 * Broadcast receiver that only logs each non-null intent's action and its "payLoadMsg" string
 * extra under the "PUSH SDK" tag.
 */
package com.lanvelor.evdevan.platform;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class SsjjPayLoadReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null) {
			String msg = intent.getStringExtra("payLoadMsg");
			Log.d("PUSH SDK", "receive: " + intent.getAction() +", " + msg);
		}
	}

}

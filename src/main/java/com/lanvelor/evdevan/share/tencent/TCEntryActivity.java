package com.lanvelor.evdevan.share.tencent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Started by TencentShare to talk to QQ: it runs the stored share and hands QQ's result back,
 * a cancelled one too.
 */
public class TCEntryActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Target and style come from the share_target and share_style extras; a missing extra
		// arrives as null.
		TencentShare.getInstance().shareFromTCEntryActivity(this,
				(ShareTarget) getIntent().getSerializableExtra("share_target"),
				(ShareStyle) getIntent().getSerializableExtra("share_style"));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK, RESULT_CANCELED included, ends the share as cancelled.
		if (resultCode == RESULT_OK) {
			TencentShare.getInstance().onActivityResult(requestCode, resultCode, data);
		} else {
			TencentShare.getInstance().finishShareOnCancel();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		TencentShare.getInstance().onHandleIntent(intent);
	}
}

// Stand-in for the WeChat app's share screen (not available here): it shows what is shared, and
// "发送" or "取消" answers the calling app at <package>.wxapi.WXEntryActivity, as WeChat does.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Unlike WeChat's own share screen, this one shows the request only as plain text, and "发送" sends
 * nothing anywhere; it only answers the calling app with ERR_OK.
 */
public class WXAppScreen extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView content = new TextView(this);
		content.setText("微信\n" + getIntent().getStringExtra(WXAPIFactory.EXTRA_CONTENT));
		layout.addView(content);
		addButton(layout, "发送", BaseResp.ERR_OK, null);
		addButton(layout, "取消", BaseResp.ERR_USER_CANCEL, "用户取消");
		setContentView(layout);
	}

	private void addButton(LinearLayout layout, String text, final int errCode, final String errStr) {
		Button button = new Button(this);
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String app = getIntent().getStringExtra(WXAPIFactory.EXTRA_APP);
				Intent answer = new Intent();
				answer.setComponent(new ComponentName(app, app + ".wxapi.WXEntryActivity"));
				answer.putExtra(WXAPIFactory.EXTRA_TRANSACTION, getIntent().getStringExtra(WXAPIFactory.EXTRA_TRANSACTION));
				answer.putExtra(WXAPIFactory.EXTRA_ERR_CODE, errCode);
				answer.putExtra(WXAPIFactory.EXTRA_ERR_STR, errStr);
				answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(answer);
				finish();
			}
		});
		layout.addView(button);
	}
}

// Stand-in for the QQ app's share screen (not available here): it shows what is shared, and
// "发送" or "取消" returns the activity result that Tencent.handleResultData reads, as QQ does.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class QQAppScreen extends Activity {
	static final String EXTRA_TITLE = "_qq_title";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		StringBuilder text = new StringBuilder(getIntent().getStringExtra(EXTRA_TITLE));
		Bundle extras = getIntent().getExtras();
		for (String key : extras.keySet()) {
			if (!EXTRA_TITLE.equals(key)) {
				text.append('\n').append(key).append(": ").append(extras.get(key));
			}
		}
		TextView content = new TextView(this);
		content.setText(text);
		layout.addView(content);
		addButton(layout, "发送", "complete");
		addButton(layout, "取消", "cancel");
		setContentView(layout);
	}

	private void addButton(LinearLayout layout, String text, final String result) {
		Button button = new Button(this);
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK, new Intent().putExtra(Tencent.EXTRA_RESULT, result));
				finish();
			}
		});
		layout.addView(button);
	}
}

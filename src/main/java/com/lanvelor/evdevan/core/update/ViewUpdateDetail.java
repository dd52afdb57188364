/*
 * Builds a details panel with a clickable back title at the top and, below it, a 206dp
 * ViewUpdateDesc headed 更新内容：. Clicking the title calls onClickBack, and setDesc forwards HTML
 * text to the description block.
 */
package com.lanvelor.evdevan.core.update;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;

import com.lanvelor.evdevan.core.update.util.ScreenUtil;

public class ViewUpdateDetail extends ViewBase {
	private RelativeLayout layoutAll;
	private ViewTitle titleView;
	/**
	 * Ids used only for the BELOW rule that places the description under the title.
	 */
	private int titleView_id = 12003;
	private ViewUpdateDesc descView;
	private int descView_id = 12004;

	public ViewUpdateDetail(Context context) {
		super(context);
		initView();
	}

	private void initView() {
		layoutAll = new RelativeLayout(context);
		layoutAll.setBackgroundColor(ViewTheme.colorBackground);
		layoutAll.setPadding(ScreenUtil.dpiToPx(20), ScreenUtil.dpiToPx(10), ScreenUtil.dpiToPx(20),
				ScreenUtil.dpiToPx(10));
		titleView = new ViewTitle(context);
		titleView.setTitleText("< 返回");
		titleView.setId(titleView_id);
		// The click calls onClickBack when it happens, so a subclass's override is the one that
		// runs.
		titleView.setTitleClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onClickBack();
			}
		});
		RelativeLayout.LayoutParams titleViewP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		layoutAll.addView(titleView.getView(), titleViewP);
		descView = new ViewUpdateDesc(context);
		descView.setId(descView_id);
		RelativeLayout.LayoutParams descViewP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		descViewP.height = ScreenUtil.dpiToPx(206);
		descViewP.addRule(RelativeLayout.BELOW, titleView_id);
		descViewP.setMargins(ScreenUtil.dpiToPx(3), ScreenUtil.dpiToPx(8), ScreenUtil.dpiToPx(3), 0);
		layoutAll.addView(descView.getView(), descViewP);
		// The heading is fixed once here; afterwards only the body text changes, through setDesc.
		descView.setDescTitle("更新内容：", ViewTheme.colorTextMain);
	}

	@Override
	public View getView() {
		return layoutAll;
	}

	// Called when the back title is clicked; subclasses override to handle it
	protected void onClickBack() {
	}

	public void setDesc(String desc) {
		descView.setDesc(desc);
	}
}

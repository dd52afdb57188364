/*
 * Builds a vertical description block: a one-line title above a scrolling text area that renders
 * HTML. ViewUpdate and ViewUpdateDetail add getView() to their own layouts with a fixed height,
 * and the ScrollView lets longer text scroll inside that height.
 */
package com.lanvelor.evdevan.core.update;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanvelor.evdevan.core.update.util.ScreenUtil;

public class ViewUpdateDesc extends ViewBase {
	private LinearLayout descAll;
	private TextView titleTV;
	private TextView descTV;
	private ScrollView scrollV;

	public ViewUpdateDesc(Context context) {
		super(context);
		initView();
	}

	/**
	 * <br>
	 * 描述：初始化界面
	 */
	private void initView() {
		descAll = new LinearLayout(context);
		descAll.setOrientation(LinearLayout.VERTICAL);

		titleTV = new TextView(context);
		titleTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtil.dpiToPx(ViewTheme.sizeTextMain));
		titleTV.setTextColor(ViewTheme.colorTextMain);
		titleTV.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams titleTVP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		titleTVP.height = ScreenUtil.dpiToPx(24);
		descAll.addView(titleTV, titleTVP);

		scrollV = new ScrollView(context);
		// With fading disabled and no fading edge, the vertical scroll bar stays drawn while the
		// text can scroll.
		scrollV.setScrollbarFadingEnabled(false);
		scrollV.setVerticalScrollBarEnabled(true);
		scrollV.setHorizontalScrollBarEnabled(false);
		scrollV.setFadingEdgeLength(0);
		descTV = new TextView(context);
		descTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtil.dpiToPx(ViewTheme.sizeTextMain));
		descTV.setTextColor(ViewTheme.colorTextMain);
		// LinkMovementMethod makes the links in the HTML from setDesc respond to taps.
		descTV.setMovementMethod(LinkMovementMethod.getInstance());
		LinearLayout.LayoutParams descTVP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		scrollV.addView(descTV, descTVP);
		LinearLayout.LayoutParams scrollVP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		scrollVP.setMargins(0, ScreenUtil.dpiToPx(3), 0, 0);
		descAll.addView(scrollV, scrollVP);
	}

	@Override
	public View getView() {
		return descAll;
	}

	/**
	 *
	 * <br>
	 * 描述：设置描述内容
	 */
	public void setDesc(String desc) {
		// The text is parsed as HTML, so tags such as <br> control the layout and plain newlines
		// collapse into spaces.
		descTV.setText(Html.fromHtml(desc));
	}

	/**
	 *
	 * <br>
	 * 描述：设置描述标题
	 */
	public void setDescTitle(String title, int colorValue) {
		titleTV.setText(title);
		titleTV.setTextColor(colorValue);
	}

	/**
	 * <br>
	 * 描述：设置标题与描述内容的间隔
	 */
	public void setTitleDescInterval(int px) {
		// The cast holds because scrollV was added to descAll, a LinearLayout. px goes through
		// dpiToPx like the other sizes, so 8 becomes dpiToPx(8) pixels, and this also sets 3dp
		// side margins that initView left at 0.
		LinearLayout.LayoutParams layoutP = (LinearLayout.LayoutParams) scrollV.getLayoutParams();
		layoutP.setMargins(ScreenUtil.dpiToPx(3), ScreenUtil.dpiToPx(px), ScreenUtil.dpiToPx(3), 0);
		scrollV.setLayoutParams(layoutP);
	}
}

/*
 * Builds its views once, in the constructor: a FrameLayout holding a horizontal ProgressBar with a
 * 0–100 range and, stacked over it, a TextView of the same 36 dp height, so the text sits centred
 * on the bar. Callers pass a percentage to setProgress and its label to setProgressText; getView
 * returns the container to host.
 */
package com.lanvelor.evdevan.core.update;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanvelor.evdevan.core.update.util.ScreenUtil;

/**
 * Download progress panel of ViewUpdate: a bar in the primary colour with its text centred on top.
 */
public class ViewUpdateProgress extends ViewBase {
	private FrameLayout layoutAll;
	private ProgressBar progressBar;
	private TextView progressTV;

	public ViewUpdateProgress(Context context) {
		super(context);
		initView();
	}

	private void initView() {
		layoutAll = new FrameLayout(context);
		// Clickable, so touches on the panel are consumed here and do not reach views behind it.
		layoutAll.setClickable(true);

		float r = ScreenUtil.dpiToPx(6.0F);
		GradientDrawable track = new GradientDrawable();
		track.setColor(0xFFEEEEEE);
		track.setCornerRadius(r);
		GradientDrawable fill = new GradientDrawable();
		fill.setColor(ViewTheme.colorPrimary);
		fill.setCornerRadius(r);
		// The ClipDrawable shows only the left share of the rounded fill, in proportion to the
		// progress, so the fill grows from the left over the grey track.
		LayerDrawable layers = new LayerDrawable(new Drawable[]{track,
				new ClipDrawable(fill, Gravity.LEFT, ClipDrawable.HORIZONTAL)});
		// ProgressBar looks up these ids in the layer list, so it sets its level on the clip layer
		// only and leaves the track whole.
		layers.setId(0, android.R.id.background);
		layers.setId(1, android.R.id.progress);

		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		// A maximum of 100 makes setProgress a percentage: 45 fills 45% of the width.
		progressBar.setMax(100);
		progressBar.setProgressDrawable(layers);
		layoutAll.addView(progressBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				ScreenUtil.dpiToPx(36)));

		progressTV = new TextView(context);
		// Four units below the theme's main text size, converted as dp into pixels.
		progressTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtil.dpiToPx(ViewTheme.sizeTextMain - 4));
		progressTV.setTextColor(ViewTheme.colorTextMain);
		progressTV.setGravity(Gravity.CENTER);
		layoutAll.addView(progressTV, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				ScreenUtil.dpiToPx(36)));
	}

	@Override
	public View getView() {
		return layoutAll;
	}

	public void setProgress(int progress) {
		progressBar.setProgress(progress);
	}

	public void setProgressText(String text) {
		progressTV.setText(text);
	}
}

/*
 * Base for the update screen's views. Subclasses supply the root View through getView(), and
 * setVisibility and setId forward to it only when it is non-null. The Context is held until
 * release() clears it. A static factory builds the themed, rounded confirm button.
 */
package com.lanvelor.evdevan.core.update;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.lanvelor.evdevan.core.update.util.ScreenUtil;

public abstract class ViewBase {

	protected Context context = null;

	public ViewBase(Context context){
		this.context = context;
	}

	public void setVisibility(int visibility){
		if(getView() != null){
			getView().setVisibility(visibility);
		}
	}

	public void release(){
		context = null;
	}

	public void setId(int id){
		if(getView() != null){
			getView().setId(id);
		}
	}

	/**
	 * The text size is converted with ScreenUtil.dpiToPx and applied in pixels. The background
	 * shows ViewTheme.colorPrimary while pressed and colorPrimaryShallow otherwise, both with
	 * rounded corners.
	 */
	public static Button newConfirmButton(Context context, String text, int textSize){
		Button btn = new Button(context);
		btn.setText(text);
		btn.setTextColor(Color.WHITE);
		btn.setGravity(Gravity.CENTER);

		btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtil.dpiToPx(textSize));
		btn.setPadding(0, 0, 0, 0);

		GradientDrawable gdNormal = new GradientDrawable(Orientation.TOP_BOTTOM, new int[]{
				ViewTheme.colorPrimaryShallow,
				ViewTheme.colorPrimaryShallow
		});
		gdNormal.setCornerRadius(ScreenUtil.dpiToPx(6.0F));


		GradientDrawable gdSelect = new GradientDrawable(Orientation.TOP_BOTTOM, new int[]{
				ViewTheme.colorPrimary,
				ViewTheme.colorPrimary
		});
		gdSelect.setCornerRadius(ScreenUtil.dpiToPx(6.0F));

		StateListDrawable sd = new StateListDrawable();
		sd.addState(new int[]{android.R.attr.state_pressed}, gdSelect);
		// StateListDrawable uses the first matching state, so the pressed entry is added before
		// the not-pressed one.
		sd.addState(new int[]{-android.R.attr.state_pressed}, gdNormal);

		btn.setBackgroundDrawable(sd);
		return btn;
	}

	public abstract View getView();
}

/*
 * Builds a title bar as a RelativeLayout with a centered title TextView at the top and a rounded
 * colored bar beneath it. Colors and sizes come from ViewTheme when initView runs from the
 * constructor. The setters afterwards change only the title's text, color and click handlers.
 */
package com.lanvelor.evdevan.core.update;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.lanvelor.evdevan.core.update.util.ScreenUtil;

public class ViewTitle extends ViewBase {

    private int titleTV_id = 10005;
    private int divideV_id = 10010; // 分割线

    RelativeLayout layoutAll;
    private TextView titleTV;
    private View divideV;

    public ViewTitle(Context context) {
        super(context);
        initView();
    }

    @Override
    public View getView() {
        return layoutAll;
    }

    protected void initView() {
        layoutAll = new RelativeLayout(context);

        titleTV = new TextView(context);
        titleTV.setId(titleTV_id);

        // ScreenUtil.createColorStateList builds the text colors from the main text color and the
        // dark primary color, which is passed twice.
        ColorStateList csl = ScreenUtil.createColorStateList(ViewTheme.colorTextMain, ViewTheme.colorPrimaryDark,
                ViewTheme.colorPrimaryDark);
        titleTV.setTextColor(csl);
        titleTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtil.dpiToPx(ViewTheme.sizeTextTitle));
        titleTV.setGravity(Gravity.CENTER);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Height is fixed at dpiToPx(30) while the width wraps the text.
        lp.height = ScreenUtil.dpiToPx(30);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        lp.setMargins(ScreenUtil.dpiToPx(3), 0, 0, 0);
        layoutAll.addView(titleTV, lp);

        // 分割线
        divideV = new View(context);
        divideV.setId(divideV_id);

        int r = ScreenUtil.dpiToPx(2.5f);
        // Both gradient colors are colorPrimary, so the divider is a solid fill. The eight radii
        // give each of the four corners the same x and y radius of 2.5 dp.
        GradientDrawable gDrawable = new GradientDrawable(Orientation.TOP_BOTTOM, new int[]{
                ViewTheme.colorPrimary, ViewTheme.colorPrimary});
        gDrawable.setCornerRadii(new float[]{r, r, r, r, r, r, r, r});
        divideV.setBackgroundDrawable(gDrawable);

        lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The 6 dp height overrides WRAP_CONTENT, since a plain View has no content to size itself
        // from.
        lp.height = ScreenUtil.dpiToPx(6);
        lp.addRule(RelativeLayout.BELOW, titleTV_id);
        lp.setMargins(0, ScreenUtil.dpiToPx(10), 0, 0);
        layoutAll.addView(divideV, lp);
    }

    /** 设置标题监听事件 */
    public void setTitleClickListener(OnClickListener listener) {
        titleTV.setOnClickListener(listener);
    }

    /** 设置标题的颜色 */
    public void setTitleColor(int clr) {
        // Replaces the state list set in initView with a single color for every state.
        titleTV.setTextColor(clr);
    }

    /** 设置标题长按事件监听 */
    public void setTitleLongClickListener(OnLongClickListener listener) {
        titleTV.setOnLongClickListener(listener);
    }

    /** 设置标题内容 */
    public void setTitleText(String str) {
        titleTV.setText(str);
    }
}

/*
 * Builds the body of a tip dialog as a RelativeLayout holding a ViewTitle, a message TextView and
 * buttons stacked beneath the message. initView creates the container, title and message, then
 * calls initButton, which anchors all three buttons below the message by its id. Only one button
 * arrangement shows at a time: setMode switches between a single full-width button and a
 * left/right pair. Colors and sizes are read from ViewTheme's static fields during construction,
 * and callers supply text and listeners through the public fields.
 */
package com.lanvelor.evdevan.core.update;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.lanvelor.evdevan.core.update.util.ScreenUtil;

public class ViewTip extends ViewBase {
    /**
     * Fixed ids let RelativeLayout rules such as BELOW refer to sibling views, so they must stay
     * distinct within layoutAll.
     */
    private int titleView_id = 12013;
    private int msgView_id = 12014;
    private int leftButton_id = 12015;
    private int rightButton_id = 12016;
    private int singleButton_id = 12017;

    public ViewTitle titleView;
    public TextView msgView;
    public Button leftButton;
    public Button rightButton;
    public Button singleButton;
    private RelativeLayout layoutAll;

    public static final int mode_single_button = 0;
    public static final int mode_two_button = 1;
    private int mode;

    public ViewTip(Context context) {
        super(context);
        initView();
        // mode still holds its default of 0 here, so every new tip starts in mode_single_button
        // with the single button visible.
        setMode(this.mode);
    }

    private void initButton() {
        leftButton = ViewBase.newConfirmButton(context, "", ViewTheme.sizeTextBigButton);
        leftButton.setId(leftButton_id);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Width follows the orientation at construction time, dpiToPx(168) in landscape and
        // dpiToPx(150) in portrait, so rotating later does not resize an existing tip.
        lp.width = ScreenUtil.isLandscape() ? ScreenUtil.dpiToPx(ViewTheme.width_button_landscape) : ScreenUtil
                .dpiToPx(ViewTheme.width_button_portrait);
        lp.height = ScreenUtil.dpiToPx(50);
        lp.setMargins(0, ScreenUtil.dpiToPx(30), 0, 0);
        // With no horizontal rule, the left button sits at the layout's left edge, while the right
        // button is pinned to the parent's right edge.
        lp.addRule(RelativeLayout.BELOW, msgView_id);
        layoutAll.addView(leftButton, lp);

        rightButton = ViewBase.newConfirmButton(context, "", ViewTheme.sizeTextBigButton);
        rightButton.setId(rightButton_id);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.width = ScreenUtil.isLandscape() ? ScreenUtil.dpiToPx(ViewTheme.width_button_landscape) : ScreenUtil
                .dpiToPx(ViewTheme.width_button_portrait);
        lp.height = ScreenUtil.dpiToPx(50);
        lp.setMargins(0, ScreenUtil.dpiToPx(30), 0, 0);
        lp.addRule(RelativeLayout.BELOW, msgView_id);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        layoutAll.addView(rightButton, lp);

        singleButton = ViewBase.newConfirmButton(context, "", ViewTheme.sizeTextBigButton);
        singleButton.setId(singleButton_id);
        lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.height = ScreenUtil.dpiToPx(50);
        lp.setMargins(0, ScreenUtil.dpiToPx(30), 0, 0);
        lp.addRule(RelativeLayout.BELOW, msgView_id);
        layoutAll.addView(singleButton, lp);
        // Hidden here, but the setMode call in the constructor makes it visible again for the
        // default mode.
        singleButton.setVisibility(View.GONE);
    }

    private void initView() {
        layoutAll = new RelativeLayout(context);
        layoutAll.setBackgroundColor(ViewTheme.colorBackground);
        layoutAll.setPadding(ScreenUtil.dpiToPx(16), ScreenUtil.dpiToPx(6), ScreenUtil.dpiToPx(16), ScreenUtil
                .dpiToPx(12));

        titleView = new ViewTitle(context);
        titleView.setId(titleView_id);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The ViewTitle's own layout from getView() is added, not the ViewTitle object itself.
        layoutAll.addView(titleView.getView(), lp);

        msgView = new TextView(context);
        msgView.setId(msgView_id);
        // The size is set in pixels after converting the theme's dp value, so system font scaling
        // does not change it.
        msgView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtil.dpiToPx(ViewTheme.sizeTextMain));
        msgView.setTextColor(ViewTheme.colorTextMain);
        lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.BELOW, titleView_id);
        lp.setMargins(ScreenUtil.dpiToPx(3), ScreenUtil.dpiToPx(10), 0, 0);
        layoutAll.addView(msgView, lp);

        // Must run after layoutAll and msgView exist, because the buttons are added to layoutAll
        // and placed below msgView_id.
        initButton();
    }

    @Override
    public View getView() {
        return layoutAll;
    }

    public void setMode(int m) {
        switch (m) {
            case ViewTip.mode_single_button:
                mode = m;
                leftButton.setVisibility(View.GONE);
                rightButton.setVisibility(View.GONE);
                singleButton.setVisibility(View.VISIBLE);
                break;
            case ViewTip.mode_two_button:
                mode = m;
                leftButton.setVisibility(View.VISIBLE);
                rightButton.setVisibility(View.VISIBLE);
                singleButton.setVisibility(View.GONE);
                break;
            // Any other value leaves both mode and every button's visibility unchanged.
            default:
                break;
        }
    }
}

/*
 * A dialog with a title, a message and either one button or two. Its ViewTip is built in inflate
 * and centred at a width chosen by screen orientation. The constructor then sets the mode and
 * wires all three buttons to one listener. That listener dispatches to hook methods, which do
 * nothing unless overridden. The setters chain and become no-ops once release has cleared the
 * view.
 */
package com.lanvelor.evdevan.core.update;

import android.content.Context;
import android.text.SpannableString;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.lanvelor.evdevan.core.update.util.ScreenUtil;

public class FNDialogTip extends FNDialog {
    private ViewTip tipView;

    /**
     * These values are forwarded unchanged to ViewTip.setMode.
     */
    public static final int mode_single_button = 0;
    public static final int mode_two_button = 1;

    public FNDialogTip(Context context, int mode) {
        super(context);

        // tipView was already set by inflate during super(context). It survives because its
        // declaration has no initializer. onClick is initialized after super returns, so it is
        // ready by this point.
        if (tipView != null) {
            tipView.setMode(mode);
            tipView.leftButton.setOnClickListener(onClick);
            tipView.rightButton.setOnClickListener(onClick);
            tipView.singleButton.setOnClickListener(onClick);
        }
    }

    @Override
    protected int getResId() {
        return 0;
    }

    @Override
    protected void inflate() {
        RelativeLayout layout = new RelativeLayout(context);

        ViewTip mTipView = new ViewTip(context);
        // The width is a dp value from ViewTheme, picked by orientation and then converted to
        // pixels for the layout params.
        int width = ViewTheme.width_portrait;
        if (ScreenUtil.isLandscape()) {
            width = ViewTheme.width_landscape;
        }
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        lp.width = ScreenUtil.dpiToPx(width);
        layout.addView(mTipView.getView(), lp);
        tipView = mTipView;

        view = layout;
    }

    @Override
    protected void onBackPressed() {
        dismiss();
    }

    /**
     * These three hooks are empty, so subclasses override the ones their mode shows.
     */
    protected void onLeftButtonClick() {

    }

    protected void onRightButtonClick() {

    }

    protected void onSingleButtonClick() {

    }

    /**
     * The listener matches the clicked view by identity against the three buttons of the current
     * tipView.
     */
    private OnClickListener onClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == tipView.leftButton) {
                onLeftButtonClick();
            } else if (v == tipView.rightButton) {
                onRightButtonClick();
            } else if (v == tipView.singleButton) {
                onSingleButtonClick();
            }
        }
    };

    @Override
    protected void release() {
        super.release();
        // Nulling tipView makes the setters below skip their work after dismissal.
        if (tipView != null) {
            tipView.release();
            tipView = null;
        }
    }

    /**
     * Each setter returns this for chaining. Calls made after release are silently ignored.
     */
    public FNDialogTip setLeftButtonText(String text) {
        if (tipView != null) {
            tipView.leftButton.setText(text);
        }
        return this;
    }

    public FNDialogTip setMsg(String msg) {
        if (tipView != null) {
            tipView.msgView.setText(msg);
        }
        return this;
    }

    public FNDialogTip setMsgSpan(SpannableString strMsg) {
        if (tipView != null) {
            tipView.msgView.setText(strMsg);
        }
        return this;
    }

    public FNDialogTip setRightButtonText(String text) {
        if (tipView != null) {
            tipView.rightButton.setText(text);
        }
        return this;
    }

    public FNDialogTip setSingleButtonText(String text) {
        if (tipView != null) {
            tipView.singleButton.setText(text);
        }
        return this;
    }

    public FNDialogTip setTitle(String title) {
        if (tipView != null) {
            tipView.titleView.setTitleText(title);
        }
        return this;
    }
}

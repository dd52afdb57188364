/*
 * Shows a message dialog built entirely in code, with a scrolling message, a left button, an
 * optional right button and an optional underlined link label. show and showWithLinkLabel store
 * the texts and adapter before calling getLayoutView, and the view builders here read those
 * fields, so the fields must be set before the layout is built. Each builder keeps a reference to
 * its view, which onClick uses to tell clicks apart and updateMessageBox uses to change the
 * visible dialog in place.
 */
package com.tencent.tersafe2.res;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

public class MessageBoxDialog extends CustomDialogBase implements OnClickListener {
    /**
     * Receives button callbacks; when null, a button click only dismisses the dialog (subject to
     * the dismiss flags).
     */
    private IMessageBoxDialogAdapter m_adapter;
    protected Button m_leftBtn;
    protected String m_leftBtnTxt;
    protected String m_linkText;
    protected TextView m_linkTextLabel;
    protected String m_linkUrl;
    protected String m_msg;
    private TextView m_msgTxt;
    protected Button m_rightBtn;
    protected String m_rightBtnTxt;

    public interface IMessageBoxDialogAdapter {
        void onLeftBtn();

        void onRightBtn();
    }

    public MessageBoxDialog(Context context) {
        super(context);
    }

    /**
     * Weight 1 lets the message fill leftover vertical space. The max-line cap together with the
     * scrolling movement method makes a long message scroll inside the text view instead of
     * pushing the buttons off screen. Margins are 20dp on left, top and right, with none at the
     * bottom.
     */
    protected View getContentView() {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        int paddingLeftRight = ScreenHelper.dip2px(this.m_context, 20);
        params.setMargins(paddingLeftRight, paddingLeftRight, paddingLeftRight, 0);
        params.weight = 1.0f;
        params.gravity = Gravity.CENTER;
        TextView msgView = new TextView(this.m_context);
        msgView.setText(this.m_msg);
        msgView.setTextColor(ResHelper.getDialogTxtColor());
        msgView.setTextSize(16.0f);
        msgView.setLayoutParams(params);
        msgView.setMaxLines(getTextMaxLine());
        msgView.setMovementMethod(ScrollingMovementMethod.getInstance());
        this.m_msgTxt = msgView;
        return msgView;
    }

    /**
     * Always built, so m_leftBtnTxt must be non-null or length() throws. Text longer than 4
     * characters uses the smaller size: "Cancel" (6) gets getSmallButtonTxtSize, while "OK" (2)
     * gets getNavTitleTxtSize.
     */
    protected View getLeftBtn() {
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.width = ScreenHelper.dip2px(this.m_context, getBtnWidth());
        params.height = ScreenHelper.dip2px(this.m_context, getBtnHeight());
        Button leftBtn = new Button(this.m_context);
        leftBtn.setText(this.m_leftBtnTxt);
        leftBtn.setGravity(Gravity.CENTER);
        leftBtn.setTextColor(ResHelper.getDialogBtnTxtColor());
        if (this.m_leftBtnTxt.length() > 4) {
            leftBtn.setTextSize(getSmallButtonTxtSize());
        } else {
            leftBtn.setTextSize(getNavTitleTxtSize());
        }
        Drawable background = ResHelper.getDialogLeftBtnBackgroundDrawable(this.m_context);
        int sdk_version = VERSION.SDK_INT;
        if (background != null) {
            // setBackground exists only from API 16 (JELLY_BEAN), so older devices use the
            // deprecated setBackgroundDrawable.
            if (sdk_version < VERSION_CODES.JELLY_BEAN) {
                leftBtn.setBackgroundDrawable(background);
            } else {
                leftBtn.setBackground(background);
            }
        }
        leftBtn.setLayoutParams(params);
        this.m_leftBtn = leftBtn;
        this.m_leftBtn.setOnClickListener(this);
        return leftBtn;
    }

    /**
     * Returns null unless both link text and URL are set, which only showWithLinkLabel does. The
     * bottom margin is half the side margin, so 10dp.
     */
    protected View getLinkLabelView() {
        if (this.m_linkText == null || this.m_linkUrl == null) {
            return null;
        }
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        int paddingLeftRight = ScreenHelper.dip2px(this.m_context, 20);
        params.setMargins(paddingLeftRight, 0, paddingLeftRight, paddingLeftRight / 2);
        TextView linkLabel = new TextView(this.m_context);
        linkLabel.setLayoutParams(params);
        linkLabel.setTextSize(14.0f);
        linkLabel.setText(this.m_linkText);
        linkLabel.setGravity(Gravity.CENTER);
        linkLabel.setTextColor(ResHelper.getLinkLabelColor());
        // underlined text
        linkLabel.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        this.m_linkTextLabel = linkLabel;
        this.m_linkTextLabel.setOnClickListener(this);
        return linkLabel;
    }

    /**
     * Returns null when no right text is given, which yields a single-button dialog. The left
     * margin of getBtnMargin dp spaces it from the left button.
     */
    protected View getRightBtn() {
        if (this.m_rightBtnTxt == null) {
            return null;
        }
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.width = ScreenHelper.dip2px(this.m_context, getBtnWidth());
        params.height = ScreenHelper.dip2px(this.m_context, getBtnHeight());
        params.setMargins(ScreenHelper.dip2px(this.m_context, getBtnMargin()), 0, 0, 0);
        Button rightBtn = new Button(this.m_context);
        rightBtn.setText(this.m_rightBtnTxt);
        rightBtn.setGravity(Gravity.CENTER);
        rightBtn.setTextColor(ResHelper.getDialogBtnTxtColor());
        if (this.m_rightBtnTxt.length() > 4) {
            rightBtn.setTextSize(getSmallButtonTxtSize());
        } else {
            rightBtn.setTextSize(getNavTitleTxtSize());
        }
        Drawable background = ResHelper.getDialogRightBtnBackgroundDrawable(this.m_context);
        int sdk_version = VERSION.SDK_INT;
        if (background != null) {
            if (sdk_version < VERSION_CODES.JELLY_BEAN) {
                rightBtn.setBackgroundDrawable(background);
            } else {
                rightBtn.setBackground(background);
            }
        }
        rightBtn.setLayoutParams(params);
        this.m_rightBtn = rightBtn;
        this.m_rightBtn.setOnClickListener(this);
        return rightBtn;
    }

    /**
     * Clicks are matched by reference against the stored views. The dialog is dismissed before the
     * adapter callback runs. For the right button, m_forceDismissAfterClickRightBtn dismisses even
     * when m_doNotDismissAfterClickDialogBtn is set.
     */
    public void onClick(View v) {
        if (v != null) {
            logViewRectInfo(v);
        }
        if (v == this.m_leftBtn) {
            if (!this.m_doNotDismissAfterClickDialogBtn) {
                dismiss();
            }
            if (this.m_adapter != null) {
                this.m_adapter.onLeftBtn();
            }
        } else if (v == this.m_rightBtn) {
            if (!this.m_doNotDismissAfterClickDialogBtn) {
                dismiss();
            }
            if (this.m_forceDismissAfterClickRightBtn) {
                dismiss();
            }
            if (this.m_adapter != null) {
                this.m_adapter.onRightBtn();
            }
        } else if (v == this.m_linkTextLabel) {
            // Reached only when the label exists, which means m_linkUrl was non-null when the
            // label was built.
            this.m_context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(this.m_linkUrl)));
        }
    }

    /**
     * The m_isShowing guard stops a second call from adding another view to the window manager.
     * While the dialog is shown, repeated calls change nothing, including the adapter.
     */
    public void show(String title, String msg, String leftBtn, String rightBtn, IMessageBoxDialogAdapter adapter) {
        if (!this.m_isShowing) {
            this.m_leftBtnTxt = leftBtn;
            this.m_rightBtnTxt = rightBtn;
            this.m_msg = msg;
            this.m_adapter = adapter;
            this.m_windowMgr.addView(getLayoutView(title), this.m_layoutParam);
            this.m_isShowing = true;
        }
    }

    /**
     * Link fields are assigned before show so that getLinkLabelView sees them during layout.
     */
    public void showWithLinkLabel(String title, String msg, String leftBtn, String rightBtn, String linkText, String linkUrl, IMessageBoxDialogAdapter adapter) {
        if (!this.m_isShowing) {
            this.m_linkText = linkText;
            this.m_linkUrl = linkUrl;
            show(title, msg, leftBtn, rightBtn, adapter);
        }
    }

    /**
     * Edits the live views. Each field changes only when both its view and the new value are
     * non-null, so passing null keeps the old title, message or left text.
     */
    public void updateMessageBox(String title, String msg, String leftBtn, String rightBtn, IMessageBoxDialogAdapter adapter) {
        if (!(this.m_titleTxt == null || title == null)) {
            this.m_titleTxt.setText(title);
        }
        if (!(this.m_msgTxt == null || msg == null)) {
            this.m_msgTxt.setText(msg);
        }
        if (!(this.m_leftBtn == null || leftBtn == null)) {
            // The left button only shrinks its text size for long labels; a later short label
            // keeps the smaller size.
            if (leftBtn.length() > 4) {
                this.m_leftBtn.setTextSize(getSmallButtonTxtSize());
            }
            this.m_leftBtn.setText(leftBtn);
        }
        // A right button that was never built stays absent, because this code only toggles its
        // visibility.
        if (this.m_rightBtn != null) {
            if (rightBtn != null) {
                this.m_rightBtn.setText(rightBtn);
                this.m_rightBtn.setVisibility(View.VISIBLE);
            } else {
                // hide the right button when no text is given
                this.m_rightBtn.setVisibility(View.GONE);
            }
        }
        // Replaced unconditionally, so passing null removes the callbacks for later clicks.
        this.m_adapter = adapter;
    }
}

/*
 * Builds a dialog as a plain view tree to be placed as its own window through WindowManager,
 * rather than as an Android Dialog. The constructor prepares layout params that are 320 dp wide,
 * wrap-content high and centred, and dim what lies behind to half. getLayoutView stacks the title,
 * the subclass content, an optional link and a button bar from the abstract getters, and keeps the
 * root. dismiss removes that root only while m_isShowing is true. The size getters give subclasses
 * default values to override.
 */
package com.tencent.tersafe2.res;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A dialog shown as its own window through the window manager of the given context (an activity, so the
 * window stays over it): the title, the content view, an optional link label and a row of buttons on the
 * nine-patch dialog background. Subclasses build the content, the buttons and the link.
 */
public abstract class CustomDialogBase {
    private static final String TAG = "CustomDialogBase";
    protected Context m_context;
    protected WindowManager m_windowMgr;
    protected WindowManager.LayoutParams m_layoutParam;
    /**
     * Must be true exactly while m_layoutView is attached to m_windowMgr, because dismiss relies
     * on it.
     */
    protected boolean m_isShowing;
    protected TextView m_titleTxt;
    protected boolean m_doNotDismissAfterClickDialogBtn;
    protected boolean m_forceDismissAfterClickRightBtn;
    private View m_layoutView;

    public CustomDialogBase(Context context) {
        this.m_context = context;
        this.m_windowMgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The width is fixed at 320 dp converted to pixels, for example 480 px at density 1.5, and
        // the height follows the content. A TYPE_APPLICATION window needs an activity's token,
        // which is why an activity context is expected.
        this.m_layoutParam = new WindowManager.LayoutParams(ScreenHelper.dip2px(context, 320), ViewGroup.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_DIM_BEHIND, PixelFormat.TRANSLUCENT);
        this.m_layoutParam.gravity = Gravity.CENTER;
        // FLAG_DIM_BEHIND uses dimAmount; 0.5 darkens the content behind to half.
        this.m_layoutParam.dimAmount = 0.5f;
    }

    /**
     * Called once per getLayoutView; it must not return null, because the result is added without
     * a check and addView rejects a null child.
     */
    protected abstract View getContentView();

    /**
     * Same as the content view: it must not return null, because it is added without a check.
     */
    protected abstract View getLeftBtn();

    /**
     * May return null, which leaves a single button in the bar.
     */
    protected abstract View getRightBtn();

    /**
     * May return null, in which case no link row is added.
     */
    protected abstract View getLinkLabelView();

    /**
     * Builds the window content and keeps it, so that dismiss() removes this view.
     */
    protected View getLayoutView(String title) {
        LinearLayout layout = new LinearLayout(this.m_context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // If the nine-patch cannot be decoded, the layout is left without a background instead of
        // failing.
        Drawable bg = ResHelper.getDialogBackgroundDrawable(this.m_context);
        if (bg != null) {
            layout.setBackground(bg);
        }
        // One 20 dp margin (30 px at density 1.5) serves the title's sides and top and all four
        // sides of the button bar.
        int margin = ScreenHelper.dip2px(this.m_context, 20);

        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.setMargins(margin, margin, margin, 0);
        TextView titleTxt = new TextView(this.m_context);
        titleTxt.setText(title);
        titleTxt.setTextColor(ResHelper.getDialogTxtColor());
        titleTxt.setTextSize(getNavTitleTxtSize());
        titleTxt.setGravity(Gravity.CENTER);
        titleTxt.setLayoutParams(titleParams);
        this.m_titleTxt = titleTxt;
        layout.addView(titleTxt);

        // The order of addView calls is the on-screen order from top to bottom: title, content,
        // optional link, then buttons.
        layout.addView(getContentView());
        View link = getLinkLabelView();
        if (link != null) {
            layout.addView(link);
        }

        LinearLayout.LayoutParams btnBarParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        btnBarParams.setMargins(margin, margin, margin, margin);
        LinearLayout btnBar = new LinearLayout(this.m_context);
        btnBar.setOrientation(LinearLayout.HORIZONTAL);
        btnBar.setGravity(Gravity.CENTER);
        btnBar.setLayoutParams(btnBarParams);
        btnBar.addView(getLeftBtn());
        View rightBtn = getRightBtn();
        if (rightBtn != null) {
            btnBar.addView(rightBtn);
        }
        layout.addView(btnBar);

        this.m_layoutView = layout;
        return layout;
    }

    public void dismiss() {
        // Calling this twice, or before showing, does nothing; removeView would throw for a view
        // that is not attached.
        if (this.m_isShowing) {
            this.m_windowMgr.removeView(this.m_layoutView);
            this.m_isShowing = false;
        }
    }

    /**
     * These defaults can be overridden; of them, only getNavTitleTxtSize is used inside this
     * class.
     */
    protected int getTextMaxLine() {
        return 6;
    }

    protected int getBtnWidth() {
        return 110;
    }

    protected int getBtnHeight() {
        return 40;
    }

    protected int getBtnMargin() {
        return 20;
    }

    protected float getSmallButtonTxtSize() {
        return 14.0f;
    }

    /**
     * Passed to TextView.setTextSize(float), so the value is in sp.
     */
    protected float getNavTitleTxtSize() {
        return 18.0f;
    }

    /**
     * Logs zeros for position and size unless the view has been attached and laid out.
     */
    protected void logViewRectInfo(View v) {
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        Log.d(TAG, "view " + v + " at " + location[0] + "," + location[1] + " size " + v.getWidth() + "x" + v.getHeight());
    }
}

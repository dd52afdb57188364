/*
 * Abstract base for the update dialogs. It wraps an Android Dialog that fills the screen, with no
 * title and a transparent background. The constructor caches the context's resources, builds the
 * dialog, then builds a FrameLayout root and fills it from getResId and the subclass's inflate.
 * Because all of this runs inside the constructor, a subclass's getResId and inflate run before
 * that subclass's own field initializers. So a field set in inflate keeps its value only if it is
 * declared without an initializer. The dismiss listener calls release, so any dismissal hands
 * cleanup to subclasses.
 */
package com.lanvelor.evdevan.core.update;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

public abstract class FNDialog {
    // 固定的属性
    protected Context context;
    protected Dialog dialog;
    protected Resources resources;
    protected int orientation;
    protected String packageName;
    protected View view;
    protected FrameLayout layoutAll;

    public FNDialog(Context context) {
        this.context = context;
        orientation = context.getResources().getConfiguration().orientation;
        resources = context.getResources();
        packageName = context.getPackageName();
        init();
    }

    /**
     * The back key is forwarded to the abstract onBackPressed, so each subclass decides what
     * happens. Window size, margins, background and decor padding are all reset so the content can
     * span the whole screen.
     */
    private Dialog getDialog(Context context) {
        Dialog dialog = new Dialog(context, 0) {
            @Override
            public void onBackPressed() {
                FNDialog.this.onBackPressed();
            }
        };
        Window window = dialog.getWindow();

        // This must run before setContentView in initView, because Android rejects window features
        // requested after content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // If the type is valid, set the theme
        if (0 > 0) {
            dialog.getContext().setTheme(0);
        }

        // Clear out all possible window attributes
        WindowManager.LayoutParams attrs = window.getAttributes();
        attrs.width = WindowManager.LayoutParams.MATCH_PARENT;
        attrs.height = WindowManager.LayoutParams.MATCH_PARENT;
        attrs.gravity = Gravity.CENTER;
        attrs.horizontalMargin = 0.0f;
        attrs.verticalMargin = 0.0f;
        attrs.horizontalWeight = 0.0f;
        attrs.verticalWeight = 0.0f;
        attrs.alpha = 1.0f;
        window.setAttributes(attrs);

        window.setBackgroundDrawable(null);
        dialog.onWindowAttributesChanged(attrs);
        // Cancelling ends in a dismissal, which reaches release through the listener set in init.
        dialog.setCanceledOnTouchOutside(true);

        // Make sure the window covers the whole screen, since some themes
        // should not have the same preference as FULLSCREEN
        View decor = window.getDecorView();
        decor.setBackgroundColor(0x0);
        decor.setPadding(0, 0, 0, 0);
        return dialog;
    }

    private void init() {
        dialog = getDialog(context);
        // This covers every way the dialog closes: dismiss(), a subclass's back handling, and a
        // touch outside.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                release();
            }
        });
        initView();
    }

    private void initView() {
        // When the window regains focus, the root re-applies MATCH_PARENT to the dialog window, so
        // the full-screen size is restored.
        layoutAll = new FrameLayout(context) {

            @Override
            public void onWindowFocusChanged(boolean hasFocus) {
                super.onWindowFocusChanged(hasFocus);
                if (hasFocus && dialog != null) {
                    WindowManager.LayoutParams attrs = dialog.getWindow().getAttributes();
                    attrs.width = WindowManager.LayoutParams.MATCH_PARENT;
                    attrs.height = WindowManager.LayoutParams.MATCH_PARENT;
                    dialog.getWindow().setAttributes(attrs);
                }
            }
        };

        // A result of 0 means there is no XML layout. In that case inflate must assign view
        // itself, or the root stays empty.
        int res = getResId();
        if (res != 0) {
            view = LayoutInflater.from(context).inflate(res, null);
        }
        inflate();
        if (view != null) {
            android.widget.FrameLayout.LayoutParams layoutParams = new android.widget.FrameLayout.LayoutParams(
                    android.widget.FrameLayout.LayoutParams.MATCH_PARENT,
                    android.widget.FrameLayout.LayoutParams.MATCH_PARENT);
            layoutAll.addView(view, layoutParams);
        }
        dialog.setContentView(layoutAll);
    }

    /**
     * Nulling dialog makes the instance single-use. After this call, show and hide do nothing and
     * isShowing returns false.
     */
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    /**
     * The cast is unchecked. A wrong T fails at the caller's assignment, and the result is null
     * when view is null or the id is not found.
     */
    protected <T extends View> T findViewById(int resId) {
        if (view != null) {
            return (T) view.findViewById(resId);
        }
        return null;
    }

    protected int getDialogWindowType() {
        return WindowManager.LayoutParams.TYPE_APPLICATION;
    }

    protected abstract int getResId();

    /**
     * Unlike dismiss, this keeps the dialog, so a later show can bring it back.
     */
    public void hide() {
        if (dialog != null && dialog.isShowing()) {
            dialog.hide();
        }
    }

    protected abstract void inflate();

    public boolean isShowing() {
        boolean isShowing = false;
        if (dialog != null && dialog.isShowing()) {
            isShowing = true;
        }
        return isShowing;
    }

    protected abstract void onBackPressed();

    /**
     * Subclasses override this to free their own views and must call super.
     */
    protected void release() {
        context = null;
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }
}

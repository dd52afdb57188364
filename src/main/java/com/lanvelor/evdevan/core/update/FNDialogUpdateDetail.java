/*
 * A dialog that shows the update description in a ViewUpdateDetail, centred on screen. Its width
 * follows orientation, and its height is fixed. Both the view's own back action and the back key
 * dismiss it.
 */
package com.lanvelor.evdevan.core.update;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.lanvelor.evdevan.core.update.util.ScreenUtil;

public class FNDialogUpdateDetail extends FNDialog {
    private ViewUpdateDetail updateDetailView;
    
    public FNDialogUpdateDetail(Context context) {
		super(context);
	}
    
    @Override
    protected int getResId() {
        return 0;
    }

    @Override
    protected void inflate() {
        RelativeLayout layout = new RelativeLayout(context);
        
        // The anonymous subclass sends the view's back action to dismiss, which then triggers
        // release through the base dismiss listener.
        updateDetailView = new ViewUpdateDetail(context) {
            @Override
            protected void onClickBack() {
                FNDialogUpdateDetail.this.dismiss();
            }
        };
        
        int width = ViewTheme.width_portrait;
        if (ScreenUtil.isLandscape()) {
            width = ViewTheme.width_landscape;
        }
        
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        lp.width = ScreenUtil.dpiToPx(width);
        // The height is always height_portrait, whatever the orientation.
        lp.height = ScreenUtil.dpiToPx(ViewTheme.height_portrait);
        if (ScreenUtil.isLandscape()) {
        }
        layout.addView(updateDetailView.getView(), lp);
        view = layout;
    }

    @Override
    protected void onBackPressed() {
        dismiss();
    }
    
    /**
     * This does nothing when the detail view was never created.
     */
    public void setDesc(String desc) {
        if (updateDetailView != null) {
            updateDetailView.setDesc(desc);
        }
    }
}

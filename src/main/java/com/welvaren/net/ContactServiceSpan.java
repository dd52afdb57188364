/*
 * Clickable text span that, when tapped, asks Welvaren.callPhone to dial SERVICE_PHONE from the
 * activity given at construction.
 */
package com.welvaren.net;

import android.app.Activity;
import android.view.View;
import android.text.style.ClickableSpan;

/**
 * “联系客服”：拨打客服电话
 */
class ContactServiceSpan extends ClickableSpan {
    /**
     * 客服电话由平台提供，这里没有
     */
    private static final String SERVICE_PHONE = "";

    private final Activity activity;

    ContactServiceSpan(Welvaren welvaren, Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View widget) {
        Welvaren.callPhone(activity, SERVICE_PHONE);
    }
}

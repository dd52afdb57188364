/*
 * An AuthorizeListener used unchanged for account switching started from an activity.
 */
package com.welvaren.net;

import android.app.Activity;

/**
 * 包装切换帐号监听，计数规则同登录
 */
class SwitchUserCallback extends AuthorizeListener {

    SwitchUserCallback(Welvaren welvaren, Activity activity, WelvarenDialogListener listener) {
        super(welvaren, activity, listener);
    }
}

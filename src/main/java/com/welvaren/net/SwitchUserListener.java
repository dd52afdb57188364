/*
 * An AuthorizeListener for switches started inside the plugin, so no activity is passed.
 */
package com.welvaren.net;

/**
 * 包装插件内发起的切换帐号监听
 */
class SwitchUserListener extends AuthorizeListener {

    SwitchUserListener(Welvaren welvaren, WelvarenDialogListener listener) {
        super(welvaren, null, listener);
    }
}

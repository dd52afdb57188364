/*
 * Single-method callback that the plugin's exit dialog reports to.
 */
package com.welvaren.net;

/**
 * 插件退出框的回调
 */
public interface OnWelvarenExitDialogManagerListener {

    void onExit();
}

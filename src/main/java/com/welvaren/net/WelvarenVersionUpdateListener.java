/*
 * Outcomes of a plugin version check: the check failed, already up to date, or an SDK exception.
 */
package com.welvaren.net;

/**
 * 插件版本检查的回调
 */
public interface WelvarenVersionUpdateListener {

    void onCheckVersionFailure();

    void onNotNewVersion();

    void onWelvarenException(WelvarenException e);
}

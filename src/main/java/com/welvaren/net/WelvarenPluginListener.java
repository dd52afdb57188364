/*
 * Callback with no arguments that the SDK calls when the work succeeds.
 */
package com.welvaren.net;

/**
 * 插件加载完成、小助手功能完成的回调
 */
public interface WelvarenPluginListener {

    void onSuccess();
}

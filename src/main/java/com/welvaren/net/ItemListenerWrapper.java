/*
 * Wraps a plugin listener so that its onSuccess runs on welvaren.handler's thread, whichever
 * thread the plugin calls from.
 */
package com.welvaren.net;

/**
 * 小助手功能完成的回调，切到主线程再通知
 */
class ItemListenerWrapper implements WelvarenPluginListener {
    private final Welvaren welvaren;
    private final WelvarenPluginListener listener;

    ItemListenerWrapper(Welvaren welvaren, WelvarenPluginListener listener) {
        this.welvaren = welvaren;
        this.listener = listener;
    }

    @Override
    public void onSuccess() {
        // With no listener, nothing is posted.
        if (listener == null) {
            return;
        }
        welvaren.handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess();
            }
        });
    }
}

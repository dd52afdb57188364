/*
 * Forwards every update from an observed plugin object, unchanged, to Welvaren's static observer
 * notification.
 */
package com.welvaren.net;

import java.util.Observable;
import java.util.Observer;

/**
 * 接收 base 插件的通知并转发
 */
class PluginObserver implements Observer {

    @Override
    public void update(Observable observable, Object data) {
        Welvaren.notifyObservers(data);
    }
}

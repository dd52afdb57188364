/*
 * Defines the contract every platform adapter implements: the abstract methods (init, exit, login,
 * pay, the log calls and the feature query) must be supplied by each subclass, while lifecycle
 * hooks and optional features default to doing nothing. Callers can invoke any hook on any adapter
 * without checking whether the platform supports it. checkAndUpdateVersion is the one method with
 * built-in behaviour: it starts an update check and relays every callback to the caller's
 * listener, logging each one first. isIn is a final matching helper that subclasses share.
 */
package com.lanvelor.evdevan.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.lanvelor.evdevan.core.entity.SsjjFNProduct;
import com.lanvelor.evdevan.core.listener.SsjjFNExitDialogListener;
import com.lanvelor.evdevan.core.listener.SsjjFNExitListener;
import com.lanvelor.evdevan.core.listener.SsjjFNInitListener;
import com.lanvelor.evdevan.core.listener.SsjjFNPayListener;
import com.lanvelor.evdevan.core.listener.SsjjFNUpdateListener;
import com.lanvelor.evdevan.core.listener.SsjjFNUserListener;
import com.lanvelor.evdevan.platform.FNConfig;

/**
 * SDK 与平台适配类，对应到每个平台都应有一个 SsjjFNAdapter 的实现
 */
public abstract class SsjjFNAdapter {

    public abstract void init(Activity activity, SsjjFNInitListener l);

    public abstract void exit(SsjjFNExitListener l);

    public abstract void setUserListener(SsjjFNUserListener l);

    public abstract void login(Activity activity);

    public abstract void pay(Activity activity, SsjjFNProduct product, SsjjFNPayListener l);

    /**
     * Answers whether the platform supports the named feature; the base class gives no default, so
     * each subclass decides, for example by matching func against a list with isIn.
     */
    public abstract boolean isSurportFunc(String func);

    public abstract void logSelectServer(String roleLevel, String userName, String serverId);

    public abstract void logCreateRole(String roleId, String roleName, String serverId, String serverName);

    public abstract void logRoleLevel(String roleLevel, String serverId);

    public abstract void logLoginFinish(String uid);

    /**
     * The lifecycle hooks from here to onSaveInstanceState are empty, so a subclass overrides only
     * those its platform needs and inherits a no-op for the rest.
     */
    public void onPause() {
    }

    public void onResume() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onStart() {
    }

    public void onRestart() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void share(Activity activity) {
    }

    public void logout(Activity activity) {
    }

    public void switchUser(Activity activity) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void logEnterGame(String roleId, String roleName, String roleLevel, String serverId, String serverName) {
    }

    public void showBBS(Activity activity) {
    }

    public void setOauthData(Activity activity, String data) {
    }

    public void showGameCenter(Activity activity) {
    }

    public void showUserCenter(Activity activity) {
    }

    /**
     * Returns false for every tag unless a subclass overrides it; the base class never calls the
     * listener.
     */
    public boolean invoke(Activity activity, String tag, SsjjFNParams data, SsjjFNListener l) {
        return false;
    }

    /**
     * The base class stores nothing in setUserListener, so this returns null unless a subclass
     * overrides both methods.
     */
    public SsjjFNUserListener getUserListener() {
        return null;
    }

    public void showPlatformExitDialog(SsjjFNExitDialogListener ssjjFNExitDialogListener) {
    }

    /**
     * Returns false for a null or blank value and for a null or empty list; otherwise matching
     * ignores case, e.g. isIn("Pay", "login", "PAY") is true. A null entry in values never
     * matches, because equalsIgnoreCase(null) is false.
     */
    public final boolean isIn(String value, String... values) {
        if (value == null || value.trim().length() <= 0
                || values == null || values.length <= 0) {
            return false;
        }
        for (String v : values) {
            if (value.equalsIgnoreCase(v)) {
                return true;
            }
        }
        return false;
    }

    public void showFloatBar(Activity activity) {
    }

    public void hideFloatBar(Activity activity) {
    }

    /**
     * With a null listener the check never starts and only a log line is written, so no callback
     * is delivered.
     */
    public void checkAndUpdateVersion(final Activity activity, final SsjjFNUpdateListener updateListener) {
        Log.i("evdevan", "evdevan: fn, checkAndUpdateVersion");
        if (updateListener == null) {
            Log.i("evdevan", "evdevan: ### updateListener is null!");
            return;
        }
        // The game id and platform id are read from their static fields at the moment of the call,
        // so whatever values they hold then are what the check receives.
        new SsjjFNUpdateManager().checkUpdateInfo(activity, FNConfig.fn_gameId, SsjjFNLogManager.fnPlatId,
                new SsjjFNUpdateListener() {

                    // Each of the nine overrides logs its event and then forwards it unchanged to
                    // the caller's listener; only onException carries data, the error text.
                    @Override
                    public void onException(String error) {
                        Log.i("evdevan", "evdevan: onException，" + error);
                        updateListener.onException(error);
                    }

                    @Override
                    public void onCancelNormalUpdate() {
                        Log.i("evdevan", "evdevan: onCancelNormalUpdate");
                        updateListener.onCancelNormalUpdate();
                    }

                    @Override
                    public void onCancelForceUpdate() {
                        Log.i("evdevan", "evdevan: onCancelForceUpdate");
                        updateListener.onCancelForceUpdate();
                    }

                    @Override
                    public void onCheckVersionFailure() {
                        Log.i("evdevan", "evdevan: onCheckVersionFailure");
                        updateListener.onCheckVersionFailure();
                    }

                    @Override
                    public void onForceUpdateLoading() {
                        Log.i("evdevan", "evdevan: onForceUpdateLoading");
                        updateListener.onForceUpdateLoading();
                    }

                    @Override
                    public void onNormalUpdateLoading() {
                        Log.i("evdevan", "evdevan: onNormalUpdateLoading");
                        updateListener.onNormalUpdateLoading();
                    }

                    @Override
                    public void onNetWorkError() {
                        Log.i("evdevan", "evdevan: onNetWorkError");
                        updateListener.onNetWorkError();
                    }

                    @Override
                    public void onNotNewVersion() {
                        Log.i("evdevan", "evdevan: onNotNewVersion");
                        updateListener.onNotNewVersion();
                    }

                    @Override
                    public void onNotSDCard() {
                        Log.i("evdevan", "evdevan: onNotSDCard");
                        updateListener.onNotSDCard();
                    }
                });
    }

}

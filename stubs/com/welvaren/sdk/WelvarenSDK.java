/*
 * Stand-in for the platform plugin (base.zip) that com.welvaren.net.Welvaren loads by name.
 * Sign-in and switch user are a plain dialog asking for an account name; billing answers unpaid
 * (only a test's own call to setBillingPaid(true) makes it answer paid); the platform screens are
 * plain dialogs; an upload copies the picture into app storage and answers its file URL.
 */
package com.welvaren.sdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.widget.EditText;

import com.welvaren.net.DialogError;
import com.welvaren.net.OnWelvarenExitDialogManagerListener;
import com.welvaren.net.WelvarenDialogListener;
import com.welvaren.net.WelvarenException;
import com.welvaren.net.WelvarenPluginListener;
import com.welvaren.net.WelvarenVersionUpdateListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Observable;
import java.util.Set;

public class WelvarenSDK {
    private static final String TAG = "WelvarenSDK";

    public String SDK_VERSION = "3.7.16.0";

    /** The stats calls received, in order, where a test can read them. */
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    private static boolean billingPaid = false;

    /** Billing answers unpaid; only a test calls this to make it answer paid. */
    public static void setBillingPaid(boolean paid) {
        billingPaid = paid;
    }

    private static class AccountObservable extends Observable {
        void changed(Object data) {
            setChanged();
            notifyObservers(data);
        }
    }

    private final AccountObservable observable = new AccountObservable();
    private final Set<String> paidOrders = new HashSet<String>();
    private final SparseArray<WelvarenPluginListener> itemListeners = new SparseArray<WelvarenPluginListener>();
    private WelvarenDialogListener switchUserListener;
    private String serverId;
    private String uid;
    private String name;
    private String pendingQRCode;

    public WelvarenSDK() {
    }

    public void init(String gameId, String clientKey) {
        Log.i(TAG, "init " + gameId);
    }

    public void setSdkType(String sdkType) {
        Log.i(TAG, "sdkType " + sdkType);
    }

    public void openDevLog(boolean open) {
        Log.i(TAG, "devLog " + open);
    }

    public Observable getObservable() {
        return observable;
    }

    public void onNotifyChanged(Object data) {
        Log.i(TAG, "notified " + data);
    }

    // ---- sign-in ----

    public void authorize(Context context, WelvarenDialogListener listener) {
        askAccount(context, "登录", listener);
    }

    public void switchUser(Context context, WelvarenDialogListener listener) {
        askAccount(context, "切换帐号", listener != null ? listener : switchUserListener);
    }

    public void setOnSwitchUserListener(WelvarenDialogListener listener) {
        switchUserListener = listener;
    }

    public boolean isLogin() {
        return uid != null;
    }

    public void cleanLocalData(Context context) {
        uid = null;
        name = null;
        observable.changed("logout");
    }

    private void askAccount(final Context context, String title, final WelvarenDialogListener listener) {
        final EditText input = new EditText(context);
        input.setHint("帐号");
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(input)
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String account = input.getText().toString().trim();
                        if (account.length() == 0) {
                            if (listener != null) {
                                listener.onError(new DialogError("请输入帐号", 1, ""));
                            }
                            return;
                        }
                        Bundle values = signIn(context, account);
                        if (listener != null) {
                            listener.onComplete(values);
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                })
                .show();
    }

    /** Each account name keeps the uid it got when first signed in on this device. */
    private Bundle signIn(Context context, String account) {
        SharedPreferences accounts = context.getSharedPreferences("welvaren_sdk_accounts", 0);
        String accountUid = accounts.getString(account, null);
        if (accountUid == null) {
            accountUid = String.valueOf(100001 + accounts.getAll().size());
            accounts.edit().putString(account, accountUid).commit();
        }
        uid = accountUid;
        name = account;
        context.getSharedPreferences("welvaren_infos", 0).edit()
                .putString("welvaren_user_name0", account).commit();
        Bundle values = new Bundle();
        values.putString("uid", uid);
        values.putString("name", name);
        observable.changed(values);
        return values;
    }

    public void loginByQRCode(Context context, String qrContent, WelvarenDialogListener listener) {
        if (uid == null) {
            listener.onWelvarenException(new WelvarenException("请先登录"));
        } else if (qrContent == null || !Uri.parse(qrContent).isHierarchical()) {
            listener.onError(new DialogError("二维码无效", 2, ""));
        } else {
            pendingQRCode = qrContent;
            Bundle values = new Bundle();
            values.putString("qrcode", qrContent);
            listener.onComplete(values);
        }
    }

    public void confirmQRCodeLogin(Context context, WelvarenDialogListener listener) {
        if (pendingQRCode == null || uid == null) {
            listener.onWelvarenException(new WelvarenException("请先扫码"));
            return;
        }
        Bundle values = new Bundle();
        values.putString("qrcode", pendingQRCode);
        values.putString("uid", uid);
        pendingQRCode = null;
        listener.onComplete(values);
    }

    // ---- billing ----

    public void pay(Context context, int rmopt, String order, boolean flag) {
        pay(context, rmopt, order, flag, null);
    }

    public void pay(Context context, int rmopt, String order, boolean flag,
                    DialogInterface.OnDismissListener listener) {
        boolean paid = billingPaid && uid != null;
        if (paid) {
            paidOrders.add(order);
        }
        new AlertDialog.Builder(context)
                .setTitle("充值")
                .setMessage("金额：" + rmopt + " 元\n订单：" + order + "\n" + (paid ? "已支付" : "未支付"))
                .setPositiveButton("关闭", null)
                .setOnDismissListener(listener)
                .show();
    }

    // ---- screens ----

    public void showExitDialog(Context context, final OnWelvarenExitDialogManagerListener listener) {
        new AlertDialog.Builder(context)
                .setTitle("退出游戏")
                .setMessage("确定退出游戏吗？")
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onExit();
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    public String getExitDialogJsonData() {
        return "{\"title\":\"退出游戏\",\"message\":\"确定退出游戏吗？\"}";
    }

    /** No ads here: nothing is shown. */
    public boolean showSplash(Context context, int type, DialogInterface.OnDismissListener listener) {
        if (listener != null) {
            listener.onDismiss(null);
        }
        return false;
    }

    public void hideLogo(boolean hide) {
        Log.i(TAG, "float logo " + (hide ? "hidden" : "shown"));
    }

    public void hideSwitchUserButton() {
        Log.i(TAG, "switch user button hidden");
    }

    /** The platform's version service is not here: offline the check fails, else nothing newer is offered. */
    public void versionUpdate(Context context, WelvarenVersionUpdateListener listener) {
        NetworkInfo net = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (net == null || !net.isConnected()) {
            listener.onCheckVersionFailure();
        } else {
            listener.onNotNewVersion();
        }
    }

    public Object invokePlugin(Context context, String action, Object params) {
        if ("getPayResult".equals(action)) {
            return paidOrders.contains(params);
        } else if ("isSupportMethod".equals(action)) {
            return false;
        } else if ("setItemListener".equals(action)) {
            Object[] args = (Object[]) params;
            itemListeners.put((Integer) args[0], (WelvarenPluginListener) args[1]);
        } else if ("invokeSupportApi".equals(action)) {
            showItem(context, (Integer) params);
        } else if ("exitApp".equals(action)) {
            switchUserListener = null;
            itemListeners.clear();
        }
        return null;
    }

    private void showItem(Context context, final int itemId) {
        new AlertDialog.Builder(context)
                .setTitle("小助手")
                .setMessage("功能 " + itemId)
                .setPositiveButton("关闭", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        WelvarenPluginListener listener = itemListeners.get(itemId);
                        if (listener != null) {
                            listener.onSuccess();
                        }
                    }
                })
                .show();
    }

    // ---- upload: what 0 failed (obj reason), 1 done (obj url), 3 loading (arg1 of arg2) ----

    public void uploadPicture(final Context context, final Uri uri, String name, Handler handler) {
        upload(context, name, handler, new Source() {
            public InputStream open() throws Exception {
                return context.getContentResolver().openInputStream(uri);
            }
        });
    }

    public void uploadPicture(Context context, final String path, String name, Handler handler) {
        upload(context, name, handler, new Source() {
            public InputStream open() throws Exception {
                return new FileInputStream(path);
            }
        });
    }

    public void uploadPicture(Context context, final byte[] bytes, String name, Handler handler) {
        upload(context, name, handler, new Source() {
            public InputStream open() {
                return new java.io.ByteArrayInputStream(bytes);
            }
        });
    }

    private interface Source {
        InputStream open() throws Exception;
    }

    private void upload(Context context, final String name, final Handler handler, final Source source) {
        final File dir = new File(context.getFilesDir(), "welvaren_upload");
        new Thread() {
            @Override
            public void run() {
                handler.sendMessage(Message.obtain(handler, 3, 0, 1));
                try {
                    InputStream in = source.open();
                    ByteArrayOutputStream data = new ByteArrayOutputStream();
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        data.write(buf, 0, n);
                    }
                    in.close();
                    dir.mkdirs();
                    File target = new File(dir, (name == null || name.length() == 0)
                            ? System.currentTimeMillis() + ".png" : name);
                    FileOutputStream out = new FileOutputStream(target);
                    data.writeTo(out);
                    out.close();
                    handler.sendMessage(Message.obtain(handler, 3, 1, 1));
                    handler.sendMessage(Message.obtain(handler, 1, Uri.fromFile(target).toString()));
                } catch (Exception e) {
                    handler.sendMessage(Message.obtain(handler, 0, "上传失败：" + e.getMessage()));
                }
            }
        }.start();
    }

    // ---- stats, settings, lifecycle ----

    private void record(String event) {
        events.add(event);
        Log.i(TAG, event);
    }

    public void activityOpenLog(Context context) {
        record("activityOpenLog");
    }

    public void activityBeforeLoginLog(Context context) {
        record("activityBeforeLoginLog");
    }

    public void loginServerLog(Context context) {
        record("loginServerLog " + serverId);
    }

    public void createRoleLog(Context context, String account) {
        record("createRoleLog " + account);
    }

    public void rolelevelLog(Context context, String account) {
        record("rolelevelLog " + account);
    }

    public void setConfig(String key, String value) {
        Log.i(TAG, "config " + key + "=" + value);
    }

    public void setServer(boolean isTest) {
        Log.i(TAG, "test server " + isTest);
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onDestroy() {
    }

    public void onPause() {
    }

    public void onRestart() {
    }

    public void onResume() {
    }

    public void onStart() {
    }

    public void onStop() {
    }
}

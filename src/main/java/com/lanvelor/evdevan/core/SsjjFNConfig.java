/*
 * Holds the switch configuration that load parses from a JSON string, as one shared instance
 * returned by getInstance. load clears every field, reads the exitDlg, pay and login items, the
 * tempUser block, an optional server time and a plugins list, and then reports success or failure
 * to each registered listener. isDisabled reads those items and, for pay and login, compares their
 * start time against a clock corrected by the server time. Listeners are added with
 * addConfigResultListener; reset removes them along with the plugin entries.
 */
package com.lanvelor.evdevan.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SsjjFNConfig {

private static SsjjFNConfig mSsjjFNConfig = null;

private SsjjFNConfig() {
        mSsjjFNListenerList = new ArrayList<SsjjFNListener>();
        }

/**
 * The instance is created on the first call and reused afterwards, so state from load persists
 * across callers.
 */
public static SsjjFNConfig getInstance() {

        if (mSsjjFNConfig == null) {
        mSsjjFNConfig = new SsjjFNConfig();
        }

        return mSsjjFNConfig;
        }

/**
 * These codes are the first argument that onLoadResult passes to every listener.
 */
public static final int CODE_LOAD_FAIL = 0;
public static final int CODE_LOAD_SUCC = 1;

/**
 * 退出弹窗配置
 */
public static final int TYPE_EXIT_DIALOG = 3;

/**
 * 登陆
 */
protected static final int TYPE_LOGIN = 1;
protected static final int TYPE_PAY = 2;

protected CfgItem exitDlg = null;
protected CfgItem pay = null;
protected CfgItem login = null;

protected CfgItemTemp cfgTempUser = null;

protected Map<String, CfgItem> pluginItems = new HashMap<String, CfgItem>();

protected long serverTime = 0;
protected long clientTime = 0;


/**
 * An enable value of "0" marks the switch as off in isDisabled; after parsing, startTime holds
 * milliseconds.
 */
public class CfgItem {
    public String enable = "";
    public String msg = "";
    public long startTime = 0;
    public String servers = null;
}

/**
 * These defaults apply whenever the tempUser block omits a key.
 */
class CfgItemTemp {
    String enable = "0";
    int bindDelay = 3600;
}

/**
 * Keys that are absent keep their defaults. startTime arrives in seconds and is scaled, e.g. 1700
 * becomes 1700000 ms. A bad startTime becomes 0 through getLong, but a JSONException from any
 * other lookup discards the whole item and returns null.
 */
private CfgItem parseItem(JSONObject jsonItem) {
    CfgItem item = null;
    try {
        item = new CfgItem();
        if (jsonItem.has("enable")) {
            item.enable = jsonItem.getString("enable");
        }
        if (jsonItem.has("msg")) {
            item.msg = jsonItem.getString("msg");
        }
        if (jsonItem.has("startTime")) {
            item.startTime = getLong(jsonItem, "startTime") * 1000;
        }
        if(jsonItem.has("servers")){
            item.servers = jsonItem.getString("servers");
        }
    } catch (JSONException e) {
        e.printStackTrace();
        item = null;
    }

    return item;
}

/**
 * Returns null when the key is missing or its value is not an object.
 */
private CfgItem parseItem(JSONObject jsonCfg, String name) {
    CfgItem item = null;
    try {
        if (jsonCfg.has(name)) {
            JSONObject jsonItem = jsonCfg.getJSONObject(name);
            item = parseItem(jsonItem);
        }
    } catch (JSONException e) {
        e.printStackTrace();
    }
    return item;
}

/**
 * Returns null when the key is missing. The item is created before its keys are read, so if
 * bindDelay fails to parse, the item comes back with enable already set and bindDelay left at
 * 3600.
 */
private CfgItemTemp parseItemTemp(JSONObject jsonCfg, String key) {
    CfgItemTemp item = null;
    try {
        if (jsonCfg.has(key)) {
            JSONObject jsonItem = jsonCfg.getJSONObject(key);
            item = new CfgItemTemp();

            if (jsonItem.has("enable")) {
                item.enable = jsonItem.getString("enable");
            }
            if (jsonItem.has("bindDelay")) {
                item.bindDelay = jsonItem.getInt("bindDelay");
            }
        }
    } catch (JSONException e) {
        e.printStackTrace();
    }
    return item;
}

/**
 * A missing or unparsable value yields 0 and the error is suppressed.
 */
private long getLong(JSONObject jsonCfg, String name) {
    long value = 0;
    try {
        value = jsonCfg.getLong(name);
    } catch (JSONException e) {
    }

    return value;
}

public Map<String, CfgItem> getPluginItems() {
    return pluginItems;
}

/**
 * 是否禁用/启用开关
 */
public boolean isDisabled(int type) {
    // An unknown type, a missing item or any enable other than "0" returns false. The exit dialog
    // is disabled as soon as enable is "0". Pay and login also need a startTime that has already
    // passed on the estimated server clock (now + serverTime - clientTime). Example: an offset of
    // 10000 and now = 995000 give an estimate of 1005000, so startTime 1002000 disables and
    // 1010000 does not. With startTime 0 the result is false.
    boolean ret = false;
    CfgItem item = null;
    switch (type) {
        case TYPE_EXIT_DIALOG:
            item = exitDlg;
            break;
        case TYPE_PAY:
            item = pay;
            break;
        case TYPE_LOGIN:
            item = login;
            break;
    }
    if (item != null && item.enable != null && item.enable.equals("0")) {
        ret = true;
    }
    if (ret) {
        if (type == SsjjFNConfig.TYPE_EXIT_DIALOG) {
            return true;
        }
        if (item.startTime > 0) {
            long offset = serverTime - clientTime;
            if(item.startTime - System.currentTimeMillis() - offset < 0){
                return true;
            }else{
                return false;
            }
        }else{
            return false;
        }
    }
    return ret;
}

/**
 * Every field is cleared first, so a null, blank or unparsable string leaves no item set and
 * reports CODE_LOAD_FAIL.
 */
protected void load(String json) {
    exitDlg = null;
    pay = null;
    login = null;
    cfgTempUser = null;

    serverTime = 0;
    clientTime = 0;

    pluginItems.clear();

    int code = CODE_LOAD_FAIL;
    if (json != null && json.trim().length() != 0) {
        // Every "[]" in the text is replaced, so an empty array such as "exitDlg":[] parses as an
        // empty object and produces an item with default values.
        json = json.replace("[]", "{}");
        try {
            JSONObject jsonCfg = new JSONObject(json);

            exitDlg = parseItem(jsonCfg, "exitDlg");

            pay = parseItem(jsonCfg, "pay");
            login = parseItem(jsonCfg, "login");

            cfgTempUser = parseItemTemp(jsonCfg, "tempUser");

            if(jsonCfg.has("serverTime")){
                serverTime = getLong(jsonCfg, "serverTime") * 1000;
                clientTime = System.currentTimeMillis();
            }

            // Success is recorded before plugins are read, so an error inside the plugins list
            // still reports success with the other items already set.
            code = CODE_LOAD_SUCC;

            if (jsonCfg.has("plugins")) {
                JSONArray jsonPlugins = jsonCfg.getJSONArray("plugins");
                for (int index = 0; index < jsonPlugins.length(); ++index) {
                    JSONObject jsonPlugin = jsonPlugins.getJSONObject(index);
                    // A plugin without an id is logged and skipped; when ids repeat, the later
                    // entry overwrites the earlier one.
                    if (jsonPlugin.has("id")) {
                        String id = jsonPlugin.getString("id") + "";
                        CfgItem item = parseItem(jsonPlugin);
                        if (item != null) {
                            pluginItems.put(id, item);
                        }
                    } else {
                        LogUtil.i("err: " + jsonPlugins);
                    }
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Listeners are notified after every load, whether it succeeded or failed.
    onLoadResult(code);
}

/**
 * Only plugin entries and listeners are cleared; exitDlg, pay, login and the time fields keep
 * their values until the next load.
 */
protected void reset() {
    pluginItems.clear();
    mSsjjFNListenerList.clear();
}

private List<SsjjFNListener> mSsjjFNListenerList;

public void addConfigResultListener(SsjjFNListener l) {
    mSsjjFNListenerList.add(l);
}

/**
 * Null listeners are skipped, but the catch sits outside the loop, so an exception from one
 * listener stops the remaining ones from being called.
 */
private void onLoadResult(int code) {
    try {
        for (SsjjFNListener l : mSsjjFNListenerList) {
            if (l != null) {
                l.onCallback(code, "", null);
            }
        }
    } catch (Exception e) {
        e.printStackTrace();
    }
}

}

/*
 * Loads a remote share configuration for a game role, keeps the parsed per-action image layouts,
 * and builds a share picture for a requested action. getSharePriceConfig drives the full path.
 * getSharePriceConfigFromNet sends a GET request on a thread pool, and parseConfig fills mCfgList
 * and pulls out the share page fields. createShareImage then picks the matching ActionData,
 * checkDownload waits until every referenced remote resource is cached, and MergeUtil writes the
 * final image. initOrStopSharePrice uses the same request path but only reports the server's
 * result code through getOpResult. The singleton's config list and executor are shared state:
 * createShareImage fails until a config has loaded, and init resets both.
 */
package com.lanvelor.evdevan.core.share.price;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;

import com.lanvelor.evdevan.core.FNInfo;
import com.lanvelor.evdevan.core.LogUtil;
import com.lanvelor.evdevan.core.SsjjFNException;
import com.lanvelor.evdevan.core.SsjjFNListener;
import com.lanvelor.evdevan.core.SsjjFNLogManager;
import com.lanvelor.evdevan.core.SsjjFNParams;
import com.lanvelor.evdevan.core.SsjjFNUtility;
import com.lanvelor.evdevan.core.entity.SsjjFNParameters;
import com.lanvelor.evdevan.core.share.FNShareFactory;
import com.lanvelor.evdevan.core.share.FNShareItem;
import com.lanvelor.evdevan.core.share.ShareStat;
import com.lanvelor.evdevan.core.share.page.SharePageConfig;
import com.lanvelor.evdevan.core.share.process.ActionData;
import com.lanvelor.evdevan.core.share.process.CfgData;
import com.lanvelor.evdevan.core.share.process.CfgItem;
import com.lanvelor.evdevan.core.share.process.DownloadTask;
import com.lanvelor.evdevan.core.share.process.MergeUtil;
import com.lanvelor.evdevan.lang.SsjjFNLang;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Singleton that owns the loaded action layouts and a five-thread pool used by every background
 * task it starts.
 */
public class SharePriceManager {
    /**
     * Created eagerly at class load; the private constructor leaves getInstance as the only way to
     * reach it.
     */
    private static SharePriceManager mSharePriceManager = new SharePriceManager();
    /**
     * Request type values: TYPE_DEFAULT routes the response to parseConfig, and any other type
     * routes it to getOpResult, where init and stop only change the failure message.
     */
    private static final String TYPE_INIT = "init";
    private static final String TYPE_STOP = "stop";
    private static final String TYPE_DEFAULT = "default";
    /**
     * Filled by parseConfig, searched by createShareImage and cleared by init; parseConfig runs
     * from onPostExecute, so it is written on the main thread.
     */
    private final List<ActionData> mCfgList;

    /**
     * Shared by downloads, config requests and the latch-waiting task; init shuts it down and
     * replaces it.
     */
    private ExecutorService mExecutorForAsyncTask = Executors.newFixedThreadPool(5);

    private SharePriceManager() {
        mCfgList = new ArrayList<ActionData>();
    }

    /**
     * Gathers every http resource an action needs: each item's defval, its cfg font, and the
     * caller's value stored under the item key. The map acts as a set, so if two items share one
     * font URL it is downloaded once and the latch count is 1. The listener gets 0 only when all
     * downloads succeed.
     */
    private void checkDownload(final Context context, ActionData actionData, final SsjjFNParams param, final SsjjFNListener listener) {
        Map<String, String> uMap = new HashMap<String, String>();
        if (actionData.list != null) {
            for (CfgItem item : actionData.list) {
                String defUrl = item.defval;
                if (isUrl(defUrl)) {
                    uMap.put(defUrl, defUrl);
                }
                if (item.data != null) {
                    String fontUrl = item.data.font;
                    if (isUrl(fontUrl)) {
                        uMap.put(fontUrl, fontUrl);
                    }
                }
                if (param != null) {
                    String urlItem = param.get(item.key);
                    if (isUrl(urlItem)) {
                        uMap.put(urlItem, urlItem);
                    }
                }
            }
        }

        final Set<String> uSet = uMap.keySet();
        // keySet is never null here; an empty set means nothing to fetch, so success is reported
        // at once without starting any task.
        if (uSet == null || uSet.size() == 0) {
            listener.onCallback(0, "没url下载", null);
            return;
        }

        // One count per distinct URL; each download callback counts down exactly once, whether it
        // succeeds or fails, so await cannot return early.
        final CountDownLatch latch = new CountDownLatch(uSet.size());
        // A one-element array lets the anonymous callbacks write the result; when several
        // downloads fail, only the last message written is kept.
        final String[] failMsg = new String[1];

        Iterator<String> uIterator = uSet.iterator();
        while (uIterator.hasNext()) {
            final String next = uIterator.next();
            checkOrDownload(context, next, new SsjjFNListener() {
                @Override
                public void onCallback(int code, String msg, SsjjFNParams ssjjFNParams) {
                    if (code != 0) {
                        failMsg[0] = msg + " " + next;
                    }
                    latch.countDown();
                }
            });
        }

        // Waiting on the latch blocks, so it runs on the pool rather than the main thread;
        // onPostExecute then reports on the main thread. The downloads are submitted before this
        // waiting task.
        execAsyncTask(new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... params) {
                try {
                    latch.await();//一直阻塞当前线程，直到计时器的值为0
                } catch (InterruptedException e) {
                    // If the wait is interrupted, the task falls through and reports whatever
                    // failure message has been recorded so far.
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                if (listener != null) {
                    if (failMsg[0] != null) {
                        listener.onCallback(1, failMsg[0], null);
                    } else {
                        listener.onCallback(0, "", null);
                    }
                }
            }
        });
    }

    /**
     * Non-http URLs fail with code 1 without touching the network; checkDownload only passes URLs
     * that already passed isUrl.
     */
    private void checkOrDownload(Context context, String url, SsjjFNListener listener) {
        if (isUrl(url)) {
            download(context, url, listener);
        } else {
            listener.onCallback(1, "url无效 " + url, null);
        }
    }

    /**
     * Uses a file already present at the hashed cache path as success without downloading.
     * Otherwise it downloads to a .tmp file and renames it afterwards, so an interrupted download
     * is never mistaken for a cached file.
     */
    private void download(final Context context, final String fUrl, final SsjjFNListener listener) {
        final String savePath = getFilePath(context, fUrl);
        if (new File(savePath).exists()) {
            LogUtil.i("下载取消。已下载: " + fUrl);
            listener.onCallback(0, "", null);
            return;
        }
        final String savePathTemp = savePath + ".tmp";
        execAsyncTask(new DownloadTask(context, fUrl, savePathTemp) {
            @Override
            protected void onPostExecute(Boolean result) {
                boolean suc = false;
                if (result) {
                    // The return value of renameTo is ignored; success is decided by whether the
                    // final file exists afterwards.
                    new File(savePathTemp).renameTo(new File(savePath));
                    File file = new File(savePath);
                    if (file.exists()) {
                        suc = true;
                    }
                }
                if (listener != null) {
                    if (suc) {
                        listener.onCallback(0, "下载成功", null);
                    } else {
                        listener.onCallback(1, "下载失败", null);
                    }
                }
            }
        });
    }

    /**
     * Maps a URL to "f" + md5(url) + ".0" inside the app's folder under external storage, creating
     * the folder as a side effect. The same URL always yields the same path, which is what
     * download's cache check and any later reader of the cached file depend on.
     */
    public static String getFilePath(Context context, String url) {
        String fileName = "f" + SsjjFNUtility.md5(url) + ".0";
        String dir = Environment.getExternalStorageDirectory() + "/Android/data/" + context.getPackageName() + "/fnshare_cache";

        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }

        return dir + "/" + fileName;
    }

    private float getFloat(JSONObject json, String key) {
        return getFloat(json, key, 0.0f);
    }

    /**
     * Reads the value through getString, so both numeric and quoted JSON values work. A missing,
     * blank, "null" or unparsable value gives defVal: "12.5" becomes 12.5f, while "abc" stays at
     * 0.0f through the one-argument overload.
     */
    private float getFloat(JSONObject json, String key, float defVal) {
        float ret = defVal;

        String val = getString(json, key);
        if (isNotEmpty(val)) {
            try {
                ret = Float.parseFloat(val);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return ret;
    }

    public static SharePriceManager getInstance() {
        return mSharePriceManager;
    }

    private int getInt(JSONObject json, String key) {
        return getInt(json, key, 0);
    }

    /**
     * Same lenient rule as getFloat; note that "3.0" fails Integer.parseInt, so it falls back to
     * defVal.
     */
    private int getInt(JSONObject json, String key, int defVal) {
        int ret = defVal;

        String val = getString(json, key);
        if (isNotEmpty(val)) {
            try {
                ret = Integer.parseInt(val);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return ret;
    }

    /**
     * Turns an init/stop response into a listener result. JSON code 1 maps to listener code 0 with
     * the server msg. Any other code maps to 1, with the msg replaced for init or stop types. An
     * empty response is also reported to ShareStat as -101, and a body without "code" lands in the
     * catch.
     */
    private void getOpResult(Context context, String ret, String type, SsjjFNListener listener) {
        SsjjFNParams param = new SsjjFNParams();
        if (ret == null || ret.trim().length() == 0) {
            FNShareItem shareItem = FNShareFactory.createText("");
            shareItem.shareType = "";
            ShareStat.getInstance().shareStat(
                    context,
                    shareItem,
                    -101,
                    "返回值为空"
            );
            if (listener != null) {
                listener.onCallback(1, "返回值为空", param);
            }
        } else {
            String msg = "";
            try {
                JSONObject json = new JSONObject(ret);
                int code = json.getInt("code");
                if (json.has("msg")) {
                    msg = json.getString("msg");
                }
                if (code == 1) {
                    if (listener != null) {
                        listener.onCallback(0, msg, param);
                    }
                } else {
                    // type cannot be null here, because getSharePriceConfigFromNet rejects an
                    // empty type before sending the request.
                    if (type.equalsIgnoreCase(TYPE_INIT)) {
                        msg = "初始化减价分享失败";
                    } else if (type.equalsIgnoreCase(TYPE_STOP)) {
                        msg = "停止减价分享失败";
                    }
                    if (listener != null) {
                        listener.onCallback(1, msg, param);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                if (listener != null) {
                    listener.onCallback(1, "get Json error " + ret, new SsjjFNParams());
                }
            }
        }
    }

    private String getString(JSONObject json, String key) {
        return getString(json, key, "");
    }

    /**
     * Returns defVal only when the key is absent. A JSON null value comes back from getString as
     * the text "null", which is why isNotEmpty also rejects that word.
     */
    private String getString(JSONObject json, String key, String defVal) {
        String ret = defVal;
        if (json.has(key)) {
            try {
                ret = json.getString(key);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return ret;
    }

    /**
     * Rejects null, whitespace-only text and "null" in any case. The "null" check compares the
     * untrimmed string, so " null " passes.
     */
    private boolean isNotEmpty(String param) {
        return (param != null && param.trim().length() > 0 && !"null".equalsIgnoreCase(param));
    }

    /**
     * Adds a rejection of "0" on top of isNotEmpty; it is used for uid and roleId, where zero is
     * treated as unset.
     */
    private boolean isNotEmptyAndZero(String param) {
        return (param != null && param.trim().length() > 0 && !"0".equalsIgnoreCase(param) && !"null".equalsIgnoreCase(param));
    }

    public static boolean isUrl(String url) {
        if (url == null) {
            return false;
        }
        return url.toLowerCase().startsWith("http");
    }

    /**
     * Every field is read leniently, so missing keys give 0, 0.0f or "". The color keeps CfgData's
     * own default when absent and becomes black when unparsable. The JSON key "fixtype" is lower
     * case.
     */
    private CfgData parseCfgData(JSONObject json) {
        CfgData cfgData = new CfgData();
        try {
            cfgData.x = getInt(json, "x");
            cfgData.y = getInt(json, "y");
            cfgData.w = getInt(json, "w");
            cfgData.h = getInt(json, "h");
            cfgData.size = getInt(json, "size");
            cfgData.align = getString(json, "align");
            cfgData.font = getString(json, "font");
            cfgData.style = getString(json, "style");
            cfgData.rotation = getFloat(json, "rotation");
            cfgData.fixType = getString(json, "fixtype");
            String colorTemp = getString(json, "color");
            if (isNotEmpty(colorTemp)) {
                try {
                    cfgData.color = Color.parseColor(colorTemp);
                } catch (Exception e) {
                    LogUtil.e("color value is not correct: " + colorTemp);
                    cfgData.color = Color.BLACK;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cfgData;
    }

    /**
     * Strict parse: action, bgw, bgh, list and, for each item, key, type, defval, forceshow and
     * cfg are all required. Any missing one returns null, and parseConfig then skips the whole
     * action. forceShow is true only for "1"; "copywriters" is optional.
     */
    private ActionData parseCfgItem(JSONObject json) {
        ActionData actionData = null;

        try {
            actionData = new ActionData();
            actionData.action = json.getString("action");
            actionData.bgw = json.getInt("bgw");
            actionData.bgh = json.getInt("bgh");

            actionData.list = new ArrayList<CfgItem>();
            JSONArray listJson = json.getJSONArray("list");
            for (int j = 0; j < listJson.length(); j++) {
                JSONObject data = listJson.getJSONObject(j);

                CfgItem cfgItem = new CfgItem();
                cfgItem.key = data.getString("key");
                cfgItem.type = data.getString("type");
                cfgItem.defval = data.getString("defval");
                cfgItem.forceShow = "1".equalsIgnoreCase(data.getString("forceshow"));

                JSONObject cfgJson = data.getJSONObject("cfg");
                cfgItem.data = parseCfgData(cfgJson);

                actionData.list.add(cfgItem);
            }

            actionData.pageConfigs = new ArrayList<SharePageConfig>();
            if (json.has("copywriters")) {
                JSONArray pageConfigsJson = json.getJSONArray("copywriters");
                for (int j = 0; j < pageConfigsJson.length(); j++) {
                    SharePageConfig config = parseSharePageConfig(pageConfigsJson.getJSONObject(j));
                    actionData.pageConfigs.add(config);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            actionData = null;
        }


        return actionData;
    }

    /**
     * Parses the config response. Success needs code 1 and a "data" array, and the listener gets
     * code 0 only when a "price" object is also present. Without "price", mCfgList is still
     * replaced but the listener gets 1.
     */
    private void parseConfig(final Context context, String ret, final SsjjFNListener listener) {
        final SsjjFNParams params = new SsjjFNParams();
        if (ret == null || ret.trim().length() == 0) {
            FNShareItem shareItem = FNShareFactory.createText("");
            shareItem.shareType = "";
            ShareStat.getInstance().shareStat(context, shareItem, -103, "返回值为空");
            if (listener != null) {
                listener.onCallback(1, "返回值为空", params);
            }
            return;
        }

        boolean suc = false;
        String msg = "获取失败";
        SharePriceConfig priceConfig = null;
        try {
            JSONObject json = new JSONObject(ret);
            int code = json.getInt("code");
            if (json.has("msg")) {
                msg = json.getString("msg");
            }
            if (code == 1) {
                JSONArray configArray = json.getJSONArray("data");

                // getJSONArray("data") is read before this clear, so a response missing "data"
                // throws first and leaves the previous list intact.
                mCfgList.clear();
                for (int i = 0; i < configArray.length(); i++) {
                    JSONObject object = configArray.getJSONObject(i);
                    ActionData actionData = parseCfgItem(object);
                    // A malformed action is dropped, while the rest of the array still loads.
                    if (actionData == null) {
                        continue;
                    }
                    mCfgList.add(actionData);

                    //log

                    String data = "action = " + actionData.action + ", key = ";
                    if (actionData.list != null) {
                        for (CfgItem item : actionData.list) {
                            data += item.key + "/";

                        }
                    }
                    LogUtil.i(data);
                }

                if (json.has("price")) {
                    JSONObject priceJson = json.getJSONObject("price");
                    priceConfig = parseSharePriceConfig(priceJson);
                }
                suc = true;
            } else {
                msg = "(" + code + ") " + msg;
            }
        } catch (Exception e) {
            // The failure message carries the raw response body after the exception text, and the
            // same text goes to ShareStat below.
            msg = e.getMessage() + ":\n" + ret;
            LogUtil.e("get share img cfg err: " + msg);
        }
        if (!suc) {
            FNShareItem shareItem = FNShareFactory.createText("");
            shareItem.shareType = "";
            ShareStat.getInstance().shareStat(context, shareItem, -103, msg + "");
            if (listener != null) {
                listener.onCallback(1, msg + "", params);
            }
            return;
        } else {
            if (listener != null) {
                if (priceConfig != null) {
                    // These five values come from parseSharePriceConfig, so any key missing from
                    // "price" arrives as an empty string rather than null.
                    params.add("url", priceConfig.url);
                    params.add("iconurl", priceConfig.iconurl);
                    params.add("title", priceConfig.title);
                    params.add("desc", priceConfig.desc);
                    params.add("qrcode", priceConfig.qrcode);
                    if (listener != null) {
                        listener.onCallback(0, msg + "", params);
                    }
                } else {
                    if (listener != null) {
                        listener.onCallback(1, msg + "", params);
                    }
                }
            }
        }
    }

    /**
     * Reads every field leniently and never returns null; a bad color becomes black, matching
     * parseCfgData.
     */
    private SharePageConfig parseSharePageConfig(JSONObject json) {
        SharePageConfig config = new SharePageConfig();
        try {
            config.size = getInt(json, "size");
            String color = getString(json, "color");
            if (isNotEmpty(color)) {
                try {
                    config.color = Color.parseColor(color);
                } catch (Exception e) {
                    LogUtil.e("color value is not correct: " + color);
                    config.color = Color.BLACK;
                }
            }
            config.font = getString(json, "font");
            config.style = getString(json, "style");
            config.text = getString(json, "text");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return config;
    }

    private SharePriceConfig parseSharePriceConfig(JSONObject json) {
        SharePriceConfig config = new SharePriceConfig();
        try {
            config.url = getString(json, "url");
            config.iconurl = getString(json, "iconurl");
            config.title = getString(json, "title");
            config.desc = getString(json, "desc");
            config.qrcode = getString(json, "qrcode");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return config;
    }

    /**
     * Checks its inputs in this order: params present, non-empty action, a config already loaded,
     * and an action matching case-insensitively, where the first match wins. Each check that fails
     * reports code 1 with no params. It then downloads the referenced resources, merges the image,
     * and returns its path under "savePath".
     */
    public void createShareImage(final Context context, SsjjFNParams param, final SsjjFNListener listener) {
        if (param == null) {
            LogUtil.e("param 不能为null");
            if (listener != null) {
                listener.onCallback(1, "param 不能为null", null);
            }
            return;
        }

        String action = param.get("action");
        if (!isNotEmpty(action)) {
            LogUtil.e("action 字段不能为空");
            if (listener != null) {
                listener.onCallback(1, "action 字段不能为空", null);
            }
            return;
        }
        if (mCfgList == null || mCfgList.size() == 0) {
            LogUtil.e("分享配置项为空");
            if (listener != null) {
                listener.onCallback(1, "分享配置项为空", null);
            }
            return;
        }

        ActionData actionData = null;
        Iterator<ActionData> cfgIterator = mCfgList.iterator();
        while (cfgIterator.hasNext()) {
            ActionData next = cfgIterator.next();
            if (action.equalsIgnoreCase(next.action)) {
                actionData = next;
                break;
            }
        }

        if (actionData == null) {
            String msg = "无此action配置项: " + action;
            LogUtil.e(msg);
            if (listener != null) {
                listener.onCallback(1, msg, null);
            }
            return;
        }
        final ActionData actionDataFinal = actionData;

        checkDownload(context, actionData, param, new SsjjFNListener() {
            @Override
            public void onCallback(int code, String msg, SsjjFNParams ssjjFNParams) {
                if (code == 0) {
                    //最终生成的分享图的存放路径
                    String savePath = param.get("savePath");
                    if (!isNotEmpty(savePath)) {
                        // Without a caller path, the image goes to external storage, for example
                        // action "invite" gives game_share/p<gid>_invite.jpg.
                        savePath = Environment.getExternalStorageDirectory() + "/game_share/p" + FNInfo.getFNGid()
                                + "_" + actionDataFinal.action + ".jpg";
                    }

                    final String finalSavePath = savePath;
                    MergeUtil.processImageAsync(context, savePath, actionDataFinal, param, new SsjjFNListener() {
                        @Override
                        public void onCallback(int code, String msg, SsjjFNParams ssjjFNParams) {
                            if (listener != null) {
                                if (code != 0) {
                                    LogUtil.e("处理图片失败");
                                    listener.onCallback(1, "处理图片失败", null);
                                } else {
                                    SsjjFNParams ret = new SsjjFNParams();
                                    ret.add("savePath", finalSavePath);
                                    listener.onCallback(0, msg, ret);
                                }
                            }
                        }
                    });
                } else {
                    String err = "下载资源失败 " + msg;
                    LogUtil.e(err);
                    if (listener != null) {
                        listener.onCallback(1, err, null);
                    }
                }
            }
        });
    }

    /**
     * On API levels above GINGERBREAD_MR1, tasks run on this class's pool so several can run at
     * once. If the pool rejects a task, for example after shutdown, the task falls back to
     * AsyncTask's default execute.
     */
    public <Params, Progress, Result> void execAsyncTask(AsyncTask<Params, Progress, Result> task, Params... params) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            try {
                task.executeOnExecutor(mExecutorForAsyncTask, params);
            } catch (Throwable e) {
                task.execute(params);
            }
        } else {
            task.execute(params);
        }
    }

    /**
     * Two-step flow: it loads the config with the default type, then copies every caller key
     * except the identity fields into new params and builds the image. The final result is the
     * price fields plus "savePath". params must not be null.
     */
    public void getSharePriceConfig(Context context, SsjjFNParams params, final SsjjFNListener listener) {
        getSharePriceConfigFromNet(context,
                params.get("uid"),
                params.get("roleId"),
                params.get("roleName"),
                params.get("roleLevel"),
                params.get("serverId"),
                params.get("serverName"),
                params.get("callbackInfo"),
                TYPE_DEFAULT,
                SsjjFNLang.URL_GET_SHARE_PRICE_CFG,
                new SsjjFNListener() {
                    @Override
                    public void onCallback(int code, String msg, final SsjjFNParams ssjjFNParams) {
                        if (code == 0) {
                            SsjjFNParams createParams = new SsjjFNParams();
                            // Everything else, including action and any template values, reaches
                            // createShareImage; values that are http URLs are downloaded by
                            // checkDownload.
                            Set<String> paramsKeys = params.keys();
                            Iterator<String> iterator = paramsKeys.iterator();
                            while (iterator.hasNext()) {
                                String next = iterator.next();
                                if (!next.equals("uid")
                                        && !next.equals("roleId")
                                        && !next.equals("roleName")
                                        && !next.equals("roleLevel")
                                        && !next.equals("serverId")
                                        && !next.equals("serverName")
                                        && !next.equals("callbackInfo")) {
                                    createParams.addObj(next, params.getObj(next));
                                }
                            }

                            createShareImage(context, createParams, new SsjjFNListener() {
                                @Override
                                public void onCallback(int code, String msg, SsjjFNParams imageParams) {
                                    if (code == 0) {
                                        String savePath = imageParams.get("savePath");
                                        ssjjFNParams.add("savePath", savePath);
                                        if (listener != null) {
                                            listener.onCallback(0, msg, ssjjFNParams);
                                        }
                                    } else {
                                        if (listener != null) {
                                            listener.onCallback(1, msg, new SsjjFNParams());
                                        }
                                    }
                                }
                            });
                        } else {
                            if (listener != null) {
                                listener.onCallback(1, "加载配置失败", new SsjjFNParams());
                            }
                        }
                    }
                }
        );
    }

    /**
     * Validates every identity field before sending anything and collects all failures into one
     * message. For example, uid "0" with a blank serverName reports both lines together.
     * callbackInfo is not validated and is sent as "" when null.
     */
    private void getSharePriceConfigFromNet(final Context context, String uid, String roleId, String roleName, String roleLevel, String serverId, String serverName, String callbackInfo, String type, String url, final SsjjFNListener listener) {
        if (context == null) {
            if (listener != null) {
                listener.onCallback(1, "请先初始化蜂鸟sdk", null);
            }
            return;
        }
        String msg = "";
        if (!isNotEmptyAndZero(uid)) {
            msg += "\nuid: " + uid;
        }
        if (!isNotEmptyAndZero(roleId)) {
            msg += "\nroleId: " + roleId;
        }
        if (!isNotEmpty(roleName)) {
            msg += "\nroleName: " + roleName;
        }
        if (!isNotEmpty(roleLevel)) {
            msg += "\nroleLevel: " + roleLevel;
        }
        if (!isNotEmpty(serverId)) {
            msg += "\nserverId: " + serverId;
        }
        if (!isNotEmpty(serverName)) {
            msg += "\nserverName: " + serverName;
        }
        if (!isNotEmpty(type)) {
            msg += "\ntype: " + type;

        }
        if (msg != null && msg.trim().length() > 0) {
            if (listener != null) {
                listener.onCallback(1, "输入有误，请重新设值：" + msg, null);
            }
            return;
        }

        final SsjjFNParameters postParams = new SsjjFNParameters();
        try {
            postParams.add("fnpid", FNInfo.getFNPid());
            postParams.add("fnpidraw", FNInfo.getRawFNPid());
            postParams.add("client_id", FNInfo.getFNGid());
            postParams.add("uid", uid);
            postParams.add("roleId", roleId);
            postParams.add("roleName", roleName);
            postParams.add("roleLevel", roleLevel);
            postParams.add("serverName", serverName);
            postParams.add("serverId", serverId);
            // The signature hashes the fields in exactly this concatenation order; reordering them
            // changes the digest.
            postParams.add("sign", SsjjFNUtility.md5(roleId + roleName + uid + FNInfo.getFNPid() + serverName + FNInfo.getFNGid()));
            postParams.add("did", SsjjFNLogManager.getInstance().getmDid());
            postParams.add("device_id", SsjjFNLogManager.getInstance().getmDid());
            postParams.add("appVersion", SsjjFNLogManager.getInstance().getAppVersion());
            postParams.add("osVersion", Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE);
            postParams.add("device", Build.MODEL == null ? "" : Build.MODEL);
            postParams.add("mno", SsjjFNLogManager.getInstance().getMno());
            postParams.add("nm", SsjjFNLogManager.getInstance().getNm());
            postParams.add("channel", FNInfo.getFNChannel());
            postParams.add("channelSy", FNInfo.getSYChannel());
            SsjjFNLogManager.getInstance().fillParam(postParams);
            postParams.add("pkgName", context == null ? "" : context.getPackageName());
            postParams.add("os", "android");
            postParams.add("deviceType", "android");
            postParams.add("callback_info", callbackInfo == null ? "" : callbackInfo);
            // The type parameter is sent only for init or stop requests; the default config
            // request omits it.
            if (!type.equalsIgnoreCase(TYPE_DEFAULT)) {
                postParams.add("type", type);
            }
        } catch (Exception e) {
            LogUtil.e("throw exception");
            if (listener != null) {
                listener.onCallback(1, "throw exception", new SsjjFNParams());
            }
        }

        // A request exception makes doInBackground return null, which both result handlers treat
        // as an empty response.
        execAsyncTask(new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
                try {
                    return SsjjFNUtility.openUrl(context, url, "GET", postParams);
                } catch (SsjjFNException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                if (type != null) {
                    if (!type.equalsIgnoreCase(TYPE_DEFAULT)) {
                        getOpResult(context, s, type, listener);
                    } else {
                        parseConfig(context, s, listener);
                    }
                } else {
                    if (listener != null) {
                        listener.onCallback(1, "type is null", new SsjjFNParams());
                    }
                }
            }
        });
    }

    /**
     * Clears the loaded config and replaces the pool. shutdown lets queued tasks finish, but
     * anything still submitted to the old pool is rejected, so execAsyncTask would fall back to
     * execute.
     */
    public void init(Context context) {
        mCfgList.clear();
        if (!mExecutorForAsyncTask.isShutdown()) {
            mExecutorForAsyncTask.shutdown();
        }
        mExecutorForAsyncTask = Executors.newFixedThreadPool(5);
    }

    /**
     * Passes the caller's type straight through: "default" would be parsed as a config, and any
     * other non-empty type is checked only for a success code.
     */
    public void initOrStopSharePrice(Context context, SsjjFNParams params, SsjjFNListener listener) {
        getSharePriceConfigFromNet(context,
                params.get("uid"),
                params.get("roleId"),
                params.get("roleName"),
                params.get("roleLevel"),
                params.get("serverId"),
                params.get("serverName"),
                params.get("callbackInfo"),
                params.get("type"),
                SsjjFNLang.URL_INIT_SHARE_PRICE,
                listener
        );
    }
}

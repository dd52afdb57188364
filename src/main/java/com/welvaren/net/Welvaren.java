/*
 * Acts as the public entry point of a game SDK whose real logic lives in a separately loaded
 * plugin class. init records the game id, key and channel, wipes cached plugin files when the SDK
 * version changes, builds a class loader over the base package and creates the plugin instance,
 * which is kept in static fields. Most public methods then check that pluginClass and
 * pluginInstance are set and forward the call by reflection, reporting failures to CrashReporter.
 * authorize and switchUser also count attempts in SharedPreferences and, past a threshold, delete
 * the plugin files and either download them again or ask the user to retry. Calls must come after
 * init; before that the forwarding methods show a toast, notify a listener or do nothing.
 */
package com.welvaren.net;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.welvaren.sdk.wxapi.WXPayEventHandlerActivity;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;

import org.json.JSONObject;

/**
 * 用法
 * 
 * 在 application 调用 Welvaren.initUncaughtExceptionHandler 初始化崩溃捕获
 * 在 activity 调用 Welvaren.init 初始化SDK
 * 需要使用的地方调用 Welvaren.getInstance().xxx 方法
 * <p/>
 *
 * 获取Ssjjsy对象实例<br/>
 * 在同一个程序中不可创建同一实例的多个对象
 * 
 */
public class Welvaren {
    /**
     * Full SDK version string; init compares it with the stored value to detect an SDK change, and
     * initPluginClass compares its first two segments with the plugin's SDK_VERSION.
     */
    public static final String VERSION = "3.7.16" + ".0";
    public static final String MIN_VERSION_BASE = "";

    /**
     * Selectors for invokePlugin: PLUGIN_BASE goes to the reflectively loaded plugin and
     * PLUGIN_ASSISTANT goes to Plugin.getInstance(), while any other value makes invokePlugin
     * return null.
     */
    public static final int PLUGIN_BASE = 0;
    public static final int PLUGIN_ASSISTANT = 1;

    /**
     * 插件配置地址
     */
    static String configUrl;
    /**
     * Endpoint prefix for the plugin version request in downloadPlugin. Like configUrl it ends in
     * '?', so query parameters are appended directly. setServerUrls switches both URLs between the
     * test and production hosts.
     */
    private static String versionUrl;

    /**
     * SdkLogger channel used by every log call in this class; init opens it, and the error reports
     * read it back.
     */
    protected static String logTag = "sdklogin";

    /**
     * 客户端 key
     */
    private static String clientKey;

    /**
     * Lazily created singleton returned by getInstance; the constructor is private, so this is the
     * only instance.
     */
    private static Welvaren instance = null;

    /**
     * Set by init and passed to the plugin's init, to buildRequestParams and to postError; init
     * throws if it is null or empty.
     */
    static String gameId;

    /**
     * Context from the latest init call. The error reports in authorize and switchUser and the
     * call in setSupportItemListener use it, so those paths need init to have run.
     */
    static Context appContext;

    /**
     * 渠道id
     */
    private static volatile String channelId;


    /**
     * Created on the first upload and reused by all uploadPicture overloads. Its listener is
     * replaced on every call, so messages go to the most recent listener.
     */
    private UploadHandler uploadHandler;

    /**
     * Passed to the plugin in initPluginClass. When it equals "1", both pay overloads first
     * require isSupportSenselessPay to return true.
     */
    private static String sdkType = "0";

    /**
     * Set by downloadPlugin so that the callbacks running after the version request can reach the
     * caller's listener.
     */
    WelvarenDialogListener dialogListener;
    /**
     * Set by setPluginListener, which calls onSuccess at once if the plugin is already loaded;
     * exitApp clears it.
     */
    WelvarenPluginListener pluginListener;

    /**
     * Activity that started the latest downloadPlugin, kept for the callbacks that the method
     * creates.
     */
    Activity activity;
    private final String pluginClassName = "com.welvaren.sdk.Plugin";

    static {
        // Runs at class load, so both endpoint URLs point at production until setSdkServer(true)
        // is called.
        setServerUrls(false);
    }

    /**
     * Loaded plugin class and its instance, shared statically by all calls. initPluginClass resets
     * both to null before loading, and every forwarding method treats a null in either one as "not
     * initialized".
     */
    private static Class pluginClass;
    private static Object pluginInstance;
    /**
     * Guards loadPlugin against loading twice; init and exitApp reset it to false.
     */
    static boolean pluginLoaded = false;

    /**
     * Loader that produced pluginClass. It is null while loading or when no loader was assigned,
     * and getPluginClassLoader exposes it.
     */
    private static ClassLoader pluginClassLoader = null;

    /**
     * SharedPreferences file and keys that hold the attempt count, the reload count and the saved
     * error text, all of which survive restarts.
     */
    private static String pluginPrefsName = "plugin_data";
    private static String keyPluginError = "key_plugin_error";
    private static String keyPluginReloadCount = "key_plugin_reload_count";
    private static String keyPluginErrorInfo = "key_plugin_error_info";
    /**
     * Same file name as channelPrefsName, so saved user names and channel ids live in one
     * preferences file.
     */
    private static String infoPrefsName = "welvaren_infos";

    /**
     * Created once by getObserver and added to the plugin's Observable by registerObserver.
     */
    private static PluginObserver observer = null;

    private static String channelPrefsName = "welvaren_infos";
    /**
     * The raw key stores the latest channel accepted by setChannelId, while the cache key keeps
     * only the first one saved.
     */
    private static String channelIdKey = "ssjjsylocalchannelid";
    private static String rawChannelIdKey = "ssjjsylocalchannelid" + "_raw";

    /**
     * When false, checkPluginUpdate returns before making any request; setUseUpdate changes it.
     */
    private boolean updateEnabled = true;

    Handler handler = new PluginHandler(this);

    private Welvaren() {
    }

    /**
     * Returns the shared UploadHandler after pointing it at the given listener; the uploadPicture
     * overloads pass this handler to the plugin.
     */
    private Handler uploadPictureHandler(WelvarenUploadPictureListener listener) {
        if (null == uploadHandler) {
            uploadHandler = new UploadHandler();
        }
        uploadHandler.setListener(listener);
        return uploadHandler;
    }

    /**
     * 比较版本号的大小,前者大则返回一个正数,后者大返回一个负数,相等则返回0
     */
    private static int compareVersion(String version1, String version2) {
        // Null sorts before any value: two nulls give 0, and a single null is the smaller side.
        if (version1 == null && version2 == null) {
            return 0;
        } else if (version1 == null && version2 != null) {
            return -1;
        } else if (version1 != null && version2 == null) {
            return 1;
        }
        // Segments are split on literal dots; the regex needs the escape because a bare dot
        // matches any character.
        String[] versionArr1 = version1.split("\\.");
        String[] versionArr2 = version2.split("\\.");
        int idx = 0;
        int minLength = Math.min(versionArr1.length, versionArr2.length);
        int diff = 0;
        while (idx < minLength) {
            try {
                // Numeric segments compare by value. For 3.7 against 3.10, the second step gives 7
                // - 10 = -3, and the loop stops with a negative result.
                diff = Integer.valueOf(versionArr1[idx]) - Integer.valueOf(versionArr2[idx]);
            } catch (NumberFormatException e) {
                // 非数字段按字符串比较
                diff = versionArr1[idx].compareTo(versionArr2[idx]);
            }
            if (diff != 0) {
                break;
            }
            ++idx;
        }
        // When the common segments are equal, the longer version is larger: 1.2 against 1.2.0 ends
        // the loop at diff 0 and then returns -1.
        if (diff==0&&versionArr1.length!=versionArr2.length)
            diff=versionArr1.length < versionArr2.length?-1:1;
        return diff;
    }

    /**
     * User names are stored per type, under a fixed prefix followed by the type number; a missing
     * entry yields an empty string.
     */
    private static String getSavedUserName(Context context, int type) {
        SharedPreferences prefs = context.getSharedPreferences(infoPrefsName,
                Context.MODE_PRIVATE);
        String name = "welvaren_user_name" + type;
        return prefs.getString(name, "");
    }

    /**
     * Clears the saved error text and deletes the unpacked base directory and base.zip. It then
     * posts ErrorRetryRunnable on the window's decor view 1.5 seconds later, so the activity must
     * have a window.
     */
    private void handlePluginError(Activity activity) {
        clearPluginError(activity);
        File file = new File(SdkUtil.getFilePath(activity, "base"));
        SdkUtil.deleteFile(file);
        File zip = new File(SdkUtil.getFilePath(activity, "base.zip"));
        SdkUtil.deleteFile(zip);
        DebugUtil.debug("SDK Welvaren", "doPluginError() = " + "登录错误啦！请退出重试！");
        activity.getWindow()
                .getDecorView()
                .postDelayed(new ErrorRetryRunnable(this, activity), 1500);
    }

    /**
     * Runs init again with the game id and key kept from the previous init, which rebuilds the
     * plugin from whatever files are now present, and then starts authorize.
     */
    void reloadAndAuthorize(Activity activity, WelvarenDialogListener listener) {
        SdkLogger.log(logTag, "reload base");
        init(activity, gameId, clientKey);
        authorize(activity, listener);
    }

    /**
     * Requests the plugin configuration through a task. The URL is configUrl followed by the
     * bundle's "common" string, and PluginConfigCallback receives the result together with the
     * bundle.
     */
    void checkPluginUpdate(Context context, Bundle bundle) {
        if (!updateEnabled)
            return;
        DebugUtil.debug("", "start check plugin");
        PluginConfigTask configTask = new PluginConfigTask(
                context, new PluginConfigCallback(this, bundle, context));
        String url = configUrl;
        // bundle.getString returns null for a missing key, and string concatenation turns that
        // into the text "null".
        url += bundle.getString("common");
        DebugUtil.debug("", url + "");
        configTask.execute(url);
        SdkLogger.log(logTag, "dl plugin start");
    }

    /**
     * 加载插件
     */
    final void loadPlugin(Context context, PluginConfig config, Bundle bundle) {
        DebugUtil.debug("", "start load plugin, " + pluginLoaded);
        // Once a plugin is marked loaded, further calls do nothing until init or exitApp resets
        // the flag.
        if (pluginLoaded) {
            return;
        }
        // Loading runs in a task; PluginLoadCallback receives the outcome along with the config
        // and bundle.
        PluginLoadTask loadTask = new PluginLoadTask(
                context, new PluginLoadCallback(this, config, context, bundle));
        loadTask.execute(config);
        SdkLogger.log(logTag, "load " + config.getName() + " start");
    }

    protected static void showToastLater(Context context, String what) {
        // Each call starts a new daemon Timer that shows the toast after 10 ms. Because the thread
        // is a daemon, it does not keep the process alive.
        new Timer(true).schedule(new ToastTask(context, what), 10);
    }

    /**
     * Sends one notification, in order, to the local hook, to the base plugin's onNotifyChanged
     * and to the assistant Plugin.
     */
    protected static void notifyObservers(Object data) {
        DebugUtil.dev("sdk", "notify");
        onPluginNotify(data);
        notifyPluginChanged(data);
        Plugin.getInstance().notifyChanged(data);
    }

    /**
     * Invokes a public no-argument method of the base plugin by name. A missing method or a
     * failure inside the method is printed and reported, never thrown.
     */
    private void callPluginNoArg(String method) {
        if (pluginClass == null || pluginInstance == null) {
            return;
        }
        try {
            Method m = pluginClass.getMethod(method);
            m.invoke(pluginInstance);
        } catch (Exception e) {
            e.printStackTrace();
            CrashReporter.report(e);
        }
    }

    /**
     * Builds the single PluginObserver on first use and returns the same one afterwards.
     */
    protected static Observer getObserver() {
        if (observer == null) {
            observer = new PluginObserver();
        }
        return observer;
    }

    /**
     * 显示加载框并重新获取插件版本信息
     */
    final void downloadPlugin(Activity activity, WelvarenDialogListener listener) {
        // Stored in fields because the version task and its callback run later and need the
        // caller's activity and listener.
        this.activity = activity;
        dialogListener = listener;
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setMessage("正在加载...");
        // The dialog cannot be cancelled, so it stays until the version task dismisses it.
        dialog.setCancelable(false);
        dialog.show();
        PluginConfigTask versionTask = new PluginVersionTask(this, activity,
                new PluginVersionCallback(this, activity), dialog);
        // The version URL followed by the device and app query string from buildRequestParams.
        String url = versionUrl + buildRequestParams(activity);
        DebugUtil.debug("", url);
        versionTask.execute(url);
    }

    private static void onPluginNotify(Object data) {
    }

    /**
     * Shows the dialog used after repeated plugin failures. Retry goes to RetryClickListener and
     * Cancel to CancelClickListener, and both receive the original listener.
     */
    private void showRetryDialog(Activity activity, WelvarenDialogListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        SpannableString message = new SpannableString("您多次登录失败，可尝试清除\n缓存稍后重试，或者 联系客服");
        int length = message.length();
        // 末尾四个字可点击联系客服
        message.setSpan(new ContactServiceSpan(this, activity), length - 4, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The first part of the message is white, and the tail gets a separate color constant.
        // Both use the same length - 4 split as the span above.
        message.setSpan(new ForegroundColorSpan(Color.WHITE), 0, length - 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        message.setSpan(new ForegroundColorSpan(-13978123), length - 4, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView textView = new TextView(activity);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.setGravity(Gravity.CENTER);
        textView.setLayoutParams(params);
        textView.setTextSize(16.0F);
        textView.setPadding(0, 10, 0, 10);
        textView.setText(message);
        // Routes taps on the text to clickable spans in it.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        builder.setView(textView);
        builder.setTitle("温馨提示");
        builder.setPositiveButton("重试", new RetryClickListener(this, activity, listener));
        builder.setNegativeButton("取消", new CancelClickListener(this, activity, listener));
        builder.show();
    }

    /**
     * Records the current VERSION under "sdk", so isSdkVersionChanged returns false until the
     * version differs again; commit writes synchronously.
     */
    protected static void saveSdkVersion(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("sdk_version", Context.MODE_PRIVATE).edit();
        editor.putString("sdk", VERSION);
        editor.commit();
    }

    /**
     * Passes data to the base plugin's onNotifyChanged(Object). It is skipped when no plugin is
     * loaded, and failures are reported rather than thrown.
     */
    private static void notifyPluginChanged(Object data) {
        if (pluginClass == null || pluginInstance == null) {
            return;
        }
        try {
            Method method = pluginClass.getMethod("onNotifyChanged", Object.class);
            method.invoke(pluginInstance, data);
        } catch (Exception e) {
            e.printStackTrace();
            CrashReporter.report(e);
        }
    }

    /**
     * Selects the test or production endpoints; both URLs end with '?' because callers append
     * query strings directly.
     */
    private static void setServerUrls(boolean isTest) {
        if (isTest) {
            DebugUtil.debug("sdk", "sdk server is test");
            configUrl = "http://api-test.gamesdk.example/plugin/config?";
            versionUrl = "http://api-test.gamesdk.example/service/version/plugin?";
            return;
        }
        configUrl = "https://api.gamesdk.example/plugin/config?";
        versionUrl = "https://api.gamesdk.example/service/version/plugin?";
    }

    /**
     * 加载 base 插件并初始化插件实例
     */
    private static void initPluginClass(Context context) {
        // Describes the base plugin: its dex and optimized directories, the archive base.zip, the
        // entry class name and a dev-log flag.
        PluginConfig config = new PluginConfig();
        // Reaches the plugin instance from any earlier init so it can run exitApp before the
        // static fields below are cleared. On the first init it returns null and has no effect.
        getInstance().invokePlugin(context, PLUGIN_BASE, "exitApp", null);
        config.setDexPath(SdkUtil.getDexPath(context, "base"));
        config.setOptimizedDir(SdkUtil.getOptimizedDir(context, "base"));
        config.setFileName("base.zip");
        config.setClassName("com.welvaren.sdk.WelvarenSDK");
        config.setDevLogFlag("1");
        config.setName("base");
        // Cleared first, so a load that fails below leaves these fields null; the checks at the
        // end and every forwarding method detect this.
        pluginClassLoader = null;
        pluginClass = null;
        pluginInstance = null;
        ClassLoader loader = SdkUtil.createClassLoader(context, config);
        SdkLogger.log(logTag, "loaded 1st");
        // A null loader triggers one retry after the unpacked directory and base.zip are deleted,
        // so a broken extraction is rebuilt once.
        if (loader == null) {
            Log.i("sdk", "loader 1st null");
            SdkUtil.deleteFile(new File(SdkUtil.getFilePath(context, "base")));
            SdkUtil.deleteFile(new File(SdkUtil.getFilePath(context, "base.zip")));
            SdkLogger.log(logTag, "loader 1st null, del");
            loader = SdkUtil.createClassLoader(context, config);
            SdkLogger.log(logTag, "loaded 2nd");
        }
        // When both attempts fail, the host app's own loader is used. If it cannot find the entry
        // class, loadClass throws and the catch below handles it.
        if (loader == null) {
            loader = context.getClassLoader();
        }
        // The same loader is published to ClassLoaderHolder and WXPayEventHandlerActivity, so both
        // resolve classes through it.
        ClassLoaderHolder.getInstance().setClassLoader(loader);
        WXPayEventHandlerActivity.setClassLoader(loader);
        try {
            pluginClassLoader = loader;
            pluginClass = loader.loadClass(config.getClassName());
            // newInstance needs an accessible no-argument constructor. The instance then receives
            // the game id and key through its init(String, String).
            pluginInstance = pluginClass.newInstance();
            if (pluginInstance != null) {
                pluginClass.getMethod("init", String.class, String.class)
                        .invoke(pluginInstance, gameId, clientKey);
                try {
                    pluginClass.getMethod("setSdkType", String.class).invoke(pluginInstance, sdkType);
                } catch (Exception e) {
                    // 插件可能没有 setSdkType 方法
                }
            }
            setDevLog(config.isDevLog());
            String pluginVersion = getPluginSdkVersion();
            if (pluginVersion != null && pluginVersion.trim().length() > 0) {
                // 只比较前两段版本号
                int pluginEnd = pluginVersion.indexOf(".", pluginVersion.indexOf(".") + 1);
                // With fewer than two dots, indexOf returns -1 and the whole string is used, so a
                // plugin version of 3.7 is compared as it stands.
                if (pluginEnd <= 0) {
                    pluginEnd = pluginVersion.length();
                }
                String pluginMajor = pluginVersion.substring(0, pluginEnd);
                int sdkEnd = VERSION.indexOf(".", VERSION.indexOf(".") + 1);
                if (sdkEnd <= 0) {
                    sdkEnd = VERSION.length();
                }
                if (compareVersion(pluginMajor, VERSION.substring(0, sdkEnd)) != 0) {
                    Log.e("sdk", "注意：base.zip 的版本号与 SDK的版本号不匹配！请检查是否已使用匹配的base，否则可能导致SDK不能正常工作！");
                    Log.e("sdk", "SDK 的版本号为：" + VERSION);
                    Log.e("sdk", "base.zip 的版本号为：" + pluginVersion);
                    Log.e("sdk", "如有疑问请联系SDK相关人员");
                }
            }
        } catch (Exception e) {
            // A failure while loading, instantiating or initializing is reported and logged.
            // Fields assigned before the failure keep their values.
            e.printStackTrace();
            CrashReporter.report(e);
            Log.i("sdk", "load Exception " + e.getMessage());
            SdkLogger.log(logTag, "load Exception " + e.getMessage());
        }
        // These checks only log which stage left a null; callers find out through the null checks
        // in each forwarding method.
        if (pluginClassLoader == null) {
            Log.i("sdk", "init error 3");
            SdkLogger.log(logTag, "load err null 1");
        }
        if (pluginClass == null) {
            Log.i("sdk", "init error 5");
            SdkLogger.log(logTag, "load err null 2");
        }
        if (pluginInstance == null) {
            Log.i("sdk", "init error 7");
            SdkLogger.log(logTag, "load err null 3");
        }
    }

    /**
     * Overwrites the stored error text. An empty string, as written by clearPluginError, means
     * there is nothing to report.
     */
    static void saveErrorInfo(Context context, String errorInfo) {
        SharedPreferences.Editor editor = context.getSharedPreferences(pluginPrefsName, Context.MODE_PRIVATE).edit();
        editor.putString(keyPluginErrorInfo, errorInfo);
        editor.commit();
    }

    /**
     * Sets the host-side debug flag and passes it on to the plugin's openDevLog(boolean) when an
     * instance exists.
     */
    private static void setDevLog(boolean isDevLog) {
        DebugUtil.devLog = isDevLog;
        try {
            if (pluginInstance != null) {
                Method openDevLog = pluginClass.getMethod("openDevLog", boolean.class);
                openDevLog.invoke(pluginInstance, isDevLog);
            }
        } catch (Exception e) {
            e.printStackTrace();
            CrashReporter.report(e);
        }
    }

    /**
     * Reads, increments and writes back the attempt count. authorize and switchUser call it once
     * per attempt, so without a reset the fourth attempt sees 4.
     */
    private int incrementErrorCount(Context context) {
        SharedPreferences pluginPrefs = context.getSharedPreferences(
                pluginPrefsName, Context.MODE_PRIVATE);
        int count = pluginPrefs.getInt(keyPluginError, 0);
        count++;
        SharedPreferences.Editor editor = pluginPrefs.edit();
        editor.putInt(keyPluginError, count);
        editor.commit();
        return count;
    }

    final void recordError(Context context, String errorInfo) {
        // Saves the given text behind the device and version summary from buildErrorInfo, so
        // reportPluginLog sends it on the next authorize or switchUser.
        saveErrorInfo(context, buildErrorInfo(context, errorInfo));
    }

    /**
     * Returns the count from before the reset, so the caller can see how many attempts came
     * before.
     */
    final int resetErrorCount(Context context) {
        SharedPreferences pluginPrefs = context.getSharedPreferences(
                pluginPrefsName, Context.MODE_PRIVATE);
        int count = pluginPrefs.getInt(keyPluginError, 0);
        SharedPreferences.Editor editor = pluginPrefs.edit();
        editor.putInt(keyPluginError, 0);
        editor.commit();
        return count;
    }

    /**
     * 获取引擎SDK版本
     */
    private static String getPluginSdkVersion() {
        // Reads the plugin's public SDK_VERSION field. A missing plugin or any failure gives an
        // empty string, and initPluginClass then skips the version warning.
        if (pluginClass == null || pluginInstance == null) {
            return "";
        }
        try {
            Field field = pluginClass.getField("SDK_VERSION");
            return (String) field.get(pluginInstance);
        } catch (Exception e) {
            e.printStackTrace();
            CrashReporter.report(e);
        }
        return "";
    }

    private String buildErrorInfo(Context context, String crashInfo) {
        StringBuilder info = new StringBuilder();
        String baseVersion = context.getSharedPreferences("sdk_version", Context.MODE_PRIVATE)
                .getString("base", "0.0.0.0");
        String assistantVersion = context.getSharedPreferences("sdk_version", Context.MODE_PRIVATE)
                .getString("assistant", "0.0.0.0");

        info.append("").append("baseVersion: ").append(baseVersion);
        info.append(" \npackage: ").append(context.getPackageName());
        info.append(" \nbaseSign: ").append(
                SdkUtil.getFileSign(SdkUtil.getFilePath(context, "base.zip")));
        info.append(" \nmac: ").append(SdkUtil.getMacAddress(context));
        info.append(" \nassistantVersion: ").append(assistantVersion);
        if (crashInfo != null && crashInfo.trim().length() > 0) {
            info.append(" \n").append(crashInfo);
        }
        return info.toString();
    }

    /**
     * Counts the reloads forced by failures. At 3 or more, authorize and switchUser show the retry
     * dialog instead of downloading again.
     */
    private int incrementReloadCount(Context context) {
        SharedPreferences pluginPrefs = context.getSharedPreferences(
                pluginPrefsName, Context.MODE_PRIVATE);
        int count = pluginPrefs.getInt(keyPluginReloadCount, 0);
        count++;
        SharedPreferences.Editor editor = pluginPrefs.edit();
        editor.putInt(keyPluginReloadCount, count);
        editor.commit();
        return count;
    }

    /**
     * Must run after initPluginClass because getPluginObservable needs the plugin instance. When
     * the plugin gives no Observable, nothing is registered.
     */
    private static void registerObserver() {
        Observable ob = getPluginObservable();
        if (ob != null) {
            ob.addObserver(getObserver());
        }
    }

    /**
     * 拨打电话
     * @param context
     * @param phoneNumber 电话号码
     */
    static void callPhone(Context context, String phoneNumber) {
        // A null context or an empty number only logs. ACTION_DIAL opens the dialer without
        // placing the call, and if no app handles it the exception is swallowed.
        if (context == null || TextUtil.isEmpty(phoneNumber)) {
            Log.i("sdk", "call cancel! phone number is empty!");
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_DIAL,
                    Uri.parse("tel:" + phoneNumber));
            context.startActivity(intent);
        } catch (Exception e) {
            Log.i("sdk", "no apk can handle action_dial");
        }
    }

    public static String getChannelId() {
        // Returns the channel accepted by setChannelId in this process, or null if none was
        // accepted. It does not read the saved copies.
        return channelId;
    }

    public static Welvaren getInstance() {
        // The class-level lock ensures that concurrent first calls create only one instance.
        synchronized (Welvaren.class) {
            if (null == instance) {
                instance = new Welvaren();
            }
            return instance;
        }
    }

    /**
     * Returns the reload count from before the reset to zero.
     */
    final int resetReloadCount(Context context) {
        SharedPreferences pluginPrefs = context.getSharedPreferences(
                pluginPrefsName, Context.MODE_PRIVATE);
        int count = pluginPrefs.getInt(keyPluginReloadCount, 0);
        SharedPreferences.Editor editor = pluginPrefs.edit();
        editor.putInt(keyPluginReloadCount, 0);
        editor.commit();
        return count;
    }

    /**
     * Asks the plugin for its Observable through getObservable(). A missing method or a failed
     * cast is reported and yields null.
     */
    private static Observable getPluginObservable() {
        if (pluginClass == null || pluginInstance == null) {
            return null;
        }
        try {
            Method m = pluginClass.getMethod("getObservable");
            return (Observable) m.invoke(pluginInstance);
        } catch (Exception e) {
            e.printStackTrace();
            CrashReporter.report(e);
        }
        return null;
    }

    /**
     * Writes the cached channel id. setChannelId calls this only when no usable cached value
     * exists, so the first channel sticks.
     */
    private static void saveChannelIdCache(Context context, String cacheChannelId) {
        SharedPreferences welvarenSdkPreferences =
                context.getSharedPreferences(channelPrefsName, Context.MODE_PRIVATE);
        welvarenSdkPreferences.edit()
                .putString(channelIdKey, cacheChannelId).commit();
    }

    private static String getSavedErrorInfo(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(pluginPrefsName,
                Context.MODE_PRIVATE);
        return prefs.getString(keyPluginErrorInfo, "");
    }

    /**
     * Writes the latest channel passed to setChannelId, replacing any earlier one.
     */
    private static void saveRawChannelId(Context context, String channel) {
        SharedPreferences welvarenSdkPreferences =
                context.getSharedPreferences(channelPrefsName, Context.MODE_PRIVATE);
        welvarenSdkPreferences.edit()
                .putString(rawChannelIdKey, channel).commit();
    }

    /**
     * The value passed as the Boolean argument of the four- and five-parameter pay signatures.
     */
    private boolean isPayFlagEnabled() {
        return true;
    }

    /**
     * 初始化SDK
     */
    public static void init(Context context, String gameId,
                            String clientKey) {
        // Passes an empty channel, which setChannelId ignores, so channelId keeps any earlier
        // value.
        init(context, gameId, clientKey, "");
    }

    public static void init(Context context, String gameId,
                            String clientKey, String channelId) {
        Log.i("sdk", "sdk: init, " + VERSION);
        // Crash and log helpers are initialized first, so later steps, including the plugin load,
        // can record errors.
        CrashReporter.init(context);
        SdkLogger.init(context);
        SdkLogger.open(logTag);
        SdkLogger.log(logTag, "=== call init ===");
        // Installs CrashHandler as the default handler again, so callers that skipped the
        // Application step still get crash capture.
        initUncaughtExceptionHandler(context);

        appContext = context;

        // Channel errors are printed and ignored, so init continues.
        try {
            setChannelId(context, channelId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A version mismatch, including a first run with nothing stored, deletes the unpacked base
        // directory and base.zip so files from an older SDK are not loaded. The new version is
        // then recorded.
        if (Welvaren.getInstance().isSdkVersionChanged(context)) {
            // SDK 版本变化后删除旧的插件文件
            File dexDir = new File(SdkUtil.getFilePath(context, "base"));
            SdkUtil.deleteFile(dexDir);
            File baseFile = new File(SdkUtil.getFilePath(context, "base.zip"));
            SdkUtil.deleteFile(baseFile);
            SdkLogger.log(logTag, "sdk changed, del");
            saveSdkVersion(context);
        }

        // Assigned before validation, so an empty id still replaces the previous value before the
        // exception below is thrown.
        Welvaren.gameId = gameId;
        Welvaren.clientKey = clientKey;

        // Thrown after crash setup, channel handling and file cleanup, but before any plugin is
        // loaded.
        if (Welvaren.gameId == null || "".equals(Welvaren.gameId)) {
            throw new IllegalArgumentException(
                    "获取实例前请先初始化 clientId，调用的方法：Welvaren.init(CLIENT_ID, CLIENT_KEY);");
        }

        // The flag is reset so a later loadPlugin runs again. The base plugin is then rebuilt and
        // its observable hooked up, in that order.
        pluginLoaded = false;
        initPluginClass(context);
        registerObserver();
        SdkLogger.log(logTag, "init end");
        SdkLogger.save(logTag);
    }

    public static void initUncaughtExceptionHandler(Context applicationContext) {
        // Replaces the process-wide default uncaught exception handler with CrashHandler's
        // instance for the given context.
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler
                .getInstance(applicationContext));
    }

    /**
     * Builds the query string for the version request. Both game_id and client_id use gameId, the
     * channel has its "channel_" prefix removed, and the rest adds device, OS, network type,
     * operator and screen size as width*height, for example 1080*1920.
     */
    private String buildRequestParams(Context context) {
        String deviceId = null;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId can throw when the phone permission is missing. The exception is
            // ignored, and a fixed default string is used instead.
            deviceId = telephonyManager.getDeviceId();
        } catch (Exception e) {
        }

        if (deviceId == null) {
            deviceId = "0000000000000";
        }
        String appVersion = "";
        try {
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            CrashReporter.report(e);
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        String screen = dm.widthPixels + "*" + dm.heightPixels;

        StringBuffer urlBuffer = new StringBuffer();
        urlBuffer.append("game_id=" + gameId);
        urlBuffer.append("&client_id=" + gameId);
        urlBuffer.append("&channel_id=" + SdkUtil.getChannel(context).replace("channel_", ""));
        urlBuffer.append("&device_id=" + "1");
        urlBuffer.append("&did=" + deviceId);
        urlBuffer.append("&appVersion=" + appVersion);
        urlBuffer.append("&sdkVersion=" + VERSION);
        // Model and OS release are URL-encoded because they may contain spaces; a null value
        // becomes empty.
        urlBuffer.append("&device=" + URLEncoder.encode(Build.MODEL == null ? "" : Build.MODEL));
        urlBuffer.append("&osVersion=" + URLEncoder.encode(Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE));
        urlBuffer.append("&nm=" + SdkUtil.getNetworkType(context));
        urlBuffer.append("&mno=" + SdkUtil.getOperator(context));
        urlBuffer.append("&areaId=" + "1");
        urlBuffer.append("&screen=" + screen);
        urlBuffer.append("&os=android");
        urlBuffer.append("&deviceType=android");
        urlBuffer.append("&comeFrom=0");
        urlBuffer.append("&packageType=1");

        return urlBuffer.toString();
    }

    private void clearPluginError(Context context) {
        // Writes an empty error text, so reportPluginLog has nothing to send.
        saveErrorInfo(context, "");
    }

    /**
     * Sends the saved error text, the SDK log and the crash log through ErrorLogTask. It returns
     * false when there is no context or the saved text is blank, and true once the task is
     * started.
     */
    private boolean reportPluginLog(Context context) {
        if (context == null) {
            return false;
        }
        String pluginErrorInfo = getSavedErrorInfo(context);
        if (pluginErrorInfo == null || pluginErrorInfo.trim().length() <= 0) {
            return false;
        }
        String errorMsg = pluginErrorInfo + "\n\n==========  ==========\n"
                + SdkLogger.read(logTag) + "\n\n"
                + CrashReporter.getLog();
        ErrorLogTask task = new ErrorLogTask(this);
        task.execute(errorMsg);
        return true;
    }

    /**
     * Sends the device summary, the SDK log and the crash log through ErrorReportTask. Unlike
     * reportPluginLog, it does not depend on saved error text.
     */
    final boolean sendErrorReport(Context context) {
        String errorMsg = SdkLogger.read(logTag) + "\n\n"
                + CrashReporter.getLog();
        String pluginErrorInfo = buildErrorInfo(context, "");
        errorMsg = pluginErrorInfo + "\n\n==========  ==========\n"
                + errorMsg;
        if (errorMsg == null || errorMsg.trim().length() <= 0) {
            return false;
        }
        ErrorReportTask task = new ErrorReportTask(this);
        task.execute(errorMsg);
        return true;
    }

    /**
     * Returns the cached channel id, treating a blank value or the literal text "null" in any case
     * as empty.
     */
    private static String getSavedChannelId(Context context) {
        SharedPreferences welvarenSdkPreferences =
                context.getSharedPreferences(channelPrefsName, Context.MODE_PRIVATE);
        String cacheChannelId = welvarenSdkPreferences.getString(channelIdKey, "");
        if (cacheChannelId == null) {
            return "";
        }
        if (cacheChannelId.trim().length() > 0
                && !cacheChannelId.equalsIgnoreCase("null")) {
            return cacheChannelId;
        } else {
            return "";
        }
    }

    public static String postError(Context context, String url, String errorMsg) {
        // Same as the four-argument version with an empty tag.
        return postError(context, url, errorMsg, "");
    }

    /**
     * Builds a JSON event with device, app, channel and user fields plus the error message. It
     * sends the event URL-encoded with a signature and returns the result of SdkUtil.post.
     */
    public static String postError(Context context, String url, String errorMsg, String tag) {
        JSONObject jsonObject = new JSONObject();
        // Event time in whole seconds since the epoch. The same string is sent as "time" and goes
        // into the signature.
        final String eventTime = String.valueOf((int) (System.currentTimeMillis() / 1000));
        // An exception from here on leaves the JSON partly filled, and the request is still sent
        // with the fields put so far.
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String deviceId = telephonyManager.getDeviceId();

            if (deviceId == null) {
                deviceId = "0000000000000";
            }
            String appVersion = "";
            try {
                appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(),
                        0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                CrashReporter.report(e);
            }
            DisplayMetrics dm = context.getResources().getDisplayMetrics();

            String screen = dm.widthPixels + "*" + dm.heightPixels;

            // The name saved for type 1 is used; if it is empty or missing, the name for type 0 is
            // used instead.
            String savedUserName = getSavedUserName(context, 1);
            String userName;
            if (savedUserName != null) {
                userName = savedUserName;
                if (savedUserName.length() == 0) {
                    userName = getSavedUserName(context, 0);
                }
            } else {
                userName = getSavedUserName(context, 0);
            }

            jsonObject.put("eventId", "0");
            jsonObject.put("ip", "0");
            jsonObject.put("did", deviceId);
            jsonObject.put("appVersion", appVersion);
            jsonObject.put("sdkVersion", VERSION + tag);
            jsonObject.put("uid", "");
            jsonObject.put("nickname", userName);
            jsonObject.put("channelId", SdkUtil.getChannel(context).replace("channel_", ""));
            jsonObject.put("gameId", gameId);
            jsonObject.put("areaId", "1");
            jsonObject.put("serverId", "");
            jsonObject.put("os", "android");
            jsonObject.put("osVersion", Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE);
            jsonObject.put("device", Build.MODEL == null ? "" : Build.MODEL);
            jsonObject.put("deviceType", "android");
            jsonObject.put("screen", screen);
            jsonObject.put("mno", SdkUtil.getOperator(context));
            jsonObject.put("nm", SdkUtil.getNetworkType(context));
            jsonObject.put("eventTime", eventTime);
            jsonObject.put("roleLevel", "0");
            jsonObject.put("pluginType", "1");
            jsonObject.put("errorInfo", errorMsg);
        } catch (Exception e) {
            e.printStackTrace();
            CrashReporter.report(e);
        }

        String data = jsonObject.toString();
        // The data sent is the URL-encoded JSON. The flag is the lowercase MD5 of that text
        // followed by the event time and the signing key.
        data = URLEncoder.encode(data);
        StringBuffer sb = new StringBuffer(data);
        sb.append(eventTime).append(
                "<SIGN_KEY>");

        String flag = SdkUtil.md5(sb.toString())
                .toLowerCase();

        Bundle params = new Bundle();
        params.putString("time", eventTime);
        params.putString("flag", flag);
        params.putString("data", data);

        return SdkUtil.post(context, url, params);
    }

    /**
     * 初始化渠道id<br/>
     *
     * @param context Activity or Application 都可获取如
     *                {@link Activity#getApplicationContext()}
     * @param channel 渠道id
     */
    public static void setChannelId(Context context, String channel) {
        // A null context only logs, and nothing is stored.
        if (context == null) {
            Log.e("sdk", "setChannelId failed, context is null");
            return;
        }

        // Empty values and the literal text "null" in any case are ignored, leaving channelId and
        // the stored values unchanged.
        if (TextUtils.isEmpty(channel) || "null".equalsIgnoreCase(channel)) {
            Log.i("sdk", "setChannelId: channel_id is null");
            return;
        }
        channelId = channel;
        saveRawChannelId(context, channelId);
        // The cache is written only when it is empty, so it keeps the first accepted channel while
        // the raw key follows the latest.
        if (TextUtils.isEmpty(getSavedChannelId(context))) {
            saveChannelIdCache(context, channelId);
        }
    }

    public static void setSdkType(String sdkType) {
        // Affects pay checks at once and reaches the plugin on the next initPluginClass.
        Welvaren.sdkType = sdkType;
    }

    /**
     * Builds a new loader over the same base files as initPluginClass without touching the static
     * plugin fields. It returns whatever createClassLoader gives, which may be null.
     */
    protected DexClassLoader loadClassLoader(Context context) {
        PluginConfig config = new PluginConfig();
        config.setDexPath(SdkUtil.getDexPath(context, "base"));
        config.setOptimizedDir(SdkUtil.getOptimizedDir(context, "base"));
        config.setFileName("base.zip");
        config.setClassName("com.welvaren.sdk.WelvarenSDK");
        config.setDevLogFlag("1");
        config.setName("base");
        return SdkUtil.createClassLoader(context, config);
    }

    protected ClassLoader getPluginClassLoader() {
        return pluginClassLoader;
    }

    /**
     * 进入登录列表前的日志
     */
    @Deprecated
    public void activityBeforeLoginLog(Context context) {
        // Kept for older callers; it does the same as logBeforeLogin.
        logBeforeLogin(context);
    }

    /**
     * 上报应用打开
     */
    @Deprecated
    public void activityOpenLog(Context context) {
        // Kept for older callers; it does the same as logOpenApp.
        logOpenApp(context);
    }

    /**
     * 登录
     *
     * @param listener 登录监听
     */
    public void authorize(Activity activity, WelvarenDialogListener listener) {
        Log.i("", "s: " + VERSION);
        Date date = new Date();
        // getYear counts from 1900. A device clock before 2014 only logs a warning and does not
        // stop the login.
        int year = date.getYear() + 1900;
        if (year < 2014) {
            Log.i("sdk", "您设备的本地时间为 " + date + "！"
                    + "\n请将设备的时间设置成当前时间，否则可能导致获取数据失败！");
        }

        CrashReporter.init(activity);
        SdkLogger.init(activity);
        SdkLogger.log(logTag, "=== call authorize ===");

        // Without a network, the listener gets a WelvarenException and the method returns before
        // the attempt counter is touched.
        if (!SdkUtil.isNetworkAvailable(activity)) {
            if (listener != null) {
                WelvarenException exception = new WelvarenException("网络异常");
                listener.onWelvarenException(exception);
            }
            SdkLogger.log(logTag, "authorize failed, no net");
            Log.i("sdk", "authorize() fail. 网络异常");
            return;
        }

        // A saved error from an earlier failure is uploaded before the new attempt.
        boolean isReported = reportPluginLog(activity);
        SdkLogger.log(logTag, (isReported ? "has" : "no") + " report");

        int errorCount = incrementErrorCount(activity);

        // From the fourth attempt without a reset, the plugin files are wiped. The first two such
        // reloads download again through downloadPlugin, and the third and later show the retry
        // dialog. Either way, the call ends here without reaching the plugin.
        if (errorCount >= 4) {
            handlePluginError(activity);
            int reloadCount = incrementReloadCount(activity);
            if (reloadCount >= 3) {
                SdkLogger.log(logTag, "err, reload ask");
                showRetryDialog(activity, listener);
            } else {
                SdkLogger.log(logTag, "err, reload");
                downloadPlugin(activity, listener);
            }
            return;
        }

        // If init failed or never ran, an error report is sent using appContext, and the listener
        // gets a WelvarenException.
        if (pluginClass == null || pluginInstance == null) {
            String toastStr = "加载异常，请检查是否正常初始化 , authorize 101";
            Log.i("authorize()", toastStr);
            SdkLogger.log(logTag, "load ret null");
            sendErrorReport(appContext);
            if (listener != null) {
                WelvarenException exception = new WelvarenException(toastStr);
                listener.onWelvarenException(exception);
            }
            return;
        }
        try {
            // The caller's listener is wrapped in AuthorizeListener, and the plugin receives the
            // wrapper instead of the game's listener.
            Method method = pluginClass.getMethod("authorize", new Class[]{Context.class, WelvarenDialogListener.class});
            method.invoke(pluginInstance, activity, new AuthorizeListener(this, activity, listener));
            SdkLogger.log(logTag, "authorize exec end");
        } catch (Exception e) {
            e.printStackTrace();
            CrashReporter.report(e);
            SdkLogger.log(logTag, "authorize Exception " + e.getMessage());
            String toastStr = "程序登录异常！";
            SdkLogger.save(logTag);
            sendErrorReport(appContext);
            if (listener != null) {
                DialogError error = new DialogError(toastStr, 404, "");
                listener.onError(error);
            }
        }

    }

    /**
     * 是否更新了sdk
     *
     * @param context
     * @return bool
     */
    protected boolean isSdkVersionChanged(Context context) {
        // Compares VERSION with the stored value, ignoring case. The empty default on a first run
        // counts as a change.
        SharedPreferences versionSP = context.getSharedPreferences(
                "sdk_version", Context.MODE_PRIVATE);
        String versionString = versionSP.getString("sdk", "");
        if (!VERSION.equalsIgnoreCase(versionString)) {
            return true;
        }
        return false;
    }

    /**
     * 清除 帐号 sp
     *
     * @param context
     */
    public void cleanLocalData(Context context) {
        // Shows a toast when no plugin is loaded. Otherwise it clears account data in the base
        // plugin and then in the assistant Plugin, and the second runs even if the first fails.
        if (pluginClass == null || pluginInstance == null) {
            Toast.makeText(context, "加载异常，请检查是否正常初始化  cleanLocalData 104", Toast.LENGTH_SHORT).show();
        } else {
            try {
                pluginClass.getMethod("cleanLocalData", new Class[]{Context.class}).invoke(pluginInstance, new Object[]{context});
            } catch (Exception e) {
                e.printStackTrace();
                CrashReporter.report(e);
            }
            Plugin.getInstance().cleanLocalData(context);
        }

    }

    /**
     * 登錄接口（扫码登录确认）
     *
     * @param context
     * @param listener 登录监听
     */
    public void confirmQRCodeLogin(Context context,
                                   WelvarenDialogListener listener) {


        // Before a plugin is loaded, the listener gets a WelvarenException asking to try again
        // later. The listener is passed to the plugin without a wrapper.
        if (pluginClass == null || pluginInstance == null) {
            if (listener != null) {
                WelvarenException exception = new WelvarenException("请稍后再试");
                listener.onWelvarenException(exception);
            }
            return;
        }

        try {
            Method confirmQRCodeLogin = pluginClass.getMethod(
                    "confirmQRCodeLogin",
                    new Class[]{Context.class, WelvarenDialogListener.class});
            confirmQRCodeLogin.invoke(pluginInstance,
                    new Object[]{context, listener});
        } catch (Exception e) {
            e.printStackTrace();
            CrashReporter.report(e);
            if (listener != null) {
                WelvarenException exception = new WelvarenException("扫码登录异常");
                listener.onWelvarenException(exception);
            }
        }
    }

    /**
     * sdk退出应用时调用
     *
     * @param context
     **/
    public void exitApp(Context context) {
        // Both plugins get exitApp, then pluginLoaded is cleared so loadPlugin can run again, and
        // the plugin listener is dropped. The static plugin class and instance stay set.
        invokePlugin(context, PLUGIN_BASE, "exitApp", null);
        invokePlugin(context, PLUGIN_ASSISTANT, "exitApp", null);

        Plugin.getInstance().exitApp(context);
        Welvaren.pluginLoaded = false;
        pluginListener = null;
    }

    /**
     * 为保持json字段的顺序，故使用字符串作为返回类型。
     */
    public String getExitDialogJsonData() {
        // Returns the plugin's JSON text, or an empty string when no plugin is loaded or the call
        // fails.
        if (pluginClass == null || pluginInstance == null) {
            return "";

        }
        try {
            Method method = pluginClass.getMethod("getExitDialogJsonData", new Class[]{});
            return (String) method.invoke(pluginInstance, new Object[]{});
        } catch (Exception e) {
            e.printStackTrace();
            CrashReporter.report(e);
        }
        return "";
    }

    /**
     * 隐藏插件logo
     *
     * @param hide true等于隐藏logo
     */
    public void hideLogo(boolean hide) {
        // Ignored when no plugin is loaded; failures are printed but not reported.
        if (pluginClass == null || pluginInstance == null) {
            return;
        }
        try {
            Method m = pluginClass.getMethod("hideLogo", new Class[]{boolean.class});
            m.invoke(pluginInstance, hide);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 隐藏切换用户
     */
    public void hideSwitchUserButton() {
        if (pluginClass == null || pluginInstance == null) {
            return;
        }
        try {
            Method hideSwitchUserButton = pluginClass.getMethod("hideSwitchUserButton", new Class[]{});
            hideSwitchUserButton.invoke(pluginInstance, new Object[]{});
        } catch (Exception e) {
            e.printStackTrace();
            CrashReporter.report(e);
        }
    }

    /**
     * 外部调用插件内部方法
     *
     * @param activity 上下文
     */
    public void invokeMethod(Activity activity, String actionName,
                             WelvarenDialogListener listener, Object... params) {
        // A null or blank action name returns without calling the plugin.
        if (actionName == null || "".equals(actionName.trim())) {
            return;
        }

        // Packs the action, listener and extra parameters into one array for the plugin's
        // invokeMethod action. For example, invokeMethod(a, "x", l, 5, "y") sends ["x", l, 5,
        // "y"], and null or empty params give just the first two.
        Object[] objs = new Object[2 + (params != null && params.length > 0 ? params.length : 0)];
        objs[0] = actionName;
        objs[1] = listener;
        if (params != null) {
            for (int i = 0; i < params.length; i++) {
                objs[2 + i] = params[i];
            }
        }
        invokePlugin(activity, PLUGIN_BASE, "invokeMethod", objs);
    }

    /**
     * 操作插件接口
     */
    public Object invokePlugin(Context context, int plugin, String action,
                               Object params) {
        // Routes by plugin id. PLUGIN_BASE calls the base plugin's invokePlugin(Context, String,
        // Object) and returns its result, or null when the plugin is missing or the call fails.
        // PLUGIN_ASSISTANT delegates to Plugin, and other ids return null.
        DebugUtil.debug("sdk", "invokePlugin, action = " + action + ", params = " + params);
        Object ret = null;
        if (plugin == PLUGIN_BASE) {
            if (pluginClass == null || pluginInstance == null) {
                return null;
            }
            try {
                Method method = pluginClass.getMethod("invokePlugin",
                        new Class[]{Context.class, String.class, Object.class});
                ret = method.invoke(pluginInstance, new Object[]{context,
                        action, params});
            } catch (Exception e) {
                e.printStackTrace();
                CrashReporter.report(e);
                return null;
            }
            return ret;
        } else if (plugin == PLUGIN_ASSISTANT) {
            ret = Plugin.getInstance().invokePlugin(context, plugin, action, params);
        }
        return ret;
    }

    /**
     * 判断是否有用户登录了
     *
     * @return boolean true 已经有用户登录
     **/
    public boolean isLogin() {
        if (pluginClass == null || pluginInstance == null) {
            return false;
        }
        boolean ret = false;
        try {
            Method isLogin = pluginClass.getMethod("isLogin");
            // A null result from the plugin cannot be unboxed, so it lands in the catch and the
            // method returns false.
            ret = (Boolean) isLogin.invoke(pluginInstance);
        } catch (Exception e) {
            e.printStackTrace();
            CrashReporter.report(e);
        }
        return ret;
    }

    public boolean isSupportMethod(Activity activity, String actionName) {
        // A null or non-Boolean result from invokePlugin fails the cast or unboxing and ends in
        // false.
        Object ret = invokePlugin(activity, PLUGIN_BASE, "isSupportMethod", actionName);
        try {
            return (Boolean) ret;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * 判断是否支持免密支付
     */
    public boolean isSupportSenselessPay(Context context) {
        // Returns true only when the class named by the decoded constant can be loaded. Any
        // failure, including a decode error, gives false.
        Class<?> klass = null;
        try {
            String cnPath = new String(Base64.decode(new String(Base64.decode("WTI5dExtRnNhWEJoZVM1elpHc3VZWEJ3TGxCaGVWUmhjMnM9Cg", Base64.DEFAULT)), Base64.DEFAULT));
            klass = Class.forName(cnPath);
        } catch (Exception e) {
            klass = null;
        }
        if (klass == null) {
            return false;
        }
        return true;
    }

    /**
     * 进入登录列表前的日志
     *
     * @param context
     */
    public void logBeforeLogin(Context context) {
        // Shows a toast with code 107 when the plugin is missing; each logging method uses its own
        // code in the toast.
        if (pluginClass == null || pluginInstance == null) {
            Toast.makeText(context, "加载异常，请检查是否正常初始化  107", Toast.LENGTH_SHORT).show();
        } else {
            try {
                Method method = pluginClass.getMethod("activityBeforeLoginLog",
                        new Class[]{Context.class});
                method.invoke(pluginInstance, new Object[]{context});
            } catch (Exception e) {
                e.printStackTrace();
                CrashReporter.report(e);
            }
        }
    }

    /**
     * 创角的日志
     */
    public void logCreateRole(Context context, String account) {

        // Passes the context and account string to the plugin's createRoleLog.
        if (pluginClass == null || pluginInstance == null) {
            Toast.makeText(context, "加载异常，请检查是否正常初始化  134", Toast.LENGTH_SHORT).show();
        } else {
            try {
                Method method = pluginClass.getMethod("createRoleLog",
                        new Class[]{Context.class, String.class});
                method.invoke(pluginInstance, new Object[]{context, account});
            } catch (Exception e) {
                e.printStackTrace();
                CrashReporter.report(e);
            }
        }
    }


    /**
     * 上报应用打开
     *
     * @param context
     */
    public void logOpenApp(Context context) {
        // Passes the context to the plugin's activityOpenLog.
        if (pluginClass == null || pluginInstance == null) {
            Toast.makeText(context, "加载异常，请检查是否正常初始化  106", Toast.LENGTH_SHORT).show();
        } else {
            try {
                Method method = pluginClass.getMethod("activityOpenLog",
                        new Class[]{Context.class});
                method.invoke(pluginInstance, new Object[]{context});
            } catch (Exception e) {
                e.printStackTrace();
                CrashReporter.report(e);
            }
        }
    }

    /**
     * 角色等级提交日志
     */
    public void logRoleLevel(Context context, String account) {

        // Passes the context and account string to the plugin's rolelevelLog.
        if (pluginClass == null || pluginInstance == null) {
            Toast.makeText(context, "加载异常，请检查是否正常初始化  135", Toast.LENGTH_SHORT).show();
        } else {
            try {
                Method method = pluginClass.getMethod("rolelevelLog",
                        new Class[]{Context.class, String.class});
                method.invoke(pluginInstance, new Object[]{context, account});
            } catch (Exception e) {
                e.printStackTrace();
                CrashReporter.report(e);
            }
        }
    }

    /**
     * 选区时候提交日志
     *
     * @param context
     */
    public void logSelectServer(Context context) {
        // Passes the context to the plugin's loginServerLog.
        if (pluginClass == null || pluginInstance == null) {
            Toast.makeText(context, "加载异常，请检查是否正常初始化  105", Toast.LENGTH_SHORT).show();
        } else {
            try {
                Method method = pluginClass.getMethod("loginServerLog", new Class[]{Context.class});
                method.invoke(pluginInstance, new Object[]{context});
            } catch (Exception e) {
                e.printStackTrace();
                CrashReporter.report(e);
            }
        }
    }

    /**
     * 登錄接口（扫码登录）
     *
     * @param context
     * @param qrContent 二维码内容
     * @param listener  登录监听
     */
    public void loginByQRCode(Context context, String qrContent,
                              WelvarenDialogListener listener) {


        // Works like confirmQRCodeLogin: a missing plugin or any failure gives the listener a
        // WelvarenException, and the listener is passed through without a wrapper.
        if (pluginClass == null || pluginInstance == null) {
            if (listener != null) {
                WelvarenException exception = new WelvarenException("请稍后再试");
                listener.onWelvarenException(exception);
            }
            return;
        }

        try {
            Method loginByQRCode = pluginClass.getMethod("loginByQRCode",
                    new Class[]{Context.class, String.class,
                            WelvarenDialogListener.class});
            loginByQRCode.invoke(pluginInstance,
                    new Object[]{context, qrContent, listener});
        } catch (Exception e) {
            e.printStackTrace();
            CrashReporter.report(e);
            if (listener != null) {
                WelvarenException exception = new WelvarenException("扫码登录异常");
                listener.onWelvarenException(exception);
            }
        }
    }

    @Deprecated
    public void loginServerLog(Context context) {
        // Kept for older callers; it delegates to logSelectServer.
        logSelectServer(context);
    }

    /**
     * 登出游戏
     **/
    public void logout(Context context) {
        // Logging out only clears local account data through cleanLocalData.
        cleanLocalData(context);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (pluginClass == null || pluginInstance == null) {
            return;
        }
        try {
            // Request and result codes are boxed so they can be passed as arguments to the
            // plugin's (int, int, Intent) method.
            pluginClass.getMethod("onActivityResult", new Class[]{int.class, int.class, Intent.class}).invoke(pluginInstance, new Object[]{Integer.valueOf(requestCode), Integer.valueOf(resultCode), data});
        } catch (Exception e) {
            e.printStackTrace();
            CrashReporter.report(e);
        }
    }

    public void onDestroy() {
        // Each lifecycle call goes first to the base plugin and then to the assistant Plugin.
        callPluginNoArg("onDestroy");
        Plugin.getInstance().onDestroy();
    }

    public void onPause() {
        callPluginNoArg("onPause");
        Plugin.getInstance().onPause();
    }

    public void onRestart() {
        callPluginNoArg("onRestart");
        // The assistant Plugin receives onStart for a restart, while only the base plugin receives
        // onRestart.
        Plugin.getInstance().onStart();
    }

    public void onResume() {
        callPluginNoArg("onResume");
        Plugin.getInstance().onResume();
    }

    public void onStart() {
        callPluginNoArg("onStart");
        Plugin.getInstance().onStart();
    }

    public void onStop() {
        callPluginNoArg("onStop");
        Plugin.getInstance().onStop();
    }

    /**
     * 支付
     */
    public void pay(Context context, int rmopt, String order) {
        if (pluginClass == null || pluginInstance == null) {
            Toast.makeText(context, "加载异常，请检查是否正常初始化  pay 130", 0).show();
        } else {
            // With sdkType "1", payment requires isSupportSenselessPay. Otherwise a long toast is
            // shown and the plugin is not called.
            if ("1".equals(sdkType)) {
                if (!isSupportSenselessPay(context)) {
                    Toast.makeText(context.getApplicationContext(), "当前apk不支持充值！", Toast.LENGTH_LONG).show();
                    return;
                }
            }
            try {
                // Tries the signature with the trailing boolean flag first. Any exception,
                // including one thrown inside that pay, falls back to the three-argument
                // signature.
                Method method = pluginClass.getMethod("pay", new Class[]{Context.class, Integer.TYPE, String.class, Boolean.TYPE});
                method.invoke(pluginInstance, new Object[]{context, Integer.valueOf(rmopt), order, Boolean.valueOf(isPayFlagEnabled())});
            } catch (Exception e) {// 回退到不带 flag 参数的 pay
                try {
                    Method method = pluginClass.getMethod("pay", new Class[]{Context.class, Integer.TYPE, String.class});
                    method.invoke(pluginInstance, new Object[]{context, Integer.valueOf(rmopt), order});
                } catch (Exception e1) {
                    e.printStackTrace();
                    CrashReporter.report(e1);
                }
            }
        }
    }

    /**
     * Follows the same flow as the three-argument pay, with the dismiss listener appended to both
     * signatures it tries.
     */
    public void pay(Context context, int rmopt, String order, DialogInterface.OnDismissListener listener) {
        if (pluginClass == null || pluginInstance == null) {
            Toast.makeText(context, "加载异常，请检查是否正常初始化  pay 131", 0).show();
        } else {
            if ("1".equals(sdkType)) {
                if (!isSupportSenselessPay(context)) {
                    Toast.makeText(context.getApplicationContext(), "当前apk不支持充值！", Toast.LENGTH_LONG).show();
                    return;
                }
            }
            try {
                Method method = pluginClass.getMethod("pay", new Class[]{Context.class, Integer.TYPE, String.class, Boolean.TYPE, DialogInterface.OnDismissListener.class});
                method.invoke(pluginInstance, new Object[]{context, Integer.valueOf(rmopt), order, Boolean.valueOf(isPayFlagEnabled()), listener});
            } catch (Exception e) {// 回退到不带 flag 参数的 pay
                try {
                    Method method = pluginClass.getMethod("pay", new Class[]{Context.class, Integer.TYPE, String.class, DialogInterface.OnDismissListener.class});
                    method.invoke(pluginInstance, new Object[]{context, Integer.valueOf(rmopt), order, listener});
                } catch (Exception e1) {
                    e.printStackTrace();
                    CrashReporter.report(e1);
                }
            }
        }
    }

    /**
     * 给插件发送请求
     *
     * @param key   type
     * @param value value
     */
    public void setConfig(String key, String value) {
        // Passes a key/value pair to the plugin's setConfig; the call is ignored before a plugin
        // is loaded.
        if (pluginClass == null || pluginInstance == null) {
            return;
        }
        try {
            Method m = pluginClass.getMethod("setConfig", new Class[]{
                    String.class, String.class});
            m.invoke(pluginInstance, key, value);
        } catch (Exception e) {
            e.printStackTrace();
            CrashReporter.report(e);
        }
    }

    /**
     * 设置切换账号监听
     *
     * @param listener
     */
    public void setOnSwitchUserListener(WelvarenDialogListener listener) {
        // A null listener clears the plugin's switch listener; otherwise the listener is wrapped
        // in SwitchUserListener. Failures produce an error report and a DialogError with code 404.
        String methodName = "setOnSwitchUserListener";
        if (pluginClass == null || pluginInstance == null) {
            Log.i("setOnSwitchUserListener", "加载异常，请检查是否正常初始化  " + methodName + " 101");
        } else {
            try {
                Method setOnSwitchUserListener = pluginClass.getMethod(
                        methodName, new Class[]{WelvarenDialogListener.class});
                if (listener == null) {
                    setOnSwitchUserListener.invoke(pluginInstance, new Object[]{null});
                } else {
                    SwitchUserListener wrapper = new SwitchUserListener(
                            this, listener);
                    setOnSwitchUserListener.invoke(pluginInstance, new Object[]{wrapper});
                }
                SdkLogger.log(logTag, "switchUser exec end");
            } catch (Exception e) {
                e.printStackTrace();
                CrashReporter.report(e);
                SdkLogger.log(logTag, "switchUser Exception " + e.getMessage());
                String toastStr = "程序登录异常！";
                SdkLogger.save(logTag);
                sendErrorReport(appContext);
                if (listener != null) {
                    DialogError error = new DialogError(toastStr, 404, "");
                    listener.onError(error);
                }
            }
        }
    }

    public void setPluginListener(WelvarenPluginListener pluginListener) {
        this.pluginListener = pluginListener;
        // If the plugin is already loaded, the listener is told at once; otherwise it is only
        // stored.
        if (pluginLoaded) {
            this.pluginListener.onSuccess();
        }
    }

    /**
     * 设置sdk测试模式
     *
     * @param isTest true测试服
     */
    public void setSdkServer(boolean isTest) {
        // The endpoints change even when no plugin is loaded; the plugin's setServer is called
        // only when one is.
        setServerUrls(isTest);
        if (pluginClass == null || pluginInstance == null) {
            return;
        }
        try {
            Method m = pluginClass.getMethod("setServer", new Class[]{boolean.class});
            m.invoke(pluginInstance, isTest);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 设置区服id<br/>
     * 用户在切换游戏分区后调用该方法将相应信息进行汇传<br/>
     *
     * @param serverId
     */
    public void setServerId(String serverId) {
        // The assistant Plugin gets the server id even when the base plugin is missing.
        Plugin.getInstance().setServerId(serverId);
        if (pluginClass == null || pluginInstance == null) {
            return;
        }
        try {
            Method method = pluginClass.getMethod("setServerId", new Class[]{String.class});
            method.invoke(pluginInstance, new Object[]{serverId});
        } catch (Exception e) {
            e.printStackTrace();
            CrashReporter.report(e);
        }
    }

    public void setSupportItemListener(int itemId, WelvarenPluginListener pluginListener) {
        // The wrapped listener and the item id are sent as a two-element array through the base
        // plugin's setItemListener action, using appContext.
        ItemListenerWrapper welvarenPluginListener = new ItemListenerWrapper(this, pluginListener);
        invokePlugin(appContext, PLUGIN_BASE, "setItemListener", new Object[]{itemId, welvarenPluginListener});
    }

    public void setUseUpdate(boolean useUpdate) {
        // Read by checkPluginUpdate; setting it to false skips the config request.
        this.updateEnabled = useUpdate;
    }

    public void showAccountSet(Activity activity, WelvarenDialogListener listener) {
        // Passes the listener, without a wrapper, as the params of the showSenselessAccountSet
        // action.
        invokePlugin(activity, PLUGIN_BASE, "showSenselessAccountSet", listener);
    }

    public void showAssistant(Activity activity) {
        Log.i("sdk", "sdk: showAssistant");
        // Goes straight to the assistant Plugin and does not need the base plugin.
        Plugin.getInstance().showAssistant(activity);
    }

    /**
     * 游戏显示退出游戏框
     *
     * @param context
     * @param listener
     */
    public void showExitDialog(Context context, OnWelvarenExitDialogManagerListener listener) {
        // When no plugin is loaded, or showing the dialog fails, the game is told to exit directly
        // through onExit.
        if (pluginClass == null || pluginInstance == null) {
            if (listener != null) {
                listener.onExit();
            }
            return;
        }
        try {
            Method method = pluginClass.getMethod("showExitDialog",
                    new Class[]{Context.class, OnWelvarenExitDialogManagerListener.class});
            method.invoke(pluginInstance, new Object[]{context, listener});
        } catch (Exception e) {
            e.printStackTrace();
            CrashReporter.report(e);
            if (listener != null) {
                listener.onExit();
            }
        }
    }

    /**
     * 游戏显示插屏广告
     *
     * @param context
     * @param type              插屏显示的区域
     * @param onDismissListener
     */
    public boolean showSplash(Context context, int type,
                              DialogInterface.OnDismissListener onDismissListener) {
        // When no plugin is loaded, the dismiss listener runs at once with a null dialog and false
        // is returned, so callers waiting for the dismissal still continue.
        if (pluginClass == null || pluginInstance == null) {
            if(onDismissListener!=null){
                onDismissListener.onDismiss(null);
            }
            return false;
        }
        try {
            Method method = pluginClass.getMethod("showSplash", new Class[]{Context.class, int.class, DialogInterface.OnDismissListener.class});
            // A null result from the plugin cannot be unboxed, so it ends in the catch, which
            // returns false.
            return (Boolean) method.invoke(pluginInstance, new Object[]{context, type, onDismissListener});
        } catch (Exception e) {
            e.printStackTrace();
            CrashReporter.report(e);
            return false;
        }
    }

    public void showSupportItem(Activity activity, int itemId) {
        // The item id is sent boxed as the params of the invokeSupportApi action.
        invokePlugin(activity, PLUGIN_BASE, "invokeSupportApi", itemId);
    }

    /**
     * 执行帐号切换
     *
     * @param activity 游戏主Activity
     * @param listener 切换登录监听
     */
    public void switchUser(Activity activity, WelvarenDialogListener listener) {
        // Follows the same steps as authorize: the network check, the saved error upload, the same
        // attempt and reload thresholds, and then the reflective call.
        Log.i("", "s: " + VERSION);
        CrashReporter.init(activity);
        SdkLogger.init(activity);
        SdkLogger.log(logTag, "=== call switchUser ===");

        if (!SdkUtil.isNetworkAvailable(activity)) {
            if (listener != null) {
                WelvarenException exception = new WelvarenException("网络异常");
                listener.onWelvarenException(exception);
            }
            SdkLogger.log(logTag, "switchUser failed, no net");
            Log.i("sdk", "switchUser() fail. 网络异常");
            return;
        }

        boolean isReported = reportPluginLog(activity);
        SdkLogger.log(logTag, (isReported ? "has" : "no") + " report");

        int errorCount = incrementErrorCount(activity);
        if (errorCount >= 4) {
            handlePluginError(activity);
            int reloadCount = incrementReloadCount(activity);
            if (reloadCount >= 3) {
                SdkLogger.log(logTag, "err,switchUser reload ask");
                showRetryDialog(activity, listener);
            } else {
                SdkLogger.log(logTag, "err, switchUser reload");
                downloadPlugin(activity, listener);
            }
            return;
        }

        if (pluginClass == null || pluginInstance == null) {
            String toastStr = "加载异常，请检查是否正常初始化  switchUser 101";
            Log.i("switchUser()", toastStr);
            SdkLogger.log(logTag, "load ret null");
            sendErrorReport(appContext);
            if (listener != null) {
                WelvarenException exception = new WelvarenException(toastStr);
                listener.onWelvarenException(exception);
            }
            return;
        }
        try {
            Method switchUser = pluginClass.getMethod("switchUser", new Class[]{Context.class, WelvarenDialogListener.class});
            // A null listener is passed to the plugin as null; otherwise SwitchUserCallback wraps
            // it.
            if (listener == null) {
                switchUser.invoke(pluginInstance, new Object[]{activity, null});
            } else {
                SwitchUserCallback switchUserCallback = new SwitchUserCallback(this, activity, listener);
                switchUser.invoke(pluginInstance, new Object[]{activity, switchUserCallback});
            }
            SdkLogger.log(logTag, "switchUser exec end");
        } catch (Exception e) {
            e.printStackTrace();
            CrashReporter.report(e);
            SdkLogger.log(logTag, "switchUser Exception " + e.getMessage());
            String toastStr = "程序登录异常！";
            SdkLogger.save(logTag);
            sendErrorReport(appContext);
            if (listener != null) {
                DialogError error = new DialogError(toastStr, 404, "");
                listener.onError(error);
            }
        }
    }

    /**
     * The three uploadPicture overloads differ only in the image source: a Uri, a file path or a
     * byte array. Each gives the plugin the shared handler pointing at the given listener.
     */
    public void uploadPicture(Context context, Uri uri, String name, WelvarenUploadPictureListener uploadPictureListener) {
        if (pluginClass == null || pluginInstance == null) {
            Toast.makeText(context, "加载异常，请检查是否正常初始化  uploadPicture_uri 104", Toast.LENGTH_SHORT).show();
        } else {
            try {
                Method method = pluginClass.getMethod("uploadPicture", new Class[]{Context.class, Uri.class, String.class, Handler.class});
                method.invoke(pluginInstance, new Object[]{context, uri, name, uploadPictureHandler(uploadPictureListener)});
            } catch (Exception e) {
                e.printStackTrace();
                CrashReporter.report(e);
            }
        }
    }

    public void uploadPicture(Context context, String path, String name, WelvarenUploadPictureListener uploadPictureListener) {
        if (pluginClass == null || pluginInstance == null) {
            Toast.makeText(context, "加载异常，请检查是否正常初始化  uploadPicture_path 104", Toast.LENGTH_SHORT).show();
        } else {
            try {
                Method method = pluginClass.getMethod("uploadPicture", new Class[]{Context.class, String.class, String.class, Handler.class});
                method.invoke(pluginInstance, new Object[]{context, path, name, uploadPictureHandler(uploadPictureListener)});
            } catch (Exception e) {
                e.printStackTrace();
                CrashReporter.report(e);
            }
        }
    }

    public void uploadPicture(Context context, byte[] bytes, String name, WelvarenUploadPictureListener uploadPictureListener) {
        if (pluginClass == null || pluginInstance == null) {
            Toast.makeText(context, "加载异常，请检查是否正常初始化  uploadPicture_byte 104", Toast.LENGTH_SHORT).show();
        } else {
            try {
                Method method = pluginClass.getMethod("uploadPicture", new Class[]{Context.class, byte[].class, String.class, Handler.class});
                method.invoke(pluginInstance, new Object[]{context, bytes, name, uploadPictureHandler(uploadPictureListener)});
            } catch (Exception e) {
                e.printStackTrace();
                CrashReporter.report(e);
            }
        }
    }

    /**
     * 版本检查更新
     *
     * @param context
     * @param listener
     */
    public void versionUpdate(Context context, WelvarenVersionUpdateListener listener) {
        // The listener gets onCheckVersionFailure both when no plugin is loaded and when the call
        // fails.
        if (pluginClass == null || pluginInstance == null) {
            Toast.makeText(context, "加载异常，请检查是否正常初始化  versionUpdate 103", Toast.LENGTH_SHORT).show();
            if (listener != null) {
                listener.onCheckVersionFailure();
            }
        } else {
            try {
                Method method = pluginClass.getMethod("versionUpdate", Context.class, WelvarenVersionUpdateListener.class);
                method.invoke(pluginInstance, context, listener);
            } catch (Exception e) {
                e.printStackTrace();
                CrashReporter.report(e);
                if (listener != null) {
                    listener.onCheckVersionFailure();
                }
            }
        }
    }
}

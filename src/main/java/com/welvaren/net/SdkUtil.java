/*
 * Helpers for the plugin loader. They build paths in the app-private welvaren directory, delete
 * trees, and make a DexClassLoader from a package copied out of assets when it is missing. They
 * also hash files and strings with MD5, read device and network details, and do blocking HTTP GET,
 * form POST and file download. Most failures are reported to CrashReporter and come back as null,
 * false or "" rather than as exceptions. Android refuses network I/O on the main thread, so the
 * HTTP helpers must run on a worker.
 */
package com.welvaren.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import dalvik.system.DexClassLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;

/**
 * 插件文件、设备信息、网络请求工具
 */
class SdkUtil {

    static String getFilePath(Context context, String name) {
        // getDir creates the private directory app_welvaren if it is missing, and every plugin
        // path is resolved inside it.
        return new File(context.getDir("welvaren", Context.MODE_PRIVATE), name).getAbsolutePath();
    }

    /**
     * Depth-first: children are deleted before their directory, because File.delete fails on a
     * non-empty directory. A null or missing file is a no-op, and failed deletes are ignored.
     */
    static void deleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // listFiles returns null for a plain file, which ends the recursion.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    static String getDexPath(Context context, String name) {
        // For the name base this gives .../app_welvaren/base.zip.
        return getFilePath(context, name + ".zip");
    }

    static String getOptimizedDir(Context context, String name) {
        File dir = new File(getFilePath(context, name));
        // The mkdirs result is ignored; the path is returned even if the directory could not be
        // made.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * 插件包不存在时先从 assets 复制；包不存在或加载不到插件类时返回 null
     */
    static DexClassLoader createClassLoader(Context context, PluginConfig config) {
        File dex = new File(config.getDexPath());
        // A package already on disk is reused as is; the copy from the asset named by getFileName
        // happens only when the file is absent.
        if (!dex.exists()) {
            try {
                InputStream in = context.getAssets().open(config.getFileName());
                copy(in, new FileOutputStream(dex));
            } catch (Exception e) {
                // Deleting the partial copy lets the check below return null instead of loading a
                // truncated package.
                dex.delete();
            }
        }
        // A zero-length file also counts as absent.
        if (!dex.exists() || dex.length() == 0) {
            return null;
        }
        try {
            // Marked read-only before loading, because recent Android releases refuse writable
            // dynamically loaded code.
            dex.setReadOnly();
            new File(config.getOptimizedDir()).mkdirs();
            // The host's class loader is the parent, so classes the host already has resolve there
            // first; the null library path adds no native libraries.
            DexClassLoader loader = new DexClassLoader(dex.getAbsolutePath(),
                    config.getOptimizedDir(), null, context.getClassLoader());
            // Loading the configured class here proves the package works. Throwable is caught
            // because a bad package can raise linkage errors, not only exceptions.
            loader.loadClass(config.getClassName());
            return loader;
        } catch (Throwable e) {
            CrashReporter.report(e);
            return null;
        }
    }

    /**
     * Returns the lowercase hex MD5 of the file. It returns "" when the path is not a regular file
     * or reading fails.
     */
    static String getFileSign(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return "";
        }
        try {
            return md5(new FileInputStream(file));
        } catch (Exception e) {
            return "";
        }
    }

    static String getMacAddress(Context context) {
        try {
            // Any failure, including a missing Wi-Fi service, makes the result "".
            WifiManager wifi = (WifiManager) context.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            String mac = wifi.getConnectionInfo().getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 先取本地保存的首个渠道号，没有时取本次设置的渠道号
     */
    static String getChannel(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("welvaren_infos", Context.MODE_PRIVATE);
        String channel = prefs.getString("ssjjsylocalchannelid", "");
        // A stored value that is empty, or the literal text null in any case, counts as absent.
        if (TextUtil.isEmpty(channel) || "null".equalsIgnoreCase(channel)) {
            channel = Welvaren.getChannelId();
        }
        // The fallback channel may itself be null, which becomes "".
        return channel == null ? "" : channel;
    }

    static String getNetworkType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // No active network, or one that is not connected, is reported as none.
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        // Mobile networks report their subtype name, such as LTE, or mobile when that name is
        // empty.
        String subtype = info.getSubtypeName();
        return TextUtil.isEmpty(subtype) ? "mobile" : subtype;
    }

    static String getOperator(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String operator = tm.getSimOperator();
            // Failures and a null operator both become "".
            return operator == null ? "" : operator;
        } catch (Exception e) {
            return "";
        }
    }

    static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        try {
            // Any failure, such as a missing permission, becomes null, which callers read as no
            // network.
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm.getActiveNetworkInfo();
        } catch (Exception e) {
            return null;
        }
    }

    static String md5(String text) {
        try {
            // The text is hashed as UTF-8 bytes; any failure returns "".
            return md5(new java.io.ByteArrayInputStream(text.getBytes("UTF-8")));
        } catch (Exception e) {
            return "";
        }
    }

    private static String md5(InputStream in) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        byte[] buf = new byte[8192];
        int n;
        try {
            // Reads until a read returns 0 or -1, and the finally closes the stream even if read
            // throws.
            while ((n = in.read(buf)) > 0) {
                digest.update(buf, 0, n);
            }
        } finally {
            in.close();
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : digest.digest()) {
            // Each of MD5's 16 bytes becomes two lowercase hex digits, giving 32 characters.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * GET 请求，失败返回 null
     */
    static String get(String url) {
        // A null body makes request send a GET.
        return request(url, null);
    }

    /**
     * 表单 POST 请求，失败返回 null
     */
    static String post(Context context, String url, Bundle params) {
        StringBuilder body = new StringBuilder();
        // Keys follow the Bundle's own order and are appended unencoded. Values go through
        // String.valueOf, so null is sent as null, and URLEncoder turns "x y" into x+y.
        for (String key : params.keySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(key).append('=').append(URLEncoder.encode(String.valueOf(params.get(key))));
        }
        // An empty Bundle gives an empty body, which still makes a POST, since only null selects
        // GET.
        return request(url, body.toString());
    }

    private static String request(String url, String postBody) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Connect and read timeouts are both 10 seconds.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (postBody != null) {
                // The body is written before getResponseCode, which is the call that sends the
                // request and waits for the reply.
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = conn.getOutputStream();
                out.write(postBody.getBytes("UTF-8"));
                out.close();
            }
            // Any status other than 200 returns null without reading the body.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            copy(conn.getInputStream(), bytes);
            // The body is decoded as UTF-8 whatever charset the response declares.
            return bytes.toString("UTF-8");
        } catch (Exception e) {
            CrashReporter.report(e);
            return null;
        } finally {
            // disconnect runs on every path, including the early null returns.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * 下载到文件，成功返回 true
     */
    static boolean download(String url, File target) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            // The read timeout here is 30 seconds, against 10 in request.
            conn.setReadTimeout(30000);
            // On a non-200 status nothing is written, and an existing target file is left as it
            // was.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            // Parent directories are created first. An exception during the copy leaves a partial
            // file at target.
            target.getParentFile().mkdirs();
            copy(conn.getInputStream(), new FileOutputStream(target));
            return true;
        } catch (Exception e) {
            CrashReporter.report(e);
            return false;
        }
    }

    /**
     * Callers hand over both streams: they are closed in finally, whether the copy succeeds or
     * fails.
     */
    private static void copy(InputStream in, OutputStream out) throws java.io.IOException {
        byte[] buf = new byte[8192];
        int n;
        try {
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}

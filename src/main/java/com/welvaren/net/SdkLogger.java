/*
 * Keeps an in-memory log buffer per tag for the current process and stamps each line with the
 * time. On save it writes a buffer to the app's files directory. read returns the live buffer, or
 * the last saved file when that buffer is empty. init must run before save or a file read can do
 * anything. Every method is synchronized on the class, so the map and directory are shared under
 * one lock.
 */
package com.welvaren.net;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 按 tag 记录本次运行的登录流程日志，save 后写入文件，出错上报时读出
 */
class SdkLogger {
    /**
     * Entries are never removed; only open swaps a buffer for an empty one, so buffers grow for
     * the life of the process.
     */
    private static final Map<String, StringBuilder> logs = new HashMap<String, StringBuilder>();
    private static File dir;

    static synchronized void init(Context context) {
        // Only the first call sets the directory; later calls are ignored, whatever context they
        // pass.
        if (dir == null) {
            dir = context.getApplicationContext().getFilesDir();
        }
    }

    static synchronized void open(String tag) {
        // Starts a fresh buffer and drops any lines already logged under this tag.
        logs.put(tag, new StringBuilder());
    }

    static synchronized void log(String tag, String msg) {
        StringBuilder sb = logs.get(tag);
        // log works without open: the buffer is created on first use.
        if (sb == null) {
            sb = new StringBuilder();
            logs.put(tag, sb);
        }
        // Lines look like "14:03:07.512 version ok", with 24-hour time and milliseconds.
        String time = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date());
        sb.append(time).append(' ').append(msg).append('\n');
    }

    static synchronized void save(String tag) {
        StringBuilder sb = logs.get(tag);
        // Nothing is written before init, or for a tag that was never logged.
        if (dir == null || sb == null) {
            return;
        }
        try {
            // One file per tag, named welvaren_<tag>.log; each save overwrites the previous one.
            FileOutputStream out = new FileOutputStream(new File(dir, "welvaren_" + tag + ".log"));
            out.write(sb.toString().getBytes("UTF-8"));
            out.close();
        } catch (Exception e) {
            CrashReporter.report(e);
        }
    }

    /**
     * 本次运行有日志时返回本次的，否则返回上次保存的
     */
    static synchronized String read(String tag) {
        StringBuilder sb = logs.get(tag);
        // An empty live buffer, such as one just opened, falls through to the file saved by an
        // earlier run.
        if (sb != null && sb.length() > 0) {
            return sb.toString();
        }
        if (dir == null) {
            return "";
        }
        File file = new File(dir, "welvaren_" + tag + ".log");
        if (!file.isFile()) {
            return "";
        }
        try {
            FileInputStream in = new FileInputStream(file);
            byte[] data = new byte[(int) file.length()];
            int n = in.read(data);
            in.close();
            // Only the bytes returned by the single read are decoded; Math.max turns a -1 result
            // into an empty string.
            return new String(data, 0, Math.max(n, 0), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}

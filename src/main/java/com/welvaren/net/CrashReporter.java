/*
 * Keeps an in-memory text log of reported exceptions for error reports, trimmed to the newest 8192
 * characters; every access is synchronised on the class.
 */
package com.welvaren.net;

import android.content.Context;
import android.util.Log;

/**
 * 收集捕获到的异常，出错上报时一并发送
 */
class CrashReporter {
    private static final int MAX_LENGTH = 8192;
    private static final StringBuilder log = new StringBuilder();

    /**
     * 异常只记在内存中，崩溃时由 CrashHandler 另存
     */
    static void init(Context context) {
    }

    static synchronized void report(Throwable e) {
        log.append(Log.getStackTraceString(e)).append('\n');
        // Example: a log of 8000 characters plus a 500-character trace reaches 8500, so the first
        // 308 are deleted and the newest 8192 remain.
        if (log.length() > MAX_LENGTH) {
            log.delete(0, log.length() - MAX_LENGTH);
        }
    }

    static synchronized String getLog() {
        return log.toString();
    }
}

/*
 * Process-wide uncaught-exception handler that records a crash and then passes it on. The handler
 * it chains to is whichever was installed when getInstance first ran; later calls ignore their
 * context.
 */
package com.welvaren.net;

import android.content.Context;
import android.util.Log;

/**
 * 记录未捕获的异常，下次登录时上报，然后交给原来的处理器
 */
class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static CrashHandler instance;
    private final Thread.UncaughtExceptionHandler defaultHandler;
    private final Context context;

    private CrashHandler(Context context, Thread.UncaughtExceptionHandler defaultHandler) {
        // Keeps the application context so that the process-lifetime singleton does not hold an
        // activity.
        this.context = context.getApplicationContext();
        this.defaultHandler = defaultHandler;
    }

    static synchronized CrashHandler getInstance(Context context) {
        if (instance == null) {
            instance = new CrashHandler(context, Thread.getDefaultUncaughtExceptionHandler());
        }
        return instance;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Catching Throwable here means a failure while recording cannot stop the crash from
        // reaching the previous handler.
        try {
            CrashReporter.report(ex);
            Welvaren.getInstance().recordError(context, Log.getStackTraceString(ex));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // With no previous handler, the crash is only recorded here.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}

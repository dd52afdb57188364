/*
 * Writes tagged messages to the Android log. e and log always write, while i writes only if a file
 * named evdevan.debug existed at the external storage root when the class loaded. Each line break
 * gets the "evdevan: " prefix, so every logcat line stays tagged.
 */
package com.lanvelor.evdevan.core;

import android.os.Environment;
import android.util.Log;

import java.io.File;

public class LogUtil {

    private static boolean isLog = false;

    static {

        File debugLog = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/evdevan.debug");
        // Checked once in the static initializer, so later changes to the file are not seen.
        isLog = debugLog.exists();
    }

    public static void e(String msg) {

        // Concatenating with "" turns a null message into "null" instead of throwing.
        msg = ("" + msg).replace("\n", "\nevdevan: ");
        Log.e("evdevan", "evdevan: " + msg);
    }

    public static void i(String msg) {

        if (isLog) {

            msg = ("" + msg).replace("\n", "\nevdevan: ");
            Log.i("evdevan", "evdevan: " + msg);
        }
    }

    protected static boolean isLog() {
        return isLog;
    }

    public static void log(String msg) {

        msg = ("" + msg).replace("\n", "\nevdevan: ");
        Log.i("evdevan", "evdevan: " + msg);
    }
}

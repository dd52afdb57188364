/*
 * A TimerTask that runs on the timer's thread and posts a long toast to the main looper. A Toast
 * needs a thread with a looper, which timer threads lack.
 */
package com.welvaren.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.util.TimerTask;

/**
 * 在定时线程触发，切回主线程显示提示
 */
class ToastTask extends TimerTask {
    private final Context context;
    private final String text;

    ToastTask(Context context, String text) {
        this.context = context;
        this.text = text;
    }

    @Override
    public void run() {
        // Each run builds its own Handler on the main looper; nothing else is shared between runs.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_LONG).show();
            }
        });
    }
}

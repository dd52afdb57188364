/*
 * Stand-in for the Unity engine's player class: it holds the current activity, and instead of
 * handing messages to the engine it prints each one and keeps it (object, method and message
 * joined by tabs) in {@link #messages}.
 */
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {
    public static Activity currentActivity;

    public static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

    public static void UnitySendMessage(String obj, String method, String msg) {
        String line = obj + "\t" + method + "\t" + msg;
        System.out.println("UnitySendMessage\t" + line);
        messages.add(line);
    }
}

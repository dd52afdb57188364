/*
 * Stand-in for the Unity engine's activity: it makes itself the current activity before the
 * subclass's onCreate goes on.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Unlike Unity's activity, this creates no UnityPlayer view.
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}

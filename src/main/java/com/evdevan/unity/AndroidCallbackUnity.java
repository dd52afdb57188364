package com.evdevan.unity;

import com.unity3d.player.UnityPlayer;

/**
 * Sends results to Unity: each callback becomes a message to the Unity object whose name Unity
 * gave through setAndroidCallbackUnityObjectName.
 */
public class AndroidCallbackUnity {
	private static AndroidCallbackUnity instance;
	/**
	 * Volatile so a name set on one thread is seen by callbacks sent from another; it stays null
	 * until Init runs.
	 */
	private volatile String objectName;

	public static synchronized AndroidCallbackUnity getInstance() {
		if (instance == null) {
			instance = new AndroidCallbackUnity();
		}
		return instance;
	}

	public void Init(String objectName) {
		this.objectName = objectName;
	}

	public void Callback(String method, String message) {
		UnityPlayer.UnitySendMessage(objectName, method, message);
	}
}

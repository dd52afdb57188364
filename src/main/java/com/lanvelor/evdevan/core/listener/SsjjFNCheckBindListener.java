/*
 * Callback that receives a temporary uid together with a uid.
 */
package com.lanvelor.evdevan.core.listener;

public interface SsjjFNCheckBindListener {

	void onCheckBind(String tempUid, String uid);
}

/*
 * Exposes guest (temporary account) login to the game and passes checks, local cleanup and binding
 * to the SsjjFNTempManager singleton. guestLogin runs the temporary login. On success it turns the
 * returned uid and name into an SsjjFNUser whose ext field holds a signed JSON payload, and hands
 * that user to the listener registered on SsjjEVDEVAN. On failure it shows the message and opens
 * the normal login instead.
 */
package com.lanvelor.evdevan.core;

import android.app.Activity;
import android.widget.Toast;

import com.lanvelor.evdevan.core.entity.SsjjFNUser;
import com.lanvelor.evdevan.core.listener.SsjjFNCheckBindListener;
import com.lanvelor.evdevan.core.listener.SsjjFNUserListener;
import com.lanvelor.evdevan.platform.FNConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class FNGuestManager {

	private static FNGuestManager mFNGuestManager = new FNGuestManager();
	/**
	 * Written into the ext JSON as loginType.
	 */
	public int LOGINTYPE_TEMP = 3;

	/**
	 * Always returns true; a JSONException only prints its stack trace, so ext keeps whatever keys
	 * were put before the failure and the user is still delivered.
	 */
	private boolean doTempLoginSucc(SsjjFNParams params,
			final SsjjFNUserListener userListener) {
		String tempUid = params.get("temp_uid");
		String tempName = params.get("temp_name");
		
		JSONObject exJsonObj = new JSONObject();
		try {
			String did = SsjjFNLogManager.getInstance().getmDid();
			String channel = SsjjFNLogManager.getInstance().getChannel();
			// Seconds since the epoch as a string, e.g. 1234567890123 ms gives "1234567890"; the
			// same string goes into time and into the signed text.
			String now = "" + (System.currentTimeMillis() / 1000);
			exJsonObj.put("loginType", LOGINTYPE_TEMP);
			exJsonObj.put("fnUidType", "temp");
			exJsonObj.put("tempUid", tempUid);
			exJsonObj.put("did", did);
			exJsonObj.put("channel", channel);
			exJsonObj.put("time", now);
			// The sign is the MD5 of tempUid, did, channel and time joined with no separator.
			exJsonObj.put("sign", SsjjFNUtility.md5(tempUid + did + channel + now));
			
			exJsonObj.put("fnpid", FNConfig.fn_platformId);
			exJsonObj.put("fngid", FNConfig.fn_gameId);
			
			// The raw platform id and tag are added only when they differ from the configured
			// platform id.
			if (!FNConfig.fn_platformId.equals(
					SsjjFNLogManager.fnPlatId)) {
				exJsonObj.put("fnpidraw",
						SsjjFNLogManager.fnPlatId);
				exJsonObj.put("fntagraw",
						SsjjFNLogManager.fnPlatTag);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		SsjjFNUser user = new SsjjFNUser();
		user.uid = tempUid;
		user.name = tempName;
		user.ext = exJsonObj.toString();
		
		if (userListener != null) {
			userListener.onLoginSucceed(user);
		}
		return true;
	}

	public static FNGuestManager getInstance() {
		return mFNGuestManager;
	}

	public boolean canGuestLoginDirectly(Activity activity) {

		LogUtil.i("canGuestLoginDirectly");
		return SsjjFNTempManager.getInstance().checkAuto(activity);
	}

	/**
	 * The bind button is offered exactly when checkCanPay is false.
	 */
	public boolean canShowBindButton() {

		if (SsjjFNTempManager.getInstance().checkCanPay()) {
			return false;
		}
		return true;
	}

	public boolean canShowGuestLoginButton(Activity activity) {

		return SsjjFNTempManager.getInstance().needShowTempLoginButton(activity);
	}

	public void clearGuestLocal(Activity activity) {

		LogUtil.i("clearGuestLocal");
		SsjjFNTempManager.getInstance().clearFlag(activity);
		SsjjFNTempManager.getInstance().clearTemp(activity);
	}

	public void guestLogin(final Activity activity) {

		LogUtil.i("guestLogin");
		SsjjFNTempManager.getInstance().tempLogin(activity, false, new SsjjFNListener() {

					@Override
					public void onCallback(int stat, String msg, SsjjFNParams data) {

						boolean guestOk = false;
						String nmsg = msg;
						// Success needs stat 0 and non-null data; stat 0 with null data appends a
						// note to the toast text.
						if (stat == 0) {
							if (data == null) {
								nmsg += "\ndata为空";
							} else {
								SsjjFNUserListener userListener =
										SsjjEVDEVAN.getInstance().getUserListener();
								guestOk = doTempLoginSucc(data, userListener);
							}
						}

						// Any failure shows the message and then falls back to the regular login
						// flow.
						if (!guestOk) {
							Toast.makeText(activity, "" + nmsg, Toast.LENGTH_SHORT).show();
							SsjjEVDEVAN.getInstance().login(activity);
						}
					}
				});
	}

	public void setCheckBindListener(SsjjFNCheckBindListener listener) {

		SsjjFNTempManager.getInstance().setCheckBindListener(listener);
	}

	public void setCheckBindResult(boolean needBind, String bindMsg) {

		SsjjFNTempManager.getInstance().onSetCheckBindResult(needBind, bindMsg);
	}
	
	public void startBind(Activity activity) {

		LogUtil.i("startBind -> guest bind");
		// The event is sent before the bind login starts.
		SsjjFNTempManager.getInstance().sendEvent("temp_bind_login_start_by_game");
		SsjjFNTempManager.getInstance().callLoginForBind(activity);
	}

}

/*
 * Holds the values shared by stat and account requests: game and platform ids, the device id, the
 * signed-in uid, the server id and role level, and device facts such as network, screen and
 * package. init takes the ids from FNConfig and reads the device id. The getters that use mContext
 * return an empty string or null until init has run. Two inner tasks build the guest-login and
 * guest-bind POST requests from these values and run them off the main thread.
 */
package com.lanvelor.evdevan.core;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.lanvelor.evdevan.core.entity.FNOauthData;
import com.lanvelor.evdevan.core.entity.SsjjFNParameters;
import com.lanvelor.evdevan.lang.SsjjFNLang;
import com.lanvelor.evdevan.platform.FNConfig;

import org.json.JSONObject;

/**
 * 统计及公共参数
 */
public class SsjjFNLogManager {

	/**
	 * Set from FNConfig when the class loads, then read again in init.
	 */
	public static String fnGameId = FNConfig.fn_gameId;
	public static String fnPlatId = FNConfig.fn_platformId;
	public static String fnPlatTag = FNConfig.fn_platformTag;

	/**
	 * Created when the class loads, so getInstance never returns null.
	 */
	private static SsjjFNLogManager mInstance = new SsjjFNLogManager();

	/**
	 * Becomes true only inside init.
	 */
	public boolean hasInit = false;

	/** 1 while the game is in front, 2 once it has stopped */
	public int onlineState = 0;

	private Context mContext = null;
	/**
	 * Empty until init fills it from getDeviceId.
	 */
	private String mDid = "";
	private String mUid = "";
	private String mServerId = "";
	private String mRoleLevel = "";

	public static SsjjFNLogManager getInstance() {
		return mInstance;
	}

	public static <Params, Progress, Result> void execAsyncTask(AsyncTask<Params, Progress, Result> task,
			Params... params) {
		// On versions above GINGERBREAD_MR1, tasks go to the thread pool so they run side by side
		// instead of one at a time. If that call throws, the code falls back to plain execute.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			try {
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
			} catch (Throwable e) {
				task.execute(params);
			}
		} else {
			task.execute(params);
		}
	}

	public void init(Activity activity) {
		mContext = activity.getApplicationContext();
		// Reads FNConfig again, so values changed after this class loaded are picked up.
		fnGameId = FNConfig.fn_gameId;
		fnPlatId = FNConfig.fn_platformId;
		fnPlatTag = FNConfig.fn_platformTag;
		mDid = SsjjFNUtility.getDeviceId(activity);
		hasInit = true;
	}

	public String getmDid() {
		return mDid;
	}

	/** The platform is the channel: no separate channel id exists. */
	public String getChannel() {
		return fnPlatId;
	}

	/**
	 * All three channel getters return the platform id.
	 */
	public String getSyChannel() {
		return fnPlatId;
	}

	public String getOldChannel() {
		return fnPlatId;
	}

	public String getAppVersion() {
		try {
			// Returns null before init (mContext is null) or when the package lookup fails,
			// because both land in the catch.
			return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return null;
		}
	}

	public String getSDKVersion() {
		return "2.6.6.1";
	}

	public String getMno() {
		try {
			TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
			String mno = tm.getNetworkOperatorName();
			// An empty string when there is no operator name, no telephony service, or an error.
			return mno == null ? "" : mno;
		} catch (Exception e) {
			return "";
		}
	}

	public String getNm() {
		return mContext == null ? "" : SsjjFNUtility.getNM(mContext);
	}

	public String getScreen() {
		if (mContext == null) {
			return "";
		}
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		// Width then height in pixels, for example 1080*1920.
		return dm.widthPixels + "*" + dm.heightPixels;
	}

	public String getPkgName() {
		return mContext == null ? "" : mContext.getPackageName();
	}

	public String getUid() {
		return mUid;
	}

	public String getServerId() {
		return mServerId;
	}

	public void fillParam(SsjjFNParameters params) {
		// Both request tasks call this last, so these two fields come at the end of every request
		// body.
		params.add("sdkVersion", getSDKVersion());
		params.add("screen", getScreen());
	}

	public void fillJson(JSONObject json) throws Exception {
		// roleLevel is included only after logEnterGame has given a non-empty level. onlineState
		// is always written.
		if (mRoleLevel.length() > 0) {
			json.put("roleLevel", mRoleLevel);
		}
		json.put("onlineState", onlineState);
	}

	public void sendEvent(Context context, String id, String type, String param) {
		StatManager.getInstance().sendEvent(context, id, type, param);
	}

	public void logEnterGame(String roleId, String roleName, String roleLevel, String serverId, String serverName) {
		// Only the level and the server id are kept, and null becomes an empty string. The role
		// id, role name and server name are not stored.
		mRoleLevel = roleLevel == null ? "" : roleLevel;
		mServerId = serverId == null ? "" : serverId;
	}

	public void onSetOauthData(Activity activity, String data) {
		FNOauthData oauth = new FNOauthData(data);
		// The uid changes only when the reply has code 1 and a non-empty uid. Otherwise the
		// previous uid stays.
		if (oauth.isUidAvail()) {
			mUid = oauth.uid;
			StatManager.getInstance().saveSPUid(mUid);
		}
	}

	/**
	 * 游客登录请求；tempUid 为空时由服务器生成
	 */
	public class TempLoginTask extends AsyncTask<String, String, String> {

		boolean hasCancel = false;
		/**
		 * Holds the exception message when the request fails. doInBackground then returns null.
		 */
		String errMsg = "";
		Context context;
		private final SsjjFNParameters params = new SsjjFNParameters();

		/**
		 * Parameters are captured when the task is built, not when it runs, so later changes to
		 * the ids do not reach a task that was already created.
		 */
		public TempLoginTask(Activity activity, String tempUid) {
			context = activity;
			params.add("client_id", fnGameId);
			params.add("fnpid", fnPlatId);
			params.add("did", getmDid());
			params.add("channel", getChannel());
			params.add("temp_uid", tempUid);
			fillParam(params);
		}

		@Override
		protected String doInBackground(String... args) {
			try {
				// The body of a 200 reply. Any other status or network error gives null and sets
				// errMsg.
				return SsjjFNUtility.openUrl(context, SsjjFNLang.URL_TEMPLOGIN, "POST", params);
			} catch (Exception e) {
				errMsg = e.getMessage();
				return null;
			}
		}
	}

	/**
	 * 游客帐号绑定请求
	 */
	public class TempBindTask extends AsyncTask<String, String, String> {

		boolean hasCancel = false;
		String errMsg = "";
		Context context;
		private final SsjjFNParameters params = new SsjjFNParameters();

		/**
		 * Ties the guest uid to the account uid. Unlike login, it sends no channel parameter.
		 */
		public TempBindTask(Activity activity, String uidTemp, String uid) {
			context = activity;
			params.add("client_id", fnGameId);
			params.add("fnpid", fnPlatId);
			params.add("did", getmDid());
			params.add("temp_uid", uidTemp);
			params.add("uid", uid);
			fillParam(params);
		}

		@Override
		protected String doInBackground(String... args) {
			try {
				// Same result rules as the login task: the reply body on success, or null with
				// errMsg set.
				return SsjjFNUtility.openUrl(context, SsjjFNLang.URL_TEMPBIND, "POST", params);
			} catch (Exception e) {
				errMsg = e.getMessage();
				return null;
			}
		}
	}
}

/*
 * Runs guest accounts end to end: it asks the server for a guest uid, keeps the guest record
 * encrypted in two files, and later binds that guest to a normal account. Binding starts from a
 * dialog, shown either by a delay timer or from payment. callLoginForBind swaps in
 * tempLoginUserListener and runs the adapter login, then doBindLoginSucc verifies the account with
 * startOauth and asks the check-bind listener. Its answer reaches doCheckBindResult, which calls
 * tempBind. mTempUser, mActivity, oldUserListener, mBindUid and mOauthStr are shared across these
 * steps. A SharedPreferences flag and JSON flag files record auto-login and past-login markers.
 */
package com.lanvelor.evdevan.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import com.lanvelor.evdevan.core.entity.FNOauthData;
import com.lanvelor.evdevan.core.entity.NetData;
import com.lanvelor.evdevan.core.entity.SsjjFNParameters;
import com.lanvelor.evdevan.core.entity.SsjjFNUser;
import com.lanvelor.evdevan.core.listener.SsjjFNCheckBindListener;
import com.lanvelor.evdevan.core.listener.SsjjFNUserListener;
import com.lanvelor.evdevan.platform.FNConfig;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * getInstance hands out one lazily created shared instance, but the public constructor lets other
 * instances exist, each with its own state.
 */
public class SsjjFNTempManager {

	private static final String KEY_AUTO = "tempauto";
	private static final String PREF_FILE = "fntempinfo";
	private static final String KEY_EVER_NORMAL_LOGIN = "ever_normal_login";
	private static final String KEY_EVER_TEMP_LOGIN = "ever_temp_login";
	/**
	 * The guest of the current session, set only when tempLogin gets a usable uid and cleared by
	 * reset; hasTempLogin depends on it.
	 */
	private TempUser mTempUser = null;
	/**
	 * Raw oauth response of the account logged in for binding; doBindLoginSucc sets it once the
	 * uid is valid, and a successful bind reads it to rebuild mFNOauthData.
	 */
	private String mOauthStr = "";
	private Activity mActivity = null;
	private SsjjFNCheckBindListener mSsjjFNCheckBindListener = null;
	private String mBindType = "";
	public static final String KEY_TEMP_UID = "temp_uid";
	public static final String KEY_TEMP_NAME = "temp_name";
	/**
	 * Read by checkCanPay; set by onSetOauthData or rebuilt after a successful bind.
	 */
	private FNOauthData mFNOauthData = null;
	private SsjjFNLogManager.TempLoginTask mTempLoginTask = null;
	/**
	 * Start time in ms of the running guest login, or -1 when none; together with mTempLoginTask
	 * it forms the 20-second repeat guard.
	 */
	private long mTimeStartTemp = -1;
	private SsjjFNLogManager.TempBindTask mTempBindTask = null;
	private AlertDialog mBindDialog = null;
	private boolean isBinding = false;
	/**
	 * The adapter listener captured before tempLoginUserListener is installed; every bind-login
	 * callback puts it back.
	 */
	private SsjjFNUserListener oldUserListener = null;
	/**
	 * Codes that showBindDialog passes to its listener: 100 for the bind button, 101 when the
	 * dialog is cancelled.
	 */
	public static int CODE_START_BIND = 100;
	public static int CODE_CANCEL_BIND = 101;

	// 临时绑定用的login接口监听
	private SsjjFNUserListener tempLoginUserListener = new SsjjFNUserListener() {

		@Override
		public void onLoginCancel() {
			isBinding = false;
			sendEvent("temp_bind_login_cancel");
			LogUtil.i("temp onLoginCancel");
			// 往ui线程post取消绑定
			mActivity.runOnUiThread(new Thread() {
				public void run() {
					SsjjEVDEVAN.getInstance().setUserListener(oldUserListener);
					Toast.makeText(mActivity, "绑定取消", Toast.LENGTH_SHORT).show();
				}

			});
		}

		@Override
		public void onLoginFailed(final String msg) {
			isBinding = false;
			sendEvent("temp_bind_login_fail");
			LogUtil.i("temp onLoginFailed " + msg);
			// 往ui线程post login失败
			mActivity.runOnUiThread(new Thread() {
				public void run() {
					SsjjEVDEVAN.getInstance().setUserListener(oldUserListener);
					Toast.makeText(mActivity, "绑定帐号登录失败：" + msg, Toast.LENGTH_SHORT).show();

					// A failed bind login reopens the login prompt straight away, so the flow
					// repeats until the user cancels or succeeds; oldUserListener was just
					// restored, so the adapter's listener is captured again.
					callLoginForBind(mActivity);
				}

			});
		}

		@Override
		public void onLoginSucceed(final SsjjFNUser user) {
			// isBinding and the listener restore are left to doBindLoginSucc, which also handles a
			// null user.
			LogUtil.i("temp onLoginSucceed " + (user == null ? "null" : user.uid));
			// 往ui线程post login成功
			mActivity.runOnUiThread(new Thread() {
				public void run() {
					doBindLoginSucc(user);
				}
			});
		}

		@Override
		public void onLogout() {
			isBinding = false;
			LogUtil.i("temp onLogout");
			SsjjEVDEVAN.getInstance().setUserListener(oldUserListener);
		}

		@Override
		public void onLogoutException(String msg) {
			isBinding = false;
			LogUtil.i("temp onLogoutException");
			SsjjEVDEVAN.getInstance().setUserListener(oldUserListener);
		}

		@Override
		public void onSwitchUser(SsjjFNUser user) {
			isBinding = false;
			LogUtil.i("temp onSwitchUser " + user.uid);
			SsjjEVDEVAN.getInstance().setUserListener(oldUserListener);
		}

	};

	// 为了在用完临时绑定接口后清空接口
	private SsjjFNUserListener emptyLoginUserListener = new SsjjFNUserListener() {

		// Every callback here only logs; logoutAdapter installs this listener so an adapter-only
		// logout sends nothing to the game.
		@Override
		public void onLoginCancel() {
			LogUtil.i("empty onLoginCancel");
		}

		@Override
		public void onLoginFailed(String msg) {
			LogUtil.i("empty onLoginFailed");
		}

		@Override
		public void onLoginSucceed(SsjjFNUser user) {
			LogUtil.i("empty onLoginSucceed " + user.uid);
		}

		@Override
		public void onLogout() {
			LogUtil.i("empty onLogout");
		}

		@Override
		public void onLogoutException(String msg) {
			LogUtil.i("empty onLogoutException" + msg);
		}

		@Override
		public void onSwitchUser(SsjjFNUser user) {
			LogUtil.i("empty onSwitchUser " + user.uid);
		}

	};

	/**
	 * The record that is written to the temp files: toString turns it into JSON and from reads it
	 * back.
	 */
	public static class TempUser {
		public String tempUid;// 临时uid
		public String tempName;// 临时name
		public String bindType;// 绑定的帐号类型
		public boolean hasBind;// 客户端记录该临时帐号是否绑定过

		public TempUser() {
			tempUid = "";
			tempName = "";
			bindType = "";
			hasBind = false;
		}

		/**
		 * Keys are read in order, and a missing key throws and stops the rest; e.g. JSON without
		 * "hasBind" keeps tempUid and tempName, while hasBind stays false and bindType stays "".
		 */
		void from(String s) {
			try {
				JSONObject jo = new JSONObject(s);
				tempUid = jo.getString("tempUid");
				tempName = jo.getString("tempName");
				hasBind = jo.getBoolean("hasBind");
				bindType = jo.getString("bindType");
			} catch (JSONException e) {
				LogUtil.i("err: " + e.getMessage());
			}
		}

		public boolean isAvail() {
			// Null, blank, and the literal text "null" in any case all count as no uid.
			if (tempUid == null || tempUid.trim().length() <= 0 || tempUid.equalsIgnoreCase("null")) {
				return false;
			}
			return true;
		}

		public String toString() {
			JSONObject jo = new JSONObject();
			try {
				jo.put("tempUid", tempUid);
				jo.put("tempName", tempName);
				jo.put("hasBind", hasBind);
				jo.put("bindType", bindType);
			} catch (JSONException e) {
				LogUtil.i("err: " + e.getMessage());
			}
			return jo.toString();
		}

	}

	private static SsjjFNTempManager mSsjjFNTempManager = null;

	/**
	 * Creates the instance on the first call and returns that same one afterwards, with no
	 * locking.
	 */
	public static SsjjFNTempManager getInstance() {
		if (mSsjjFNTempManager == null) {
			mSsjjFNTempManager = new SsjjFNTempManager();
		}
		return mSsjjFNTempManager;
	}

	public SsjjFNTempManager() {
	}

	/**
	 * tempLogin, tempBind and showBindDialog also overwrite mActivity, so toasts and events use
	 * whichever activity called last.
	 */
	public void init(Activity activity) {
		mActivity = activity;
	}

	public void tempLogin(Activity activity, final SsjjFNListener listener) {
		tempLogin(activity, false, listener);
	}

	/**
	 * The current listener must be captured before tempLoginUserListener is set; reversing the
	 * order would store the temp listener as oldUserListener, and later restores could never bring
	 * back the game's listener.
	 */
	protected void callLoginForBind(Activity activity) {
		activity.runOnUiThread(new Thread() {
			public void run() {
				oldUserListener = SsjjEVDEVAN.getInstance().getUserListener();
				if (oldUserListener == null) {
					LogUtil.e("请在Adapter重写 getUserListener()");
				}
				Toast.makeText(mActivity, "请登录要绑定的帐号", Toast.LENGTH_SHORT).show();
				SsjjEVDEVAN.getInstance().setUserListener(tempLoginUserListener);
				SsjjEVDEVAN.getInstance().login(activity);
			}
		});
	}

	/**
	 * Stored in SharedPreferences; checkAuto reads it.
	 */
	public void setTempAuto(Context context, boolean auto) {
		savePrefFlag(context, KEY_AUTO, auto);
	}

	/**
	 * Callback codes: 0 on success with temp_uid and temp_name params, 1 on failure, 2 when the
	 * user cancels the progress dialog.
	 */
	public void tempLogin(final Activity activity, final boolean autoLogin, final SsjjFNListener listener) {
		mActivity = activity;
		// 防止20秒内重复发起游客登录
		long timeNow = System.currentTimeMillis();
		// Example: a call at t=15000 ms after a start at t=1000 gives 14000 < 20000 with a live
		// task, so only a toast is shown. cancelTempLogin resets both values, so once a login
		// finishes the guard is open again at once.
		if (mTimeStartTemp > 0 && (timeNow - mTimeStartTemp) < 20000 && mTempLoginTask != null) {
			Toast.makeText(activity, "正在登录，请稍候...", Toast.LENGTH_SHORT).show();
			return;
		}

		// Clears the session guest first, so hasTempLogin is false while the request runs.
		reset();

		final TempUser user = getTempFromSave(activity);
		if (user == null) {
			sendEvent("temp_login_start_first");
		} else {
			if (autoLogin) {
				sendEvent("temp_login_start_auto");
			} else {
				sendEvent("temp_login_start");
			}
		}
		// A guest already bound on this device is refused locally with code 1, and no request is
		// sent.
		if (user != null && user.hasBind) {
			sendEvent("temp_login_fail_local_has_bind");
			String msg = "游客帐号已被绑定，请用绑定的帐号登录~";
			if (listener != null) {
				listener.onCallback(1, msg, null);
			}
			return;
		}

		// Marks any earlier task cancelled, so a late result from it is ignored.
		cancelTempLogin();

		// 显示进度对话框
		FNDialog.getInstance().showLoadingDialog(mActivity, "游客登录中...", new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				sendEvent("temp_login_cancel");
				cancelTempLogin();
				// 回调取消
				if (listener != null) {
					listener.onCallback(2, "游客登录取消", null);
				}
			}

		});

		mTimeStartTemp = System.currentTimeMillis();
		// 发起游客登录请求
		mTempLoginTask = SsjjFNLogManager.getInstance().new TempLoginTask(activity, user == null ? "" : user.tempUid) {

			protected void onPostExecute(String result) {

				// hasCancel is set by cancelTempLogin, for example from the dialog's cancel, so a
				// result that still arrives is dropped.
				if (hasCancel) {
					return;
				}

				// Clears the task and the timestamp, so a new guest login can start right away.
				cancelTempLogin();

				// 隐藏进度对话框
				FNDialog.getInstance().hideLoadingDialog();

				// Parsing, saving and the auto flag below all run only when a listener was given.
				if (listener != null) {
					if (result == null) {
						sendEvent("temp_login_req_err");
						// 回调失败
						String msg = "登录请求有误";
						if (errMsg != null && errMsg.trim().length() > 0) {
							msg = "登录请求有误 (" + errMsg + ")";
						}
						setTempAuto(activity, false);
						listener.onCallback(1, msg, null);
					} else {
						// 解析返回
						NetData data = NetData.parse(result);
						if (data == null) {
							setTempAuto(activity, false);
							sendEvent("temp_login_ret_err");
							listener.onCallback(1, "请求返回有误：" + result, null);
						} else {
							String msg = data.msg;
							String tempUid = "", tempName = "";
							// Only server code 1 yields a uid; any other code falls through with
							// an empty uid, and the server message becomes the failure text.
							if (data.code == 1) {
								try {
									JSONObject jo = new JSONObject(data.data);
									tempUid = jo.getString("tempUid");
									if (jo.has("tempName")) {
										tempName = jo.getString("tempName");
									}
								} catch (JSONException e) {
									LogUtil.e("err: " + e.getMessage());
								}
							}

							// Example: code 0 with an empty msg ends with callback 1 and the text
							// "生成uid为空".
							if (tempUid == null || tempUid.trim().length() == 0) {

								if (msg == null || msg.trim().length() == 0) {
									msg = "生成uid为空";
								}
								setTempAuto(activity, false);
								listener.onCallback(1, msg, null);
							} else {
								// Reuses the saved record so hasBind and bindType carry over; only
								// the uid and name are replaced by the server's values.
								mTempUser = user;
								if (mTempUser == null) {
									mTempUser = new TempUser();
								}
								mTempUser.tempUid = tempUid;
								mTempUser.tempName = tempName;

								saveTemp(context, mTempUser);

								SsjjFNParams params = new SsjjFNParams();
								params.add(KEY_TEMP_UID, tempUid);
								params.add(KEY_TEMP_NAME, tempName);

								sendEvent("temp_login_succ");
								setTempAuto(activity, true);
								// msg + "" turns a null message into the text "null".
								listener.onCallback(0, msg + "", params);
							}
						}

					}
				}

			}

		};

		mTempLoginTask.execute();

	}

	/**
	 * hasCancel is set before cancel(true), so onPostExecute returns early if it is still
	 * delivered. Calling this with no task is harmless and still resets the timestamp.
	 */
	public void cancelTempLogin() {

		if (mTempLoginTask != null) {
			mTempLoginTask.hasCancel = true;
			if (!mTempLoginTask.isCancelled()) {
				mTempLoginTask.cancel(true);
			}
			mTempLoginTask = null;
		}
		mTimeStartTemp = -1;

	}

	/**
	 * True only after tempLogin succeeded in this process and before reset or logout.
	 */
	public boolean hasTempLogin() {
		if (mTempUser != null && mTempUser.isAvail()) {
			return true;
		}
		return false;
	}

	/**
	 * When there is no server config, or the config is not "1", the button shows only if a guest
	 * record exists and is not bound. When enabled, it hides during a guest session, for a bound
	 * guest, or when there is no record but a normal login was seen. Otherwise it shows, including
	 * on first launch.
	 */
	public boolean needShowTempLoginButton(Activity activity) {
		LogUtil.i("needShowTempLoginButton");
		SsjjFNConfig cfg = SsjjFNConfig.getInstance();
		TempUser user = null;
		SsjjFNConfig.CfgItemTemp cfgTemp = cfg.cfgTempUser;
		TempUser tempUser = mTempUser;
		boolean show = false;
		if (cfgTemp == null) {
			LogUtil.i("not get cfg");

			user = tempUser;
			if (tempUser == null) {
				user = getTempFromSave(activity);
			}

			if (user != null) {

				if (user.hasBind) {
					LogUtil.i("has bind");
				} else {
					LogUtil.i("not bind");
					show = true;
				}
			} else {
				LogUtil.i("no temp");
			}

			return show;

		} else if (!"1".equalsIgnoreCase(cfgTemp.enable)) {
			LogUtil.i("cfg disable");

			user = tempUser;
			if (tempUser == null) {
				user = getTempFromSave(activity);
			}

			if (user != null && !user.hasBind) {
				LogUtil.i("has temp not bind");
				return true;
			} else {
				LogUtil.i("no temp yet");
			}

		} else {
			// A guest session is already active.
			if (hasTempLogin()) {
				LogUtil.i("bindding");
				return false;
			}
			user = tempUser;
			if (tempUser == null) {
				user = getTempFromSave(activity);
			}
			if (user != null && user.hasBind) {
				LogUtil.i("has bind");
			} else if (user == null && readEverNormalLoginFlag(activity)) {
				LogUtil.i("has normal login");
			} else {
				show = true;
			}
		}
		return show;
	}

	/**
	 * Deletes both copies of the guest record; the flag files are left for clearFlag.
	 */
	public void clearTemp(Context context) {
		String[] tempFiles = getTempFiles(context);
		for (String tempFile : tempFiles) {
			File file = new File(tempFile);
			if (file.exists()) {
				file.delete();
			}
		}
	}

	/**
	 * Only hasBind is reset in the saved record; the uid is kept and mTempUser is untouched.
	 */
	public void clearBind(Context context) {
		TempUser tempFromSave = getTempFromSave(context);
		if (tempFromSave != null) {
			tempFromSave.hasBind = false;
			saveTemp(context, tempFromSave);
		}
	}

	/**
	 * Payment is blocked when the session guest is unbound, or when the oauth data marks a temp
	 * user without a bind; with neither object set it returns true.
	 */
	public boolean checkCanPay() {
		LogUtil.i("checkCanPay");
		boolean canPay = true;
		if (mTempUser != null) {
			if (!mTempUser.hasBind) {
				LogUtil.i("temp not bind");
				canPay = false;
			}
		}
		if (mFNOauthData != null) {
			if (mFNOauthData.isTempUser()) {
				if (!mFNOauthData.hasBind()) {
					LogUtil.i("oauth not bind");
					canPay = false;
				}
			}
		}
		return canPay;
	}

	public TempUser getTempUser() {
		return mTempUser;
	}

	/**
	 * Turns off auto login and clears the session, but the saved files stay, so the next tempLogin
	 * sends the same uid.
	 */
	public void logout() {
		LogUtil.i("temp logout");
		setTempAuto(mActivity, false);
		reset();
	}

	/**
	 * mOauthStr becomes null rather than "", so the null check in doCheckBindResult skips
	 * rebuilding the oauth data.
	 */
	public void reset() {
		mTempUser = null;
		mOauthStr = null;
		isBinding = false;
	}

	/**
	 * Unlike hasTempLogin, this reads the saved file and ignores the session.
	 */
	public boolean hasTemp(Context context) {
		TempUser tempFromSave = getTempFromSave(context);
		if (tempFromSave == null) {
			return false;
		}
		if(isEmpty(tempFromSave.tempUid)){
			return false;
		}
		return true;
	}

	private String getTempFileName(Context context) {
		// Name is md5 of game id, "t", platform id, "d" and getmDid, plus ".0"; getFlagFileName
		// uses "u" and ".1", so the two files never share a name for the same ids.
		return SsjjFNUtility.md5(FNConfig.fn_gameId + "t" + FNConfig.fn_platformId + "d"
				+ SsjjFNLogManager.getInstance().getmDid()) + ".0";
	}

	private String getFlagFileName(Context context) {
		return SsjjFNUtility.md5(FNConfig.fn_gameId + "u" + FNConfig.fn_platformId + "d"
				+ SsjjFNLogManager.getInstance().getmDid()) + ".1";
	}

	private String[] getTempFiles(Context context) {
		String path = "/" + getTempFileName(context);
		// Two copies, one in app-private storage and one in external storage; saves write both,
		// and reads take the first that decodes.
		return new String[] { getDataPath(context) + path, getSDCardPath(context) + path };
	}

	private String[] getFlagFiles(Context context) {
		String path = "/" + getFlagFileName(context);
		return new String[] { getDataPath(context) + path, getSDCardPath(context) + path };
	}

	private String getDataPath(Context context) {
		// Creates the directory if it is missing so that later saveFile calls have somewhere to
		// write; the mkdirs result is not checked.
		File dir = context.getDir(SsjjFNUtility.dd(""), Context.MODE_PRIVATE);
		String path = dir.getAbsolutePath() + SsjjFNUtility.dd("");
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
		return path;
	}

	private String getSDCardPath(Context context) {
		File dir = Environment.getExternalStorageDirectory();
		String path = dir.getAbsolutePath() + SsjjFNUtility.dd("");
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
		return path;
	}

	private String decryptText(String text) {
		String result = "";
		try {
			// Key is the first 8 hex characters of md5(getmDid + game id + platform id + 's'), the
			// same as in encryptText, so a file only decrypts under the same ids. Any failure
			// returns "", and getTempFromSave then moves on to the next file.
			String keySrc = SsjjFNLogManager.getInstance().getmDid() + FNConfig.fn_gameId + FNConfig.fn_platformId + 's';
			String keyMd5 = SsjjFNUtility.md5(keySrc);
			result = SsjjFNUtility.decryptAES(text, keyMd5.substring(0, 8));
		} catch (Exception e) {
			LogUtil.e("err: " + e.getMessage());
		}
		return result;
	}

	private String encryptText(String text) {
		String result = "";
		try {
			String keySrc = SsjjFNLogManager.getInstance().getmDid() + FNConfig.fn_gameId + FNConfig.fn_platformId + 's';
			String keyMd5 = SsjjFNUtility.md5(keySrc);
			result = SsjjFNUtility.encryptAES(text, keyMd5.substring(0, 8));
		} catch (Exception e) {
			LogUtil.e("err: " + e.getMessage());
		}
		return result;
	}

	/**
	 * The same ciphertext goes to both paths; if encryption fails, "" is written.
	 */
	private void saveTemp(Context context, TempUser tu) {

		long timeStart = System.currentTimeMillis();

		String[] tempFiles = getTempFiles(context);
		for (String tempFile : tempFiles) {
			SsjjFNUtility.saveFile(tempFile, encryptText(tu.toString()));
		}

		LogUtil.i("save " + (System.currentTimeMillis() - timeStart) + "ms");

	}

	/**
	 * Tries the data path before external storage. A decrypted text that fails to parse still
	 * yields a TempUser, possibly with an empty uid, which is why hasTemp rechecks the uid.
	 */
	private TempUser getTempFromSave(Context context) {

		long timeStart = System.currentTimeMillis();

		String[] tempFiles = getTempFiles(context);
		for (String tempFile : tempFiles) {
			String s = SsjjFNUtility.readFile(tempFile);
			if (!isEmpty(s)) {
				s = decryptText(s);
				LogUtil.i(s + "");
				if (!isEmpty(s)) {
					TempUser tu = new TempUser();
					tu.from(s);
					return tu;
				}
			}
		}
		LogUtil.i("read " + (System.currentTimeMillis() - timeStart) + "ms");
		return null;
	}

	private boolean isEmpty(String s) {
		if (s == null || s.trim().length() == 0 || s.equalsIgnoreCase("null")) {
			return true;
		}
		return false;
	}

	public void onSetOauthData(Activity activity, String oauthStr) {
		// Acts only during a guest session: it stores the oauth data for checkCanPay and schedules
		// the bind prompt when the account is a temp user without a bind.
		if (!hasTempLogin()) {
			LogUtil.i("temp setOauthData cancel: temp not login");
			return;
		}

		LogUtil.i("temp setOauthData");

		mFNOauthData = new FNOauthData(oauthStr);
		if (mFNOauthData.isTempUser()) {
			if (!mFNOauthData.hasBind()) {
				int bindDelayMs = getBindDelayTimeMs();
				checkShowBindWarnDialogDelay(activity, bindDelayMs);
			}
		}
	}

	private int getBindDelayTimeMs() {
		// Defaults to 1800 s when there is no config; e.g. a bindDelay of 600 gives 600000 ms, and
		// 0 or less turns the prompt off.
		int delaySec = 1800;
		SsjjFNConfig.CfgItemTemp temp = SsjjFNConfig.getInstance().cfgTempUser;
		if (temp != null) {
			delaySec = temp.bindDelay;
		}
		return delaySec * 1000;
	}

	private Timer mTimerBindDelay = null;

	private void checkShowBindWarnDialogDelay(final Activity activity, int delayMs) {

		// Any earlier timer is cancelled first, so at most one prompt is pending.
		cancelShowBindDelay();

		if (delayMs <= 0) {
			return;
		}
		if (!hasTempLogin()) {
			LogUtil.i("checkBindDelay cancel: temp not login");
			return;
		}

		LogUtil.i("bind delay " + delayMs);

		mTimerBindDelay = new Timer();
		// The TimerTask runs on the Timer's own thread, so the dialog is posted to the UI thread.
		mTimerBindDelay.schedule(new TimerTask() {

			@Override
			public void run() {
				LogUtil.i("bind delay on");
				activity.runOnUiThread(new Thread() {
					public void run() {
						showBindDialogFromTimer(activity);
					}
				});
			}
		}, delayMs);
	}

	public void setBindLoginType(String type) {
		mBindType = type;
	}

	public void setCheckBindListener(SsjjFNCheckBindListener l) {
		mSsjjFNCheckBindListener = l;
	}

	/**
	 * Where the check-bind listener reports back; it may be called from any thread, and the work
	 * is moved to mActivity's UI thread.
	 */
	public void onSetCheckBindResult(final boolean canBind, final String msg) {

		if (!hasTempLogin()) {
			LogUtil.i("onSetCheckBindResult cancel: temp not login");
			return;
		}

		if (mActivity != null) {
			mActivity.runOnUiThread(new Thread() {

				public void run() {
					doCheckBindResult(canBind, msg);
				}
			});
		}

	}

	/**
	 * Uid of the account to bind, taken from the oauth response in doBindLoginSucc and cleared at
	 * the end of doCheckBindResult.
	 */
	private String mBindUid = "";

	private void doCheckBindResult(boolean canBind, String msg) {

		// Each failed precondition hides the loading dialog, shows a toast and logs the adapter
		// out, so the account logged in for binding does not stay active.
		if (isEmpty(mBindUid)) {
			FNDialog.getInstance().hideLoadingDialog();
			Toast.makeText(mActivity, "绑定失败：bindUid为空", Toast.LENGTH_SHORT).show();
			LogUtil.e("bind err: bindUid is empty");
			logoutAdapter(mActivity);
			return;
		}
		if (mTempUser == null) {
			FNDialog.getInstance().hideLoadingDialog();
			Toast.makeText(mActivity, "绑定失败：游客未登录", Toast.LENGTH_SHORT).show();
			LogUtil.e("bind err: tempUser is null");
			logoutAdapter(mActivity);
			return;
		}
		if (isEmpty(mTempUser.tempUid)) {
			FNDialog.getInstance().hideLoadingDialog();
			Toast.makeText(mActivity, "绑定失败：游客uid为空", Toast.LENGTH_SHORT).show();
			LogUtil.e("bind err: tempUser.tempUid is empty");
			logoutAdapter(mActivity);
			return;
		}

		if (canBind) {
			sendEvent("temp_bind_check_bind_succ");
			// tempBind's callback runs later, from the task's onPostExecute.
			tempBind(mActivity, mTempUser.tempUid, mBindUid, new SsjjFNListener() {
				@Override
				public void onCallback(int code, String msg, SsjjFNParams params) {
					FNDialog.getInstance().hideLoadingDialog();
					if (code == 0) {
						sendEvent("temp_bind_do_succ");
						Toast toast = Toast.makeText(mActivity, "绑定成功", Toast.LENGTH_SHORT);
						toast.show();
						mTempUser.hasBind = true;
						saveTemp(mActivity, mTempUser);

						// Builds oauth data whose uid and name are the guest's and whose rawUid
						// and rawName are the bound account's.
						if (mOauthStr != null) {
							FNOauthData fnOauthData = new FNOauthData(mOauthStr);

							mFNOauthData = new FNOauthData();
							mFNOauthData.code = 1;
							mFNOauthData.msg = "";
							mFNOauthData.uid = mTempUser.tempUid;
							mFNOauthData.name = mTempUser.tempName;
							mFNOauthData.rawUid = fnOauthData.uid;
							mFNOauthData.rawName = fnOauthData.name;
							mFNOauthData.isTempUser = true;
							setTempAuto(mActivity, false);
						}

					} else {
						sendEvent("temp_bind_do_fail", "(" + code + ")" + msg);
						FNDialog.showConfirmDialog(mActivity, "温馨提示", "绑定失败：" + msg, "知道了");
						logoutAdapter(mActivity);
					}
				}
			});
		} else {
			sendEvent("temp_bind_check_bind_fail");
			FNDialog.getInstance().hideLoadingDialog();
			logoutAdapter(mActivity);
			FNDialog.showConfirmDialog(mActivity, "温馨提示", "绑定失败：" + msg, "知道了");
		}
		// Cleared as soon as tempBind is started, not when it finishes; the bind callback does not
		// read it.
		mBindUid = "";
	}

	private void logoutAdapter(Activity activity) {
		// The empty listener keeps the adapter's logout callbacks from reaching the game, and
		// oldUserListener is restored afterwards, even if it is null.
		SsjjEVDEVAN.getInstance().setUserListener(emptyLoginUserListener);
		SsjjEVDEVAN.getInstance().logoutAdapterOnly(activity);
		SsjjEVDEVAN.getInstance().setUserListener(oldUserListener);
	}

	// 临时绑定用login接口的回调处理
	private void doBindLoginSucc(SsjjFNUser user) {
		// The game's listener is restored first, so every later branch, including failures, runs
		// with it in place.
		isBinding = false;
		SsjjEVDEVAN.getInstance().setUserListener(oldUserListener);
		if (user == null) {
			sendEvent("temp_bind_login_succ_user_null");
			Toast.makeText(mActivity, "绑定失败：登录用户为空", Toast.LENGTH_SHORT).show();
			return;
		}
		sendEvent("temp_bind_login_succ");

		FNDialog.getInstance().showLoadingDialog(mActivity, "正在绑定...", null);

		startOauth(mActivity, user, new SsjjFNListener() {

			@Override
			public void onCallback(int code, String msg, SsjjFNParams params) {

				FNDialog.getInstance().hideLoadingDialog();

				// startOauth always sends params; oauthStr is "" when the request threw.
				String oauthStr = params.get("oauthStr");

				FNOauthData fnOauthData = new FNOauthData(oauthStr);
				if (fnOauthData.isUidAvail()) {

					mOauthStr = oauthStr;

					LogUtil.i("登录验证成功");

					// An account that is already bound counts as success only if its uid equals
					// the guest uid; any other bound account fails and is logged out.
					if (fnOauthData.hasBind()) {
						sendEvent("temp_bind_oauth_succ_but_has_bind");
						LogUtil.i("该帐号有绑定");

						String msgBind = FNMsg.MSG_OAUTH_HAS_BIND;

						if (mTempUser != null && mTempUser.tempUid != null
								&& mTempUser.tempUid.equals(fnOauthData.uid)) {
							LogUtil.i("该帐号有绑定，直接设置绑定成功，不用重新绑定");

							Toast toast = Toast.makeText(mActivity, "绑定成功", Toast.LENGTH_SHORT);
							toast.show();
							mTempUser.hasBind = true;
							saveTemp(mActivity, mTempUser);

							mFNOauthData = new FNOauthData();
							mFNOauthData.code = 1;
							mFNOauthData.msg = "";
							mFNOauthData.uid = mTempUser.tempUid;
							mFNOauthData.name = mTempUser.tempName;
							mFNOauthData.rawUid = fnOauthData.uid;
							mFNOauthData.rawName = fnOauthData.name;
							mFNOauthData.isTempUser = true;

						} else {
							LogUtil.i("绑定失败：" + msgBind);
							FNDialog.showConfirmDialog(mActivity, "温馨提示", "绑定失败：" + msgBind, "知道了");
							logoutAdapter(mActivity);
						}

					} else {

						sendEvent("temp_bind_oauth_succ");
						/*
						 * ============== 如果该uid没绑定，则做临时绑定 ==============
						 */
						String uid = fnOauthData.uid;
						mBindUid = uid;

						// With no check-bind listener set, the bind is treated as allowed.
						if (mTempUser != null) {// 还得验证登录用户能不能用
							FNDialog.getInstance().showLoadingDialog(mActivity, "绑定中...", new OnCancelListener() {

								@Override
								public void onCancel(DialogInterface dialog) {
									LogUtil.i("取消绑定进度框");
								}

							});

							if (mSsjjFNCheckBindListener != null) {
								mSsjjFNCheckBindListener.onCheckBind(mTempUser.tempUid, uid);
							} else {
								LogUtil.e("蜂鸟绑定接口未接好，未调用 SsjjEVDEVAN.getInstance().setCheckBindListener(listener)");
								// Even on the UI thread this posts, so doCheckBindResult runs only
								// after the current callback returns.
								onSetCheckBindResult(true, "");
							}

						} else {
							logoutAdapter(mActivity);
							Toast toast = Toast.makeText(mActivity, "绑定失败：游客未登录", Toast.LENGTH_SHORT);
							toast.show();
						}
					}
				} else {
					sendEvent("temp_bind_oauth_err", msg);
					LogUtil.i("登录验证失败：" + msg);
					FNDialog.showConfirmDialog(mActivity, "温馨提示", "绑定失败：" + msg, "知道了");
					logoutAdapter(mActivity);
				}
			}

		});

	}

	/**
	 * Sends a GET with name, uid and ext to the URL from SsjjFNUtility.dd. An exception sets code
	 * 1 and the message, and the result stays "".
	 */
	private void startOauth(final Context context, final SsjjFNUser user, final SsjjFNListener listener) {

		sendEvent("temp_bind_oauth_start");
		new AsyncTask<String, String, String>() {

			int code = 0;
			String errMsg = "";

			@Override
			protected String doInBackground(String... params) {

				String ret = "";

				String loginUrl = SsjjFNUtility.dd("");
				try {
					SsjjFNParameters sp = new SsjjFNParameters();
					sp.add("name", user.name);
					sp.add("uid", user.uid);
					sp.add("ext", user.ext);
					ret = SsjjFNUtility.openUrl(context, loginUrl, "GET", sp);
				} catch (Exception e) {
					e.printStackTrace();
					code = 1;
					errMsg = e.getMessage() + "";
				}

				return ret;

			}

			protected void onPostExecute(String result) {

				LogUtil.i("oauth ret：" + result);

				SsjjFNParams params = new SsjjFNParams();
				params.add("oauthStr", result);
				listener.onCallback(code, errMsg, params);
			};

		}.execute();
	}

	private void tempBind(Activity activity, final String uidTemp, final String uid, final SsjjFNListener listener) {

		mActivity = activity;

		sendEvent("temp_bind_do");

		// Drops any running guest login, so its result cannot overwrite state during the bind.
		cancelTempLogin();

		FNDialog.getInstance().showLoadingDialog(mActivity, "正在绑定...", null);

		mTempBindTask = SsjjFNLogManager.getInstance().new TempBindTask(activity, uidTemp, uid) {

			protected void onPostExecute(String result) {

				if (hasCancel) {
					return;
				}

				cancelBindLogin();

				FNDialog.getInstance().hideLoadingDialog();

				if (listener != null) {
					// Server code 1 maps to callback 0; a null result, an unparsable reply or any
					// other code maps to 1.
					if (result == null) {

						String msg = "请求有误";
						if (errMsg != null && errMsg.trim().length() > 0) {
							msg = "请求有误 (" + errMsg + ")";
						}
						sendEvent("temp_bind_fail_req_err", errMsg);
						listener.onCallback(1, msg, null);
					} else {

						// 解析返回
						NetData data = NetData.parse(result);
						if (data == null) {
							sendEvent("temp_bind_fail_ret_err");
							listener.onCallback(1, "返回有误", null);
						} else {
							if (data.code == 1) {
								sendEvent("temp_bind_succ");
								TempUser tu = new TempUser();
								tu.tempUid = uidTemp;
								tu.hasBind = true;
								tu.bindType = mBindType;

								listener.onCallback(0, data.msg + "", null);
							} else {
								sendEvent("temp_bind_fail", "(" + data.code + ")" + data.msg);
								listener.onCallback(1, data.msg + "", null);
							}
						}
					}
				}

			}
		};
		mTempBindTask.execute();
	}

	/**
	 * The bind button starts the login for binding; cancelling only clears isBinding.
	 */
	protected void showBindDialogFromPay(Activity activity) {
		sendEvent("temp_show_bind_dlg_pay");
		final String msg = FNMsg.MSG_BIND_WHEN_PAY;
		showBindDialog(activity, msg, new SsjjFNListener() {

			@Override
			public void onCallback(int code, String msg, SsjjFNParams params) {
				if (code == CODE_START_BIND) {
					callLoginForBind(activity);
				} else {
					isBinding = false;
				}
			}
		});
	}

	private void showBindDialogFromTimer(Activity activity) {
		final String msg = FNMsg.MSG_BIND_DELAY;
		sendEvent("temp_show_bind_dlg_delay");
		showBindDialog(activity, msg, new SsjjFNListener() {

			@Override
			public void onCallback(int code, String msg, SsjjFNParams params) {
				if (code == CODE_START_BIND) {
					callLoginForBind(activity);
				} else {
					isBinding = false;
				}
			}
		});
	}

	private void showBindDialog(final Activity activity, String msg, final SsjjFNListener listener) {
		mActivity = activity;
		// Closes any open bind dialog first, so only one is shown at a time.
		cancelBindDialog();

		isBinding = true;

		Builder builder = SsjjFNUtility.getDialogBuilder(activity);
		builder.setTitle("温馨提示");
		builder.setMessage(msg);
		builder.setPositiveButton("立即绑定", new OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				mBindDialog = null;
				sendEvent("temp_show_bind_dlg_click_bind");
				if (listener != null) {
					listener.onCallback(CODE_START_BIND, "", null);
				}
			}
		});

		builder.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				mBindDialog = null;
				isBinding = false;
				sendEvent("temp_show_bind_dlg_cancel");
				if (listener != null) {
					listener.onCallback(CODE_CANCEL_BIND, "", null);
				}
			}
		});

		mBindDialog = builder.create();
		// Dismissal by any route clears the reference, so cancelBindDialog never acts on a closed
		// dialog.
		mBindDialog.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				mBindDialog = null;
			}
		});
		mBindDialog.show();
	}

	/**
	 * Safe to call with no dialog; a dialog already hidden is only dropped.
	 */
	public void cancelBindDialog() {
		if (mBindDialog != null) {
			if (mBindDialog.isShowing()) {
				mBindDialog.dismiss();
			}
			mBindDialog = null;
		}
	}

	/**
	 * Stops the delay timer and both tasks; an open bind dialog is left as is.
	 */
	public void release() {
		cancelShowBindDelay();
		cancelTempLogin();
		cancelBindLogin();
	}

	public void cancelShowBindDelay() {
		if (mTimerBindDelay != null) {
			try {
				mTimerBindDelay.cancel();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mTimerBindDelay = null;
		}
	}

	public void cancelBindLogin() {
		if (mTempBindTask != null) {
			mTempBindTask.hasCancel = true;
			if (!mTempBindTask.isCancelled()) {
				mTempBindTask.cancel(true);
			}
			mTempBindTask = null;
		}
	}

	/**
	 * The normal-login marker is saved only when there is no guest record, either in the session
	 * or on disk.
	 */
	public void checkAndSaveNormalLoginFlag(Context context) {
		TempUser tu = mTempUser;
		if (tu == null) {
			tu = getTempFromSave(context);// 有保存过就会返回
		}
		if (tu == null) {
			saveEverNormalLoginFlag(context, true);
		}
	}

	public void saveEverTempLoginFlag(Context context, boolean b) {
		saveFileFlag(context, KEY_EVER_TEMP_LOGIN, b);
	}

	public boolean readEverTempLoginFlag(Context context) {
		return getFileFlag(context, KEY_EVER_TEMP_LOGIN, false);
	}

	public void saveEverNormalLoginFlag(Context context, boolean b) {
		saveFileFlag(context, KEY_EVER_NORMAL_LOGIN, b);
	}

	public boolean readEverNormalLoginFlag(Context context) {
		return getFileFlag(context, KEY_EVER_NORMAL_LOGIN, false);
	}

	/**
	 * Clears the auto-login preference and deletes both flag files; the guest record files stay.
	 */
	public void clearFlag(Context context) {
		setTempAuto(context, false);
		String[] flagFiles = getFlagFiles(context);
		for (String path : flagFiles) {
			File file = new File(path);
			if (file.exists()) {
				file.delete();
			}
		}
	}

	/**
	 * Auto login applies only when no guest session is active.
	 */
	public boolean checkAuto(Context context) {
		boolean auto = false;
		if (!hasTempLogin()) {
			auto = getPrefFlag(context, KEY_AUTO, false);
		}
		return auto;
	}

	private void savePrefFlag(Context context, String key, boolean b) {
		if (context != null) {
			context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).edit().putBoolean(key, b).commit();
		} else {
			LogUtil.e("save pref err: context is null");
		}
	}

	private boolean getPrefFlag(Context context, String key, boolean def) {
		// Unlike savePrefFlag, this has no null check on context.
		return context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).getBoolean(key, def);
	}

	/**
	 * The first file whose text parses as JSON decides the result, even without the key; e.g. a
	 * first file {"a":true} returns def for another key without reading the second file.
	 */
	private boolean getFileFlag(Context context, String key, boolean def) {
		boolean result = def;
		String[] flagFiles = getFlagFiles(context);
		for (String path : flagFiles) {
			String text = SsjjFNUtility.readFile(path);
			if (!isEmpty(text)) {
				try {
					JSONObject jo = new JSONObject(text);
					if (jo.has(key)) {
						result = jo.getBoolean(key);
					}
					return result;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * Read-modify-write per file keeps the other keys; each copy is updated on its own, so
	 * unparsable text in one copy is replaced by a JSON object holding only this key.
	 */
	private void saveFileFlag(Context context, String key, boolean b) {
		String[] flagFiles = getFlagFiles(context);
		for (String path : flagFiles) {
			String text = SsjjFNUtility.readFile(path);
			JSONObject jo = null;
			if (!isEmpty(text)) {
				try {
					jo = new JSONObject(text);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (jo == null) {
				jo = new JSONObject();
			}
			try {
				jo.put(key, b);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			text = jo == null ? "" : jo.toString();
			SsjjFNUtility.saveFile(path, text);
		}
	}

	protected void sendEvent(String eventName) {
		sendEvent(eventName, "");
	}

	/**
	 * A non-empty extra is added as "channel#extra"; e.g. extra "(3)err" gives channel +
	 * "#(3)err".
	 */
	protected void sendEvent(String eventName, String extra) {
		String channel = SsjjFNLogManager.getInstance().getChannel();
		if (!isEmpty(extra)) {
			channel = SsjjFNLogManager.getInstance().getChannel() + "#" + extra;
		}
		LogUtil.i("send " + eventName + " -> " + extra);
		SsjjFNLogManager.getInstance().sendEvent(mActivity, SsjjFNLogManager.fnPlatId, eventName, channel);
	}

	public String getBindType() {
		// "" when there is no session guest; otherwise the bindType of the session record.
		if (mTempUser == null) {
			return "";
		}
		return mTempUser.bindType;
	}
}

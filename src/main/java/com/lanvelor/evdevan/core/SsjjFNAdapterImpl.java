/*
 * Acts as a single front for the game SDK: each call is passed first to one base adapter, set
 * through setSsjjFNAdapter, and then to each plugin adapter that init loaded by reflection.
 * setSsjjFNAdapter should come first, then init, which reloads the plugins and starts them. Login
 * status, uid and the last entered role are kept here, so logLoginFinish must run before the role
 * and level log calls, and logEnterGame supplies the role data used for share links. Config flags
 * can block login and pay before any adapter sees the call. Most forwarding runs inside one try
 * block, so an exception from one adapter skips the plugins after it.
 */
package com.lanvelor.evdevan.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.lanvelor.evdevan.core.entity.LoginData;
import com.lanvelor.evdevan.core.entity.SsjjFNProduct;
import com.lanvelor.evdevan.core.listener.SsjjFNExitDialogListener;
import com.lanvelor.evdevan.core.listener.SsjjFNExitListener;
import com.lanvelor.evdevan.core.listener.SsjjFNInitListener;
import com.lanvelor.evdevan.core.listener.SsjjFNPayListener;
import com.lanvelor.evdevan.core.listener.SsjjFNUpdateListener;
import com.lanvelor.evdevan.core.listener.SsjjFNUserListener;
import com.lanvelor.evdevan.core.listener.SsjjFNUserListenerImpl;
import com.lanvelor.evdevan.core.share.process.ShareManager;
import com.lanvelor.evdevan.lang.SsjjFNLang;

import java.util.ArrayList;
import java.util.List;

/**
 * 代理
 * 
 */
class SsjjFNAdapterImpl extends SsjjFNAdapter {

	/**
	 * Plugin adapters, in the order their names were listed. loadPluginTool rebuilds this list on
	 * each init, and every forwarded call reaches them after the base adapter.
	 */
	private final List<SsjjFNAdapter> mPluginToolList = new ArrayList<SsjjFNAdapter>();

	/**
	 * Makes initPlugin run only once per loadPluginTool. loadPluginTool resets it.
	 */
	private boolean mHasInitPlugin = false;

	/**
	 * Activity from the most recent init. logEnterGame uses it to post share links, and it is null
	 * until init runs.
	 */
	private Activity mContext;

	/**
	 * Base adapter. Only init and logEnterGame check it for null. Everywhere else it is used
	 * directly, so a null surfaces as an exception: most methods catch and print it, but
	 * getUserListener, isSurportFunc, login, pay, setUserListener and logoutAdapterOnly throw it.
	 */
	private SsjjFNAdapter mSsjjFNAdapter = null;
	/**
	 * Wrapper built by setUserListener around the game's listener. It is the fallback in
	 * getUserListener and reports a login that config has closed; it is null until setUserListener
	 * runs.
	 */
	private SsjjFNUserListener mSsjjFNUserListener = null;
	/**
	 * logLoginFinish sets this and login clears it; checkLogApi reads it.
	 */
	private boolean hasInvokeLoginFinish = false;
	/**
	 * Uid from the last logLoginFinish, copied into the role snapshot. It stays "" if
	 * logLoginFinish was never called.
	 */
	private String mUid = "";
	/**
	 * Role snapshot rebuilt on each logEnterGame and passed to ShareManager by logEnterGame and
	 * onNewIntent. It is null before the first logEnterGame.
	 */
	private LoginData mLoginData = null;

	/**
	 * 检测调用接口顺序是否错误<br>
	 * 
	 * @param funcName
	 *            接口名称
	 */
	private void checkLogApi(String funcName) {
		// Only logs the error, and the caller goes on forwarding anyway. For example, logRoleLevel
		// before logLoginFinish logs this message and still reaches every adapter.
		if (!hasInvokeLoginFinish) {
			LogUtil.e("调用错误：" + funcName
					+ "() 接口调用顺序错误！请在 logLoginFinish(uid) 之后再调用！");
		}
	}



	/**
	 * Initializes each plugin with a listener that ignores the outcome, so a plugin's init failure
	 * never reaches the game. Each init gets its own try, so a plugin that throws does not stop
	 * the rest. During one init this may be called up to three times (success callback, failure
	 * callback, end of init); the flag makes only the first call do anything.
	 */
	private void initPlugin(Activity activity) {
		if (mHasInitPlugin) {
			return;
		}
		mHasInitPlugin = true;
		for (final SsjjFNAdapter adapter : mPluginToolList) {
			try {
				adapter.init(activity, new SsjjFNInitListener() {

					@Override
					public void onSucceed() {
					}

					@Override
					public void onFailed(String msg) {
					}
				});
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Tells whether serverId is covered by a "|"-separated list, ignoring case. A null or blank
	 * list, a null serverId, or "all" covers every server. For example, "s1|S2" covers "s2" but
	 * not "s3". Entries are not trimmed, so "s1| s2" does not cover "s2".
	 */
	private boolean isInServers(String servers, String serverId) {
		if (serverId == null || servers == null || servers.trim().length() <= 0) {
			return true;
		}
		if ("all".equalsIgnoreCase(servers)) {
			return true;
		}
		// The pipe is escaped because split takes a regex; an unescaped | would split between
		// every character.
		String[] arr = servers.split("\\|");
		for (String str : arr) {
			if (serverId.equalsIgnoreCase(str)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 设置 SsjjFNAdapter 实例
	 * 
	 * @param adapter
	 *            adapter 实例
	 */
	public void setSsjjFNAdapter(SsjjFNAdapter adapter) {
		mSsjjFNAdapter = adapter;
	}

	/**
	 * 获取 SsjjFNAdapter 实例
	 * 
	 * @return SsjjFNAdapter 实例
	 */
	public SsjjFNAdapter getSsjjFNAdapter() {
		return mSsjjFNAdapter;
	}

	/**
	 * Rebuilds the plugin list on every init. Names come from the string resource
	 * fn_plugin_tool_list first, falling back to assets fnres/fn_plugin_tool.list, separated by
	 * "|". For example "a|b" loads com.lanvelor.evdevan.tool.a.FNToolAdapter and
	 * com.lanvelor.evdevan.tool.b.FNToolAdapter; a name whose class is missing or has no public no-arg
	 * constructor is logged and skipped.
	 */
	private void loadPluginTool(Activity activity) {
		// Clearing the list and resetting the flag lets a second init reload the plugins and start
		// them again, instead of adding duplicates.
		mPluginToolList.clear();
		mHasInitPlugin = false;
		String[] arr = null;
		try {
			int resId = SsjjFNUtility.getStringId(activity, "fn_plugin_tool_list");
			// A positive id means the resource exists; otherwise the assets file is tried.
			if (resId > 0) {
				String str = activity.getText(resId).toString();
				arr = str.split("\\|");
			}
			if (arr == null || arr.length == 0) {
				String str = SsjjFNUtility.readTextFromAssets(activity, "fnres/fn_plugin_tool.list");
				if (str != null && str.trim().length() > 0) {
					arr = str.split("\\|");
				}
			}
		} catch (Exception e) {
			// If reading fails before any names are split, arr stays null and no plugins load.
			LogUtil.e("plugin tool err: " + e.getMessage());
		}
		if (arr == null || arr.length <= 0) {
			return;
		}
		for (String s : arr) {
			String fullClsName = "com.lanvelor.evdevan.tool." + s + ".FNToolAdapter";
			try {
				Class<?> cls = Class.forName(fullClsName);
				// A class that is not an SsjjFNAdapter throws ClassCastException here, which is
				// caught and logged like a missing class.
				SsjjFNAdapter adapter = (SsjjFNAdapter) (cls.getConstructor().newInstance());
				mPluginToolList.add(adapter);
			} catch (Exception e) {
				LogUtil.e("plugin tool err: " + e.getMessage());
				LogUtil.e("plugin tool not fount: " + fullClsName);
			}
		}
	}

	@Override
	public void checkAndUpdateVersion(final Activity activity, final SsjjFNUpdateListener updateListener) {
		LogUtil.log("checkAndUpdateVersion");
		// The Thread object is used only as a Runnable. runOnUiThread calls its run on the UI
		// thread, and no new thread is started.
		activity.runOnUiThread(new Thread() {
			@Override
			public void run() {
				// The base adapter is asked first, then each plugin. An exception from one adapter
				// skips the plugins after it.
				try {
					mSsjjFNAdapter.checkAndUpdateVersion(activity, updateListener);
					for (SsjjFNAdapter adapter : mPluginToolList) {
						adapter.checkAndUpdateVersion(activity, updateListener);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void exit(SsjjFNExitListener exitListener) {
		LogUtil.log("exit");
		try {
			// The temp manager is released before any adapter is told to exit.
			SsjjFNTempManager.getInstance().release();
			mSsjjFNAdapter.exit(exitListener);
			for (SsjjFNAdapter adapter : mPluginToolList) {
				adapter.exit(exitListener);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public SsjjFNUserListener getUserListener() {
		LogUtil.i("getUserListener");
		// The base adapter's own listener is preferred. Before setUserListener runs, both it and
		// the fallback may be null.
		SsjjFNUserListener listener = mSsjjFNAdapter.getUserListener();
		if (listener == null) {
			listener = mSsjjFNUserListener; // 如果基础SDK，没有默认初始化，则用框架默认的
		}
		return listener;
	}

	@Override
	public void hideFloatBar(Activity activity) {
		LogUtil.log("hideFloatBar");
		try {
			mSsjjFNAdapter.hideFloatBar(activity);
			for (SsjjFNAdapter adapter : mPluginToolList) {
				adapter.hideFloatBar(activity);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void init(final Activity activity, final SsjjFNInitListener initListener) {

		LogUtil.log("init, lang = " + SsjjFNLang.TAG + "  sdkVersion = " + "2.6.6.1");

		// The activity is stored and the plugins loaded before the base init, so that its
		// callbacks find the plugin list ready.
		mContext = activity;
		// Start time for the elapsed milliseconds in the callback logs and the end log.
		final long start = System.currentTimeMillis();
		loadPluginTool(activity);
		
		// Without a base adapter, initListener is never called, though the plugins are still
		// initialized at the end of init.
		if (mSsjjFNAdapter != null) {
			mSsjjFNAdapter.init(activity, new SsjjFNInitListener() {

				@Override
				public void onSucceed() {
					// The plugins start whether the base init succeeds or fails. If this callback
					// runs after init has returned, the call at the end of init has already
					// started them, and this call does nothing.
					initPlugin(activity);
					LogUtil.log("init cb succ " + (System.currentTimeMillis() - start) + "ms");

					if (initListener != null) {
						initListener.onSucceed();
					}
				}

				@Override
				public void onFailed(String msg) {
					initPlugin(activity);
					LogUtil.log("init cb fail " + (System.currentTimeMillis() - start) + "ms" + " " + msg);
					if (initListener != null) {
						initListener.onFailed(msg);
					}
				}

			});
		}

		// Runs as soon as the base init returns, so with an asynchronous base SDK the plugins
		// start before its callback arrives.
		initPlugin(activity);
		LogUtil.log("plat init end " + (System.currentTimeMillis() - start) + "ms");
	}

	@Override
	public boolean invoke(Activity activity, String func, SsjjFNParams params, SsjjFNListener listener) {
		// The first adapter to return true handles the call: the base adapter first, then the
		// plugins in list order. A thrown error counts as false, and the result is false if no
		// adapter accepts.
		boolean ret = false;
		try {
			ret = mSsjjFNAdapter.invoke(activity, func, params, listener);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		if (ret) {
			return ret;
		}
		for (SsjjFNAdapter adapter : mPluginToolList) {
			try {
				ret = adapter.invoke(activity, func, params, listener);
			} catch (Throwable e) {
				e.printStackTrace();
			}
			if (ret) {
				return ret;
			}
		}
		return ret;
	}

	@Override
	public boolean isSurportFunc(String func) {
		// 基础SDK不支持时，再询问各插件
		boolean ret = mSsjjFNAdapter.isSurportFunc(func);
		if (ret) {
			return ret;
		}

        // Same first-true order as invoke, but without exception handling, so a throwing plugin
        // ends the search with an exception.
        for (SsjjFNAdapter adapter : mPluginToolList) {
			ret = adapter.isSurportFunc(func);
			if (ret) {
				return ret;
			}
        }
		return ret;
	}

	@Override
	public void logCreateRole(String roleId, String roleName, String serverId, String serverName) {

		checkLogApi("logCreateRole");

		LogUtil.log("logCreateRole");

		// Builds one line per argument for a single info log.
		String str = "";
		str += "roleId = " + roleId;
		str += "\nroleName = " + roleName;
		str += "\nserverId = " + serverId;
		str += "\nserverName = " + serverName;
		LogUtil.i(str);

		try {
			mSsjjFNAdapter.logCreateRole(roleId, roleName, serverId, serverName);
			for (SsjjFNAdapter adapter : mPluginToolList) {
				adapter.logCreateRole(roleId, roleName, serverId, serverName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void logEnterGame(String roleId, String roleName, String roleLevel, String serverId, String serverName) {
		checkLogApi("logEnterGame");

		LogUtil.log("logEnterGame");

		String str = "";
		str += "roleId = " + roleId;
		str += "\nroleName = " + roleName;
		str += "\nroleLevel = " + roleLevel;
		str += "\nserverId = " + serverId;
		str += "\nserverName = " + serverName;
		LogUtil.i(str);

		// 记录角色信息，供分享链接使用
		mLoginData = new LoginData();
		// Holds "" if logLoginFinish was never called, since that is mUid's starting value.
		mLoginData.uid = mUid;
		mLoginData.roleId = roleId;
		mLoginData.roleName = roleName;
		mLoginData.roleLevel = roleLevel;
		mLoginData.serverId = serverId;
		mLoginData.serverName = serverName;

		try {
			// The log manager records the entry before the adapters do.
			SsjjFNLogManager.getInstance().logEnterGame(roleId, roleName, roleLevel, serverId, serverName);

			if (mSsjjFNAdapter != null) {
				mSsjjFNAdapter.logEnterGame(roleId, roleName, roleLevel, serverId, serverName);
			}

			for (SsjjFNAdapter adapter : mPluginToolList) {
				adapter.logEnterGame(roleId, roleName, roleLevel, serverId, serverName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A separate try, so the share link is still posted after a forwarding failure. Before
		// init, mContext and the intent passed are both null.
		try {
			ShareManager.getInstance().postLink(mContext, mContext == null ? null : mContext.getIntent(), mLoginData);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void logLoginFinish(String uid) {
		// The uid and the flag are stored before forwarding, so later log calls pass checkLogApi
		// even if an adapter throws here.
		mUid = uid;
		hasInvokeLoginFinish = true;

		// A uid with 3 or more non-blank characters is left out of the log; a shorter one or null
		// is shown, e.g. "ab" logs "logLoginFinish(ab)".
		if (uid != null && uid.trim().length() >= 3) {
			LogUtil.log("logLoginFinish");
		} else {
			LogUtil.log("logLoginFinish(" + uid + ")");
		}
		try {
			mSsjjFNAdapter.logLoginFinish(uid);
			for (SsjjFNAdapter adapter : mPluginToolList) {
				adapter.logLoginFinish(uid);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}

	@Override
	public void logRoleLevel(String roleLevel, String serverId) {
		checkLogApi("logRoleLevel");

		LogUtil.log("logRoleLevel");

		String str = "";
		str += "roleLevel = " + roleLevel;
		str += "\nserverId = " + serverId;
		LogUtil.i(str);

		try {
			mSsjjFNAdapter.logRoleLevel(roleLevel, serverId);
			for (SsjjFNAdapter adapter : mPluginToolList) {
				adapter.logRoleLevel(roleLevel, serverId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void logSelectServer(String roleLevel, String userName, String serverId) {
		checkLogApi("logSelectServer");

		LogUtil.log("logSelectServer");

		String str = "";
		str += "roleLevel = " + roleLevel;
		str += "\nuserName = " + userName;
		str += "\nserverId = " + serverId;
		LogUtil.i(str);

		try {
			mSsjjFNAdapter.logSelectServer(roleLevel, userName, serverId);
			for (SsjjFNAdapter adapter : mPluginToolList) {
				adapter.logSelectServer(roleLevel, userName, serverId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void login(final Activity activity) {
		LogUtil.log("login");
		// Clearing the flag means log calls made between login and the next logLoginFinish report
		// the ordering error.
		hasInvokeLoginFinish = false;
		try {
			// When config disables login, a close_login event is sent and a dialog is shown on the
			// UI thread; no adapter receives the login. The config message is used if it is
			// non-blank, and pressing OK reports onLoginFailed through the wrapper, if one is set.
			if (SsjjFNConfig.getInstance().isDisabled(SsjjFNConfig.TYPE_LOGIN)) {
				SsjjFNLogManager.getInstance().sendEvent(activity, SsjjFNLogManager.fnPlatId, "close_login", "");
				String msgFinal = "亲，系统维护，登录暂时关闭哦~~";
				if (SsjjFNConfig.getInstance().login.msg != null && SsjjFNConfig.getInstance().login.msg.trim().length() > 0) {
					msgFinal = SsjjFNConfig.getInstance().login.msg;
				}
				LogUtil.i("login close, " + msgFinal);
				final String msg = msgFinal;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AlertDialog.Builder builder = SsjjFNUtility.getDialogBuilder(activity);
						builder.setTitle("登录提示");
						builder.setMessage(msg);
						builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								if (mSsjjFNUserListener != null) {
									mSsjjFNUserListener.onLoginFailed(msg);
								}
							}
						});
						builder.create().show();
					}
				});
				return;
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		// Outside the try, so exceptions from the base adapter or a plugin reach the caller.
		mSsjjFNAdapter.login(activity);
		for (SsjjFNAdapter adapter : mPluginToolList) {
			adapter.login(activity);
		}
	}

	@Override
	public void logout(Activity activity) {
		LogUtil.log("logout");
		try {
			// The temp manager logs out before the adapters. logoutAdapterOnly skips this step.
			SsjjFNTempManager.getInstance().logout();

			mSsjjFNAdapter.logout(activity);
			for (SsjjFNAdapter adapter : mPluginToolList) {
				adapter.logout(activity);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 仅注销基础sdk及插件，不处理框架内部状态
	 */
	protected void logoutAdapterOnly(Activity activity) {
		// No try here, so an adapter's exception reaches the caller.
		LogUtil.i("logout adapter only");
		mSsjjFNAdapter.logout(activity);
		for (SsjjFNAdapter adapter : mPluginToolList) {
			adapter.logout(activity);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.log("onActivityResult(" + requestCode + ", " + resultCode + ", " + data + ")");
		try {
			// The image picker sees each result first; a result it consumes never reaches the
			// adapters.
			if (FNImagePicker.getInstance().onActivityResult(requestCode, resultCode, data)) {
				return;
			}
			mSsjjFNAdapter.onActivityResult(requestCode, resultCode, data);
			for (SsjjFNAdapter adapter : mPluginToolList) {
				adapter.onActivityResult(requestCode, resultCode, data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		LogUtil.log("onDestroy");
		try {
			mSsjjFNAdapter.onDestroy();
			for (SsjjFNAdapter adapter : mPluginToolList) {
				adapter.onDestroy();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		LogUtil.log("onNewIntent, " + intent);
		try {
			mSsjjFNAdapter.onNewIntent(intent);
			for (SsjjFNAdapter adapter : mPluginToolList) {
				adapter.onNewIntent(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
            // Posts the share link again with the new intent and the last role snapshot, which may
            // still be null.
            ShareManager.getInstance().postLink(mContext, intent, mLoginData);
        } catch (Exception e) {
        	e.printStackTrace();
        }
	}

	@Override
	public void onPause() {
		LogUtil.log("onPause");
		try {
			mSsjjFNAdapter.onPause();
			for (SsjjFNAdapter adapter : mPluginToolList) {
				adapter.onPause();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRestart() {
		LogUtil.log("onRestart");

		// onlineState is set to 1 by onStart, onRestart and onResume, and to 2 by onStop.
		SsjjFNLogManager.getInstance().onlineState = 1;

		try {
			mSsjjFNAdapter.onRestart();
			for (SsjjFNAdapter adapter : mPluginToolList) {
				adapter.onRestart();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		LogUtil.log("onResume");

		SsjjFNLogManager.getInstance().onlineState = 1;

		try {
			mSsjjFNAdapter.onResume();
			for (SsjjFNAdapter adapter : mPluginToolList) {
				adapter.onResume();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		LogUtil.log("onSaveInstanceState, " + bundle);
		try {
			mSsjjFNAdapter.onSaveInstanceState(bundle);
			for (SsjjFNAdapter adapter : mPluginToolList) {
				adapter.onSaveInstanceState(bundle);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStart() {
		LogUtil.log("onStart");

		SsjjFNLogManager.getInstance().onlineState = 1;

		try {
			mSsjjFNAdapter.onStart();
			for (SsjjFNAdapter adapter : mPluginToolList) {
				adapter.onStart();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStop() {
		LogUtil.log("onStop");

		SsjjFNLogManager.getInstance().onlineState = 2;

		try {
			mSsjjFNAdapter.onStop();
			for (SsjjFNAdapter adapter : mPluginToolList) {
				adapter.onStop();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends a pay_disable event and shows, on the UI thread, the config pay message, or the
	 * default when that message is blank. Pressing OK reports onFailed to a non-null listener.
	 */
	private void showClosePayDialog(final Activity activity, final SsjjFNPayListener listener) {
		StatManager.getInstance().sendEvent(activity, SsjjFNLogManager.fnPlatId, "pay_disable", "");

		String msgFinal = "亲，系统维护，充值暂时关闭哦~~";
		if (SsjjFNConfig.getInstance().pay.msg != null && SsjjFNConfig.getInstance().pay.msg.trim().length() > 0) {
			msgFinal = SsjjFNConfig.getInstance().pay.msg;
		}
		LogUtil.i("pay close, " + msgFinal);
		final String msg = msgFinal;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = SsjjFNUtility.getDialogBuilder(activity);
				builder.setTitle("充值提示");
				builder.setMessage(msg);
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (listener != null) {
							listener.onFailed(msg);
						}
					}
				});
				builder.create().show();
			}
		});
	}

	@Override
	public void pay(final Activity activity, SsjjFNProduct productInfo, final SsjjFNPayListener payListener) {

		LogUtil.i("pay, " + productInfo);

		try {
			// Pay is blocked only for the servers that isInServers covers. For example, servers
			// "1|2" with serverId "3" lets the payment go on.
			if (SsjjFNConfig.getInstance().isDisabled(SsjjFNConfig.TYPE_PAY)) {
				if (isInServers(SsjjFNConfig.getInstance().pay.servers, productInfo.serverId)) {
					showClosePayDialog(activity, payListener);
					return;
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		// When checkCanPay fails, the bind dialog is shown and payListener gets no callback.
		if (!SsjjFNTempManager.getInstance().checkCanPay()) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					SsjjFNTempManager.getInstance().showBindDialogFromPay(activity);
				}
			});
			return;
		}

		if (productInfo == null) {
			LogUtil.e("productInfo 为 null");
			if (payListener != null) {
				payListener.onFailed("productInfo 为 null");
			}
			return;
		}

		// The uid must have at least 2 characters after trimming; " a " trims to "a" and is
		// rejected with a toast and onFailed.
		if (productInfo.uid == null || productInfo.uid.trim().length() < 2) {
			
			final String msg = SsjjFNLang.MSG_UID_IS_INVAILID + ", 值为：" + productInfo.uid;
			
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
				}
			});
			
			LogUtil.e(msg);
			if (payListener != null) {
				payListener.onFailed(msg);
			}
			return;
		}

		// A missing price becomes "0" in the caller's own product object.
		if (productInfo.price == null || productInfo.price.trim().length() == 0) {
			productInfo.price = "0";
		}

		// 检测计费点转换
		String productId_new = SsjjFNProductIdConvertManager.getInstance().convert(activity, productInfo.productId);
		SsjjFNProduct product_new = productInfo;
		// A copy is made only when conversion changes the id, e.g. "p1" becoming "p2", so the
		// caller's product keeps its id. A null productId skips conversion, and the original
		// object is passed on.
		if (productInfo.productId != null && !productInfo.productId.equals(productId_new)) {
			product_new = new SsjjFNProduct(productInfo);
			product_new.productId = productId_new;
		}

		// Outside any try, so an adapter's exception reaches the caller, and the plugins after it
		// are not asked.
		mSsjjFNAdapter.pay(activity, product_new, payListener);
		for (SsjjFNAdapter adapter : mPluginToolList) {
			adapter.pay(activity, product_new, payListener);
		}
	}
	
	@Override
	public void setOauthData(final Activity activity, String data) {

		LogUtil.log("setOauthData");

		try {
			// The temp and log managers receive the OAuth data before any adapter.
			SsjjFNTempManager.getInstance().onSetOauthData(activity, data);
			SsjjFNLogManager.getInstance().onSetOauthData(activity, data);
			mSsjjFNAdapter.setOauthData(activity, data);
			for (SsjjFNAdapter adapter : mPluginToolList) {
				adapter.setOauthData(activity, data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setUserListener(SsjjFNUserListener userListener) {
		LogUtil.log("setUserListener");
		// A new wrapper is made on each call. Only the base adapter gets the wrapper; the plugins
		// get the game's listener directly.
		mSsjjFNUserListener = new SsjjFNUserListenerImpl();
		((SsjjFNUserListenerImpl) mSsjjFNUserListener).setInnerListener(userListener);
		mSsjjFNAdapter.setUserListener(mSsjjFNUserListener);
		for (SsjjFNAdapter adapter : mPluginToolList) {
			adapter.setUserListener(userListener);
		}
	}

	@Override
	public void showBBS(Activity activity) {
		LogUtil.log("showBBS");
		try {
			mSsjjFNAdapter.showBBS(activity);
			for (SsjjFNAdapter adapter : mPluginToolList) {
				adapter.showBBS(activity);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void showFloatBar(Activity activity) {
		LogUtil.log("showFloatBar");
		try {
			mSsjjFNAdapter.showFloatBar(activity);
			for (SsjjFNAdapter adapter : mPluginToolList) {
				adapter.showFloatBar(activity);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void showGameCenter(Activity activity) {
		LogUtil.log("showGameCenter");
		try {
			mSsjjFNAdapter.showGameCenter(activity);
			for (SsjjFNAdapter adapter : mPluginToolList) {
				adapter.showGameCenter(activity);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void showPlatformExitDialog(SsjjFNExitDialogListener l) {
		LogUtil.log("showPlatformExitDialog");
		try {
			mSsjjFNAdapter.showPlatformExitDialog(l);
			for (SsjjFNAdapter adapter : mPluginToolList) {
				adapter.showPlatformExitDialog(l);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void showUserCenter(Activity activity) {
		LogUtil.log("showUserCenter");
		try {
			mSsjjFNAdapter.showUserCenter(activity);
			for (SsjjFNAdapter adapter : mPluginToolList) {
				adapter.showUserCenter(activity);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void switchUser(Activity activity) {
		LogUtil.log("switchUser");
		try {
			mSsjjFNAdapter.switchUser(activity);
			for (SsjjFNAdapter adapter : mPluginToolList) {
				adapter.switchUser(activity);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Package-private, so only classes in com.lanvelor.evdevan.core can create this front.
	 */
	SsjjFNAdapterImpl() {
		super();
	}
}

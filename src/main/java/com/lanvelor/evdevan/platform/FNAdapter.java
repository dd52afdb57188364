/*
 * Maps each core adapter call onto the Welvaren platform singleton. init must come first, since it
 * initialises the platform and stores the activity that many later calls use. Login and switch
 * results arrive through UserDialogListener, which builds an SsjjFNUser and keeps its name in
 * mAccount for the role logs. A payment completes when the platform dialog is dismissed, by asking
 * a plugin whether the order was paid.
 */
package com.lanvelor.evdevan.platform;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.lanvelor.evdevan.core.SsjjFNAdapter;
import com.lanvelor.evdevan.core.SsjjFNListener;
import com.lanvelor.evdevan.core.SsjjFNParams;
import com.lanvelor.evdevan.core.entity.SsjjFNProduct;
import com.lanvelor.evdevan.core.entity.SsjjFNTag;
import com.lanvelor.evdevan.core.entity.SsjjFNUser;
import com.lanvelor.evdevan.core.listener.SsjjFNExitDialogListener;
import com.lanvelor.evdevan.core.listener.SsjjFNExitListener;
import com.lanvelor.evdevan.core.listener.SsjjFNInitListener;
import com.lanvelor.evdevan.core.listener.SsjjFNPayListener;
import com.lanvelor.evdevan.core.listener.SsjjFNUpdateListener;
import com.lanvelor.evdevan.core.listener.SsjjFNUserListener;
import com.welvaren.net.DialogError;
import com.welvaren.net.OnWelvarenExitDialogManagerListener;
import com.welvaren.net.Welvaren;
import com.welvaren.net.WelvarenDialogListener;
import com.welvaren.net.WelvarenException;
import com.welvaren.net.WelvarenUploadPictureListener;

import org.json.JSONObject;

import java.io.File;

/**
 * 平台适配：接入 Welvaren
 */
public class FNAdapter extends SsjjFNAdapter {

	/**
	 * An extra function tag, beyond the SsjjFNTag ones, that isSurportFunc advertises and invoke
	 * handles.
	 */
	private static final String FUNC_uploadImage = "uploadImage";

	private Activity mActivity;
	/**
	 * May be null; every callback made into it is guarded.
	 */
	private SsjjFNUserListener mUserListener;
	/** 当前登录的平台帐号 */
	private String mAccount = "";

	public FNAdapter() {
	}

	/**
	 * 登录、切换帐号的结果转给游戏的用户监听
	 */
	private class UserDialogListener implements WelvarenDialogListener {
		/**
		 * True for switches: a completed result then goes to onSwitchUser instead of
		 * onLoginSucceed, while cancels and errors are reported the same way in both cases.
		 */
		private final boolean mSwitch;

		UserDialogListener(boolean isSwitch) {
			mSwitch = isSwitch;
		}

		@Override
		public void onComplete(Bundle values) {
			SsjjFNUser user = new SsjjFNUser();
			user.uid = values.getString("uid");
			user.name = values.getString("name");
			JSONObject ext = new JSONObject();
			try {
				// ext holds every key the platform returned plus fnpid and fngid; if a put throws,
				// the remaining keys, the ids included, are skipped, but the user is still
				// reported.
				for (String key : values.keySet()) {
					ext.put(key, values.get(key));
				}
				ext.put("fnpid", FNConfig.fn_platformId);
				ext.put("fngid", FNConfig.fn_gameId);
			} catch (Exception e) {
				e.printStackTrace();
			}
			user.ext = ext.toString();
			// Stored before the listener check, so role logs carry the account even when no user
			// listener is set.
			mAccount = user.name;
			if (mUserListener == null) {
				return;
			}
			if (mSwitch) {
				mUserListener.onSwitchUser(user);
			} else {
				mUserListener.onLoginSucceed(user);
			}
		}

		@Override
		public void onCancel() {
			if (mUserListener != null) {
				mUserListener.onLoginCancel();
			}
		}

		@Override
		public void onWelvarenException(WelvarenException e) {
			if (mUserListener != null) {
				mUserListener.onLoginFailed(e.getMessage());
			}
		}

		@Override
		public void onError(DialogError e) {
			if (mUserListener != null) {
				mUserListener.onLoginFailed(e.getMessage());
			}
		}
	}

	@Override
	public void init(Activity activity, SsjjFNInitListener l) {
		mActivity = activity;
		try {
			Welvaren.init(activity, FNConfig.welvaren_gameId, FNConfig.welvaren_clientKey);
		} catch (Exception e) {
			// l must not be null; when platform init throws, its message is reported and the
			// switch listener is not registered.
			l.onFailed(e.getMessage());
			return;
		}
		// If setUserListener ran earlier, register again now that the platform is initialised.
		if (mUserListener != null) {
			Welvaren.getInstance().setOnSwitchUserListener(new UserDialogListener(true));
		}
		Welvaren.getInstance().logOpenApp(activity);
		l.onSucceed();
	}

	@Override
	public void exit(SsjjFNExitListener l) {
		// Exit is reported as complete right after exitApp returns; l may be null.
		Welvaren.getInstance().exitApp(mActivity);
		if (l != null) {
			l.onCompleted();
		}
	}

	@Override
	public void setUserListener(SsjjFNUserListener l) {
		mUserListener = l;
		// A new wrapper is registered each time; since it reads mUserListener when called,
		// switches reach whichever listener is current.
		Welvaren.getInstance().setOnSwitchUserListener(new UserDialogListener(true));
	}

	@Override
	public SsjjFNUserListener getUserListener() {
		return mUserListener;
	}

	@Override
	public void login(Activity activity) {
		// The pre-login log is sent before the authorize dialog opens.
		Welvaren.getInstance().logBeforeLogin(activity);
		Welvaren.getInstance().authorize(activity, new UserDialogListener(false));
	}

	@Override
	public void switchUser(Activity activity) {
		Welvaren.getInstance().switchUser(activity, new UserDialogListener(true));
	}

	@Override
	public void logout(Activity activity) {
		Welvaren.getInstance().logout(activity);
		// The account is cleared and onLogout fired right after the platform call, without waiting
		// for a platform callback.
		mAccount = "";
		if (mUserListener != null) {
			mUserListener.onLogout();
		}
	}

	/**
	 * 平台只在支付框关闭时回调，关闭后向插件查询该订单是否已支付
	 */
	@Override
	public void pay(final Activity activity, SsjjFNProduct product, final SsjjFNPayListener l) {
		int rmopt;
		try {
			// The price is parsed as a decimal and truncated: "6.99" becomes 6, and "abc" calls
			// onFailed; a null price throws NullPointerException, which this catch does not
			// handle.
			rmopt = (int) Double.parseDouble(product.price);
		} catch (NumberFormatException e) {
			l.onFailed("price: " + product.price);
			return;
		}
		// callbackInfo serves as the order id both for the payment and for the later paid check.
		final String order = product.callbackInfo;
		Welvaren.getInstance().pay(activity, rmopt, order, new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Closing the dialog is the only signal: any result other than Boolean TRUE from
				// the plugin, null included, is reported as cancel, never as failure.
				Object paid = Welvaren.getInstance().invokePlugin(activity, Welvaren.PLUGIN_BASE,
						"getPayResult", order);
				if (Boolean.TRUE.equals(paid)) {
					l.onSucceed();
				} else {
					l.onCancel();
				}
			}
		});
	}

	@Override
	public boolean isSurportFunc(String func) {
		return isIn(func, SsjjFNTag.FUNC_switchUser, SsjjFNTag.FUNC_logout,
				SsjjFNTag.FUNC_showPlatformExitDialog, SsjjFNTag.FUNC_showFloatBar,
				SsjjFNTag.FUNC_hideFloatBar, SsjjFNTag.FUNC_showUserCenter, SsjjFNTag.FUNC_showBBS,
				FUNC_uploadImage);
	}

	@Override
	public void showPlatformExitDialog(final SsjjFNExitDialogListener l) {
		Welvaren.getInstance().showExitDialog(mActivity, new OnWelvarenExitDialogManagerListener() {
			@Override
			public void onExit() {
				// Only exit is forwarded, and l must not be null.
				l.onExit();
			}
		});
	}

	@Override
	public void showFloatBar(Activity activity) {
		// hideLogo takes whether to hide, so showing passes false.
		Welvaren.getInstance().hideLogo(false);
	}

	@Override
	public void hideFloatBar(Activity activity) {
		Welvaren.getInstance().hideLogo(true);
	}

	@Override
	public void showUserCenter(Activity activity) {
		// Opens the same assistant page ids that FNSpecialAdapter lists.
		Welvaren.getInstance().showSupportItem(activity, FNSpecialApi4399.AssiFunc.WEB_USER);
	}

	@Override
	public void showBBS(Activity activity) {
		Welvaren.getInstance().showSupportItem(activity, FNSpecialApi4399.AssiFunc.WEB_BBS);
	}

	/**
	 * 参数顺序与 SsjjFNAdapterImpl 的调用一致
	 */
	@Override
	public void logSelectServer(String roleLevel, String userName, String serverId) {
		// The server id is set before the selection log is sent.
		Welvaren.getInstance().setServerId(serverId);
		Welvaren.getInstance().logSelectServer(mActivity);
	}

	@Override
	public void logCreateRole(String roleId, String roleName, String serverId, String serverName) {
		// mAccount is the name kept from the last login or switch, and is empty after logout.
		Welvaren.getInstance().logCreateRole(mActivity, mAccount);
	}

	@Override
	public void logRoleLevel(String roleLevel, String serverId) {
		Welvaren.getInstance().logRoleLevel(mActivity, mAccount);
	}

	@Override
	public void logEnterGame(String roleId, String roleName, String roleLevel, String serverId, String serverName) {
		// Only records the server id with the platform.
		Welvaren.getInstance().setServerId(serverId);
	}

	/**
	 * 平台没有登录完成日志
	 */
	@Override
	public void logLoginFinish(String uid) {
	}

	@Override
	public boolean invoke(Activity activity, String tag, SsjjFNParams data, final SsjjFNListener l) {
		// Any other tag returns false, meaning not handled here.
		if (!FUNC_uploadImage.equals(tag)) {
			return false;
		}
		// The upload name is the path's last segment: "/tmp/shot.png" gives "shot.png".
		String path = data.get("imagePath");
		Welvaren.getInstance().uploadPicture(activity, path, new File(path).getName(),
				new WelvarenUploadPictureListener() {
					@Override
					public void onLoading(int current, int total) {
					}

					@Override
					public void onSuccess(String url) {
						SsjjFNParams result = new SsjjFNParams();
						result.add("url", url);
						// Codes: 0 with the url under "url" on success, 1 with the message on
						// failure, 2 on cancel; progress is not reported.
						l.onCallback(0, "", result);
					}

					@Override
					public void onFailure(String msg) {
						l.onCallback(1, msg, null);
					}

					@Override
					public void onCancel() {
						l.onCallback(2, "cancel", null);
					}
				});
		return true;
	}

	/**
	 * 蜂鸟更新检查与平台插件的版本检查同时进行，两个来源只有一个的结果交给游戏
	 */
	@Override
	public void checkAndUpdateVersion(Activity activity, SsjjFNUpdateListener updateListener) {
		if (updateListener == null) {
			// Without a listener only the core check runs.
			super.checkAndUpdateVersion(activity, null);
			return;
		}
		UpdateListenerWrapper fnListener = new UpdateListenerWrapper(updateListener);
		UpdateListenerWrapper platformListener = new UpdateListenerWrapper(updateListener);
		// The two wrappers are linked to each other, and both forward to the same game listener.
		fnListener.setOtherListener(platformListener);
		platformListener.setOtherListener(fnListener);
		super.checkAndUpdateVersion(activity, fnListener);
		// Both checks start together, and neither waits for the other.
		Welvaren.getInstance().versionUpdate(activity, platformListener);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Activity results and lifecycle calls here and below go straight to the platform.
		Welvaren.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onPause() {
		Welvaren.getInstance().onPause();
	}

	@Override
	public void onResume() {
		Welvaren.getInstance().onResume();
	}

	@Override
	public void onStart() {
		Welvaren.getInstance().onStart();
	}

	@Override
	public void onRestart() {
		Welvaren.getInstance().onRestart();
	}

	@Override
	public void onStop() {
		Welvaren.getInstance().onStop();
	}

	@Override
	public void onDestroy() {
		Welvaren.getInstance().onDestroy();
	}
}

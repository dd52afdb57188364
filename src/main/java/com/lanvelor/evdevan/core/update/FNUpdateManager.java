/*
 * Runs an in-app update check and the dialogs that follow it, and passes each outcome to a
 * listener supplied by the caller. checkUpdate checks the network, sends pending stats and then
 * asks FNUpdateModel for update info. When an update exists, it shows an install prompt if the
 * package is already downloaded, or a download dialog if not. The install, re-download and exit
 * dialogs open one another from their button and back handlers. One shared instance holds the
 * latest listener and the single live download dialog, and later dialog callbacks read both.
 */
package com.lanvelor.evdevan.core.update;

import android.app.Activity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;

import com.lanvelor.evdevan.core.SsjjFNListener;
import com.lanvelor.evdevan.core.SsjjFNParams;
import com.lanvelor.evdevan.core.SsjjFNUtility;
import com.lanvelor.evdevan.core.StatManager;
import com.lanvelor.evdevan.core.UpdateUtil;
import com.lanvelor.evdevan.core.listener.SsjjFNUpdateListener;
import com.lanvelor.evdevan.core.update.util.ScreenUtil;

import java.io.File;

public class FNUpdateManager {

	/**
	 * Created lazily by getInstance, using double-checked locking.
	 */
	private static FNUpdateManager mInstance;
	/**
	 * Holds at most one download dialog; showUpdateDialog closes the old one before replacing it,
	 * and showReUpdateDialog reads it right after that call.
	 */
	private FNDialogUpdate dialogUpdate;
	/**
	 * Each checkUpdate call overwrites this, so dialog callbacks report to the listener of the
	 * most recent check.
	 */
	private SsjjFNUpdateListener updateListener;

	public static FNUpdateManager getInstance() {
		if (mInstance == null) {
			synchronized (FNUpdateManager.class) {
				if (mInstance == null) {
					mInstance = new FNUpdateManager();
				}
			}
		}
		return mInstance;
	}

	/**
	 * If either argument is null, it only logs and returns, with no listener callback. A missing
	 * network is reported through onNetWorkError before any request is made.
	 */
	public void checkUpdate(final Activity activity, final SsjjFNUpdateListener updateListener) {
		if (activity == null || updateListener == null) {
			Log.e("evdevan", "activity or updateListener is null");
			return;
		}

		if (!(activity instanceof Activity)) {
			Log.e("evdevan", "activity param is not instanceof Activity");
			return;
		}

		// Stored before the network check so that the dialog callbacks in this flow can reach this
		// listener.
		this.updateListener = updateListener;
		if (!SsjjFNUtility.checkNet2(activity.getApplicationContext())) {
			updateListener.onNetWorkError();
			return;
		}

		StatManager.getInstance().sendAllEvent(activity);

		new FNUpdateModel().getUpdateInfo(activity.getApplicationContext(), new SsjjFNListener() {
			@Override
			public void onCallback(int code, String msg, SsjjFNParams data) {
				// A code that matches none of the four branches produces no callback at all.
				if (code == FNUpdateModel.CODE_CHECK_HAS_UPDATE) {
					if (data != null) {
						// The item must be stored in data under FNDownloadItem.PARAM_KEY_ITEM; if
						// it is missing, the listener gets onException.
						FNDownloadItem downItem = (FNDownloadItem) data.getObj(FNDownloadItem.PARAM_KEY_ITEM);
						if (downItem == null) {
							msg = "请原样回传data参数";
							Log.e("evdevan", "获取更新信息失败，msg: " + msg);
							updateListener.onException(msg);
							return;
						}
						// A package that is already fully downloaded goes straight to install, unless
						// its MD5 differs from the sign: then it is deleted and downloaded again.
						if (downItem.hasDownloadFinish() && downItem.md5.length() > 10
								&& !downItem.md5.equalsIgnoreCase(SsjjFNUtility.md5(new File(downItem.saveApk)))) {
							new File(downItem.saveApk).delete();
						}
						// The finish state is read again here, not reused from the check above,
						// because the file may just have been deleted.
						if (downItem.hasDownloadFinish()) {
							showInstallDialog(activity, downItem);
						} else {
							showUpdateDialog(activity, downItem);
						}
					} else {
						msg = "接口data参数为空";
						Log.e("evdevan", "获取更新信息失败，msg: " + msg);
						updateListener.onException(msg);
					}
				} else if (code == FNUpdateModel.CODE_CHECK_NO_UPDATE) {
					// 当前无需更新
					updateListener.onNotNewVersion();
				} else if (code == FNUpdateModel.CODE_CHECK_UPDATE_FAILED) {
					// 检查更新失败
					updateListener.onCheckVersionFailure();
				} else if (code == FNUpdateModel.CODE_CHECK_UPDATE_EXCEPTION) {
					// A null message becomes an empty string, so onException is never passed null
					// from this branch.
					if (msg == null)
						msg = "";
					updateListener.onException(msg);
				}
			}
		});
	}

	/**
	 * Hides the install dialog instead of dismissing it, so the left button can show it again. The
	 * right button dismisses both dialogs, sends stats and reports a forced or normal cancel. Back
	 * presses are ignored, so a button must be chosen.
	 */
	private void showExitUpdateDialog(final Activity activity, final FNDownloadItem item, final FNDialogTip installDialog) {
		if (installDialog == null)
			return;

		// 1是强更
		final boolean isForce = "1".equals(item.force);
		final String updName = isForce ? "退出游戏" : "退出更新";

		installDialog.hide();

		FNDialogTip exitDialog = new FNDialogTip(activity, FNDialogTip.mode_two_button) {

			@Override
			protected void onBackPressed() {
			}

			@Override
			protected void onRightButtonClick() {
				dismiss();
				installDialog.dismiss();
				StatManager.getInstance().sendAllEvent(activity);
				if (updateListener != null) {
					if (isForce) {
						updateListener.onCancelForceUpdate();
					} else {
						updateListener.onCancelNormalUpdate();
					}
				}
			}

			@Override
			protected void onLeftButtonClick() {
				dismiss();
				installDialog.show();
			}
		};

		String msg = "终止更新将直接" + updName + "，是否" + updName + "？";
		exitDialog.setTitle("提示").setMsg("　　" + msg).setLeftButtonText("返回安装").setRightButtonText(updName);
		exitDialog.show();
	}

	/**
	 * A back press opens the exit confirmation. The right button starts the install without
	 * dismissing this dialog. The left button dismisses it and opens the re-download confirmation.
	 */
	private void showInstallDialog(final Activity activity, final FNDownloadItem item) {
		StatManager.getInstance().recordEvent(activity, EventUpdate.event_id, EventUpdate.event_show, EventUpdate.dialog_install);

		ScreenUtil.init(activity);
		final FNDialogTip installDialog = new FNDialogTip(activity, FNDialogTip.mode_two_button) {

			@Override
			protected void onBackPressed() {
				showExitUpdateDialog(activity, item, this);
			}

			@Override
			protected void onRightButtonClick() {
				StatManager.getInstance().recordEvent(context, EventUpdate.event_id, EventUpdate.event_click, EventUpdate.btn_install);
				StatManager.getInstance().recordEvent(context, EventUpdate.event_id, EventUpdate.event_show, EventUpdate.activity_install);
				UpdateUtil.installApk(context, item.saveApk);
			}

			@Override
			protected void onLeftButtonClick() {
				dismiss();
				StatManager.getInstance().recordEvent(context, EventUpdate.event_id, EventUpdate.event_click, EventUpdate.btn_redownload);
				showReUpdateDialog(activity, item);
			}
		};

		String msg = "　　您有最新版本更新包，请立即安装，一起来体验最新游戏内容吧~\n\n（安装过程无需耗费流量）";
		SpannableString span = new SpannableString(msg);
		// The span offsets come from the lengths of the two message parts, so the hint colour
		// covers exactly the note in parentheses. If the message text changes, these strings must
		// change the same way.
		int start = "　　您有最新版本更新包，请立即安装，一起来体验最新游戏内容吧~\n\n".length();
		int end = start + "（安装过程无需耗费流量）".length();
		span.setSpan(new ForegroundColorSpan(ViewTheme.colorTextHint), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		installDialog.setTitle("提示").setMsgSpan(span).setLeftButtonText("重新下载").setRightButtonText("立即安装");
		installDialog.show();
	}

	/**
	 * Back presses are ignored. Confirm deletes the cached package through delSave, opens a fresh
	 * download dialog and starts the download at once. The left button returns to the install
	 * prompt.
	 */
	private void showReUpdateDialog(final Activity activity, final FNDownloadItem item) {

		ScreenUtil.init(activity);
		FNDialogTip reUpdateDialog = new FNDialogTip(activity, FNDialogTip.mode_two_button) {

			@Override
			protected void onBackPressed() {

			}

			@Override
			protected void onRightButtonClick() {
				item.delSave();
				dismiss();

				showUpdateDialog(activity, item);

				if (dialogUpdate != null) {
					// showUpdateDialog has just assigned this field, so it is non-null here unless
					// item was null.
					dialogUpdate.checkNetAndDownload(activity);
				}
			}

			@Override
			protected void onLeftButtonClick() {
				dismiss();
				showInstallDialog(activity, item);
			}
		};

		String msg = "您确定要删除缓存包并且重新下载吗？";

		reUpdateDialog.setTitle("提示").setMsg("　　" + msg).setLeftButtonText("返回").setRightButtonText("确定");
		reUpdateDialog.show();
	}

	/**
	 * A null item is logged and nothing is shown. Cancel callbacks send stats before notifying the
	 * listener, and download start is reported as forced or normal according to item.isForce().
	 */
	private void showUpdateDialog(final Activity activity, final FNDownloadItem item) {
		if (item == null) {
			Log.e("evdevan", "显示强制更新接口时，downItem为null");
			return;
		}

		ScreenUtil.init(activity);
		closeDialogUpdate();
		dialogUpdate = new FNDialogUpdate(activity, item) {

			@Override
			protected void onCancelNormalUpdate() {
				StatManager.getInstance().sendAllEvent(activity);
				if (updateListener != null) {
					updateListener.onCancelNormalUpdate();
				}
			}

			@Override
			protected void onCancelForceUpdate() {
				StatManager.getInstance().sendAllEvent(activity);
				if (updateListener != null) {
					updateListener.onCancelForceUpdate();
				}
			}

			@Override
			protected void onDownloadStart() {
				super.onDownloadStart();
				if (updateListener != null) {
					if (item.isForce()) {
						updateListener.onForceUpdateLoading();
					} else {
						updateListener.onNormalUpdateLoading();
					}
				}
			}

			@Override
			protected void release() {
				// Only delegates to the superclass.
				super.release();
			}

			@Override
			protected void onNotSDCard() {
				if (updateListener != null) {
					updateListener.onNotSDCard();
				}
			}
		};
		dialogUpdate.show();
	}

	/**
	 * Dismisses the dialog only if it is showing, and clears the field whenever one exists, so a
	 * new dialog can take its place.
	 */
	private void closeDialogUpdate() {
		if (dialogUpdate != null) {
			if (dialogUpdate.isShowing()) {
				dialogUpdate.dismiss();
			}
			dialogUpdate = null;
		}
	}
}

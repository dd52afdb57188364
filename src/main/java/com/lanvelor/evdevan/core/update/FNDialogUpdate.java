/*
 * Shows a dialog that drives downloading, checking and installing an update package described by
 * an FNDownloadItem, with FNUpdateModel doing the transfer. The constructor creates the model,
 * resolves the package size from the item or by asking the model, then fills ViewUpdate from the
 * item; ViewUpdate reports clicks back through the ViewCallBack methods. A download click passes a
 * network check, an optional mobile-data prompt and storage checks before the model starts, and
 * model callbacks then reach downloadListener to update progress, speed and remaining time. On
 * success the file's MD5 is compared when the item has one, then the file is renamed and
 * installed. Secondary prompts hide this dialog and show it again when they close.
 */
package com.lanvelor.evdevan.core.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lanvelor.evdevan.core.LogUtil;
import com.lanvelor.evdevan.core.SsjjFNListener;
import com.lanvelor.evdevan.core.SsjjFNParams;
import com.lanvelor.evdevan.core.SsjjFNUtility;
import com.lanvelor.evdevan.core.StatManager;
import com.lanvelor.evdevan.core.UpdateUtil;
import com.lanvelor.evdevan.core.update.util.ScreenUtil;

import java.io.File;

public class FNDialogUpdate extends FNDialog implements ViewUpdate.ViewCallBack
{
	/**
	 * Owns the transfer; created in initModel before anything else uses it, and cleared after each
	 * end callback in downloadListener and on release.
	 */
	private FNUpdateModel model;
	/**
	 * Assigned in inflate(); most updates check it for null, but initViewWithData and some prompt
	 * handlers use it directly.
	 */
	private ViewUpdate updateView;
	private FNDownloadItem item;
	/**
	 * Package size in bytes; zero or less means unknown until the size query or the first progress
	 * callback's total fills it in.
	 */
	private int downSize;
	/**
	 * Byte count and time of the last progress sample that changed, the baseline setSpeedAndTime
	 * measures speed against.
	 */
	private int lastCursize;
	private long lastProgressTime;
	private long lastSpeed;
	/**
	 * Set when a paused download is shown before its size is known, so the size callback can
	 * compute the progress bar once the size arrives.
	 */
	private boolean progressWaitForDownSize;

	/**
	 * Order matters: initModel must run before getDownSize, which may query the model, and
	 * getDownSize before initViewWithData so a known size is shown and used for paused progress.
	 */
	public FNDialogUpdate(Context context, FNDownloadItem item)
	{
		super(context);
		this.item = item;
		initModel();
		getDownSize(context);
		initViewWithData();

		StatManager.getInstance().recordEvent(context, EventUpdate.event_id, EventUpdate.event_show, EventUpdate.dialog_update);
	}

	private void clearDownload()
	{
		if (model != null)
			model.clearDownload();
	}

	/**
	 * Takes the size from item.downSize when it parses to a positive integer; otherwise asks the
	 * model asynchronously and, on success, writes the size back into the item as a string so
	 * later reads skip the query.
	 */
	private void getDownSize(Context context)
	{
		if (item == null)
			return;

		int parsedSize = -1;
		if (!TextUtils.isEmpty(item.downSize))
		{
			try
			{
				// A non-numeric string is caught here, leaving parsedSize at -1 so the remote
				// query runs.
				parsedSize = Integer.valueOf(item.downSize);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		if (parsedSize > 0)
		{
			downSize = Integer.valueOf(item.downSize);
		} else
		{
			model.getDownloadSize(context.getApplicationContext(), item.url, new SsjjFNListener()
			{
				@Override
				public void onCallback(int code, String msg, SsjjFNParams params)
				{
					if (code == FNUpdateModel.CODE_GET_SIZE_SUCCESS)
					{
						Integer value = (Integer) params.getObj(FNUpdateModel.PARAM_KEY_SIZE);
						item.downSize = Integer.toString(value);
						downSize = value;
						if (updateView != null)
						{
							updateView.setSize(UpdateUtil.getStringSize(downSize));
							// Covers a paused download shown before the size was known: the bar
							// could not be computed then, so it is computed now.
							if (progressWaitForDownSize)
							{
								setProgressByTempFile();
							}
						}
					} else if (code == FNUpdateModel.CODE_GET_SIZE_FAILURE)
					{

					}

				}
			});
		}

	}

	private void initModel()
	{
		model = new FNUpdateModel();
		progressWaitForDownSize = false;
	}

	/**
	 * Requires updateView from inflate. A started download (item.hasDownload) opens paused, with
	 * progress from the temp file's length; otherwise the view opens ready to download.
	 */
	private void initViewWithData()
	{
		updateView.setVersion(item.version);
		if (downSize > 0)
		{
			updateView.setSize(UpdateUtil.getStringSize(downSize));
		}
		if (item.hasDownload())
		{
			updateView.setMode(ViewUpdate.mode_pause);
			updateView.setProgressText("已暂停");
			updateView.setDesc(item.desc);
			updateView.setDescNormalTitle();
			if (downSize > 0)
			{
				setProgressByTempFile();
			} else
				progressWaitForDownSize = true;
		} else
		{
			updateView.setMode(ViewUpdate.mode_beforeDownload);
			updateView.setDesc(item.desc);
			updateView.setDescNormalTitle();
		}

		// The left button uses the item's text only when both text and link are set; otherwise the
		// support label, matching the branch onClickOcs takes.
		if (TextUtils.isEmpty(item.btnText) || TextUtils.isEmpty(item.btnJumpLink))
		{
			updateView.setLeftButtonText("联系客服");
		} else
			updateView.setLeftButtonText(item.btnText);
	}

	/**
	 * Handles each CODE_DOWNLOADING callback, whose params carry percent, bytes done and total
	 * bytes as Integer objects.
	 */
	private void onDownloadProgress(SsjjFNParams params)
	{
		if (updateView == null)
			return;

		updateView.setMode(ViewUpdate.mode_downloading);

		int progress = (Integer) params.getObj(FNUpdateModel.PARAM_KEY_PROGRESS);
		int curSize = (Integer) params.getObj(FNUpdateModel.PARAM_KEY_CURSIZE);
		int totalsize = (Integer) params.getObj(FNUpdateModel.PARAM_KEY_TOTALSIZE);

		// When the size was never learned, the first progress total fills it in for both this
		// dialog and the item.
		if (downSize == 0)
		{
			downSize = totalsize;
			item.downSize = Integer.toString(totalsize);
			if (updateView != null)
			{
				updateView.setSize(UpdateUtil.getStringSize(downSize));
			}
		}

		updateView.setProgress(progress);
		String strCurSize = UpdateUtil.getStringSize(curSize);
		String strTotalSize = UpdateUtil.getStringSize(totalsize);
		// Completion is judged on the formatted strings, so sizes that format to the same text
		// already show the processing message and clear speed and time.
		if (TextUtils.equals(strCurSize, strTotalSize))
		{
			updateView.setProgressText("下载完成，处理中...");
			updateView.setSpeedText("");
			updateView.setLeftTimeText("");
		} else
		{
			updateView.setProgressText("下载中 (" + strCurSize + "/" + strTotalSize + ")");
			setSpeedAndTime(curSize, totalsize);
		}
		LogUtil.i("progess is " + progress + " curSize is " + curSize + " totalsize is " + totalsize);
	}

	/**
	 * A missing output file is reported as a failure. When item.md5 is longer than ten characters,
	 * a non-empty computed digest that differs case-insensitively deletes the saved download,
	 * sends an error event and shows error mode; an empty computed digest skips the check.
	 */
	private void onDownloadSuccess(SsjjFNParams params)
	{
		File fileTemp = new File((String) params.getObj(FNUpdateModel.PARAM_KEY_DWONLOAD_FILE));
		if (!fileTemp.exists())
		{
			onDownloadFailure("下载文件不存在！");
			return;
		}

		if (item.md5 != null && item.md5.length() > 10)
		{
			String md5 = SsjjFNUtility.md5(fileTemp);
			if (md5 != null && md5.trim().length() > 0 && !item.md5.equalsIgnoreCase(md5))
			{
				Toast.makeText(context, "下载成功，但校验失败，请重新下载", Toast.LENGTH_LONG).show();
				String fmterr = "下载成功，但md5校验失败, size = " + fileTemp.length() + "B"
						+ ", url = " + params.get(FNUpdateModel.PARAM_KEY_DWONLOAD_URL);
				StatManager.getInstance().sendEvent(context, EventUpdate.event_id,
						EventUpdate.event_error, EventUpdate.error_download + "#" +
								fmterr);
				item.delSave();
				if (updateView != null)
				{
					updateView.setMode(ViewUpdate.mode_error);
					updateView.setDesc("　　下载文件校验失败，为了您的下载安全，请您重新下载。");
					updateView.setDescRemindTitle();
					updateView.setProgress(0);
				}
				return;
			}
		}

		// Only after the checks is the temp file moved to item.saveApk; install starts at once,
		// and the progress bar's click listener lets the user start it again.
		boolean renameOK = fileTemp.renameTo(new File(item.saveApk));
		LogUtil.i("rename to: " + item.saveApk + " -> " + renameOK);
		if (renameOK)
		{
			if (updateView != null)
			{
				updateView.setMode(ViewUpdate.mode_finish);
				updateView.setProgress(100);
				updateView.setProgressText("下载完成");
				updateView.setProgressClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						UpdateUtil.installApk(context, item.saveApk);
					}
				});
			}

			StatManager.getInstance().recordEvent(context, EventUpdate.event_id,
					EventUpdate.event_show,
					EventUpdate.activity_install);
			UpdateUtil.installApk(context, item.saveApk);
		} else
		{
			String fmterr = "下载成功，但重命名失败 url = " + params.get(FNUpdateModel.PARAM_KEY_DWONLOAD_URL);
			StatManager.getInstance().sendEvent(context, EventUpdate.event_id,
					EventUpdate.event_error, EventUpdate.error_download + "#" +
							fmterr);
			if (updateView != null)
			{
				updateView.setMode(ViewUpdate.mode_error);
				updateView.setDesc("　　下载文件重命名失败，请重试下载。");
				updateView.setDescRemindTitle();
			}
		}
	}

	/**
	 * Derives the bar from bytes already in item.saveApkTemp; for example 25,000,000 bytes of a
	 * 100,000,000-byte package gives 25. Does nothing while the size is unknown.
	 */
	private void setProgressByTempFile()
	{
		if (updateView != null && downSize > 0)
		{
			File fileTemp = new File(item.saveApkTemp);
			long tempFreezedSize = fileTemp.length();
			int progress = (int) ((tempFreezedSize) / (float) downSize * 100);
			updateView.setProgress(progress);
		}
	}

	/**
	 * Speed is bytes per millisecond since the last changed sample, by integer division. Example:
	 * 1,000,000 bytes at 1000 ms then 1,500,000 at 1500 ms gives 1000 bytes/ms, shown as the size
	 * of 1,000,000 per second; with 3,000,000 total, (3,000,000 - 1,500,000) / 1000 = 1500 ms
	 * left.
	 */
	private void setSpeedAndTime(int curSize, int totalSize)
	{
		long cur = System.currentTimeMillis();
		int speed = 0;
		// Samples with no new bytes or in the same millisecond are skipped and keep the old
		// baseline, which also keeps the divisor non-zero.
		if (lastCursize != curSize && cur != lastProgressTime)
		{
			speed = (int) ((curSize - lastCursize) / (cur - lastProgressTime));// byte/ms
			lastCursize = curSize;
			lastProgressTime = cur;
		}// else 忽略该次刷新

		// Seeds the baseline on the first sample so the next call has something to compare
		// against.
		if (lastProgressTime == 0)
			lastProgressTime = cur;
		if (lastCursize == 0)
			lastCursize = curSize;

		// Speeds under one byte per millisecond truncate to zero, so the previous speed and time
		// text stays as it was.
		if (speed > 0)
		{
			int leftTimeMS = (totalSize - curSize) / speed;// ms

			if (updateView != null)
			{
				updateView.setSpeedText("下载速度：" + UpdateUtil.getStringSize(speed * 1000) + "/s");
				updateView.setLeftTimeText("剩余时间：" + UpdateUtil.getTimeLeftStr(leftTimeMS));
			}
		}
	}

	/**
	 * Captures whether the download was running and stops it before the prompt; cancel or back
	 * resumes it through startDownload, while confirm deletes the saved files and resets the view
	 * to before-download.
	 */
	private void showDeleteDialog()
	{
		final boolean isDowning = model.isDownloading();
		model.stopDownload();
		hide();

		FNDialogTip dialog = new FNDialogTip(context, FNDialogTip.mode_two_button)
		{
			@Override
			protected void onLeftButtonClick()
			{
				dismiss();
				FNDialogUpdate.this.show();
				if (isDowning)
					startDownload();
			}

			@Override
			protected void onRightButtonClick()
			{
				dismiss();
				FNDialogUpdate.this.show();
				item.delSave();
				updateView.setMode(ViewUpdate.mode_beforeDownload);
				updateView.setDesc(item.desc);
				updateView.setDescNormalTitle();
				if (TextUtils.isEmpty(item.btnText) || TextUtils.isEmpty(item.btnJumpLink))
				{
					updateView.setLeftButtonText("联系客服");
				} else
					updateView.setLeftButtonText(item.btnText);
			}

			@Override
			protected void onBackPressed()
			{
				dismiss();
				FNDialogUpdate.this.show();
				if (isDowning)
					startDownload();
			}
		};
		String title = "提示";
		String msg = "　　长按标题可以触发该删除提示。您确定要删除下载缓存包，重新下载吗？";
		dialog.setTitle(title).setMsg(msg)
				.setLeftButtonText("取消")
				.setRightButtonText("确定");
		dialog.show();
	}

	/**
	 * Hides this dialog while the detail dialog shows and re-shows it from that dialog's dismiss,
	 * however it closes.
	 */
	private void showDetailDialog()
	{
		hide();

		FNDialogUpdateDetail dialog = new FNDialogUpdateDetail(context)
		{
			@Override
			public void dismiss()
			{
				super.dismiss();
				FNDialogUpdate.this.show();
			}
		};
		dialog.setDesc(item.desc);
		dialog.show();
	}

	/**
	 * Stops the download while the prompt is up. Left installs a finished package, or re-shows and
	 * resumes through checkNetAndDownload if it was running; right closes both dialogs and calls
	 * the force or normal cancel hook by whether item.force is "1".
	 */
	private void showExitUpdateDialog()
	{
		final boolean isDowning = model.isDownloading();
		model.stopDownload();
		hide();

		String leftBtnText, rightBtnText;
		if (item.hasDownloadFinish())
		{
			leftBtnText = "立即安装";
		} else
		{
			leftBtnText = "继续下载";
		}
		final boolean isForceUpdate = "1".equals(item.force);
		if (isForceUpdate)
		{
			rightBtnText = "退出游戏";
		} else
		{
			rightBtnText = "退出更新";
		}
		FNDialogTip dialog = new FNDialogTip(context, FNDialogTip.mode_two_button)
		{
			@Override
			protected void onLeftButtonClick()
			{
				if (item.hasDownloadFinish())
				{
					UpdateUtil.installApk(context, item.saveApk);
				} else
				{
					dismiss();
					FNDialogUpdate.this.show();
					if (isDowning)
						checkNetAndDownload((Activity) context);
				}
			}

			@Override
			protected void onRightButtonClick()
			{
				dismiss();
				FNDialogUpdate.this.dismiss();
				if (isForceUpdate)
				{ // 强制升级
					onCancelForceUpdate();
				} else
				{
					onCancelNormalUpdate();
				}
			}

			@Override
			protected void onBackPressed()
			{
				dismiss();
				FNDialogUpdate.this.show();
				if (isDowning)
					checkNetAndDownload((Activity) context);
			}
		};
		String title = "提示";
		String msg = "终止更新将直接" + rightBtnText + "，是否" + rightBtnText + "？";
		dialog.setTitle(title).setMsg("　　" + msg)
				.setLeftButtonText(leftBtnText)
				.setRightButtonText(rightBtnText);
		dialog.show();
	}

	/**
	 * Shown instead of starting when not on Wi-Fi; only the confirm button starts the download,
	 * and each choice records a click event.
	 */
	private void showMobileDataDialog()
	{
		hide();

		FNDialogTip dialog = new FNDialogTip(context, FNDialogTip.mode_two_button)
		{
			@Override
			protected void onLeftButtonClick()
			{
				StatManager.getInstance().recordEvent(context, EventUpdate.event_id,
						EventUpdate.event_click,
						EventUpdate.btn_mobile_exit);
				dismiss();
				FNDialogUpdate.this.show();
			}

			@Override
			protected void onRightButtonClick()
			{
				StatManager.getInstance().recordEvent(context, EventUpdate.event_id,
						EventUpdate.event_click,
						EventUpdate.btn_mobile_download);
				dismiss();
				FNDialogUpdate.this.show();
				startDownload();
			}

			@Override
			protected void onBackPressed()
			{
				StatManager.getInstance().recordEvent(context, EventUpdate.event_id,
						EventUpdate.event_click,
						EventUpdate.btn_mobile_exit);
				dismiss();
				FNDialogUpdate.this.show();
			}
		};
		String title = "提示";
		// With the size unknown the message uses fixed size text instead.
		String size = downSize <= 0 ? "50M" : UpdateUtil.getStringSize(downSize);
		String msg = "您目前正在使用流量下载，更新包大小为" + size + "，是否继续下载？";
		dialog.setTitle(title).setMsg("　　" + msg)
				.setLeftButtonText("取消")
				.setRightButtonText("继续下载");
		dialog.show();
	}

	/**
	 * Confirming deletes the saved files, resets the bar and buttons, then restarts through
	 * checkNetAndDownload so the network checks run again.
	 */
	private void showReUpdateDialog()
	{
		hide();

		FNDialogTip dialog = new FNDialogTip(context, FNDialogTip.mode_two_button)
		{
			@Override
			protected void onLeftButtonClick()
			{
				dismiss();
				FNDialogUpdate.this.show();
			}

			@Override
			protected void onRightButtonClick()
			{
				item.delSave();
				dismiss();
				FNDialogUpdate.this.show();
				updateView.setProgress(0);
				updateView.setMode(ViewUpdate.mode_beforeDownload);
				if (TextUtils.isEmpty(item.btnText) || TextUtils.isEmpty(item.btnJumpLink))
				{
					updateView.setLeftButtonText("联系客服");
				} else
					updateView.setLeftButtonText(item.btnText);

				checkNetAndDownload((Activity) context);
			}

			@Override
			protected void onBackPressed()
			{
				dismiss();
				FNDialogUpdate.this.show();
			}
		};
		String title = "提示";
		String msg = "　　您确定要删除缓存包并且重新下载吗？";
		dialog.setTitle(title).setMsg(msg)
				.setLeftButtonText("返回")
				.setRightButtonText("确定");
		dialog.show();
	}

	/**
	 * Every button and back just return to the update dialog; nothing is started.
	 */
	private void showSDStorageShortDialog()
	{
		hide();

		FNDialogTip dialog = new FNDialogTip(context, FNDialogTip.mode_two_button)
		{
			@Override
			protected void onLeftButtonClick()
			{
				dismiss();
				FNDialogUpdate.this.show();
			}

			@Override
			protected void onRightButtonClick()
			{
				dismiss();
				FNDialogUpdate.this.show();
			}

			@Override
			protected void onBackPressed()
			{
				dismiss();
				FNDialogUpdate.this.show();
			}
		};
		String title = "提示";
		String size = downSize <= 0 ? "50M" : UpdateUtil.getStringSize(downSize);
		String msg = "您手机的SD卡容量不足。当前更新包的大小是" + size + "，请您预留出足够的SD卡容量。";
		dialog.setTitle(title).setMsg("　　" + msg)
				.setLeftButtonText("返回")
				.setRightButtonText("确定");
		dialog.show();
	}

	/**
	 * Runs storage checks before handing the item to the model: no SD card calls the onNotSDCard
	 * hook, and too little room for item.needSDStorage() shows the storage prompt, neither
	 * starting the model.
	 */
	private void startDownload()
	{
		if (!UpdateUtil.checkSD(context))
		{
			onNotSDCard();
			return;
		}

		if (!UpdateUtil.isSDStorageEnough(item.needSDStorage()))
		{
			showSDStorageShortDialog();
			return;
		}

		model.startDownload(context.getApplicationContext(), item, downloadListener);
		onDownloadStart();
	}

	/**
	 * Stops the model and switches the view to paused mode.
	 */
	private void stopDownload()
	{
		model.stopDownload();
		if (updateView != null)
		{
			updateView.setMode(ViewUpdate.mode_pause);
			updateView.setProgressText("已暂停");
		}
	}

	/**
	 * Hook for subclasses; empty here, so a missing SD card leaves the view unchanged.
	 */
	protected void onNotSDCard()
	{
	}

	/**
	 * Builds the content in code: a RelativeLayout centring the ViewUpdate view at a dp size
	 * chosen by orientation, converted to pixels, stored in view.
	 */
	@Override
	protected void inflate()
	{
		RelativeLayout parent = new RelativeLayout(context);

		updateView = new ViewUpdate(context, this);

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		lp.width = ScreenUtil.dpiToPx(ScreenUtil.isLandscape() ? ViewTheme.width_landscape : ViewTheme.width_portrait);
		lp.height = ScreenUtil.dpiToPx(ScreenUtil.isLandscape() ? ViewTheme.height_landscape : ViewTheme.height_portrait);
		parent.addView(updateView.getView(), lp);

		view = parent;
	}

	@Override
	protected int getResId()
	{
		return 0;
	}

	protected void onDownloadStart()
	{
		// Resets the speed baseline time so the first progress sample measures from the start.
		lastProgressTime = System.currentTimeMillis();
		if (updateView != null)
		{
			updateView.setMode(ViewUpdate.mode_downloading);
			updateView.setProgressText("等待下载...");
			updateView.setSpeedText("");
			updateView.setLeftTimeText("");
		}
	}

	/**
	 * Shows error mode with a network-interruption description, whatever the cause.
	 */
	protected void onDownloadFailure(String msg)
	{
		if (updateView != null)
		{
			updateView.setMode(ViewUpdate.mode_error);
			updateView.setDesc("　　下载已中断，请检查您的网络，尝试重新下载。");
			updateView.setDescRemindTitle();
		}
	}

	protected void onDownloadCancel()
	{
	}

	protected void onCancelForceUpdate()
	{
	}

	protected void onCancelNormalUpdate()
	{
	}

	/**
	 * Routes model callbacks by code; each of the three end codes clears the model's download
	 * after its handler runs, and other codes are ignored.
	 */
	private SsjjFNListener downloadListener = new SsjjFNListener()
	{
		@Override
		public void onCallback(int code, String msg, SsjjFNParams params)
		{
			if (code == FNUpdateModel.CODE_DOWNLOADING)
			{
				onDownloadProgress(params);
			} else if (code == FNUpdateModel.CODE_DOWNLOAD_SUCCESS)
			{
				onDownloadSuccess(params);
				clearDownload();
			} else if (code == FNUpdateModel.CODE_DOWNLOAD_FAILURE)
			{
				onDownloadFailure(msg);
				clearDownload();
			} else if (code == FNUpdateModel.CODE_DOWNLOAD_CANCEL)
			{
				onDownloadCancel();
				clearDownload();
			}
		}

	};

	/**
	 * 一、点击转至OCS界面
	 */
	@Override
	public void onClickOcs()
	{
		StatManager.getInstance().recordEvent(context, EventUpdate.event_id, EventUpdate.event_click,
				EventUpdate.btn_show_ocs);

		// Same condition as the left button label: with no custom text and link it opens the
		// support contact, otherwise an ACTION_VIEW intent for the link, and any exception such as
		// no matching activity is only printed.
		if (TextUtils.isEmpty(item.btnText) || TextUtils.isEmpty(item.btnJumpLink))
		{
			UpdateUtil.openOcsQQ((Activity) context);
		} else
		{
			try
			{
				Intent in = new Intent();
				in.setAction(Intent.ACTION_VIEW);
				in.setData(Uri.parse(item.btnJumpLink));
				context.startActivity(in);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * 二、点击转至详情界面
	 */
	@Override
	public void onClickToDetail()
	{
		StatManager.getInstance().recordEvent(context, EventUpdate.event_id, EventUpdate.event_click,
				EventUpdate.btn_show_detail);

		showDetailDialog();
	}

	/**
	 * 三、点击继续下载
	 */
	@Override
	public void onClickDownload()
	{
		StatManager.getInstance().recordEvent(context, EventUpdate.event_id, EventUpdate.event_click, EventUpdate.btn_download);

		checkNetAndDownload((Activity) context);
	}

	/**
	 * No network shows a failure; mobile data goes through the confirm prompt; Wi-Fi starts
	 * directly. Callers cast context to Activity, so the dialog must be built with an Activity.
	 */
	public void checkNetAndDownload(Activity activity)
	{
		if (!SsjjFNUtility.checkNet2(activity.getApplicationContext()))
		{
			onDownloadFailure("已经断开网络！");
		} else
		{
			if (!UpdateUtil.isWifi(activity.getApplicationContext()))
			{
				showMobileDataDialog();
			} else
			{
				startDownload();
			}
		}
	}

	/**
	 * 四、点击重新下载
	 */
	@Override
	public void onClickReDown()
	{
		StatManager.getInstance().recordEvent(context, EventUpdate.event_id, EventUpdate.event_click, EventUpdate.btn_redownload);
		showReUpdateDialog();
	}

	/**
	 * 五、点击暂停继续下载
	 */
	@Override
	public void onClickPause()
	{
		stopDownload();
	}

	/**
	 * 六、点击重试下载
	 */
	@Override
	public void onClickRetryDown()
	{
		StatManager.getInstance().recordEvent(context, EventUpdate.event_id, EventUpdate.event_click, EventUpdate.btn_retrydownload);
		checkNetAndDownload((Activity) context);
	}

	/**
	 * 七、点击安装包安装
	 */
	@Override
	public void onClickInstall()
	{
		StatManager.getInstance().recordEvent(context, EventUpdate.event_id, EventUpdate.event_click, EventUpdate.btn_install);
		UpdateUtil.installApk(context, item.saveApk);
	}

	@Override
	protected void onBackPressed()
	{
		// Back always goes through the exit prompt, which stops the download while shown.
		showExitUpdateDialog();
	}

	@Override
	public void onLongClickTitle()
	{
		showDeleteDialog();
	}

	@Override
	public void onLongClickSize()
	{
		// Copies item.url with the older android.text.ClipboardManager and shows it in a toast;
		// does nothing without a url.
		if (item != null && !TextUtils.isEmpty(item.url))
		{
			ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			cm.setText(item.url);
			Toast.makeText(context, "安装包下载链接已复制到粘贴板： " + item.url, Toast.LENGTH_LONG).show();
		}

	}

	@Override
	protected void release()
	{
		// Clears the model's download before the base class releases the dialog.
		if (model != null)
			model.clearDownload();

		super.release();
	}

}

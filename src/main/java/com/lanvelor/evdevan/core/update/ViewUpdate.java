/*
 * Builds the update dialog's content as one RelativeLayout. At the top are a title and a row with
 * the version and size. Below that sit a description panel for the before-download and error
 * states and a downloading panel with a details link, speed and remaining-time texts and a
 * progress bar, all above two bottom buttons. The constructor builds everything once, and the
 * click listener is attached to the details link only after the body has created it. setMode
 * switches which panel is visible and relabels the buttons, and the same mode field then decides
 * which ViewCallBack method each button click reaches. The remaining setters push text and
 * progress into the child views.
 */
package com.lanvelor.evdevan.core.update;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvelor.evdevan.core.update.util.ScreenUtil;

public class ViewUpdate extends ViewBase {
	private RelativeLayout layoutAll;
	private ViewTitle titleView;
	/**
	 * Fixed ids referenced by the RelativeLayout BELOW rules to stack views under each other; each
	 * must differ from the others in this layout, and ViewUpdateDetail uses its own 120xx range.
	 */
	private int titleView_id = 11001;
	private TextView versionView;
	private int versionView_id = 11002;
	private TextView sizeView;
	private int sizeView_id = 11003;
	private ViewUpdateDesc descView;
	private int descView_id = 11004;
	private TextView toDetailView;
	private int toDetailView_id = 11008;
	private TextView speedView;
	private int speedView_id = 11021;
	private TextView leftTimeView;
	private int leftTimeView_id = 11022;
	private ViewUpdateProgress progressView;
	private int progressView_id = 11009;
	private Button leftButton;
	private int leftButton_id = 11012;
	private Button rightButton;
	private int rightButton_id = 11013;

	/**
	 * Mode values accepted by setMode; the same values select the callback in onClick, so a new
	 * mode needs handling in both places.
	 */
	public static final int mode_downloading = 0;
	public static final int mode_beforeDownload = 1;
	public static final int mode_pause = 2;	// 暂停后继续下载
	public static final int mode_finish = 3;
	public static final int mode_error = 4;

	/**
	 * Starts at -1, no mode, so the first setMode always switches the panels.
	 */
	private int mode = -1;
	/**
	 * Receives every button and long-press event; if it is null, every listener here does nothing.
	 */
	private ViewCallBack viewCallBack;

	public ViewUpdate(Context context, ViewCallBack callBack) {
		super(context);
		viewCallBack = callBack;
		// Instance field initialisers, including the listener fields declared further down, have
		// already run by this point, so initView can attach them.
		initView();
	}

	/**
	 * The description panel goes directly under the version row at a fixed 120dp and shares that
	 * slot with the details link; each of the five modes in setMode shows one of them and hides
	 * the other.
	 */
	private void initBeforeDownloadBody() {
		descView = new ViewUpdateDesc(context);
		descView.setId(descView_id);
		RelativeLayout.LayoutParams descViewP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		descViewP.height = ScreenUtil.dpiToPx(120);
		descViewP.addRule(RelativeLayout.BELOW, versionView_id);
		descViewP.setMargins(ScreenUtil.dpiToPx(3), 0, ScreenUtil.dpiToPx(3), 0);
		layoutAll.addView(descView.getView(), descViewP);
	}

	/**
	 * <br>
	 * 描述：初始化body
	 */
	private void initBody() {
		versionView = new TextView(context);
		versionView.setId(versionView_id);
		// The theme size is converted to pixels first and applied with COMPLEX_UNIT_PX, so
		// setTextSize does not scale it a second time.
		versionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtil.dpiToPx(ViewTheme.sizeTextMain));
		versionView.setTextColor(ViewTheme.colorTextMain);
		versionView.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams versionViewP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		versionViewP.height = ScreenUtil.dpiToPx(24);
		// versionView and sizeView both hang below the title, with versionView on the left,
		// forming one row.
		versionViewP.addRule(RelativeLayout.BELOW, titleView_id);
		versionViewP.setMargins(ScreenUtil.dpiToPx(3), ScreenUtil.dpiToPx(10), 0, 0);
		layoutAll.addView(versionView, versionViewP);

		sizeView = new TextView(context);
		sizeView.setId(sizeView_id);
		sizeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtil.dpiToPx(ViewTheme.sizeTextMain));
		sizeView.setTextColor(ViewTheme.colorTextMain);
		sizeView.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams sizeViewP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		sizeViewP.height = ScreenUtil.dpiToPx(24);
		sizeViewP.addRule(RelativeLayout.BELOW, titleView_id);
		// Pins the size text to the right edge on the same row as the version text.
		sizeViewP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		sizeViewP.setMargins(0, ScreenUtil.dpiToPx(10), ScreenUtil.dpiToPx(3), 0);
		// Stays hidden until setSize is first called.
		sizeView.setVisibility(View.GONE);
		sizeView.setOnLongClickListener(onLongClickSize);
		layoutAll.addView(sizeView, sizeViewP);

		// Both panels are created here, at the same position under the version row, and setMode
		// later decides which one is visible.
		initBeforeDownloadBody();
		initDownloadingBody();
	}

	/**
	 * <br>
	 * 描述：初始化按钮
	 */
	private void initButton() {
		leftButton = ViewUpdate.newConfirmButton(context, "", ViewTheme.sizeTextBigButton);
		leftButton.setId(leftButton_id);
		RelativeLayout.LayoutParams leftButtonP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// The width is chosen from the orientation at construction time only; nothing here
		// recomputes it after a rotation.
		leftButtonP.width = ScreenUtil.isLandscape()?ScreenUtil.dpiToPx(ViewTheme.width_button_landscape):ScreenUtil.dpiToPx(ViewTheme.width_button_portrait);
		leftButtonP.height = ScreenUtil.dpiToPx(50);
		leftButtonP.setMargins(0, 0, 0, ScreenUtil.dpiToPx(6));
		// Both buttons sit on the bottom edge; the left one keeps the default left position and
		// the right one is also pinned right.
		leftButtonP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		layoutAll.addView(leftButton, leftButtonP);

		rightButton = ViewUpdate.newConfirmButton(context, "", ViewTheme.sizeTextBigButton);
		rightButton.setId(rightButton_id);
		RelativeLayout.LayoutParams rightButtonP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		rightButtonP.width = ScreenUtil.isLandscape()?ScreenUtil.dpiToPx(ViewTheme.width_button_landscape):ScreenUtil.dpiToPx(ViewTheme.width_button_portrait);
		rightButtonP.height = ScreenUtil.dpiToPx(50);
		rightButtonP.setMargins(0, 0, 0, ScreenUtil.dpiToPx(6));
		rightButtonP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		rightButtonP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		layoutAll.addView(rightButton, rightButtonP);

		// Replaces the placeholder listener from initDownloadingBody; the shared onClick tells the
		// three views apart by reference.
		toDetailView.setOnClickListener(onClick);
		leftButton.setOnClickListener(onClick);
		rightButton.setOnClickListener(onClick);
	}

	private void initDownloadingBody() {
		toDetailView = new TextView(context);
		toDetailView.setId(toDetailView_id);
		toDetailView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtil.dpiToPx(ViewTheme.sizeTextMain));
		ColorStateList colorList = ScreenUtil.createColorStateList(ViewTheme.colorPrimary, ViewTheme.colorPrimaryDark, ViewTheme.colorPrimaryDark);
		toDetailView.setTextColor(colorList);
		toDetailView.setGravity(Gravity.CENTER);
		toDetailView.setText("查看更新内容");
		// placeholder listener, replaced in initButton
		toDetailView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		RelativeLayout.LayoutParams toDetailViewP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		toDetailViewP.addRule(RelativeLayout.BELOW, versionView_id);
		toDetailViewP.setMargins(ScreenUtil.dpiToPx(3), ScreenUtil.dpiToPx(10), ScreenUtil.dpiToPx(3), 0);
		layoutAll.addView(toDetailView, toDetailViewP);

		speedView = new TextView(context);
		speedView.setId(speedView_id);
		// Speed and remaining time use a size 6dp below the main text; e.g. if sizeTextMain were
		// 16, this would be dpiToPx(10) pixels.
		speedView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtil.dpiToPx(ViewTheme.sizeTextMain - 6));
		speedView.setTextColor(ViewTheme.colorTextMain);
		speedView.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams speedViewP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		speedViewP.height = ScreenUtil.dpiToPx(16);
		speedViewP.addRule(RelativeLayout.BELOW, toDetailView_id);
		speedViewP.setMargins(ScreenUtil.dpiToPx(3), ScreenUtil.dpiToPx(6), 0, 0);
		// INVISIBLE rather than GONE keeps this row's height, so the progress bar anchored below
		// it does not shift when the texts appear.
		speedView.setVisibility(View.INVISIBLE);
		layoutAll.addView(speedView, speedViewP);
		
		
		leftTimeView = new TextView(context);
		leftTimeView.setId(leftTimeView_id);
		leftTimeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtil.dpiToPx(ViewTheme.sizeTextMain - 6));
		leftTimeView.setTextColor(ViewTheme.colorTextMain);
		leftTimeView.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams leftTimeViewP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		leftTimeViewP.height = ScreenUtil.dpiToPx(16);
		// Remaining time shares the speed row, pinned to the right edge.
		leftTimeViewP.addRule(RelativeLayout.BELOW, toDetailView_id);
		leftTimeViewP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		leftTimeViewP.setMargins(0, ScreenUtil.dpiToPx(6), ScreenUtil.dpiToPx(3), 0);
		leftTimeView.setVisibility(View.INVISIBLE);
		layoutAll.addView(leftTimeView, leftTimeViewP);

		progressView = new ViewUpdateProgress(context);
		progressView.setId(progressView_id);
		RelativeLayout.LayoutParams progressViewP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		// The progress bar is anchored under the speed row, which itself sits under the details
		// link.
		progressViewP.addRule(RelativeLayout.BELOW, speedView_id);
		progressViewP.setMargins(0, ScreenUtil.dpiToPx(2), 0, 0);
		layoutAll.addView(progressView.getView(), progressViewP);
	}

	/**
	 * <br>
	 * 描述：初始化标题
	 */
	private void initTitle() {
		titleView = new ViewTitle(context);
		titleView.setId(titleView_id);
		titleView.setTitleText("更新提示");
		// A long press on the title is forwarded to the callback.
		titleView.setTitleLongClickListener(onLongClickTitle);
		titleView.setTitleColor(ViewTheme.colorTextMain);
		RelativeLayout.LayoutParams titleViewP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		layoutAll.addView(titleView.getView(), titleViewP);
	}

	/**
	 * <br>
	 * 描述：初始化界面
	 */
	private void initView() {
		layoutAll = new RelativeLayout(context);
		layoutAll.setBackgroundColor(ViewTheme.colorBackground);
		layoutAll.setPadding(ScreenUtil.dpiToPx(16), ScreenUtil.dpiToPx(6), ScreenUtil.dpiToPx(16),
				ScreenUtil.dpiToPx(6));

		// initButton must run after initBody because it sets the click listener on toDetailView,
		// which initBody creates; reversing them would hit a null reference.
		initTitle();
		initBody();
		initButton();
	}

	/**
	 *
	 * <br>
	 * 描述：获得当前模式
	 */
	public int getMode() {
		// Returns -1 until setMode has accepted one of the five mode values.
		return mode;
	}

	@Override
	public View getView() {
		return layoutAll;
	}

	/**
	 *
	 * <br>
	 * 描述：设置描述内容
	 */
	public void setDesc(String desc) {
		// Forwarded to the description panel, which parses the text as HTML.
		descView.setDesc(desc);
	}

	/**
	 *
	 * <br>
	 * 描述：设置描述内容的标题为：更新内容：
	 *
	 */
	public void setDescNormalTitle() {
		// The normal and reminder titles differ in text and colour: the main text colour here,
		// colorPrimary in setDescRemindTitle.
		descView.setDescTitle("更新内容：", ViewTheme.colorTextMain);
	}

	/**
	 *
	 * <br>
	 * 描述：设置描述内容的标题为：更新提醒：
	 *
	 */
	public void setDescRemindTitle() {
		descView.setDescTitle("更新提醒：", ViewTheme.colorPrimary);
	}

	/**
	 *
	 * <br>
	 * 描述：设置左侧按钮显示文字
	 */
	public void setLeftButtonText(String text) {
		leftButton.setText(text);
	}
	public void setLeftTimeText(String text) {
		leftTimeView.setText(text);
	}
	/**
	 *
	 * <br>
	 * 描述：设置状态栏模式
	 */
	public void setMode(int modeId) {
		// Repeating the current mode does nothing, so calling setMode(mode_beforeDownload) twice
		// resets progress only once; a value outside 0 to 4 matches no branch and leaves mode
		// unchanged.
		if (mode == modeId) {
			return;
		}
		if (modeId == mode_beforeDownload) {
			mode = modeId;
			toDetailView.setVisibility(View.GONE);
			speedView.setVisibility(View.INVISIBLE);
			leftTimeView.setVisibility(View.INVISIBLE);
			// Entering before-download resets the hidden bar to 0 with a waiting label, so a later
			// switch to downloading shows it starting from empty unless setProgress is called.
			progressView.setProgress(0);
			progressView.setProgressText("等待下载...");
			progressView.setVisibility(View.GONE);
			descView.setVisibility(View.VISIBLE);
			rightButton.setText("立即下载");
		} else if (modeId == mode_downloading) {
			mode = modeId;
			toDetailView.setVisibility(View.VISIBLE);
			speedView.setVisibility(View.VISIBLE);
			leftTimeView.setVisibility(View.VISIBLE);
			progressView.setVisibility(View.VISIBLE);
			descView.setVisibility(View.GONE);
			rightButton.setText("暂停");
		} else if (modeId == mode_pause) {
			mode = modeId;
			toDetailView.setVisibility(View.VISIBLE);
			speedView.setVisibility(View.INVISIBLE);
			leftTimeView.setVisibility(View.INVISIBLE);
			progressView.setVisibility(View.VISIBLE);
			descView.setVisibility(View.GONE);
			rightButton.setText("继续下载");
		} else if (modeId == mode_finish) {
			mode = modeId;
			toDetailView.setVisibility(View.VISIBLE);
			speedView.setVisibility(View.INVISIBLE);
			leftTimeView.setVisibility(View.INVISIBLE);
			progressView.setVisibility(View.VISIBLE);
			descView.setVisibility(View.GONE);
			// Only the finish mode sets the left button's label; every other mode keeps whatever
			// label the button already had, from setLeftButtonText or an earlier finish.
			leftButton.setText("重新下载");
			rightButton.setText("立即安装");
		} else if (modeId == mode_error) {
			mode = modeId;
			toDetailView.setVisibility(View.GONE);
			speedView.setVisibility(View.INVISIBLE);
			leftTimeView.setVisibility(View.INVISIBLE);
			progressView.setVisibility(View.GONE);
			descView.setVisibility(View.VISIBLE);
			rightButton.setText("重试下载");
		}
	}

	/**
	 *
	 * <br>
	 * 描述：设置当前进度
	 *
	 * @param progressValue
	 *            0~100
	 */
	public void setProgress(int progressValue) {
		// Values outside 0..100 are dropped, e.g. 101 or -1 leave the bar where it was.
		if (progressValue >= 0 && progressValue <= 100) {
			progressView.setProgress(progressValue);
		}
	}

	public void setProgressClickListener(View.OnClickListener onClick) {
		// The listener goes on the progress view's root view, so the whole bar area responds to
		// clicks.
		progressView.getView().setOnClickListener(onClick);
	}

	/**
	 *
	 * <br>
	 * 描述：设置进度条的文本值
	 */
	public void setProgressText(String text) {
		// Null or empty text is ignored and the previous label stays.
		if (!TextUtils.isEmpty(text))
			progressView.setProgressText(text);
	}

	/**
	 *
	 * <br>
	 * 描述：设置大小显示
	 */
	public void setSize(String size) {
		// The first call reveals the hidden size text and later calls only change its text; e.g.
		// setSize("12MB") shows 大小：12MB.
		if (sizeView.getVisibility() == View.GONE) {
			sizeView.setVisibility(View.VISIBLE);
		}
		sizeView.setText("大小：" + size);
	}
	
	public void setSpeedText(String text) {
		speedView.setText(text);
	}

	/**
	 *
	 * <br>
	 * 描述：设置版本名显示
	 */
	public void setVersion(String version) {
		// The argument is shown after a fixed 新版本： prefix, e.g. "2.1" becomes 新版本：2.1.
		versionView.setText("新版本：" + version);
	}

	/**
	 * <br>
	 * 类描述：监听响应接口
	 */
	public interface ViewCallBack {
		public void onClickToDetail();
		public void onClickDownload();
		public void onClickPause();
		public void onClickOcs();
		public void onClickRetryDown();
		public void onClickInstall();
		public void onClickReDown();
		public void onLongClickTitle();
		public void onLongClickSize();
	}

	/**
	 * 长按监听
	 */
	private View.OnLongClickListener onLongClickTitle = new OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			if (viewCallBack != null) {
				viewCallBack.onLongClickTitle();
			}
			// Returning true marks the long press as handled, so no click is performed after it.
			return true;
		}
	};

	/**
	 * 长按监听
	 */
	private View.OnLongClickListener onLongClickSize = new OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			if (viewCallBack != null) {
				viewCallBack.onLongClickSize();
			}
			return true;
		}
	};
	/**
	 * <br>
	 * 描述：监听器
	 */
	private View.OnClickListener onClick = new OnClickListener() {

		public void onClick(View v) {
			if (v == leftButton) {
				if (viewCallBack != null) {
					// The left button asks for a re-download in finish mode and calls onClickOcs
					// in every other mode, including before any mode is set.
					if (mode == mode_finish) {
						viewCallBack.onClickReDown();
					} else {
						viewCallBack.onClickOcs();
					}
				}
			} else if (v == rightButton) {
				if (viewCallBack != null) {
					// The right button follows the label setMode gave it: download in
					// before-download and pause, pause while downloading, install when finished,
					// retry after an error; while mode is still -1 it calls nothing.
					if (mode == mode_beforeDownload || mode == mode_pause) {
						viewCallBack.onClickDownload();
					} else if (mode == mode_downloading) {
						viewCallBack.onClickPause();
					} else if (mode == mode_finish) {
						viewCallBack.onClickInstall();
					} else if (mode == mode_error) {
						viewCallBack.onClickRetryDown();
					}
				}
			} else if (v == toDetailView) {
				if (viewCallBack != null) {
					viewCallBack.onClickToDetail();
				}
			}
		}
	};
}

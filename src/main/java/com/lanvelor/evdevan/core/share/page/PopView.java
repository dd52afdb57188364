/*
 * Bottom panel made of a fixed-height title bar and a content area below it, which starts out
 * GONE. In TYPE_SELECT, a click on the title bar or toggle slides the panel with a 500 ms
 * translationY animation. The animation runs between 0 and the content height, and the panel's Y
 * is reported to PopListener on every frame. In any other type sliding is off; the left label
 * instead switches text effects on and off and reports this through isShowText. The finish label
 * always calls onShare when a listener is set.
 */
package com.lanvelor.evdevan.core.share.page;

import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvelor.evdevan.core.update.util.ScreenUtil;

public class PopView extends RelativeLayout {

	private boolean canPop; //是否可以执行拉动移动
	
	private static final int CONTENT_VIEW_SIZE = 100;
	private static final int TITLE_VIEW_SIZE = 40;

	private boolean mIsShow; //当前状态 是否显示
	/**
	 *  是否显示文字
	 **/
	private boolean mIsShowText;
	
	private FrameLayout mContentView;
	private RelativeLayout mTitleView;
	private Bitmap mUpBitmap;
	private Bitmap mDownBitmap;
	private ImageView mIvToggle;
	/**
	 * Fixed id given to the title bar so the content area can be placed BELOW it.
	 */
	private int tv_title_id = 11010;
	private TextView mTvFinish;
	private TextView mTvTitle;
	private TextView mTvCancelText;

	private OnClickListener mOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
				// The toggle icon and the whole title bar both flip the panel; mIsShow flips only
				// when canPop is true, since nothing moves otherwise.
				if ((v == mIvToggle || v == mTitleView) && canPop) {
					if ( !mIsShow ) {
						showContentView();
						mIsShow = true;
					} else {
						hideContentView();
						mIsShow = false;
					}
				}else if (v == mTvFinish) {
					if ( mPopListener != null ) {
						mPopListener.onShare();
					}
				}else if (v == mTvCancelText) {
					if ( mPopListener != null ) {
						if ( mIsShowText ) {
							mIsShowText = false;
							mTvCancelText.setText("显示文字效果");
						}else {
							mIsShowText = true;
							mTvCancelText.setText("取消文字效果");
						}
						mPopListener.isShowText(mIsShowText);
					}
				}
		}
	};

	public PopListener mPopListener = null;
	public PopView(Context context) {
		super(context);
		initView(context);
	}

	public PopView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public PopView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	
	/**
	 * Moves the panel down by the content height in px, leaving only the title bar in view. The
	 * content stays VISIBLE, just shifted. The icon switches to the up bitmap when the animated
	 * value reaches the end value.
	 */
	private void hideContentView() {
		if ( !canPop ) {
			return;
		}
		final int offset = ScreenUtil.dpiToPx(CONTENT_VIEW_SIZE);
		ValueAnimator animator = ValueAnimator.ofFloat(0, offset);
		animator.setTarget(PopView.this);
		animator.setDuration(500);
		animator.setInterpolator(new AccelerateDecelerateInterpolator());
		animator.addUpdateListener(new AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (Float) animation.getAnimatedValue();
				setTranslationY(value);
				if ( mPopListener != null ) {
					mPopListener.onHide(getY());
				}
				// Exact float comparison works because the last animation frame delivers the end
				// value itself.
				if (value == offset) {
					mIvToggle.setImageBitmap(mUpBitmap);
				}
			}
		});
		animator.start();
	}

	@SuppressLint("NewApi")
	private void initView(Context context) {
		// Both arrows come from shared SharePageRes bitmaps, so the same instances are used here
		// rather than copies.
		mDownBitmap = SharePageRes.downBm;
		mUpBitmap = SharePageRes.upBm;
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, ScreenUtil.dpiToPx(TITLE_VIEW_SIZE));

		mTitleView = new RelativeLayout(context);
		mTitleView.setBackgroundColor(Color.parseColor("#EDEDED"));
		mTitleView.setId(tv_title_id);
		mTitleView.setOnClickListener(mOnClickListener);
		addView(mTitleView, params);

		// The 30 dp toggle and the text-effect label share the left edge; setType keeps exactly
		// one of them visible.
		params = new LayoutParams(ScreenUtil.dpiToPx(30), ScreenUtil.dpiToPx(30));
		params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		mIvToggle = new ImageView(context);
		mIvToggle.setPadding(ScreenUtil.dpiToPx(5), 0, 0, 0);
		mIvToggle.setOnClickListener(mOnClickListener);
		mIvToggle.setImageBitmap(mUpBitmap);
		mTitleView.addView(mIvToggle, params);
		
		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		mTvCancelText = new TextView(context);
		mTvCancelText.setText("取消文字效果");
		mTvCancelText.setTextSize(16);
		mTvCancelText.setPadding(ScreenUtil.dpiToPx(5), 0, 0, 0);
		mTvCancelText.setTextColor(Color.parseColor("#969696"));
		mTvCancelText.setOnClickListener(mOnClickListener);
		mTitleView.addView(mTvCancelText,params);
		
		
		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
		params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		mTvTitle = new TextView(context);
		mTvTitle.setText("分享文案");
		mTvTitle.setTextSize(18);
		mTvTitle.setTextColor(Color.parseColor("#969696"));
		mTitleView.addView(mTvTitle, params);
		
		
		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		mTvFinish = new TextView(context);
		mTvFinish.setPadding(0, 0, ScreenUtil.spToPx(8) , 0);
		mTvFinish.setText("完成");
		mTvFinish.setTextSize(16);
		mTvFinish.setClickable(true);
		mTvFinish.setOnClickListener(mOnClickListener);
		mTvFinish.setTextColor(Color.parseColor("#969696"));
		mTitleView.addView(mTvFinish, params);
		

		// Content height is CONTENT_VIEW_SIZE dp, the same distance the slide animations move, so
		// hiding tucks exactly the content area away.
		params = new LayoutParams(LayoutParams.MATCH_PARENT, ScreenUtil.dpiToPx(CONTENT_VIEW_SIZE));
		params.addRule(RelativeLayout.BELOW, tv_title_id);
		mContentView = new FrameLayout(context);
		mContentView.setVisibility(View.GONE);
		mContentView.setBackgroundColor(Color.WHITE);
		addView(mContentView, params);
		
		// Must run after every child is created, since setType changes their visibility.
		setType(SharePage.TYPE_SELECT);
	}

	/**
	 * Content is made visible before the slide starts, so it is drawn while moving up from one
	 * content height down to 0.
	 */
	private void showContentView() {
		if ( !canPop ) {
			return;
		}
		mContentView.setVisibility(View.VISIBLE);
		ValueAnimator animator = ValueAnimator.ofFloat(ScreenUtil.dpiToPx(CONTENT_VIEW_SIZE), 0);
		animator.setTarget(PopView.this);
		animator.setDuration(500);
		animator.setInterpolator(new AccelerateDecelerateInterpolator());
		animator.addUpdateListener(new AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (Float) animation.getAnimatedValue();
				setTranslationY(value);
				if ( mPopListener != null ) {
					mPopListener.onShow(getY());
				}
				if (value == 0) {
					mIvToggle.setImageBitmap(mDownBitmap);
				}
			}
		});
		animator.start();
	}

	/**
	 * Both getters return dp values, the unit this class passes to ScreenUtil.dpiToPx, not pixels.
	 */
	public int getContentViewHeight() {
		return CONTENT_VIEW_SIZE;
	}
	
	public int getTitleHeight() {
		return TITLE_VIEW_SIZE;
	}
	public void release() {
		// TODO 释放内存
	}

	public void setContentView(View view) {
		mContentView.removeAllViews();
		mContentView.addView(view);
	}

	public void setPopListener(PopListener listener) {
		mPopListener = listener;
	}

	/**
	 * TYPE_SELECT enables sliding and shows the title and toggle. Any other type turns sliding
	 * off, swaps in the text-effect label, and marks text as shown.
	 */
	public void setType(int type ) {
		if (type == SharePage.TYPE_SELECT) {
			canPop = true;
			mTvCancelText.setVisibility(GONE);
			mTvTitle.setVisibility(VISIBLE);
			mIvToggle.setVisibility(VISIBLE);
		}else {
			canPop = false;
			mTvCancelText.setVisibility(VISIBLE);
			mTvTitle.setVisibility(GONE);
			mIvToggle.setVisibility(GONE);
			mIsShowText = true;
		}
		
	}
	
	public static interface PopListener {
		void onShow(float y);
		void onHide(float y);
		
		void onShare();
		void isShowText(boolean isShow);
	}
}

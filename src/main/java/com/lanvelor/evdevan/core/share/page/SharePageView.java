/*
 * Builds the share editing screen as a relative layout with three parts: a `PopView` pinned to the
 * bottom that holds a `SelectTextView` list, a `DragView` filling the space above it, and a back
 * image at the top left. The constructor creates the listener objects first and then calls
 * `initView`, which hands those listeners to the child views. Picking a list entry shows its text
 * on the drag view, or adds it there. Texts not in the original config list count toward the limit
 * set by `setCustomTextCount`. Showing or hiding the pop view scales the drag view to fit, and
 * `genShareImage` captures the drag view as a screen-sized bitmap.
 */
package com.lanvelor.evdevan.core.share.page;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lanvelor.evdevan.core.update.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SharePageView extends RelativeLayout
{
	ImageView ibBack;
	private int customTextCount = 0; // 自定义文本的个数
	/**
	 * Number of texts outside `oriTexts` now in use. `customTextCount` starts at 0, so every
	 * custom text is refused until `setCustomTextCount` raises the limit.
	 */
	private int addCount = 0;

	/**
	 * Used as the scale pivot. It stays 0 until the delayed post in `initView` runs.
	 */
	private float dragViewWidth;
	DragView.DragViewListener mDragViewListener;
	private Bitmap mBackBm;
	/**
	 * The caller's list itself, not a copy, so the entries inserted at index 0 below also change
	 * the caller's list.
	 */
	private List<SharePageConfig> mConfig;

	private OnClickListener mOnClickListener = new OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			if (v == ibBack && mSharePageListener != null)
			{
				mSharePageListener.onBack();
			}

		}
	};

	private DragView mDragView;
	private SharePageConfig mRandomConfig = null;
	private SharePageListener mSharePageListener = null;
	private SelectTextView.SelectTextListener mSelectTextListener;
	private SelectTextView mSelectTextView;

	private List<String> oriTexts;
	private PopView.PopListener mPopListener;
	private PopView mPopView;
	private float popTitleHeight;

	private Toast mToast;

	public SharePageView(Context context, List<SharePageConfig> configs, int type)
	{
		super(context);
		mSelectTextListener = new SelectTextView.SelectTextListener()
		{

			@Override
			public void onInputingAfter(String str)
			{
			}

			@Override
			public void onInputingBefore(String str)
			{
			}

			@Override
			public void onInputintCompelete(String text)
			{
				// The new config copies style from a random existing entry, or gets the defaults
				// when `mConfig` is empty. It is inserted into `mConfig` before the limit check,
				// so it stays there even when the limit rejects the text and it is unselected.
				mSelectTextView.addText(text, 1);
				SharePageConfig sharePageConfig = genSharePageConfig();
				sharePageConfig.text = text;
				mConfig.add(0, sharePageConfig);
				if (addCount >= customTextCount)
				{
					toastCover("最多添加自定义文本不能超过" + customTextCount + "条哟~");
					mSelectTextView.unselect(text);
				}
				else
				{
					addCount++;
					mDragView.addText(sharePageConfig);
				}

			}

			@Override
			public void onSelected(int index, String str)
			{
				// Original texts are free; any other text must fit under the limit before it is
				// counted. An existing text on the drag view is shown again; otherwise the config
				// at the list index is added.
				if (!oriTexts.contains(str))
				{
					if (addCount >= customTextCount)
					{
						toastCover("最多添加自定义文本不能超过" + customTextCount + "条哟~");
						mSelectTextView.unselect(str);
						return;
					}
					else
					{
						addCount++;
					}
				}
				SharePageConfig sharePageConfig = mConfig.get(index);
				if (!mDragView.showText(str))
				{
					mDragView.addText(sharePageConfig);
				}
			}

			@Override
			public void onUnselected(int index, String str)
			{
				mDragView.hideText(str);
				// Only texts outside the original list were counted when selected.
				if (!oriTexts.contains(str))
				{
					addCount--;
				}
			}

		};
		mDragViewListener = new DragView.DragViewListener()
		{

			@Override
			public void onChange(float x, float y)
			{
				// mRandomConfig is set only in type 1. The loop repeats until it picks a text that
				// differs from mRandomConfig; if every config has that same text, the first pick is
				// taken.
				if (mRandomConfig != null)
				{
					// True when at least one config text differs from the current random one.
					// Without this guard, the loop below would never end when all texts are equal,
					// for example configs "A","A" with `mRandomConfig` "A".
					boolean hasOther = false;
					for (SharePageConfig c : mConfig)
					{
						hasOther |= !mRandomConfig.text.equals(c.text);
					}
					SharePageConfig config;
					do
					{
						config = genSharePageConfig();
					}
					while (hasOther && mRandomConfig.text.equals(config.text));
					mDragView.addText(config, x, y);
				}

			}

			@Override
			public void onDelete(String str)
			{

				// The count drops only when `unselect` returns false; a true result leaves
				// `addCount` unchanged here.
				if (!mSelectTextView.unselect(str))
				{
					addCount--;
				}
			}

		};
		mPopListener = new PopView.PopListener()
		{

			@Override
			public void isShowText(boolean isShow)
			{
				if (isShow)
				{
					mDragView.showText(null);
				}
				else
				{
					mDragView.hideText(null);
				}

			}

			@Override
			public void onHide(float h)
			{
				// The drag view is scaled so its full height fits into `h`. For example, a view
				// height of 1000 px, a title of 100 px and h = 450 give a scale of 0.5. Because
				// the pivot is the top centre, the drag view shrinks toward its top edge.
				float scaleScreen = h / (getHeight() - popTitleHeight);
				mDragView.setPivotX(dragViewWidth / 2);
				mDragView.setPivotY(0);
				mDragView.setScaleX(scaleScreen);
				mDragView.setScaleY(scaleScreen);
			}

			@Override
			public void onShare()
			{
				if (mSharePageListener != null)
				{
					mSharePageListener.onShare(mDragView.getShareTexts());
				}
			}

			@Override
			public void onShow(float h)
			{
				float scaleScreen = h / (getHeight() - popTitleHeight);
				mDragView.setPivotX(dragViewWidth / 2);
				mDragView.setPivotY(0);
				mDragView.setScaleX(scaleScreen);
				mDragView.setScaleY(scaleScreen);
			}

		};
		initView(context, configs, type);
	}

	/**
	 * Copies a random entry so edits do not touch the source config. With mConfig empty it gives
	 * the drag view's default look (size 20, black).
	 */
	private SharePageConfig genSharePageConfig()
	{
		if (mConfig.size() == 0)
		{
			SharePageConfig sharePageConfig = new SharePageConfig();
			sharePageConfig.size = 20;
			sharePageConfig.color = Color.BLACK;
			sharePageConfig.style = "normal";
			return sharePageConfig;
		}
		// Picks an entry uniformly from the current list, which includes any custom texts added
		// since construction.
		Random r = new Random();
		int index = r.nextInt(mConfig.size());
		SharePageConfig oriSharePageConfig = mConfig.get(index);
		SharePageConfig sharePageConfig = new SharePageConfig();
		sharePageConfig.text = oriSharePageConfig.text;
		sharePageConfig.size = oriSharePageConfig.size;
		sharePageConfig.color = oriSharePageConfig.color;
		sharePageConfig.font = oriSharePageConfig.font;
		sharePageConfig.style = oriSharePageConfig.style;
		return sharePageConfig;
	}

	private void initView(Context context, List<SharePageConfig> configs, int type)
	{
		mConfig = configs;
		// A snapshot of the texts at construction. Later additions to `mConfig` never enter it,
		// which is how custom texts are told apart from original ones.
		oriTexts = new ArrayList<String>();
		for (SharePageConfig config : configs)
		{
			oriTexts.add(config.text);
		}
		mBackBm = SharePageRes.backBm;

		RelativeLayout.LayoutParams lpPop = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lpPop.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		mSelectTextView = new SelectTextView(context);
		mSelectTextView.setSelectTextListener(mSelectTextListener);
		mSelectTextView.addTexts(oriTexts);
		mPopView = new PopView(context);
		mPopView.setContentView(mSelectTextView);
		mPopView.setId(11001);
		mPopView.setPopListener(mPopListener);
		mPopView.setType(type);
		// The title height is converted from dp. It feeds the bottom margin below, so the drag
		// view ends above the pop view's title bar.
		popTitleHeight = ScreenUtil.dpiToPx(mPopView.getTitleHeight());
		addView(mPopView, lpPop);

		RelativeLayout.LayoutParams lpScreen = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lpScreen.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		lpScreen.setMargins(ScreenUtil.dpiToPx(40), ScreenUtil.dpiToPx(10), ScreenUtil.dpiToPx(40),
				ScreenUtil.dpiToPx(5) + (int) popTitleHeight);

		// An empty config list gives a drag view with empty text. Select mode starts from the
		// first config. Random mode starts from a random copy kept in `mRandomConfig`, which is
		// what enables the `onChange` handling.
		if (mConfig.size() == 0)
		{
			mDragView = new DragView(context, "");
		}
		else
		{
			if (type == SharePage.TYPE_SELECT)
			{
				mDragView = new DragView(context, mConfig.get(0));
			}
			else if (type == SharePage.TYPE_RANDOM)
			{
				mRandomConfig = genSharePageConfig();
				mDragView = new DragView(context, mRandomConfig);
			}
		}
		mDragView.setType(type);

		// `getWidth` returns 0 before layout, so the width is read from a post delayed by 10 ms
		// instead of here.
		mDragView.postDelayed(new Runnable()
		{

			@Override
			public void run()
			{
				dragViewWidth = mDragView.getWidth();

			}
		}, 10);
		mDragView.setDragViewListener(mDragViewListener);
		addView(mDragView, lpScreen);

		RelativeLayout.LayoutParams lpBack = new RelativeLayout.LayoutParams(ScreenUtil.dpiToPx(40),
				ScreenUtil.dpiToPx(40));
		lpBack.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		lpBack.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		ibBack = new ImageView(context);
		ibBack.setImageBitmap(mBackBm);
		ibBack.setPadding(ScreenUtil.dpiToPx(5), ScreenUtil.dpiToPx(5), 0, 0);
		ibBack.setOnClickListener(mOnClickListener);
		addView(ibBack, lpBack);
	}

	private void toastCover(String str)
	{
		if (mToast == null)
		{
			// One toast is reused, so a new message replaces the shown one instead of queueing.
			mToast = Toast.makeText(getContext(), str, Toast.LENGTH_SHORT);
		}
		else
		{
			mToast.setText(str);
			mToast.setDuration(Toast.LENGTH_SHORT);
		}
		mToast.show();
	}

	public void addText(SharePageConfig config)
	{
		mDragView.addText(config);
	}

	public void addText(String text)
	{
		mDragView.addText(text);
	}

	public Bitmap genShareImage()
	{
		// `clearSelect` runs before the cache is read. The cached drawing, which covers only the
		// drag view inside its margins, is stretched to the full screen width and height, so its
		// aspect ratio can change.
		mDragView.clearSelect();
		mDragView.setDrawingCacheEnabled(true);
		return Bitmap.createScaledBitmap(mDragView.getDrawingCache(), ScreenUtil.getScreenWidth(),
				ScreenUtil.getScreenHeight(), true);
	}

	/**
	 * Releases the drag view, then the text list, then the pop view.
	 */
	public void release()
	{
		mDragView.release();
		mSelectTextView.release();
		mPopView.release();
	}

	/**
	 * Sets this whole view's background, whereas `setShareImage` sets the drag view's own
	 * background.
	 */
	public void setBackground(Bitmap bitmap)
	{
		this.setBackgroundDrawable(new BitmapDrawable(bitmap));
	}

	/**
	 * The new limit applies from the next selection; lowering it below `addCount` blocks further
	 * custom texts but removes none.
	 */
	public void setCustomTextCount(int count)
	{
		customTextCount = count;
	}

	public void setShareImage(Bitmap bitmap)
	{
		mDragView.setBackground(bitmap);

	}

	public void setSharePageListener(SharePageListener sharePageListener)
	{
		mSharePageListener = sharePageListener;
	}

	/**
	 * Updates both child views, but `mRandomConfig` keeps whatever was set at construction.
	 */
	public void setType(int type)
	{
		mDragView.setType(type);
		mPopView.setType(type);

	}

	/**
	 * `onBack` fires from the back image's click, and `onShare` receives the texts reported by
	 * `DragView.getShareTexts`.
	 */
	public interface SharePageListener
	{
		public void onBack();

		public void onShare(List<String> shareTexts);
	}
}

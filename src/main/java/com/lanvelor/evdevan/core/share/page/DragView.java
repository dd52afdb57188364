/*
 * Lays out text stickers over a background, each text drawn to its own bitmap and shown as a
 * StickerView child. mStickerViews finds a sticker by its text, so a later sticker with the same
 * text takes over that key. markList keeps stickers in placement order and decides where an
 * unplaced text lands. When a sticker reports delete or change, it is removed from both
 * collections and the event is passed on to DragViewListener. release drops both collections, so
 * it must be the last call.
 */
package com.lanvelor.evdevan.core.share.page;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.widget.FrameLayout;

import com.lanvelor.evdevan.core.share.process.ShareManager;
import com.lanvelor.evdevan.core.update.util.ScreenUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DragView extends FrameLayout {
	
	/**
	 * Step, in dp, between cascaded stickers on each axis; it is multiplied by the sticker's slot
	 * in markList.
	 */
	private static final float X_OFFSET = 20;
	private static final float Y_OFFSET = 20;
	private static final int DEFAULT_TEXT_SIZE = 20;
	private static final int DEFAULT_TEXT_COLOR = Color.BLACK;
	private Map<String, StickerView> mStickerViews;
	float xoff = 0;
	float yoff = 0;
	private DragViewListener mDragViewListener = null;
	
	int type = 0;
	List<StickerView> markList;

	public DragView(Context context, String text) {
		super(context);
		SharePageConfig config = new SharePageConfig();
		config.text = text;
		config.size = DEFAULT_TEXT_SIZE;
		config.color = DEFAULT_TEXT_COLOR;
		config.font = "";
		config.style = "normal";
		init(context, config);
	}

	public DragView(Context context, SharePageConfig config ){
		super(context);
		init(context, config);
	}

	/**
	 * The bitmap is the text's bounds width plus a 10 dp margin, and as tall as the font's full
	 * top-to-bottom extent. Text starts at half the margin and sits on a baseline at the bounds
	 * height. For example, bounds 100x30 px and a 20 px margin give a 120 px wide bitmap with text
	 * drawn from x=10, y=30.
	 */
	private Bitmap createTextBitmap(SharePageConfig config) {
		Rect rect = new Rect();
		Paint paint = getPaint(config, rect);
		FontMetrics fm = paint.getFontMetrics();
		int ml = ScreenUtil.dpiToPx(10);
		int width = rect.width();
		int height = rect.height();
		
		Bitmap bitmap = Bitmap.createBitmap(width + ml, (int)(fm.bottom - fm.top), Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		paint.setAntiAlias(true);
		
		canvas.drawText(config.text, ml / 2, height, paint);
		return bitmap;
	}
	
	/**
	 * Besides building the paint, this fills rect with the text's measured bounds, which
	 * createTextBitmap uses for sizing.
	 */
	private Paint getPaint(SharePageConfig config, Rect rect) {
		Paint paint = new Paint();
		paint.setColor(config.color);
		paint.setTextSize(ScreenUtil.dpiToPx(config.size));

		paint.setAntiAlias(true);
		try {
			// A URL font is loaded from the local file path ShareManager maps it to; any other
			// non-blank value is used as a family name. If loading throws, the error is printed
			// and the default typeface stays.
			if (ShareManager.isUrl(config.font)) {
				paint.setTypeface(Typeface.createFromFile(ShareManager.getFilePath(getContext(), config.font)));
			} else if (config.font != null && config.font.trim().length() > 0 ) {
				paint.setTypeface(Typeface.create(config.font, Typeface.NORMAL));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Style is matched by substring after lowercasing, so "Bold Italic" gets both fake bold
		// and the -0.5 skew; unknown words are ignored.
		if (config.style != null && config.style.trim().length() > 0) {
			String style = config.style.toLowerCase();
			if (style.contains("bold")) {
				paint.setFakeBoldText(true);
			}
			if (style.contains("italic")) {
				paint.setTextSkewX(-0.5f);
			}
			if (style.contains("underline")) {
				paint.setUnderlineText(true);
			}
			if (style.contains("strikethrough")) {
				paint.setStrikeThruText(true);
			}
		}
		paint.getTextBounds(config.text, 0, config.text.length(), rect);
		return paint;
	}

	private void init(Context context, SharePageConfig config) {
		mStickerViews = new HashMap<String, StickerView>();
		markList = new ArrayList<StickerView>();
		addText(config);
	}

	public void addImage(String url) {
		StickerView imageView = new StickerView(getContext(), url);
		addView(imageView);
	}

	public void addText(SharePageConfig config) {
		addText(config, 0, 0);
	}

	public void addText(final SharePageConfig config, float x, float y) {
		if ( config.text.equals("")) {
			return;
		}
		int order = 0;
		// If either coordinate is 0 the given position is discarded. The text goes into the slot
		// of the first moved sticker in markList, or at the end if none moved. Example: markList
		// [unmoved, unmoved, moved] gives order 2, so the sticker sits 40 dp right and down and is
		// inserted at index 2.
		if ( x == 0 || y == 0 ) {
			// place after the leading stickers that have not been moved yet
			for (order = 0; order < markList.size(); order++) {
				if ( markList.get(order).hasMoved() ) {
					break;
				}
			}
			x = ScreenUtil.dpiToPx(X_OFFSET) * order;
			y = ScreenUtil.dpiToPx(Y_OFFSET) * order;
		}
		Bitmap bitmap = createTextBitmap(config);
		final StickerView stickerView = new StickerView(getContext(), bitmap, x, y);
		stickerView.setStickerViewListener(new StickerView.StickerViewListener() {

			// Both callbacks first take this sticker out of the map and cut markList from its
			// position onward, then notify the listener.
			@Override
			public void onDelete() {
				removeText(config.text, stickerView);
				if (mDragViewListener != null) {
					mDragViewListener.onDelete(config.text);
				}
			}
			
			@Override
			public void onChange(float x, float y) {
				removeText(config.text, stickerView);
				if ( mDragViewListener != null ) {
					mDragViewListener.onChange(x, y);
				}
			}
		});
		
		// Only TYPE_RANDOM lets a new sticker be changed; setType updates stickers that already
		// exist.
		if ( type == SharePage.TYPE_RANDOM ) {
			stickerView.enableChange(true);
		}
		
		addView(stickerView);
		mStickerViews.put(config.text, stickerView);
		markList.add(order, stickerView);
	}
	
	public void addText(String text) {
		SharePageConfig config = new SharePageConfig();
		config.text = text;
		config.size = DEFAULT_TEXT_SIZE;
		config.color = DEFAULT_TEXT_COLOR;
		config.font = "";
		config.style = "normal";
		addText(config);
	}
	
	public void clearSelect() {
		Iterator<String> itr = mStickerViews.keySet().iterator();
		while ( itr.hasNext() ) {
			String text = itr.next();
			mStickerViews.get(text).setIsSelected(false);
		}
	}

	public List<String> getShareTexts() {
		List<String> texts = new ArrayList<String>();
		Iterator<String> itr = mStickerViews.keySet().iterator();
		while (itr.hasNext()) {
			texts.add(itr.next());
		}
		return texts;
	}
	
	/**
	 * With null every sticker is hidden and markList is left as is; otherwise only the named
	 * sticker is hidden.
	 */
	public void hideText(String text) {
		if ( text == null ) {
			Iterator<String> itr = mStickerViews.keySet().iterator();
			while ( itr.hasNext() )	{
				String key = itr.next();
				mStickerViews.get(key).hide();
			}
		}else {
			hideText(text , mStickerViews.get(text));
		}
	}
	
	/**
	 * Hiding also removes this view and every entry after it from markList, so later unplaced
	 * texts cascade from that slot again. A view not in the list leaves markList unchanged.
	 */
	public void hideText(String text, StickerView view) {
		view.hide();
		List<StickerView> removeList = new ArrayList<StickerView>();
		int order = markList.indexOf(view);
		while ( order != -1 && order < markList.size() ) {
			removeList.add(markList.get(order));
			order ++;
		}
		markList.removeAll(removeList);
	}

	public void release() {
		mStickerViews = null;
		markList = null;
	}
	
	public void removeText(String text) {
		removeText(text, mStickerViews.get(text));
	}

	public void removeText(final String text, final StickerView view) {
		mStickerViews.remove(text);
		List<StickerView> removeList = new ArrayList<StickerView>();
		int order = markList.indexOf(view);
		while ( order != -1 && order < markList.size() ) {
			removeList.add(markList.get(order));
			order ++;
		}
		markList.removeAll(removeList);

		// removeView runs 100 ms later through postDelayed, so the view stays a child until then,
		// even though it has already left both collections.
		try {
			postDelayed(new Runnable() {
				
				@Override
				public void run() {
					removeView(view);
				}
			}, 100);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setBackground(Bitmap bitmap) {
		super.setBackgroundDrawable(new BitmapDrawable(bitmap));
	}
	
	public void setDragViewListener(DragViewListener listener) {
		mDragViewListener = listener;
	}

	public void setType(int type) {
		this.type = type;
		boolean edit = (type == SharePage.TYPE_RANDOM);
		Iterator<String> itr = mStickerViews.keySet().iterator();
		while ( itr.hasNext() ) {
			mStickerViews.get(itr.next()).enableChange(edit);
		}
	}
	
	/**
	 * Returns true only when the named text exists; the null case shows all stickers yet returns
	 * false.
	 */
	public boolean showText(String text) {
		if ( text == null ) {
			Iterator<String> itr = mStickerViews.keySet().iterator();
			while ( itr.hasNext() )	{
				String key = itr.next();
				mStickerViews.get(key).show();
			}
			return false;
		}
		if ( mStickerViews.containsKey(text)) {
			mStickerViews.get(text).show();
			return true;
		}
		return false;
	}
	
	public static interface DragViewListener {
		void onChange(float x, float y);
		void onDelete(String text);
	}
}

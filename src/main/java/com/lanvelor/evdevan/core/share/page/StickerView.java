/*
 * Draws one bitmap at an offset (mX, mY) inside the view and moves that offset while the user
 * drags, so touches outside the bitmap are not consumed. A touch is tested against the delete
 * control first, then the change control, then the bitmap. Touching the bitmap clears the parent
 * DragView's selection before this sticker selects itself, and the selection state decides what
 * onDraw frames.
 */
package com.lanvelor.evdevan.core.share.page;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.lanvelor.evdevan.core.share.process.ShareManager;

/**
 * A picture (a text drawn by DragView) placed on DragView. It can be dragged; a tap selects it
 * and frames it with SharePageRes.deleteBm (delete) and, when change is enabled,
 * SharePageRes.controlBm (change).
 */
public class StickerView extends View {

	private Bitmap mBitmap;
	/**
	 * Top-left corner of the bitmap inside this view; dragging changes it.
	 */
	private float mX;
	private float mY;
	private float mLastX;
	private float mLastY;
	private boolean mDragging = false;
	/**
	 * Set on the first real move and never cleared.
	 */
	private boolean mMoved = false;
	private boolean mSelected = false;
	private boolean mEnableChange = false;
	private StickerViewListener mListener;
	private final Paint mFramePaint = new Paint();

	public StickerView(Context context, String url) {
		// A url is mapped to its local file path through ShareManager first; a file that fails to
		// decode leaves the bitmap null, so the view draws nothing and its empty rect takes no
		// touches.
		this(context, BitmapFactory.decodeFile(ShareManager.isUrl(url) ? ShareManager.getFilePath(context, url) : url), 0, 0);
	}

	public StickerView(Context context, Bitmap bmp, float x, float y) {
		super(context);
		mBitmap = bmp;
		mX = x;
		mY = y;
		mFramePaint.setStyle(Paint.Style.STROKE);
		mFramePaint.setColor(Color.WHITE);
		mFramePaint.setStrokeWidth(2);
	}

	public void setStickerViewListener(StickerViewListener listener) {
		mListener = listener;
	}

	public void enableChange(boolean enable) {
		mEnableChange = enable;
		invalidate();
	}

	public boolean hasMoved() {
		return mMoved;
	}

	public void setIsSelected(boolean selected) {
		mSelected = selected;
		invalidate();
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	private RectF getBitmapRect() {
		// With a null bitmap the rect has zero size at the offset and contains no point.
		return new RectF(mX, mY, mX + (mBitmap == null ? 0 : mBitmap.getWidth()), mY + (mBitmap == null ? 0 : mBitmap.getHeight()));
	}

	/** The control's rect, centred on a corner of the sticker (top right or bottom right). */
	private RectF getControlRect(Bitmap control, boolean top) {
		if (control == null) {
			// An empty rect for a missing control bitmap, so touch tests against it never match.
			return new RectF();
		}
		RectF r = getBitmapRect();
		float cy = top ? r.top : r.bottom;
		// Centred on the corner: a 40-pixel control on a sticker whose right edge is at 200 spans
		// x from 180 to 220, half of it outside the sticker.
		return new RectF(r.right - control.getWidth() / 2f, cy - control.getHeight() / 2f,
				r.right + control.getWidth() / 2f, cy + control.getHeight() / 2f);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mBitmap == null) {
			return;
		}
		canvas.drawBitmap(mBitmap, mX, mY, null);
		if (mSelected) {
			canvas.drawRect(getBitmapRect(), mFramePaint);
			if (SharePageRes.deleteBm != null) {
				RectF r = getControlRect(SharePageRes.deleteBm, true);
				canvas.drawBitmap(SharePageRes.deleteBm, r.left, r.top, null);
			}
			if (mEnableChange && SharePageRes.controlBm != null) {
				RectF r = getControlRect(SharePageRes.controlBm, false);
				canvas.drawBitmap(SharePageRes.controlBm, r.left, r.top, null);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The controls are tested before the bitmap because they overlap its corners; a hit
			// consumes the event without starting a drag.
			if (mSelected && getControlRect(SharePageRes.deleteBm, true).contains(x, y)) {
				if (mListener != null) {
					mListener.onDelete();
				}
				return true;
			}
			if (mSelected && mEnableChange && getControlRect(SharePageRes.controlBm, false).contains(x, y)) {
				if (mListener != null) {
					mListener.onChange(mX, mY);
				}
				return true;
			}
			// Returning false outside the bitmap leaves the touch unconsumed.
			if (!getBitmapRect().contains(x, y)) {
				return false;
			}
			// Done before setIsSelected(true), so clearing the parent's selection cannot undo this
			// sticker's own selection.
			if (getParent() instanceof DragView) {
				((DragView) getParent()).clearSelect();
			}
			setIsSelected(true);
			mDragging = true;
			mLastX = x;
			mLastY = y;
			return true;
		case MotionEvent.ACTION_MOVE:
			// The offset moves by the finger's change since the last event: going from (100,50) to
			// (110,45) shifts the bitmap by (10,-5). Unchanged positions are skipped, so a tap
			// alone leaves hasMoved false.
			if (mDragging && (x != mLastX || y != mLastY)) {
				mX += x - mLastX;
				mY += y - mLastY;
				mLastX = x;
				mLastY = y;
				mMoved = true;
				invalidate();
			}
			// Keeps taking the gesture only while a drag is running.
			return mDragging;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// UP and CANCEL both end the drag; the event is consumed only if a drag was running.
			boolean dragging = mDragging;
			mDragging = false;
			return dragging;
		}
		return false;
	}

	public static interface StickerViewListener {
		void onDelete();

		void onChange(float x, float y);
	}
}

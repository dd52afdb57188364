/*
 * Loads the share page's button and marker bitmaps once into shared static fields, which other
 * share page classes read directly. For most bitmaps `init` tries an asset under the custom
 * folder, then the same name under the default folder, and if both lookups return null it draws a
 * text label into a new bitmap with `createTextBitmap`. The delete and rotate bitmaps skip the
 * custom folder. `init` has to run before any reader uses the fields; `SharePageView` reads
 * `backBm` while it builds itself.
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

import com.lanvelor.evdevan.core.share.ShareUtil;
import com.lanvelor.evdevan.core.update.util.ScreenUtil;

public class SharePageRes
{
	public static Bitmap backBm;
	public static Bitmap controlBm;
	public static Bitmap deleteBm;
	public static Bitmap downBm;
	/**
	 * Set only after every field has been assigned, so later `init` calls return at once and keep
	 * the first bitmaps even when given another context.
	 */
	private static boolean isInit = false;

	public static Bitmap normalBtnBm;
	public static Bitmap pressBtnBm;
	public static Bitmap selectedBm;
	public static Bitmap unselectedBm;
	public static Bitmap upBm;
	/**
	 * Text drawn with no extra offset, so the baseline sits at the text bounds' height.
	 */
	private static Bitmap createTextBitmap(String text, int fontColor, int fontSize)
	{
		return createTextBitmap(text, fontColor, fontSize, 0);
	}

	/**
	 * The bitmap is the text's bounds width plus 10 dp of padding wide, and as tall as the font
	 * metrics' top-to-bottom span. The text starts at half the padding, which centres it
	 * horizontally. For example, a 40 px wide label with 20 px of padding gives a 60 px wide
	 * bitmap with the text drawn at x = 10. `fontSize` is in dp and converted here, but `top` is
	 * added as pixels.
	 */
	private static Bitmap createTextBitmap(String text, int fontColor, int fontSize, int top)
	{
		Rect rect = new Rect();
		Paint paint = new Paint();
		paint.setColor(fontColor);
		paint.setTextSize(ScreenUtil.dpiToPx(fontSize));
		paint.setAntiAlias(true);
		paint.getTextBounds(text, 0, text.length(), rect);

		FontMetrics fontMetrics = paint.getFontMetrics();

		int padding = ScreenUtil.dpiToPx(10);
		int w = rect.width() + padding;
		int h = (int) (fontMetrics.bottom - fontMetrics.top);

		Bitmap bitmap = Bitmap.createBitmap(w, h, Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// The baseline is placed at the bounds height plus `top`; glyph parts below the baseline
		// fall into the remaining height from the font metrics.
		int y = rect.height() + top;
		canvas.drawText(text, padding /2, y, paint);
		return bitmap;
	}

	public static void init(Context context)
	{
		if (!isInit)
		{
			backBm = ShareUtil.getImageFromAssets(context, "fnres/shareui_custom/evdevan_share_btn_back.png");
			if (backBm == null)
			{
				backBm = ShareUtil.getImageFromAssets(context, "fnres/shareui/evdevan_share_btn_back.png");
				if (backBm == null)
				{
					backBm = createTextBitmap("返回", Color.BLACK, 14);
				}
			}

			downBm = ShareUtil.getImageFromAssets(context, "fnres/shareui_custom/evdevan_share_btn_down.png");
			if (downBm == null)
			{
				downBm = ShareUtil.getImageFromAssets(context, "fnres/shareui/evdevan_share_btn_down.png");
				if (downBm == null)
				{
					downBm = createTextBitmap(" ↓ ", Color.BLACK, 10);
				}
			}

			upBm = ShareUtil.getImageFromAssets(context, "fnres/shareui_custom/evdevan_share_btn_up.png");
			if (upBm == null)
			{
				upBm = ShareUtil.getImageFromAssets(context, "fnres/shareui/evdevan_share_btn_up.png");
				if (upBm == null)
				{
					upBm = createTextBitmap(" ↑ ", Color.BLACK, 10);
				}
			}

			selectedBm = ShareUtil.getImageFromAssets(context, "fnres/shareui_custom/evdevan_share_selected.png");
			if (selectedBm == null)
			{
				selectedBm = ShareUtil.getImageFromAssets(context, "fnres/shareui/evdevan_share_selected.png");
				if (selectedBm == null)
				{
					// The extra offset is converted to pixels by the caller, because
					// `createTextBitmap` adds `top` without conversion.
					selectedBm = createTextBitmap("√", Color.BLACK, 10, ScreenUtil.dpiToPx(2));
				}
			}

			unselectedBm = ShareUtil.getImageFromAssets(context, "fnres/shareui_custom/evdevan_share_not_selected.png");
			if (unselectedBm == null)
			{
				unselectedBm = ShareUtil.getImageFromAssets(context, "fnres/shareui/evdevan_share_not_selected.png");
				if (unselectedBm == null)
				{
					// A single space draws nothing visible, so the fallback is a blank bitmap
					// about the padding's width.
					unselectedBm = createTextBitmap(" ", Color.BLACK, 10);
				}
			}

			pressBtnBm = ShareUtil.getImageFromAssets(context, "fnres/shareui_custom/evdevan_share_btn_confirm_press.png");
			if (pressBtnBm == null)
			{
				pressBtnBm = ShareUtil.getImageFromAssets(context, "fnres/shareui/evdevan_share_btn_confirm_press.png");
				if (pressBtnBm == null)
				{
					pressBtnBm = createTextBitmap("确定", Color.parseColor("#FF7F24"), 14);
				}
			}

			normalBtnBm = ShareUtil.getImageFromAssets(context, "fnres/shareui_custom/evdevan_share_btn_confirm_normal.png");
			if (normalBtnBm == null)
			{
				normalBtnBm = ShareUtil.getImageFromAssets(context, "fnres/shareui/evdevan_share_btn_confirm_normal.png");
				if (normalBtnBm == null)
				{
					normalBtnBm = createTextBitmap("确定", Color.parseColor("#8C8C8C"), 14);
				}
			}

			// No custom-folder lookup here; only the default asset or the text fallback is used.
			deleteBm = ShareUtil.getImageFromAssets(context, "fnres/shareui/evdevan_share_delete.png");
			if (deleteBm == null)
			{
				deleteBm = createTextBitmap("删除", Color.BLACK, 14);
			}

			controlBm = ShareUtil.getImageFromAssets(context, "fnres/shareui/evdevan_share_rotate.png");
			if (controlBm == null)
			{
				controlBm = createTextBitmap("更换", Color.RED, 16);
			}

			isInit = true;
		}
	}
}

/*
 * Renders a share picture from a template and a parameter table, then writes it to a file off the
 * main thread. processImageAsync runs processImage in the background; processImage creates a white
 * canvas and draws each configured item in list order, so later items paint over earlier ones.
 * Text items go through paintText; image items go through paintImage, which finds the bitmap and
 * passes it to drawBitmap for placement, scaling, cropping and rotation. The caller's listener
 * gets 0 on success and 1 on failure.
 */
package com.lanvelor.evdevan.core.share.process;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.util.Base64;

import com.lanvelor.evdevan.core.LogUtil;
import com.lanvelor.evdevan.core.SsjjFNListener;
import com.lanvelor.evdevan.core.SsjjFNParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

public class MergeUtil {

	/**
	 * base64转为bitmap
	 * 
	 * @param string
	 *            base64图片data
	 * @return bitmap
	 */
	public static Bitmap base64ToBitmap(String string) {
		// Decodes the Base64 text into bytes and hands them to BitmapFactory, which returns null
		// if the bytes are not a decodable image.
		byte[] bs = Base64.decode(string, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(bs, 0, bs.length);
	}

	/**
	 * 缩放并绘制图片
	 * 
	 * @param bm
	 *            原图
	 * @param cfg
	 *            配置项
	 * @param canvas
	 *            画布
	 */
	private static void drawBitmap(Bitmap bm, CfgItem cfg, Canvas canvas) {
		// Draws bm into the box described by cfg.data; the box is anchored at (x, y) according to
		// align and sized w by h, and fixType decides whether the source is cropped or the box is
		// shrunk when their aspect ratios differ.
		Paint paint = new Paint();
		paint.setAntiAlias(true);

		paint.setTextAlign(Align.CENTER);

		int bmW = bm.getWidth(), bmH = bm.getHeight();

		Rect src = new Rect();
		src.left = 0;
		src.right = bmW;
		src.top = 0;
		src.bottom = bmH;

		Rect dest = new Rect();

		int pointX = cfg.data.x;
		int pointY = cfg.data.y;
		int maxWidth = cfg.data.w;
		int maxHeight = cfg.data.h;

		// 宽或高为0时按图片比例计算
		if (cfg.data.h == 0) {
			// A zero height is derived from the width and the bitmap ratio; for example a 400x300
			// bitmap with w=200 gives 300/400*200 = 150. Height is filled in first, so when both w
			// and h are 0 both stay 0.
			maxHeight = (int) (((float) bmH / (float) bmW) * maxWidth);
		}
		if (cfg.data.w == 0) {
			maxWidth = (int) (((float) bmW / (float) bmH) * maxHeight);
		}

		// For "center", (x, y) is the middle of the box; for "right", it is the bottom-right
		// corner; for any other value it is the top-left corner.
		if ("center".equalsIgnoreCase(cfg.data.align)) {
			dest.left = pointX - maxWidth / 2;
			dest.right = pointX + maxWidth / 2;
			dest.top = pointY - maxHeight / 2;
			dest.bottom = pointY + maxHeight / 2;
		} else if ("right".equalsIgnoreCase(cfg.data.align)) {
			dest.left = pointX - maxWidth;
			dest.right = pointX;
			dest.top = pointY - maxHeight;
			dest.bottom = pointY;
		} else {
			dest.left = pointX;
			dest.right = pointX + maxWidth;
			dest.top = pointY;
			dest.bottom = pointY + maxHeight;
		}

		float bmRatio = (float) bmW / (float) bmH;
		float maxRatio = (float) maxWidth / (float) maxHeight;
		// The ratios are compared as floats, so only an exact match skips the adjustment.
		if (maxRatio == bmRatio) {
			// 比例和图片相同不用裁剪
		} else {
			if ("crop".equalsIgnoreCase(cfg.data.fixType)) {
				// 裁剪处理
				if (bmRatio > maxRatio) {
					// 图片太宽，要剪掉两侧
					int minus = src.width() - (int) (bmH * maxRatio);
					// For "crop", half of the excess source width is cut from each side; for
					// example 400x300 into a 200x200 box gives 400 - 300*1 = 100, so src becomes
					// 50..350 and keeps the box ratio.
					src.left += minus / 2;
					src.right -= minus / 2;
				} else if (bmRatio < maxRatio) {
					// 图片太高，要剪掉上下
					int minus = src.height() - (int) (bmW / maxRatio);
					src.top += minus / 2;
					src.bottom -= minus / 2;
				}
			} else if ("center".equalsIgnoreCase(cfg.data.fixType)) {
				// 缩放后居中
				if (bmRatio > maxRatio) {
					// 图片太宽，上下留空
					int minus = dest.height() - (int) (maxWidth / bmRatio);
					// For "center", the destination box shrinks so the whole bitmap fits; for
					// example 400x300 into 200x200 draws 200/1.333 = 150 high, so 25 is removed
					// from the top and 25 from the bottom. Any other fixType stretches the bitmap
					// to fill the box.
					dest.top += minus / 2;
					dest.bottom -= minus / 2;
				} else if (bmRatio < maxRatio) {
					// 图片太高，两侧留空
					int minus = dest.width() - (int) (maxHeight * bmRatio);
					dest.left += minus / 2;
					dest.right -= minus / 2;
				}
			} else {
				// 缩放
			}
		}

		// The canvas is rotated about the box centre for this one draw and then rotated back, so
		// later items are drawn unrotated.
		if (cfg.data.rotation != 0) {
			canvas.rotate(cfg.data.rotation, dest.centerX(), dest.centerY());
			canvas.drawBitmap(bm, src, dest, paint);
			canvas.rotate(-cfg.data.rotation, dest.centerX(), dest.centerY());
		} else {
			canvas.drawBitmap(bm, src, dest, paint);
		}
	}

	/**
	 * Strings made only of whitespace count as empty, just as null does.
	 */
	private static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 绘制图片
	 * 
	 * @param context
	 *            上下文
	 * @param cfg
	 *            配置项 {@link CfgItem}
	 * @param decodePath
	 *            图片解码地址
	 * @param decodeObj
	 *            图片解码对象
	 * @param canvas
	 *            画布
	 */
	private static void paintImage(Context context, CfgItem cfg,
			String decodePath, Object decodeObj, Canvas canvas) {

		Bitmap bm = null;
		try {
			// The bitmap source is chosen in this order: a Bitmap object passed in the params,
			// then a jpg or png data URI, then a URL resolved to its downloaded local file, then a
			// plain file path.
			if (decodeObj != null && decodeObj instanceof Bitmap) {
				bm = (Bitmap) decodeObj;
			} else if (decodePath.startsWith("data:image/jpg;base64,")
					|| decodePath.startsWith("data:image/png;base64,")) {
				// Both data URI prefixes are 22 characters long, so taking the substring after the
				// jpg prefix also works for png.
				bm = base64ToBitmap(decodePath.substring("data:image/jpg;base64,".length()));
			} else {
				if (ShareManager.isUrl(decodePath)) {
					String filePath = ShareManager.getFilePath(context,
							decodePath);
					// A URL image is drawn only if ShareManager has already stored the file
					// locally; otherwise the item is skipped and a log line is written.
					if (new File(filePath).exists())
						bm = BitmapFactory.decodeFile(filePath);
					else {
						// 未下载
						LogUtil.i("draw " + cfg.key + " cancel, 未下载："
								+ decodePath);
					}
				} else {
					bm = BitmapFactory.decodeFile(decodePath);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Any decoding exception leaves bm null, so the item is skipped with an error log and the
		// rest of the picture is still drawn.
		if (bm != null) {
			drawBitmap(bm, cfg, canvas);
			LogUtil.i("draw " + cfg.key + " = " + decodePath);
		} else {
			LogUtil.e("draw " + cfg.key + " cancel, bm is null, val = "
					+ decodePath);
		}
	}

	/**
	 * 绘制文字
	 * 
	 * @param context
	 *            上下文
	 * @param cfg
	 *            配置项 {@link CfgItem}
	 * @param val
	 *            要绘制的文字
	 * @param fontPath
	 *            字体地址
	 * @param canvas
	 *            画布
	 */
	private static void paintText(Context context, CfgItem cfg,
			String val, String fontPath, Canvas canvas) {

		// A size of 0 falls back to the item height and is then raised to at least 10; the result
		// is written back into cfg.data, so it stays on the config item.
		Paint paint = new Paint();

		// 1.文字设置--------------------------------------------------------
		// 未设置大小，使用h
		if (cfg.data.size == 0)
			cfg.data.size = cfg.data.h;
		// 防止太小
		if (cfg.data.size < 10)
			cfg.data.size = 10;
		// 颜色
		paint.setColor(cfg.data.color);
		// 大小
		paint.setTextSize(cfg.data.size);
		// 优化
		paint.setAntiAlias(true);
		// 字体，优先使用参数传入的字体文件
		try {
			// The font is chosen in this order: an existing font file from the params, otherwise
			// the family name in cfg.data.font; if no file is given, a font URL loads its cached
			// local file and a non-empty name is used as a system family.
			if (fontPath != null && fontPath.trim().length() > 0) {
				if (new File(fontPath).exists())
					paint.setTypeface(Typeface.createFromFile(fontPath));
				else
					paint.setTypeface(Typeface.create(cfg.data.font,
							Typeface.NORMAL));
			} else {
				// 未传入字体文件，可能是系统字体或者是网络地址
				if (ShareManager.isUrl(cfg.data.font)) {
					// 网络地址，使用对应的本地文件
					String filePath = ShareManager.getFilePath(context,
							cfg.data.font);
					paint.setTypeface(Typeface.createFromFile(filePath));
				} else {
					// 系统字体，可能null
					if (!isEmpty(cfg.data.font))
						paint.setTypeface(Typeface.create(cfg.data.font,
								Typeface.NORMAL));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 2.文字显示样式----------------------------------------------------
		if (!isEmpty(cfg.data.style)) {
			// Style keywords are matched as substrings, so a value like "bold|underline" turns on
			// both effects; italic is imitated with a horizontal skew.
			String style = cfg.data.style.toLowerCase();
			if (style.contains("bold"))
				paint.setFakeBoldText(true);
			if (style.contains("italic"))
				paint.setTextSkewX(-0.5f);
			if (style.contains("underline"))
				paint.setUnderlineText(true);
			if (style.contains("strikethrough"))
				paint.setStrikeThruText(true);
		}

		// 3.文字对齐方式----------------------------------------------------
		if (isEmpty(cfg.data.align))
			paint.setTextAlign(Align.LEFT);
		else {
			// An unrecognised align value leaves the paint's alignment unchanged.
			if (cfg.data.align.equalsIgnoreCase("left"))
				paint.setTextAlign(Align.LEFT);
			if (cfg.data.align.equalsIgnoreCase("center"))
				paint.setTextAlign(Align.CENTER);
			if (cfg.data.align.equalsIgnoreCase("right"))
				paint.setTextAlign(Align.RIGHT);
		}

		// 文本尺寸
		Rect textbound = new Rect();
		paint.getTextBounds(val, 0, val.length(), textbound);
		FontMetricsInt fontMetrics = paint.getFontMetricsInt();
		// The baseline centres the glyphs vertically in a band of height size starting at y; for
		// example y=100, size=40, top=-37, bottom=10 gives (200+40-10+37)/2 = 133.
		int baseline = (cfg.data.y + cfg.data.y + cfg.data.size - fontMetrics.bottom - fontMetrics.top) / 2;

		float outlineSize = cfg.data.strokeWidth;
		int outlineColor = cfg.data.strokeColor;
		// A negative strokeWidth swaps colours: the fill uses strokeColor and the outline uses the
		// text colour at width 0. A width of 0 becomes -1, which turns the outline off.
		if (outlineSize < 0) {// 负值表示原色勾边：写字颜色勾边
			outlineSize = 0;
			outlineColor = paint.getColor();
			paint.setColor(cfg.data.strokeColor);
		} else if (outlineSize == 0) {// 没有勾边
			outlineSize = -1;
		}

		canvas.drawText(val, cfg.data.x, baseline, paint);

		// 勾边
		if (outlineSize > -1) {
			// The outline is drawn after the fill at the same position and with the same
			// alignment, so it sits on top of the glyph edges.
			Paint edgePaint = new Paint();
			edgePaint.setColor(cfg.data.strokeColor);
			edgePaint.setTextSize(cfg.data.size);
			edgePaint.setStyle(Style.STROKE);
			// 优化
			edgePaint.setAntiAlias(true);
			edgePaint.setStrokeWidth(cfg.data.strokeWidth);
			edgePaint.setTextAlign(paint.getTextAlign());
			// 属性重要
			edgePaint.setStrokeWidth(outlineSize);
			edgePaint.setColor(outlineColor);
			// 勾边
			canvas.drawText(val, cfg.data.x, baseline, edgePaint);
		}

		LogUtil.i("draw " + cfg.key + " = " + val);
	}

	/**
	 * 根据当前上下文和cfg配置表、参数表，绘制一张图片
	 * 
	 * @param context
	 *            上下文
	 * @param ad
	 *            当前上下文所用模板
	 * @param params
	 *            用户传进来的参数表
	 * @return 输出的图片bitmap
	 */
	private static Bitmap processImage(Context context, ActionData ad,
			SsjjFNParams params) {
		// An empty or missing item list yields null, which processImageAsync reports as a failure.
		List<CfgItem> cfgItems = ad.list;
		if (cfgItems == null || cfgItems.size() == 0) {
			LogUtil.e("processImage fail!!! 配置列表为空");
			return null;
		}
		// 1.初始化bitmap和画布 --------------------------------------------------
		// 如果是负值，就要进行边界计算
		int viewW = ad.bgw, viewH = ad.bgh;
		// A negative bgw or bgh is replaced by the largest w or h among the items; for example
		// bgw=-1 with item widths 300 and 500 gives a 500-wide canvas.
		if (viewW < 0 || viewH < 0) {
			int maxWidth = 0, maxHeight = 0;
			for (CfgItem cfg : cfgItems) {
				if (cfg.data == null)
					continue;
				if (cfg.data.w > maxWidth)
					maxWidth = cfg.data.w;
				if (cfg.data.h > maxHeight)
					maxHeight = cfg.data.h;
			}
			if (viewW < 0)
				viewW = maxWidth;
			if (viewH < 0)
				viewH = maxHeight;
		}

		Bitmap bitmap = Bitmap.createBitmap(viewW, viewH, Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);

		// 默认白色底图
		Rect bounds = new Rect();
		bounds.left = 0;
		bounds.right = viewW;
		bounds.top = 0;
		bounds.bottom = viewH;

		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		canvas.drawRect(bounds, paint);

		// 2.遍历，处理每一项 --------------------------------------------------
		for (CfgItem cfg : cfgItems) {
			if (cfg.data == null) {
				continue;
			}

			// 获取用户进来的参数
			String val = params.get(cfg.key);
			// 图片框可以直接传入Bitmap对象
			Object decodeObj = params.getObj(cfg.key);
			// An item is drawn only if the caller gave a string or an object for its key, or if
			// the config sets forceShow.
			if ((val == null && decodeObj == null) && !cfg.forceShow)
				continue;// 用户没设置，并且配置表没有强制显示，不显示

			// Blank or missing values fall back to the configured default, which may itself be
			// null; a text with no value is then not drawn.
			if (val != null && val.trim().length() == 0) {
				val = cfg.defval;
			} else if (val == null)
				val = cfg.defval;

			// Text needs a non-null value; an image needs a non-blank value even when a Bitmap
			// object was passed, because that object is used only after this check.
			if ("text".equalsIgnoreCase(cfg.type) && val != null) {
				// 文字格式
				String fontPath = params.get(cfg.key + "_font");
				paintText(context, cfg, val, fontPath, canvas);
			} else if ("image".equalsIgnoreCase(cfg.type) && val != null
					&& val.trim().length() != 0) {
				// 图片
				paintImage(context, cfg, val, decodeObj, canvas);
			}
		}

		canvas.save();
		canvas.restore();
		return bitmap;
	}

	/**
	 * 根据参数表绘制图片，异步处理
	 * 
	 * @param context
	 *            上下文
	 * @param saveFile
	 *            输出文件地址
	 * @param ad
	 *            编辑器配置表
	 * @param params
	 *            游戏传进来的参数表
	 * @param listener
	 *            回调
	 */
	public static void processImageAsync(final Context context,
			final String saveFile, final ActionData ad,
			final SsjjFNParams params, final SsjjFNListener listener) {

		final long start = System.currentTimeMillis();

		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... voids) {
				// Any exception while rendering, creating directories or writing the file turns
				// into a false result, so the listener still gets called.
				try {
					Bitmap bitmap = processImage(context, ad, params);
					if (bitmap == null)
						return false;

					File file = new File(saveFile);
					if (!file.getParentFile().exists())
						file.getParentFile().mkdirs();

					// 确定位图格式
					Bitmap.CompressFormat fmt = Bitmap.CompressFormat.JPEG;
					// A ".png" file name in any letter case selects PNG; every other name is
					// written as JPEG.
					if (file.getName().toLowerCase().endsWith(".png"))
						fmt = Bitmap.CompressFormat.PNG;

					OutputStream os = new FileOutputStream(new File(saveFile));
					try {
						// Quality 95 affects only JPEG, since PNG compression is lossless; the
						// stream is closed even if compress throws.
						bitmap.compress(fmt, 95, os);
					} finally {
						os.close();
					}

				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// onPostExecute runs on the main thread, so the listener callback below also runs
				// there. The log shows the elapsed time and the saved path, or "false" on failure.
				LogUtil.i("分享图片处理完成："
						+ (System.currentTimeMillis() - start) + "ms -> "
						+ (result ? saveFile : result));

				if (listener != null) {
					// The callback code is 0 for success and 1 for failure, with an empty message
					// and no extra data.
					listener.onCallback(result ? 0 : 1, "", null);
				}
			}
		}.execute();
	}
}

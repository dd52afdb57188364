/*
 * Turns images from files, app resources, assets, URLs or drawables into bitmaps and compressed
 * byte arrays for sharing. A path names either a file or a resource: isInRes and resPathToId treat
 * an integer string or an "R.drawable." or "R.raw." prefix as a resource. extractThumbNail reads
 * the bounds first, picks a subsample, then scales and optionally center-cuts the image. The
 * Fit32k methods call it with shrinking square sizes and pass each result to bitmapToByte until
 * the bytes fall under 32 KiB. Decode, read and network failures are logged or swallowed and come
 * back as null.
 */
package com.lanvelor.evdevan.core.share;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import com.lanvelor.evdevan.core.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;

/**
 * 媒体库工具类
 *
 */
public class ShareUtil {
	/**
	 * Pixel ceiling of 2,764,800 for the decode in extractThumbNail.
	 */
	private static final int MAX_DECODE_PICTURE_SIZE = 1920 * 1440;
	public static final String SHARE_ICON_DIR = "fnres/share/";

	public static byte[] bitmapToByte(Bitmap bitmap) {
		// JPEG at quality 50.
		return bitmapToByte(bitmap, CompressFormat.JPEG, 50);
	}

	/**
	 * 将bitmap 转为 byte[]
	 * 
	 * @param bitmap
	 * @param compressFormat
	 *            PNG: 无损格式; JPEG: 有损格式
	 * @param quality
	 *            压缩质量, 单位:% eg: 50
	 */
	public static byte[] bitmapToByte(Bitmap bitmap,
			Bitmap.CompressFormat compressFormat, int quality) {
		if (bitmap == null) {
			return null;
		}
		// A recycled bitmap cannot be compressed, so it is logged and null is returned.
		if (bitmap.isRecycled()) {
			LogUtil.e("ERROR: bitmapToByte -> bitmap isRecycled");
			return null;
		}

		byte[] byteArray = null;
		// Any compression exception is swallowed and leaves byteArray null.
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(compressFormat, quality, baos);
			byteArray = baos.toByteArray();
			baos.close();
		} catch (Exception e) {
		}
		return byteArray;
	}

	public static byte[] bitmapToByte(Bitmap bitmap, String path, int quality) {
		CompressFormat compressFormat = CompressFormat.JPEG;
		// PNG for paths ending in "png" and for resource paths, JPEG otherwise; the PNG encoder
		// ignores the quality value.
		if (path.toLowerCase().endsWith("png") || isInRes(path)) {
			compressFormat = CompressFormat.PNG;
		}
		return bitmapToByte(bitmap, compressFormat, quality);
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		// A drawable without an intrinsic size reports -1 here, which createBitmap rejects, so
		// callers must pass one that has a size.
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		// Opaque drawables use RGB_565, two bytes per pixel with no alpha; all others keep alpha
		// in ARGB_8888.
		Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
				: Bitmap.Config.RGB_565;
		Bitmap bitmap = Bitmap.createBitmap(width, height, config);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight());
		drawable.draw(canvas);
		return bitmap;

	}

	public static Bitmap drawableToBitmap(Drawable drawable, int width,
			int height) {
		Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
				: Bitmap.Config.RGB_565;
		Bitmap bitmap = Bitmap.createBitmap(width, height, config);
		Canvas canvas = new Canvas(bitmap);
		// Unlike the overload above, the drawable is stretched to the requested width and height.
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * With crop set, returns a bitmap of exactly width by height, scaled to cover the box and then
	 * cut from the center; without it, scales to fit inside the box and keeps the aspect ratio.
	 * Returns null on bad arguments, a failed decode or OutOfMemoryError.
	 */
	public static Bitmap extractThumbNail(Context context, String path,
			int height, int width, boolean crop) {
		Bitmap finalBitmap = null;
		if (path == null || "".equals(path) || height <= 0 || width <= 0) {
			return null;
		}
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass fills only outWidth and outHeight and allocates no pixels.
			options.inJustDecodeBounds = true;

			boolean isInRes = isInRes(path);
			int resId = 0;
			try {
				// A path that is purely numeric is taken as a resource.
				resId = Integer.valueOf(path.trim());
				isInRes = true;
			} catch (NumberFormatException e) {
			}
			Bitmap bitmap = null;
			if (isInRes) {
				resId = resPathToId(context, path);
				bitmap = BitmapFactory.decodeResource(context.getResources(),
						resId, options);
			} else {
				bitmap = BitmapFactory.decodeFile(path, options);
			}
			if (bitmap != null) {
				bitmap.recycle();
				bitmap = null;
			}

			// Source-to-target ratio per side, e.g. a 4000x3000 source into 220x220 gives ww≈18.2
			// and hh≈13.6.
			double hh = options.outHeight * 1.0d / height;
			double ww = options.outWidth * 1.0d / width;

			double be = 0.0d;

			// Crop takes the smaller ratio, giving a sample size of 13, so the image still covers
			// the box; fitting takes the larger, 18, so it lands inside it.
			if (crop) {
				be = (hh > ww ? ww : hh);
			} else {
				be = (hh > ww ? hh : ww);
			}

			options.inSampleSize = (int) be;

			// Ratios below 2 truncate to 0 or 1, and the decode never upsamples, so the minimum is
			// 1.
			if (options.inSampleSize <= 1) {
				options.inSampleSize = 1;
			}

			// For a 4000x3000 source starting at 1, 12,000,000/4 is still above the ceiling, so
			// the loop stops at 5. The decoder may round the sample size down to a power of two.
			while (options.outHeight * options.outWidth / options.inSampleSize > MAX_DECODE_PICTURE_SIZE) {
				options.inSampleSize++;
			}

			int newHeight = height;
			int newWidth = width;
			// 生成的bitmap尺寸为size*size，crop时剪裁
			if (crop) {
				// With crop, the 4000x3000 example has hh<ww, so the height stays 220 and the
				// width becomes 220*4000/3000 = 293. Without crop, the width stays 220 and the
				// height becomes 165.
				if (hh > ww) {
					newHeight = (int) (newWidth * 1.0d * options.outHeight / options.outWidth);
				} else {
					newWidth = (int) (newHeight * 1.0d * options.outWidth / options.outHeight);
				}
			} else {
				if (hh < ww) {
					newHeight = (int) (newWidth * 1.0d * options.outHeight / options.outWidth);
				} else {
					newWidth = (int) (newHeight * 1.0d * options.outWidth / options.outHeight);
				}
			}

			// The second pass decodes the pixels at the chosen sample size.
			options.inJustDecodeBounds = false;
			if (isInRes) {
				bitmap = BitmapFactory.decodeResource(context.getResources(),
						resId, options);
			} else {
				bitmap = BitmapFactory.decodeFile(path, options);
			}
			if (bitmap == null) {
				LogUtil.e("bitmap decode failed");
				return null;
			}
			// The exact target size comes from this scaling, however the decoder rounded
			// inSampleSize.
			Bitmap bitmap2 = Bitmap
					.createScaledBitmap(bitmap, newWidth, newHeight, true);
			if (bitmap2 != null) {
				bitmap = bitmap2;
			}
			finalBitmap = bitmap;
			if (crop) {
				// Center cut: for 293x220 the x offset is (293-220)>>1 = 36 and y is 0.
				Bitmap cropped = Bitmap.createBitmap(finalBitmap,
						(finalBitmap.getWidth() - width) >> 1,
						(finalBitmap.getHeight() - height) >> 1, width, height);
				if (cropped != null) {
					finalBitmap = cropped;
				}
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
		return finalBitmap;
	}

	/**
	 * extract bitmap byte array and fit buffer size to 32k
	 * 
	 * @param path
	 *            图片路径
	 * @param context
	 *            上下文
	 * @return 大小压缩在32k以内的byte数组
	 */
	public static byte[] getBitmapByteArrayFit32k(Context context, String path,
			boolean crop) {
		// A non-resource file already under 32 KiB is returned as its raw bytes without
		// re-encoding.
		if (path == null || path.trim().length() == 0) {
			return null;
		}

		if (!isInRes(path)) {
			File f = new File(path);

			if (!f.exists()) {
				return null;
			}

			if (f.length() < 32 * 1024) {
				byte[] buf = readByteFromFile(path);
				if (buf != null) {
					LogUtil.i("extract buf, size = " + buf.length);
					return buf;
				}
			}
		}

		long t1 = System.currentTimeMillis();
		byte[] bytes = null;
		// Candidate square edges, largest first; crop drops 220, and PNG paths drop one more
		// leading size.
		int[] sizes = { 220, 192, 160, 144, 128, 114, 96, 72, 64, 48 };
		if (crop) {
			sizes = new int[] { 192, 160, 144, 128, 114, 96, 72, 64, 48 };
		}
		if (path.toLowerCase().endsWith("png")) {
			if (crop) {
				sizes = new int[] { 160, 144, 128, 114, 96, 72, 64, 48 };
			} else {
				sizes = new int[] { 192, 160, 144, 128, 114, 96, 72, 64, 48 };
			}
		}
		for (int i = 0, len = sizes.length; i < len; i++) {
			Bitmap bitmap = extractThumbNail(context, path, sizes[i], sizes[i],
					crop);
			// A null thumbnail gives null bytes, which ends the loop.
			bytes = bitmapToByte(bitmap, path, 50);
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
				bitmap = null;
			}
			LogUtil.i("extract " + sizes[i] + ", size = "
					+ (bytes == null ? 0 : bytes.length));
			// Stops at the first size under 32 KiB or at a failure; if even 48 stays above, that
			// last array is still returned.
			if (bytes == null || bytes.length < 32 * 1024) {
				break;
			}
		}

		LogUtil.i("extract use " + (System.currentTimeMillis() - t1) + "ms");

		return bytes;
	}

	/**
	 * extract bitmap byte array and fit buffer size to 32k
	 * 
	 * @param path
	 *            图片路径
	 * @param context
	 *            上下文
	 * @return 大小压缩在32k以内的byte数组
	 */
	public static byte[] getBitmapByteArrayFit32kForShareLink(Context context,
			String path) {
		if (path == null || path.trim().length() == 0) {
			return null;
		}
		if (!isInRes(path)) {
			File f = new File(path);

			if (!f.exists()) {
				return null;
			}

			// Raw files are returned only under 16 KiB here, while the loop below accepts anything
			// under 32 KiB; crop is always on.
			if (f.length() < 16 * 1024) {
				byte[] buf = readByteFromFile(path);
				if (buf != null) {
					LogUtil.i("extract buf, size = " + buf.length);
					return buf;
				}
			}
		}

		long t1 = System.currentTimeMillis();
		byte[] bytes = null;
		int[] sizes = { 96, 72, 64, 48 };
		boolean crop = true;
		for (int i = 0, len = sizes.length; i < len; i++) {
			Bitmap bitmap = extractThumbNail(context, path, sizes[i], sizes[i],
					crop);
			bytes = bitmapToByte(bitmap, path, 50);
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
				bitmap = null;
			}
			LogUtil.i("extract " + sizes[i] + ", size = "
					+ (bytes == null ? 0 : bytes.length));
			if (bytes == null || bytes.length < 32 * 1024) {
				break;
			}
		}

		LogUtil.i("extract use " + (System.currentTimeMillis() - t1) + "ms");

		return bytes;
	}

	/**
	 * Both width and height negative means a full-size decode. Otherwise the URL is fetched twice,
	 * once for the bounds and once for the pixels.
	 */
	public static Bitmap getBitmapFromUrl(String urlpath, int width, int height) {
		InputStream is = null;
		try {
			URL url = new URL(urlpath);
			is = url.openStream();
		} catch (Exception e) {
			LogUtil.e("image: " + urlpath);
			LogUtil.e("load failed: " + e.getMessage());
			return null;
		}
		Bitmap bm = null;
		if (width < 0 && height < 0) {
			bm = BitmapFactory.decodeStream(is);
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		} else {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(is, null, options);

			int dwidth = options.outWidth;
			int dheight = options.outHeight;
			// Example: 1000x800 into 300x300 gives ceil(3.33)=4 and ceil(2.67)=3, and the larger,
			// 4, is used. When both are 1, the default sample size stays.
			int sampleWidth = (int) Math.ceil((float) dwidth / (float) width);
			int sampleHeight = (int) Math.ceil((float) dheight / (float) height);

			if (sampleWidth > 1 || sampleHeight > 1) {
				if (sampleWidth > sampleHeight) {
					options.inSampleSize = sampleWidth;
				} else {
					options.inSampleSize = sampleHeight;
				}
			}
			options.inJustDecodeBounds = false;

			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			// A fresh stream is needed because the bounds pass consumed the first one.
			try {
				is = new URL(urlpath).openStream();
			} catch (Exception e) {
				LogUtil.e("image: " + urlpath);
				LogUtil.e("load failed: " + e.getMessage());
				return null;
			}
			bm = BitmapFactory.decodeStream(is, null, options);

			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
		return bm;
	}

	// 获取asset目录下的图片
	public static Bitmap getImageFromAssets(Context context, String fileName) {
		Bitmap image = null;
		AssetManager am = context.getResources().getAssets();
		InputStream is = null;
		try {
			is = am.open(fileName);
			// A missing asset is logged and an undecodable one yields null from decodeStream, so
			// either gives null.
			image = BitmapFactory.decodeStream(is);
		} catch (IOException e) {
			LogUtil.e("not found " + fileName + " in assets");
		}

		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return image;
	}

	// 获取share图标
	public static Bitmap getShareIcon(Context context, String platform) {
		// Looks up "fnres/share/<platform>.png" in the assets.
		return getImageFromAssets(context, SHARE_ICON_DIR + platform + ".png");
	}

	// 是否有对应权限
	public static boolean hasPermission(Context context, String permission) {
		PackageManager pm = context.getPackageManager();
		// Checks the permission against this app's own package name.
		return pm.checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * True for a string that parses as an integer after trimming, or one that starts with
	 * "R.drawable." or "R.raw."; null gives false.
	 */
	public static boolean isInRes(String path) {
		if (path != null) {
			try {
				Integer.valueOf(path.trim());
				return true;
			} catch (NumberFormatException e) {
				if (path.startsWith("R.drawable.") || path.startsWith("R.raw.")) {
					return true;
				}
			}
		}
		return false;
	}

	public static byte[] readByteFromFile(String path) {
		return readByteFromFile(path, 0, -1);
	}

	public static byte[] readByteFromFile(String path, int offset, int len) {
		if (path == null) {
			return null;
		}
		File f = new File(path);
		if (!f.exists()) {
			return null;
		}
		// A len of -1 means the whole file from offset.
		if (len == -1) {
			len = (int) f.length();
		}

		if (offset < 0) {
			LogUtil.e("readFromFile invalid offset:" + offset);
			return null;
		} else if (len <= 0) {
			LogUtil.e("readFromFile invalid len:" + len);
			return null;
		} else if ((offset + len) > (int) f.length()) {
			LogUtil.e("readFromFile invalid file len:" + f.length());
			return null;
		}
		byte[] ret = null;

		RandomAccessFile fis = null;
		try {
			fis = new RandomAccessFile(path, "r");
			ret = new byte[len];
			fis.seek(offset);
			// readFully fills all len bytes or throws, and any failure here yields null.
			fis.readFully(ret);
		} catch (Exception e) {
			e.printStackTrace();
			ret = null;
		}
		if (fis != null) {
			try {
				fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return ret;
	}

	/**
	 * 读取分享的大图片字节
	 */
	public static byte[] readImageByteForShare(String path) {
		return readByteFromFile(path);
	}

	/**
	 * 资源路径转资源id
	 */
	public static int resPathToId(Context context, String resPath) {
		// Non-resource paths return 0.
		if (!ShareUtil.isInRes(resPath)) {
			return 0;
		}
		// "R.drawable.icon" becomes name "icon" with type "drawable", and "R.raw.x" uses type
		// "raw". getIdentifier returns 0 when no such resource exists.
		String name = resPath.replace("R.drawable.", "").replace("R.raw.", "");
		String defType = "drawable";
		if (resPath.startsWith("R.raw.")) {
			defType = "raw";
		}
		return context.getResources().getIdentifier(name, defType,
				context.getPackageName());
	}
}

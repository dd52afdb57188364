package com.lanvelor.evdevan.share.wechat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.lanvelor.evdevan.core.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;

/**
 * Static helpers for converting, resizing, loading and saving bitmaps. Failures are logged and
 * yield null or false rather than throwing.
 */
public class ImageUtil {

	/**
	 * Bitmap转Byte[]
	 * 
	 * @param bmp
	 *            Bitmap
	 * @return Byte[]
	 */
	public static byte[] bitmapToByte(Bitmap bmp) {
		// Uses JPEG at quality 50 by default.
		return bitmapToByte(bmp, CompressFormat.JPEG, 50);
	}

	/**
	 * Bitmap转Byte[]
	 * 
	 * @param bmp
	 *            Bitmap
	 * @param format
	 *            CompressFormat
	 * @param quality
	 *            1-100
	 * @return byte[]
	 */
	public static byte[] bitmapToByte(Bitmap bmp, CompressFormat format,
			int quality) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(format, quality, output);
		byte[] ret = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
		}
		return ret;
	}

	/**
	 * 把Bitmap转换为byte[]
	 * 
	 * @param bmp
	 *            Bitmap数据
	 * @param filename
	 *            文件名 例如 img.jpg b.png wk_djrgf
	 * @param quality
	 *            图片质量
	 * @return byte[]
	 */
	public static byte[] bitmapToByte(Bitmap bmp, String filename, int quality) {
		CompressFormat cformat = CompressFormat.JPEG;
		// Only a "png" suffix selects PNG. Any other name, including one with no extension such as
		// "wk_djrgf", gets JPEG.
		if (filename.toLowerCase().endsWith("png")) {
			cformat = CompressFormat.PNG;
		}
		return bitmapToByte(bmp, cformat, quality);
	}

	/**
	 * 缩小至32K以内
	 * 
	 * @param bitmap
	 * @return
	 */
	@SuppressLint("NewApi")
	public static byte[] getBitmapByteArrayFit32k(Bitmap bitmap) {
		if (bitmap != null) {
			int threshlod = 32 * 1024;
			long t0 = System.currentTimeMillis();
			byte[] ret = null;
			// getByteCount is the raw pixel memory, not the encoded size. The early return
			// therefore also requires the compressed bytes to be under 32K.
			if (bitmap.getByteCount() < threshlod) {
				ret = bitmapToByte(bitmap);
				if (ret == null || ret.length < threshlod) {
					return ret;
				}
			}

			// 依次尝试更小的尺寸，直到小于32K
			int dsize[] = { 144, 128, 114, 96, 72, 64, 48 };
			int i = 0;
			Bitmap mBitmap;
			while (true) {
				mBitmap = ImageUtil.resizeImage(bitmap, dsize[i], dsize[i],
						true);
				ret = bitmapToByte(mBitmap);
				// The scaled copy is recycled right after compression; its bytes are already
				// copied into ret, and the source bitmap is left untouched.
				if (mBitmap != null && !mBitmap.isRecycled()) {
					mBitmap.recycle();
				}
				LogUtil.i("extract " + dsize[i] + ", size = " + ret.length);

				if (ret != null && ret.length >= threshlod) {
					i++;
					if (i >= dsize.length) {
						break;
					}
				} else {
					break;
				}
			}
			long ems = System.currentTimeMillis() - t0;
			LogUtil.i("extract use " + ems + "ms");
			return ret;
		}
		return null;
	}

	/**
	 * 获取照片
	 * 
	 * @param imageUri
	 *            ImageUri
	 * @param mTargetAct
	 *            Activity
	 * @return Bitmap
	 */
	public static Bitmap getBitmapFromUri(Uri imageUri, Context mTargetAct) {
		Bitmap mBitmap = null;

		try {
			mBitmap = MediaStore.Images.Media.getBitmap(
					mTargetAct.getContentResolver(), imageUri);
		} catch (Exception e) {
			Log.e("sdk", e.getMessage());
			Log.e("sdk", "目录为：" + imageUri);
			e.printStackTrace();
		}

		return mBitmap;
	}

	/**
	 * 获取网络图片
	 * 
	 * @param uri
	 *            图片地址
	 * @param reqWidth
	 *            int
	 * @param reqHeight
	 *            int
	 * @return Bitmap
	 */
	public static Bitmap getBitmapFromUrl(String uri, int reqWidth,
			int reqHeight) {

		// First decode with inJustDecodeBounds=true to check dimensions

		InputStream is = null;
		try {
			is = new URL(uri).openStream();
		} catch (Exception e) {
			return null;
		}

		// Two-pass decode. The first pass reads only the bounds and consumes the stream, so the
		// URL is opened again for the real decode.
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		BitmapFactory.decodeStream(is, null, options);

		// Calculate inSampleSize
		final int width = options.outWidth;
		final int height = options.outHeight;
		int inSampleSizeW = (int) Math.ceil((float) width / (float) reqWidth);
		int inSampleSizeH = (int) Math.ceil((float) height / (float) reqHeight);

		// The larger factor is used so both sides fit. Example: 1000x600 requested at 200x200
		// gives ceil(5)=5 and ceil(3)=3, so inSampleSize is 5.
		if (inSampleSizeW > 1 || inSampleSizeH > 1) {

			if (inSampleSizeW > inSampleSizeH) {
				options.inSampleSize = inSampleSizeW;
			} else {
				options.inSampleSize = inSampleSizeH;
			}
		}

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;

		if (is != null)
			try {
				is.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}

		try {
			is = new URL(uri).openStream();
		} catch (Exception e) {
			return null;
		}

		Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
		try {
			is.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * 获取照片地址
	 * 
	 * @param uri
	 *            Uri
	 * @param context
	 *            Activity
	 * @return String
	 */
	public static String getImagePathFromUri(Uri uri, Context context) {
		String path = null;
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, null,
					null, null, null);

			if (cursor.moveToFirst()) {
				int column_index = cursor
						.getColumnIndex(MediaStore.Images.Media.DATA);
				path = cursor.getString(column_index);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		if (path != null && path.trim().length() != 0) {
			return path;
		}

		path = uri.toString();
		if (path != null) {
			path = path.replace("file://", "");
		}

		return path;
	}

	/**
	 * 从一个文件中读取全部信息
	 * 
	 * @param filename
	 *            String
	 * @return byte[]
	 */
	public static byte[] readFromFile(String filename) {
		// A len of -1 means the whole file from offset 0.
		return readFromFile(filename, 0, -1);
	}

	/**
	 * 从文件中读取信息<br/>
	 * 
	 * <pre>
	 * byte[] b = readFromFile(&quot;/mnt/sdcard/a.png&quot;, 122, 5);
	 * 从a.png中从122位置开始读取5个字节
	 * </pre>
	 * 
	 * @param path
	 *            String 文件地址
	 * @param offset
	 *            int 起始位置
	 * @param len
	 *            int 读取多少个字节，默认-1表示全部读出
	 * @return byte[]
	 */
	public static byte[] readFromFile(String path, int offset, int len) {
		byte[] data = null;
		if (path != null) {
			File file = new File(path);
			if (file != null && file.exists()) {
				// every time read all
				if (len == -1) {
					// The file length is cast to int, so the whole-file read assumes the file fits
					// in an int.
					len = (int) file.length();
				}

				if (offset < 0) {
					LogUtil.e("readFromFile invalid offset:" + offset);
					return null;
				}

				if (len <= 0) {
					LogUtil.e("readFromFile invalid len:" + len);
					return null;
				}

				// The requested range must lie inside the file. Example: a 100-byte file with
				// offset 90 and len 20 returns null.
				if (offset + len > (int) file.length()) {
					LogUtil.e("readFromFile invalid file len:" + file.length());
					return null;
				}

				try {
					RandomAccessFile raf = new RandomAccessFile(path, "r");
					data = new byte[len];
					raf.seek(offset);
					raf.readFully(data);
					raf.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return data;
	}

	/**
	 * 按比例缩放图片
	 * 
	 * @param bitmap
	 * @param newWidth
	 * @param newHeight
	 * @param cropped
	 * @return
	 */
	public static Bitmap resizeImage(Bitmap bitmap, int newWidth, int newHeight,
			boolean cropped) {

		int oldWidth = bitmap.getWidth();
		int oldHeight = bitmap.getHeight();

		// 2.计算原图与转换大小的比例
		double vOldRatio = oldHeight * 1.0 / newHeight;
		double hOldRatio = oldWidth * 1.0 / newWidth;

		int newX = 0;
		int newY = 0;
		// When cropped, the other target side is recomputed from the source aspect ratio, and the
		// crop offsets are trimmed equally from both edges.
		if (cropped) {

			{

				if (vOldRatio > hOldRatio) {

					newHeight = (int) (1.0 * newWidth * oldHeight / oldWidth);
					newY = (int) (oldHeight - oldHeight * hOldRatio / vOldRatio) / 2;

				} else {

					newWidth = (int) (1.0 * newHeight * oldWidth / oldHeight);
					newX = (int) (oldWidth - oldWidth * vOldRatio / hOldRatio) / 2;
				}

			}

		} else {

			// Without cropping, the image is fitted inside the target box. Example: 400x200 into
			// 100x100 gives vOldRatio 2 < hOldRatio 4, so the result is 100x50.
			if (vOldRatio < hOldRatio) {

				newHeight = (int) (1.0 * newWidth * oldHeight / oldWidth);

			} else {

				newWidth = (int) (1.0 * newHeight * oldWidth / oldHeight);

			}
		}

		if (newX < 0) {
			newX = 0;
		}

		if (newY < 0) {
			newY = 0;
		}

		// 3.计算缩放比例
		float scaleW = (float) newWidth / oldWidth;
		float scaleH = (float) newHeight / oldHeight;

		// 4.创建操作图片用的matrix对象
		Matrix matrix = new Matrix();

		// 5.缩放图片动作
		matrix.postScale(scaleW, scaleH);

		return Bitmap.createBitmap(bitmap, newX, newY, oldWidth - newX
				* 2, oldHeight - newY * 2, matrix, false);
	}

	/**
	 * 等比例zoom
	 *
	 * @param bitmap
	 *            Bitmap
	 * @param newWidth
	 *            int 宽
	 * @param newHeight
	 *            int 高
	 * @param cropped
	 *            boolean 是否裁剪
	 * @return Bitmap
	 */
	public static Bitmap resizeImage0(Bitmap bitmap, int newWidth,
			int newHeight, boolean cropped) {

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// 2.计算缩放比例
		float ratio = (width * 1.0f) / height;
		// 5.缩放图片动作, 创建操作图片用的matrix对象
		Matrix matrix = new Matrix();

		float targetRatio = newWidth * 1.0f / newHeight;
		int x = 0;
		int y = 0;
		// When cropped, the centre strip with the target aspect is kept. Example: 400x200 with a
		// 100x100 target gives x = (400-200)/2 = 100, keeping the middle 200x200. Without
		// cropping, one side shrinks to keep the source ratio.
		if (targetRatio > ratio) {

			if (cropped) {
				y = (int) ((height - (width / targetRatio)) / 2);
			} else {
				newWidth = (int) (newHeight * ratio);
			}

		} else {

			if (cropped) {
				x = (int) ((width - (height * targetRatio)) / 2);
			} else {
				newHeight = (int) (newWidth / ratio);
			}

		}

		// 3.计算缩放比例
		float scaleW = (float) newWidth / (width - x * 2);
		float scaleH = (float) newHeight / (height - y * 2);
		matrix.postScale(scaleW, scaleH);

		return Bitmap.createBitmap(bitmap, x, y, width - x * 2, height
				- y * 2, matrix, false);
	}

	/**
	 * 保存bitmap到文件
	 * 
	 * @param bt
	 *            Bitmap
	 * @param path
	 *            String
	 * @return boolean
	 */
	public static boolean saveBitmap(Bitmap bt, String path) {
		return saveBitmap(bt, path, 90);
	}

	/**
	 * 保存bitmap到文件
	 * 
	 * @param bt
	 *            Bitmap
	 * @param path
	 *            String
	 * @param quality
	 *            int
	 * @return boolean
	 */
	public static boolean saveBitmap(Bitmap bt, String path, int quality) {
		try (FileOutputStream out = new FileOutputStream(path)) {
			if (out != null) {
				// "jpg" and "bmp" suffixes are written as JPEG; everything else, including "jpeg",
				// is written as PNG, where quality has no effect.
				CompressFormat cf = CompressFormat.PNG;
				String lowerPath = path.toLowerCase();
				if (lowerPath.endsWith("jpg")) {
					cf = CompressFormat.JPEG;
				} else if (lowerPath.endsWith("bmp")) {
					cf = CompressFormat.JPEG;
				}
				bt.compress(cf, quality, out);
				out.flush();
			}
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 从data保存到文件path
	 * 
	 * @param data
	 *            byte[]
	 * @param path
	 *            String
	 * @return boolean
	 */
	public static boolean saveToFile(byte[] data, String path) {
		try (FileOutputStream out = new FileOutputStream(path)) {
			if (out != null) {
				out.write(data);
				out.flush();
			}
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
}

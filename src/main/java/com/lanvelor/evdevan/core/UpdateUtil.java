/*
 * Static helpers for an update and download flow: external storage checks and free space, dotted
 * version comparison, size and duration formatting, a themed dialog builder, an APK install
 * intent, a Wi-Fi check and opening a support chat link. The methods are independent of one
 * another, except that isSDStorageEnough builds on getSDStorageAvailable and the one-argument
 * getStringSize delegates to the two-argument form.
 */
package com.lanvelor.evdevan.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.widget.Toast;

import com.lanvelor.evdevan.lang.SsjjFNLang;

import java.io.File;
import java.lang.reflect.Constructor;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UpdateUtil {

	/**
	 * Shows a toast when storage is not mounted, so the caller must be on a thread with a Looper,
	 * such as the main thread.
	 */
	public static boolean checkSD(Context mContext) {
		boolean mounted = true;
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(mContext, SsjjFNLang.MSG_NOT_FOUND_SDCARD + "", Toast.LENGTH_SHORT).show();
			mounted = false;
		}
		return mounted;
	}
	
	/**
	 * 对比版本号大小
	 *
	 * @param v1
	 *            版本1
	 * @param v2
	 *            版本2
	 * @return V1 > V2 返回>0, V1 < V2 返回<0, V1 == V2 返回 0
	 */
	public static int cmpVersion(String v1, String v2) {

		// A null version sorts below any non-null one.
		if(v1 == null && v2 == null)
			return 0;
		
		if(v1 != null && v2 == null)
			return 1;
		
		if(v1 == null && v2 != null)
			return -1;
		
		// Each dot-separated part is compared as an integer when both sides parse, otherwise as a
		// string. Example: "1.10" vs "1.9" gives 10-9=1, so it is greater.
		String[] param1Array = v1.split("\\.");
		String param1 = null;
		String[] param2Array = v2.split("\\.");
		String param2 = null;

		int v1Len = param1Array.length;
		int v2Len = param2Array.length;
		int minLen = v1Len < v2Len ? v1Len : v2Len;

		int result = 0;
		for (int i = 0; i < minLen; i++) {
			param1 = param1Array[i];
			param2 = param2Array[i];
			try {
				// The result is a difference of part values, so callers should rely only on its
				// sign.
				result = Integer.valueOf(param1) - Integer.valueOf(param2);
			} catch (NumberFormatException e) {
				result = param1.compareTo(param2);
			}
			if (result != 0) {
				break;
			}
		}

		// When the common parts are equal, the longer version wins, so "1.0" is less than "1.0.0".
		if (result == 0 && param1Array.length != param2Array.length) {
			if (param1Array.length < param2Array.length) {
				result = -1;
			} else {
				result = 1;
			}
		}

		return result;
	}

	/**
	 * 获取AlertDialog.Builder
	 *
	 * @param context
	 * @return
	 */
	@SuppressWarnings("unused")
    public static AlertDialog.Builder getAlertDialogBuilder(Context context) {
		AlertDialog.Builder builder = null;
		// 用反射取出带主题的builder
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			try {
				Class<?>[] innerClass = AlertDialog.class.getDeclaredClasses();
				for (Class<?> clazz : innerClass) {
					if (clazz.getName().endsWith("Builder")) {
						// Takes the first nested class whose name ends in "Builder" and calls its
						// (Context, int) constructor with THEME_DEVICE_DEFAULT_LIGHT. If this fails, it falls back to the
						// plain constructor below.
						Constructor<?> cons = clazz.getConstructor(Context.class, int.class);
						builder = (Builder) cons.newInstance(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
						break;
					}
				}
			} catch (Exception e) {
			}
		}
		if (builder == null) {
			builder = new AlertDialog.Builder(context);
		}

		return builder;
	}

	/**
	 * 获取SD的可用空间
	 *
	 * @return 可用空间的大小 单位：Byte 没有SD卡时返回 -1
	 */
	public static long getSDStorageAvailable() {

		// Free bytes are available blocks times block size, multiplied as longs.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			// 取得sdcard文件路径
			StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
			// 获取block的SIZE
			long blocSize = statFs.getBlockSize();
			// 返回BLOCK数目
			long availableBlock = statFs.getAvailableBlocks();
			// 有多少可用空间
			return availableBlock * blocSize;
		} else {
			// 没有SD卡 return -1
			return -1;
		}
	}

	/**
	 * 转换文件大小到K M为单位的字符串
	 *
	 * @param fileSize
	 *            文件的大小
	 * @return 字符串 如：10.32MB 756KB
	 */
	public static String getStringSize(long fileSize) {
		return getStringSize(fileSize, true);
	}
	
	/**
	 * 转换文件大小到K M为单位的字符串
	 *
	 * @param fileSize
	 *            文件的大小
	 * @return 字符串 如：10.32MB 756KB
	 */
	public static String getStringSize(long fileSize, boolean isHasUnit) {

		// 文件大小是B
		int sizeKB = (int) (fileSize / 1024);
		String fileSizeStr;
		String byteUnit = isHasUnit ? "B" : "";
        if (sizeKB > 1024) {
        	fileSizeStr = String.format(isHasUnit?"%.2fMB":"%.2f", sizeKB / 1024.0f);
        } else if (sizeKB > 0) {
        	fileSizeStr = sizeKB + (isHasUnit?"KB":"") + "";
        } else {
        	fileSizeStr = fileSize + byteUnit;
        }

		return fileSizeStr;
	}
	/**
	 * 转换文件大小为以M为单位、不带单位的字符串
	 *
	 * @param fileSize
	 *            文件的大小
	 * @return 字符串 如：10.32
	 */
	public static String getStringSizeKBNoUnit(long fileSize) {
		
		// 文件大小是B
		int size = (int) (fileSize / 1024);
		String fileSizeStr;
		// Whole KB converted to MB with two decimals: 2,097,152 bytes gives "2.00". String.format
		// uses the default locale, so the decimal separator can vary.
		fileSizeStr = String.format("%.2f", size / 1024.0f);
		
		return fileSizeStr;
	}
	/**
	 * 转换成00:00:00格式的时间字符串
	 *
	 * @param time
	 * @return
	 */
	public static String getStringTime(long time) {
		// Builds "00:00:<seconds>" and relies on lenient parsing to carry seconds into minutes and
		// hours: 3,850,000 ms gives 3850 s, shown as 01:04:10. Values of 24 hours or more wrap
		// past midnight.
		int seconds = (int) (time / 1000);

		String strTime = "00:00:" + seconds;
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
		Date date = null;
		try {
			date = dateFormat.parse(strTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return dateFormat.format(date);
	}

	/**
	 * 计算剩余多少时分秒
	 *
	 * @param timeMillis
	 * @return for example: 01:04:10
	 */
	public static String getTimeLeftStr(long timeMillis) {
		int seconds = (int) (timeMillis / 1000);

		// Same carry-over formatting as getStringTime.
		String strTime = "00:00:" + seconds;
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
		Date date = null;
		try {
			date = dateFormat.parse(strTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return dateFormat.format(date);
	}

	/**
	 * 安装apk文件
	 *
	 * @param mContext
	 * @param file
	 *            需要安装的文件路径
	 */
	public static void installApk(Context mContext, String file) {
		// Appending "" turns a null path into "null", which normally does not exist, so a null
		// path usually returns early.
		File apkfile = new File(file + "");
		if (!apkfile.exists()) {
			LogUtil.e("installApk err: not found " + file);
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
		mContext.startActivity(intent);
	}

	public static boolean isSDStorageEnough(long size) {
		long available = getSDStorageAvailable();
		// Strictly greater; with no card the result is -1, so any non-negative size gives false.
		if (available > size) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 判断当前手机网络是否为wifi
	 *
	 * @param context
	 * @return
	 */
	public static boolean isWifi(Context context) {
		// 检测wifi
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Only an active, connected Wi-Fi network counts; no active network gives false.
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if(networkInfo != null){
			if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI && networkInfo.isConnected())
				return true;
		}

		return false;
	}

	/**
	 * Opens a chat link with ACTION_VIEW. If no app handles it, a different toast asks the user to
	 * install the client; other exceptions are only logged.
	 */
	public static void openOcsQQ(Activity act)
	{
		try
		{
			String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + "10000000" + "&version=1";
			act.startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url)));
			Toast.makeText(act.getApplicationContext(), "正在为您打开QQ客服", Toast.LENGTH_SHORT).show();
		}catch(Exception e)
		{
			if(e instanceof ActivityNotFoundException)
			{
				Toast.makeText(act.getApplicationContext(), "请先安装手机QQ客户端，才能在QQ与客服聊天哦~", Toast.LENGTH_LONG).show();
			}
			e.printStackTrace();
		}


	}
}

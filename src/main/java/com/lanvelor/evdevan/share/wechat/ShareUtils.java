/*
 * Writes the app's launcher icon to a PNG file so it can be shared, and reuses the file if it is
 * already there. copyIcon uses the external pictures directory when external storage is mounted
 * and the internal files directory otherwise. It then fetches the icon through getAppIcon. Every
 * failure path deletes the partly created file and returns an empty string.
 */
package com.lanvelor.evdevan.share.wechat;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import com.lanvelor.evdevan.core.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShareUtils {

    /**
     * 把应用图标保存为图片，文件已存在时直接返回其路径
     * @param context  Activity
     * @param destName 保存的文件名
     * @return 图片路径，失败时返回空字符串
     */
    public static String copyIcon(Activity context,String destName) {
        String imagePath = "";
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            imagePath = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/" + destName;
        } else {
            imagePath = context.getFilesDir() + "/" + destName;
        }

        LogUtil.i("copy file path: " + imagePath);
        try {
            File file = new File(imagePath);
            // An existing file is returned as-is without checking its content, so a changed icon
            // is not rewritten until the file is removed.
            if (file.exists()){
                LogUtil.i("file exist, cancel copy");
                return file.getAbsolutePath();
            }

            if (null != file.getParentFile() && ! file.getParentFile().exists()) {
                file.getParentFile().mkdirs();

            }
            // The empty file is created before the icon is known; the null-icon branch below
            // deletes it again.
            file.createNewFile();
            Drawable drawable = getAppIcon(context);
            if (drawable == null) {
                LogUtil.e("get icon fail !");
                file.delete();
                return "";
            }
            FileOutputStream fileOutStr = new FileOutputStream(file);
            try {
                // Assumes the icon is a BitmapDrawable. Any other drawable type throws
                // ClassCastException; it and a failed write are caught below, the file is
                // removed, and "" is returned. The bitmap is the icon's shared one, so it is
                // not recycled.
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutStr)) {
                    throw new IOException("icon not written");
                }
            } finally {
                fileOutStr.close();
            }
            return imagePath;
        } catch (Exception e) {
            e.printStackTrace();
            // Removes any partly written file so a later call does not treat it as a finished copy
            // through the exists check.
            new File(imagePath).delete();
        }

        return "";
    }


    public static Drawable getAppIcon(Activity context) {
        PackageManager packageManager = context.getPackageManager();
        Drawable drawable = null;
        try {
            // Returns null when the app's own package cannot be found; copyIcon checks for that.
            drawable = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_SIGNATURES)
                    .loadIcon(packageManager);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return drawable;
    }

}

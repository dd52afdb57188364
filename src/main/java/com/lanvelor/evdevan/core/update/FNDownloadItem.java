/*
 * Parses an update-check JSON response into version, URL, force flag, description, signature, size
 * and button data, using defaults for any missing key. The values, together with the item itself,
 * are packed into an SsjjFNParams. When the URL looks like an http apk link, the constructor
 * prepares a Download_Game directory on external storage, deletes stale files there, and derives
 * the final and temporary save paths. The other methods answer questions from these paths and
 * fields: whether a download exists or finished, whether the version is newer, whether the update
 * is forced, and how many bytes remain.
 */
package com.lanvelor.evdevan.core.update;

import android.os.Environment;
import android.text.TextUtils;

import com.lanvelor.evdevan.core.LogUtil;
import com.lanvelor.evdevan.core.SsjjFNLogManager;
import com.lanvelor.evdevan.core.SsjjFNParams;
import com.lanvelor.evdevan.core.SsjjFNUtility;
import com.lanvelor.evdevan.core.UpdateUtil;

import java.io.File;
import java.io.FilenameFilter;

import org.json.JSONObject;

public class FNDownloadItem {
    /**
     * The item stores itself under this key, so code holding only the params can get the object
     * back.
     */
    public static String PARAM_KEY_ITEM = "item";
    /**
     * A version of "0" means no update in hasUpdate. A missing forceUpdate key defaults to "1",
     * which makes the update forced.
     */
    String version = "0";
    String url = "";
    String force = "1";
    String desc = "";
    String md5 = "";

    SsjjFNParams data;
    String saveApk = "";
    String saveApkTemp = "";

    String downSize = "";
    
    //附加数据
    String btnText="";
    String btnJumpLink="";
    
    public FNDownloadItem(String resp) {
        // If parsing fails, fields read before the failing key keep their parsed values and the
        // rest keep their defaults. Construction then continues after logging.
        try {
            JSONObject json = new JSONObject(resp);
            version = json.has("versionName") ? json.getString("versionName") : "0";
            url = json.has("downloadUrl") ? json.getString("downloadUrl") : "";
            force = json.has("forceUpdate") ? json.getString("forceUpdate") : "1";
            desc = json.has("updateDesc") ? json.getString("updateDesc") : "";
            md5 = json.has("sign") ? json.getString("sign") : "";
            downSize = json.has("packageSize") ? json.getString("packageSize") : "";
            btnText=json.has("btn_text") ? json.getString("btn_text") : "";
            btnJumpLink=json.has("jump_link") ? json.getString("jump_link") : "";
        } catch (Exception e) {
            LogUtil.e("getUpdateInfo err: " + e.getMessage());
            LogUtil.e(resp + "");
        }
        // The line-break steps run in order so a break is not doubled. For example, "a<br
        // />\nb\nc" becomes "a<br/>\nb\nc", then "a<br/>b\nc", then "a<br/>b<br/>c".
        if (TextUtils.isEmpty(desc)) {
        	desc = "发现新版本";
        }
        else {
            desc = desc.replace("<br />", "<br/>");
            desc = desc.replace("<br/>\n", "<br/>");
            desc = desc.replace("\n", ("<br/>"));
        }
        data = new SsjjFNParams();
        data.add("version", version);
        data.add("url", url);
        data.add("force", force);
        data.add("desc", desc);
        data.add("btn_text",btnText);
        data.add("btnJumpLink",btnJumpLink);
        data.addObj(PARAM_KEY_ITEM, this);

        // When the URL fails this check, both save paths stay empty strings.
        if (isUrlAvail()) {
            String pDir = Environment.getExternalStorageDirectory() + "/Download_Game";
            File fDir = new File(pDir);
            if (!fDir.exists()) {
                fDir.mkdirs();
            }

            // 删除无用的apk
            delCacheByCheck(fDir);

            // The name is the package name, "_" and the MD5 of the URL. The same URL therefore
            // always maps to the same file, which lets a partial .temp download be found again.
            saveApk = pDir + "/" + getSaveName(url) + ".apk";
            saveApkTemp = saveApk + ".temp";
        }
    }
    
    
    /*
     * 删除指定目录中超过一周的apk
     */
    void delCacheByCheck(File dir) {
        // The filter matches .apk and .temp suffixes case-insensitively. It is not limited to this
        // app's files, so any matching file in the directory older than a week is deleted.
        File[] files = dir.listFiles(new FilenameFilter() {

            @Override
            public boolean accept(File dir, String filename) {
                if (filename != null) {
                    if (filename.toLowerCase().endsWith(".apk") || filename.toLowerCase().endsWith(".temp")) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            }
        });
        // listFiles returns null when the directory cannot be listed, for example if mkdirs
        // failed.
        if (files != null) {
            // 一周 = 60 * 60 * 1000 * 24 * 7
            long weekms = 604800000;
            long now = System.currentTimeMillis();
            for (File f : files) {
                long lastModify = f.lastModified();
                if (now - lastModify > weekms) {
                    f.delete();
                }
            }
        }
    }
    
    void delSave() {
        File f = new File(saveApk);
        if (f.exists()) {
            f.delete();
        }

        f = new File(saveApkTemp);
        if (f.exists()) {
            f.delete();
        }
    }
    
    String getSaveName(String url) {
        return SsjjFNLogManager.getInstance().getPkgName() + "_" + SsjjFNUtility.md5(url);
    }
    
    boolean hasDownload() {
        if (saveApkTemp != null && saveApkTemp.trim().length() > 0 && new File(saveApkTemp).exists()) {
            return true;
        } else {
            return false;
        }
    }
    
    boolean hasDownloadFinish() {
        if (saveApk != null && saveApk.trim().length() > 0 && new File(saveApk).exists()) {
            return true;
        } else {
            return false;
        }
    }
    
    boolean hasUpdate() {
        boolean flag = false;
        // A blank version, or an all-zero version of up to five parts, counts as no update.
        if (version == null || version.trim().length() == 0 || "0".equalsIgnoreCase(version)
        		|| "0.0".equalsIgnoreCase(version)
        		|| "0.0.0".equalsIgnoreCase(version)
        		|| "0.0.0.0".equalsIgnoreCase(version)
        		|| "0.0.0.0.0".equalsIgnoreCase(version)) {
            flag = false;
        } else {
            String curVer = SsjjFNLogManager.getInstance().getAppVersion();
            // There is an update only when cmpVersion returns a positive value for the server
            // version against the installed one.
            int cmp = UpdateUtil.cmpVersion(version, curVer);
            flag = cmp > 0;
        }
        return flag;
    }
    
    /**
     * Only "1", in any case, means forced. Values such as "true" or "0" do not.
     */
    boolean isForce() {
        return "1".equalsIgnoreCase(force);
    }
    
    boolean isUrlAvail() {
        // "http" also matches "https". ".apk" may appear anywhere in the URL, including a query
        // string.
        if (url != null && url.trim().length() > 0 && url.toLowerCase().startsWith("http")
                        && url.toLowerCase().contains(".apk")) {
            return true;
        } else {
            return false;
        }
    }
    
    
    /**
     * The remaining bytes are the declared package size minus the current .temp length. For
     * example, "5000000" with 2000000 bytes already saved gives 3000000. An empty size gives 0,
     * and a non-numeric size makes Long.valueOf throw NumberFormatException.
     */
    long needSDStorage() {
    	if (TextUtils.isEmpty(downSize)) {
    		return 0;
    	}
    	Long needdown = Long.valueOf(downSize);
    	Long fsize = 0L;
        if (new File(saveApkTemp).exists()) {
            fsize = new File(saveApkTemp).length();
        }
    	return needdown - fsize;
    }
    
    /**
     * Only the version string is returned, which makes items readable in logs.
     */
    @Override
    public String toString() {
        return version;
    }
    
}

/*
 * Keeps share settings for each action, fetched from a server, in memory and uses them to build
 * share images and text-on-image pages, request share URLs and report app-opening links.
 * loadShareConfig must run first: it fills mCfgList and sets hasLoadConfig, and createShareImage,
 * mergeTextToImage and the two list getters read both. Image work first gathers the distinct http
 * URLs of the chosen action and the caller's params, downloads any that are not cached, and waits
 * for all of them on a background task. It then hands off to MergeUtil or SharePage. Work goes
 * through execAsyncTask, and callers get results through SsjjFNListener, where code 0 means
 * success and 1 means failure.
 */
package com.lanvelor.evdevan.core.share.process;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;

import com.lanvelor.evdevan.core.EnvConfig;
import com.lanvelor.evdevan.core.FNInfo;
import com.lanvelor.evdevan.core.LogUtil;
import com.lanvelor.evdevan.core.SsjjFNException;
import com.lanvelor.evdevan.core.SsjjFNListener;
import com.lanvelor.evdevan.core.SsjjFNLogManager;
import com.lanvelor.evdevan.core.SsjjFNParams;
import com.lanvelor.evdevan.core.SsjjFNUtility;
import com.lanvelor.evdevan.core.entity.LoginData;
import com.lanvelor.evdevan.core.entity.SsjjFNParameters;
import com.lanvelor.evdevan.core.share.FNShareFactory;
import com.lanvelor.evdevan.core.share.FNShareItem;
import com.lanvelor.evdevan.core.share.ShareStat;
import com.lanvelor.evdevan.core.share.page.SharePage;
import com.lanvelor.evdevan.core.share.page.SharePageConfig;
import com.lanvelor.evdevan.lang.SsjjFNLang;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShareManager {

	/**
	 * Pool used by execAsyncTask for every task this class starts. init shuts it down and swaps in
	 * a new one, so tasks already queued on the old pool still run while new tasks go to the
	 * replacement.
	 */
	private ExecutorService mExecutorForAsyncTask = Executors.newFixedThreadPool(5);

	/**
	 * Created eagerly and returned by getInstance, so every caller shares one config list, one
	 * load flag and one pool.
	 */
	private static ShareManager mShareManager = new ShareManager();
	// 配置项
	private final List<ActionData> mCfgList = new ArrayList<ActionData>();
	/**
	 * Set false when a load starts or init runs, and true once the config reply arrives, whether
	 * or not it parsed. The image methods use it to tell "never loaded" apart from "loaded but no
	 * actions".
	 */
	private boolean hasLoadConfig = false;

	/**
	 * Collects the distinct http URLs this action needs: each item's defval, each item's font, and
	 * the caller's param value under each item key. It reports once all are cached. Keying a map
	 * by URL removes duplicates, so two items sharing one font URL cause one download. The result
	 * is code 0 when nothing is needed or all succeed; otherwise it is code 1 with a failed URL's
	 * message.
	 */
	private void checkDownload(final Context context, ActionData actionData, final SsjjFNParams param,
			final SsjjFNListener listener) {
		final Map<String, String> urlMap = new HashMap<String, String>();
		if (actionData.list != null)
			for (CfgItem item : actionData.list) {
				if (isUrl(item.defval)) {
					urlMap.put(item.defval, item.defval);
				}
				if (item.data != null && isUrl(item.data.font)) {
					urlMap.put(item.data.font, item.data.font);
				}

				// A caller param whose key matches an item key can hold a URL of its own, and that
				// URL must be fetched as well.
				if (param != null) {
					String value = param.get(item.key);
					if (isUrl(value)) {
						urlMap.put(value, value);
					}
				}
			}

		final Set<String> urlSet = urlMap.keySet();
		// With nothing to fetch, the listener is called at once on the calling thread and no task
		// starts.
		if (urlSet == null || urlSet.size() == 0) {
			listener.onCallback(0, "没url下载", null);
			return;
		}

		// One count per distinct URL. Each download callback counts down exactly once, on success
		// or failure, so the wait below ends only after every URL has reported.
		final CountDownLatch latch = new CountDownLatch(urlSet.size());
		// Single-element array so the anonymous listeners can write to it. If several URLs fail,
		// the last one to report supplies the message.
		final String[] failMsg = new String[1];

		Iterator<String> iterator = urlSet.iterator();
		while (iterator.hasNext()) {
			final String url = iterator.next();
			checkOrDownload(context, url, new SsjjFNListener() {

				@Override
				public void onCallback(int code, String msg, SsjjFNParams params) {
					if (code != 0)
						failMsg[0] = msg + " " + url;
					latch.countDown();
				}
			});
		}

		// The wait runs as a pool task so the caller's thread is not blocked. onPostExecute then
		// delivers the one combined result on the main thread.
		execAsyncTask(new AsyncTask<String, Integer, String>() {

			@Override
			protected String doInBackground(String... params) {
				try {
					latch.await();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return null;
			}

			protected void onPostExecute(String result) {
				if (listener != null)
					if (failMsg[0] != null) {
						listener.onCallback(1, failMsg[0], null);
					} else {
						listener.onCallback(0, "", null);
					}
			};
		});

	}

	/**
	 * Turns null into an empty string. getShareUrl uses it for the optional callbackInfo.
	 */
	private static String checkNull(String in) {
		if (in == null) {
			in = "";
		}
		return in;
	}

	/**
	 * Only http-prefixed strings go on to download; anything else fails at once with code 1 and
	 * the bad value in the message.
	 */
	private void checkOrDownload(final Context context, String url, SsjjFNListener listener) {
		if (isUrl(url)) {
			download(context, url, listener);
		} else {
			listener.onCallback(1, "url无效 " + url, null);
		}

	}

	/**
	 * If the cache file for this URL already exists, it reports success without any network work.
	 * Otherwise it downloads to a ".tmp" sibling and renames that file into place only when the
	 * task reports success. The exists check therefore only ever sees finished files. Success
	 * needs both a true task result and the final file present after the rename.
	 */
	private void download(Context context, String url, SsjjFNListener listener) {
		final String localPath = getFilePath(context, url);
		File localFile = new File(localPath);
		if (localFile.exists()) {
			LogUtil.i("下载取消。已下载: " + url);
			listener.onCallback(0, "", null);
			return;
		}

		final String savePathTemp = localPath + ".tmp";
		execAsyncTask(new DownloadTask(context, url, savePathTemp) {
			protected void onPostExecute(Boolean result) {
				boolean downloadResult = false;
				if (result) {
					// 下载成功
					new File(savePathTemp).renameTo(new File(localPath));
					downloadResult = new File(localPath).exists();
				}

				if (listener != null) {
					if (downloadResult) {
						listener.onCallback(0, "下载成功", null);
					} else {
						listener.onCallback(1, "下载失败", null);
					}
				}
			};
		});
	}

	/**
	 * Names the cache file after the md5 of the URL, so one URL always maps to one file. For
	 * example, a URL hashing to h becomes <external
	 * storage>/Android/data/<package>/fnshare_cache/fh.0. As a side effect it creates the
	 * directory when missing.
	 */
	public static String getFilePath(Context context, String url) {
		String localName = "f" + SsjjFNUtility.md5(url) + ".0";

		String saveDir = Environment.getExternalStorageDirectory() + "/Android/data/" + context.getPackageName()
				+ "/fnshare_cache";
		File saveDirFile = new File(saveDir);
		if (!saveDirFile.exists()) {
			saveDirFile.mkdirs();
		}
		return saveDir + "/" + localName;
	}

	/**
	 * Float read that defaults to 0.
	 */
	private float getFloat(JSONObject obj, String key) {
		return getFloat(obj, key, 0);
	}

	/**
	 * Reads the value as a string first, so a number stored either as a JSON number or as a string
	 * parses. A missing, blank or "null" value, or one that fails Float.parseFloat, returns
	 * defVal.
	 */
	private float getFloat(JSONObject obj, String key, float defVal) {
		String tmp = getString(obj, key);
		float retVal = defVal;
		if (isNotEmpty(tmp)) {
			try {
				retVal = Float.parseFloat(tmp);
			} catch (Exception e) {
				e.printStackTrace();
				retVal = defVal;
			}
		}
		return retVal;
	}

	/**
	 * Returns the one shared instance created at class load.
	 */
	public static ShareManager getInstance() {
		return mShareManager;
	}

	/**
	 * Int read that defaults to 0.
	 */
	private int getInt(JSONObject obj, String key) {
		return getInt(obj, key, 0);
	}

	/**
	 * Same approach as getFloat but with Integer.parseInt. For example, "12.5" or "abc" fails to
	 * parse and returns defVal instead of throwing.
	 */
	private int getInt(JSONObject obj, String key, int defVal) {
		String tmp = getString(obj, key);
		int retVal = defVal;
		if (isNotEmpty(tmp)) {
			try {
				retVal = Integer.parseInt(tmp);
			} catch (Exception e) {
				e.printStackTrace();
				retVal = defVal;
			}
		}
		return retVal;
	}

	/**
	 * Checks the role fields, sends a signed GET to the share-config URL, and on a code-1 reply
	 * replaces mCfgList with the parsed actions. uid and roleId must be non-blank, not "null" and
	 * not "0"; the other four must only be non-blank and not "null". Any failure after the request
	 * is also reported to ShareStat with code -101.
	 */
	private void getShareConfigFromNet(final Context context, String uid, String roleId, String roleName,
			String roleLevel, String serverId, String serverName, String callbackInfo, final SsjjFNListener listener) {
		// Reset before any check, so while this load is pending or after it is rejected, an
		// earlier load no longer counts as done.
		hasLoadConfig = false;
		if (context == null) {
			listener.onCallback(1, "请先初始化蜂鸟sdk", null);
			return;
		}

		// Each bad field is added on its own line, so one message lists all of them, e.g. both a
		// "0" uid and an empty serverName.
		final StringBuilder loginErrBuilder = new StringBuilder();
		if (!isNotEmptyAndZero(uid)) {
			loginErrBuilder.append("\nuid: ").append(uid);
		}
		if (!isNotEmptyAndZero(roleId)) {
			loginErrBuilder.append("\nroleId: ").append(roleId);
		}
		if (!isNotEmpty(roleName)) {
			loginErrBuilder.append("\nroleName: ").append(roleName);
		}
		if (!isNotEmpty(roleLevel)) {
			loginErrBuilder.append("\nroleLevel: ").append(roleLevel);
		}
		if (!isNotEmpty(serverId)) {
			loginErrBuilder.append("\nserverId: ").append(serverId);
		}
		if (!isNotEmpty(serverName)) {
			loginErrBuilder.append("\nserverName: ").append(serverName);
		}

		String loginErr = loginErrBuilder.toString();
		// Any text here means at least one field failed the check, and no request is sent.
		if (loginErr != null && loginErr.trim().length() > 0) {
			listener.onCallback(1, "输入有误，请重新设值：" + loginErr, null);
			return;
		}

		String url = SsjjFNLang.URL_GET_SHARE_CFG;
		final SsjjFNParameters postParams = new SsjjFNParameters();
		try {
			postParams.add("fnpid", FNInfo.getFNPid());
			postParams.add("fnpidraw", FNInfo.getRawFNPid());
			postParams.add("client_id", FNInfo.getFNGid());
			postParams.add("uid", uid);
			postParams.add("roleId", roleId);
			postParams.add("roleName", roleName);
			postParams.add("roleLevel", roleLevel);
			postParams.add("serverName", serverName);
			postParams.add("serverId", serverId);

			// The sign is the md5 of roleId, roleName, uid, pid, serverName and gid joined with no
			// separators, in exactly this order. Changing the order or the fields changes the
			// value sent.
			StringBuilder preSign = new StringBuilder();
			preSign.append(roleId);
			preSign.append(roleName);
			preSign.append(uid);
			preSign.append(FNInfo.getFNPid());
			preSign.append(serverName);
			preSign.append(FNInfo.getFNGid());

			postParams.add("sign", SsjjFNUtility.md5(preSign.toString()));
			postParams.add("did", SsjjFNLogManager.getInstance().getmDid());
			postParams.add("device_id", SsjjFNLogManager.getInstance().getmDid());
			postParams.add("appVersion", SsjjFNLogManager.getInstance().getAppVersion());
			postParams.add("osVersion", Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE);
			postParams.add("device", Build.MODEL == null ? "" : Build.MODEL);
			postParams.add("mno", SsjjFNLogManager.getInstance().getMno());
			postParams.add("nm", SsjjFNLogManager.getInstance().getNm());
			postParams.add("channel", FNInfo.getFNChannel());
			postParams.add("channelSy", FNInfo.getSYChannel());
			SsjjFNLogManager.getInstance().fillParam(postParams);
			postParams.add("pkgName", context == null ? "" : context.getPackageName());
			postParams.add("os", "android");
			postParams.add("deviceType", "android");
			callbackInfo = callbackInfo == null ? "" : callbackInfo;
			postParams.add("callback_info", callbackInfo);
		} catch (Exception e) {
		}

		// The request runs in the pool's background, and onPostExecute handles the reply on the
		// main thread.
		execAsyncTask(new AsyncTask<String, String, String>() {

			@Override
			protected String doInBackground(String... params) {
				try {
					return SsjjFNUtility.openUrl(context, url, "GET", postParams);
				} catch (SsjjFNException e) {
					e.printStackTrace();
					return null;
				}
			}

			protected void onPostExecute(String result) {
				// Marked loaded as soon as any reply arrives, including null or an error reply.
				// Later image calls then report "config empty" rather than "not loaded".
				hasLoadConfig = true;
				SsjjFNParams retParams = new SsjjFNParams();
				boolean hasError = false;
				String errMsg = "获取失败";
				if (result != null && result.trim().length() != 0) {
					try {
						JSONObject json = new JSONObject(result);
						int code = json.getInt("code");
						if (json.has("msg")) {
							errMsg = json.getString("msg");
						}
						// Only server code 1 counts as success. The list is cleared only in this
						// branch, so a failed reload keeps the actions loaded before.
						if (code == 1) {
							JSONArray array = json.getJSONArray("data");
							mCfgList.clear();
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = array.getJSONObject(i);
								// Actions that fail to parse come back null and are skipped; the
								// rest keep the server's order.
								ActionData actionData = parseCfgItem(obj);
								if (actionData == null)
									continue;
								mCfgList.add(actionData);
								StringBuilder logLine = new StringBuilder();
								logLine.append("action = ").append(actionData.action).append(", key = ");
								if (actionData.list != null) {
									for (CfgItem item : actionData.list) {
										logLine.append(item.key).append("/");
									}
								}
								LogUtil.i(logLine.toString());
							}
						} else {
							// The server code goes in front of the message; for example, code 2
							// with msg "x" becomes "(2) x".
							errMsg = "(" + code + ") " + errMsg;
							hasError = true;
						}
					} catch (Exception e) {
						// A JSON error, such as a missing code or data key, reports the exception
						// text followed by the raw reply.
						errMsg = e.getMessage() + ":\n" + result;
						LogUtil.e("get share img cfg err: " + errMsg);
						hasError = true;
					}

					if (hasError) {
						// Failures are also counted through a text share item with an empty
						// shareType and code -101.
						FNShareItem shareItem = FNShareFactory.createText("");
						shareItem.shareType = "";
						ShareStat.getInstance().shareStat(context, shareItem, -101, errMsg + "");

						if (listener != null) {
							listener.onCallback(1, errMsg + "", retParams);
						}
					} else {
						// On success the message is the server's msg, or the default text when the
						// reply has no msg.
						if (listener != null)
							listener.onCallback(0, errMsg + "", retParams);
					}
				} else {
					// doInBackground returns null when openUrl throws, so a network error reaches
					// this same empty-reply branch.
					FNShareItem shareItem = FNShareFactory.createText("");
					shareItem.shareType = "";
					ShareStat.getInstance().shareStat(context, shareItem, -101, "返回值为空");
					if (listener != null)
						listener.onCallback(1, "返回值为空", retParams);
				}
			};
		});
	}

	/**
	 * String read that defaults to an empty string.
	 */
	private String getString(JSONObject obj, String key) {
		return getString(obj, key, "");
	}

	/**
	 * Returns defVal when the key is missing or reading it throws. A JSON null comes back as the
	 * text "null", which isNotEmpty later treats as empty.
	 */
	private String getString(JSONObject obj, String key, String defVal) {
		String retVal = defVal;
		if (obj.has(key)) {
			try {
				retVal = obj.getString(key);
			} catch (Exception e) {
				e.printStackTrace();
				retVal = defVal;
			}
		}
		return retVal;
	}

	private boolean isNotEmpty(String str) {
		// Rejects null, whitespace-only text and the word "null" in any letter case.
		if (str != null && str.trim().length() > 0 && !"null".equalsIgnoreCase(str)) {
			return true;
		}
		return false;
	}

	private boolean isNotEmptyAndZero(String str) {
		// Also rejects exactly "0"; a uid of "0" counts as missing while "00" does not.
		if (str != null && str.trim().length() > 0 && !"0".equalsIgnoreCase(str) && !"null".equalsIgnoreCase(str)) {
			return true;
		}
		return false;
	}

	/**
	 * Case-insensitive prefix test for "http", so both http and https links pass.
	 */
	public static boolean isUrl(String url) {
		if (url != null && url.toLowerCase().startsWith("http")) {
			return true;
		}
		return false;
	}

	/**
	 * Reads one item's layout block. Missing numeric fields become 0 and missing strings become
	 * empty. rotation is read as a float and the other geometry fields as ints. color keeps
	 * CfgData's own default when absent and becomes black when Color.parseColor rejects it. The
	 * JSON key "fixtype" fills fixType.
	 */
	private CfgData parseCfgData(JSONObject json) {
		CfgData data = new CfgData();
		try {
			data.x = getInt(json, "x");
			data.y = getInt(json, "y");
			data.w = getInt(json, "w");
			data.h = getInt(json, "h");
			data.size = getInt(json, "size");
			data.align = getString(json, "align");
			data.font = getString(json, "font");
			data.style = getString(json, "style");

			data.rotation = getFloat(json, "rotation");

			data.fixType = getString(json, "fixtype");
			String colorStr = getString(json, "color");
			if (isNotEmpty(colorStr)) {
				try {
					data.color = Color.parseColor(colorStr);
				} catch (Exception e) {
					LogUtil.e("color value is not correct: " + colorStr);
					data.color = Color.BLACK;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * Builds one action. action, bgw, bgh and list are required, as are each list entry's key,
	 * type, defval, forceshow and cfg. Any one of them missing or of the wrong type makes the
	 * whole action null. copywriters is optional and gives an empty page list when absent.
	 */
	private ActionData parseCfgItem(JSONObject json) {
		ActionData actionData = new ActionData();
		try {
			actionData.action = json.getString("action");
			actionData.bgw = json.getInt("bgw");
			actionData.bgh = json.getInt("bgh");
			actionData.list = new ArrayList<CfgItem>();

			JSONArray array = json.getJSONArray("list");
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);

				CfgItem item = new CfgItem();
				item.key = obj.getString("key");
				item.type = obj.getString("type");
				item.defval = obj.getString("defval");
				// forceShow is on only when forceshow reads as "1"; a JSON number 1 also reads as
				// "1".
				item.forceShow = "1".equalsIgnoreCase(obj.getString("forceshow"));
				JSONObject cfgObj = obj.getJSONObject("cfg");
				item.data = parseCfgData(cfgObj);

				actionData.list.add(item);
			}
			actionData.pageConfigs = new ArrayList<SharePageConfig>();
			if (json.has("copywriters")) {
				JSONArray pageConfigArray = json.getJSONArray("copywriters");
				for (int i = 0; i < pageConfigArray.length(); i++) {
					JSONObject obj = pageConfigArray.getJSONObject(i);
					SharePageConfig pageConfig = parseSharePageConfig(obj);
					actionData.pageConfigs.add(pageConfig);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			actionData = null;
		}
		return actionData;
	}

	/**
	 * Reads one text-page config with the same defaults as parseCfgData: size 0, empty strings,
	 * and black for an unparsable color. A parse problem still returns the partly filled object
	 * rather than null.
	 */
	private SharePageConfig parseSharePageConfig(JSONObject json) {
		SharePageConfig retData = new SharePageConfig();
		try {
			retData.size = getInt(json, "size");
			String colorStr = getString(json, "color");
			if (isNotEmpty(colorStr)) {
				try {
					retData.color = Color.parseColor(colorStr);
				} catch (Exception e) {
					LogUtil.e("color value is not correct: " + colorStr);
					retData.color = Color.BLACK;
				}
			}
			retData.font = getString(json, "font");
			retData.style = getString(json, "style");
			retData.text = getString(json, "text");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retData;
	}

	/**
	 * Reports an opened link to the post-link URL. It sends the same role and device fields as the
	 * config request and passes the reply back together with the inputs. The sign is built like
	 * the config sign with fromUrl added last, and the url field is URL-encoded first.
	 */
	private void postLink(final Context context, String uid, String roleId, String roleName, String roleLevel,
			String serverId, String serverName, String callbackInfo, final String fromUrl,
			final SsjjFNListener listener) {
		if (context == null) {
			if (listener != null)
				listener.onCallback(1, "请先初始化蜂鸟sdk", new SsjjFNParams());
			return;
		}

		String url = SsjjFNLang.URL_POST_LINK;
		final SsjjFNParameters postParams = new SsjjFNParameters();
		try {
			postParams.add("fnpid", FNInfo.getFNPid());
			postParams.add("fnpidraw", FNInfo.getRawFNPid());
			postParams.add("client_id", FNInfo.getFNGid());
			postParams.add("uid", uid);
			postParams.add("roleId", roleId);
			postParams.add("roleName", roleName);
			postParams.add("roleLevel", roleLevel);
			postParams.add("serverName", serverName);
			postParams.add("serverId", serverId);

			StringBuilder preSign = new StringBuilder();
			preSign.append(roleId);
			preSign.append(roleName);
			preSign.append(uid);
			preSign.append(FNInfo.getFNPid());
			preSign.append(serverName);
			preSign.append(FNInfo.getFNGid());
			preSign.append(fromUrl);

			postParams.add("sign", SsjjFNUtility.md5(preSign.toString()));
			postParams.add("device_id", SsjjFNLogManager.getInstance().getmDid());
			postParams.add("callback_info", callbackInfo == null ? "" : callbackInfo);
			postParams.add("url", URLEncoder.encode(fromUrl));
			postParams.add("channel", FNInfo.getFNChannel());
			postParams.add("channelSy", FNInfo.getSYChannel());
			postParams.add("os", "android");
			postParams.add("appVersion", SsjjFNLogManager.getInstance().getAppVersion());
			postParams.add("osVersion", Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE);
			postParams.add("device", Build.MODEL == null ? "" : Build.MODEL);
			postParams.add("did", SsjjFNLogManager.getInstance().getmDid());
			postParams.add("mno", SsjjFNLogManager.getInstance().getMno());
			postParams.add("nm", SsjjFNLogManager.getInstance().getNm());
			SsjjFNLogManager.getInstance().fillParam(postParams);
			postParams.add("pkgName", context == null ? "" : context.getPackageName());
			postParams.add("deviceType", "android");
		} catch (Exception e) {
		}

		execAsyncTask(new AsyncTask<String, String, String>() {

			@Override
			protected String doInBackground(String... params) {
				try {
					return SsjjFNUtility.openUrl(context, url, "GET", postParams);
				} catch (SsjjFNException e) {
					e.printStackTrace();
					return null;
				}
			}

			protected void onPostExecute(String result) {
				// These defaults mean a null, empty or unparsable reply ends as code 1 with
				// "fail".
				int retCode = 1;
				String retMsg = "fail";
				String retDataStr = "";
				if (result != null && result.trim().length() > 0) {
					try {
						JSONObject json = new JSONObject(result);
						retMsg = "fail";
						if (json.has("msg")) {
							retMsg = json.getString("msg");
						}
						retCode = 1;
						if (json.has("code")) {
							// Server code 1 becomes listener code 0 and any other code becomes 1
							// with the server code appended; for example, code 3 with msg "x"
							// gives "x (3)".
							retCode = json.getInt("code") == 1 ? 0 : 1;
							if (retCode != 0) {
								retMsg = retMsg + " (" + json.getInt("code") + ")";
							}
						}
						if (json.has("data")) {
							retDataStr = json.getString("data");
							// An empty JSON array as data is treated the same as no data.
							if (retDataStr != null && retDataStr.equals("[]")) {
								retDataStr = "";
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				if (listener != null) {
					// Echoes the request inputs so the listener can tell which link and role this
					// reply belongs to.
					SsjjFNParams params = new SsjjFNParams();
					params.add("fromUrl", fromUrl);
					params.add("callbackInfo", callbackInfo);
					params.add("uid", uid);
					params.add("roleId", roleId);
					params.add("roleName", roleName);
					params.add("serverId", serverId);
					params.add("serverName", serverName);
					params.add("rawData", retDataStr);
					// When data is a JSON object, its top-level fields are copied in as strings
					// next to rawData. Any other data text stays only in rawData, because the
					// parse error is dropped.
					if (retDataStr != null && retDataStr.length() > 0) {
						try {
							JSONObject json = new JSONObject(retDataStr);
							Iterator<String> iter = json.keys();
							if (iter != null) {
								while (iter.hasNext()) {
									final String key = iter.next();
									params.add(key, json.getString(key));
								}
							}
						} catch (Throwable e) {
						}
					}
					listener.onCallback(retCode, retMsg, params);
				}
			};
		});
	}

	/**
	 * 生成图片
	 */
	public void createShareImage(final Context context, final SsjjFNParams param, final SsjjFNListener listener) {
		// Finds the first action matching param "action" without regard to case and makes sure its
		// remote resources are cached. It then merges the image in the background through
		// MergeUtil and returns the output file as "savePath". Each failed check calls back with
		// code 1 and stops.
		if (param == null) {
			LogUtil.e("param 不能为null");
			if (listener != null)
				listener.onCallback(1, "param 不能为null", null);
			return;
		}

		String action = param.get("action");
		if (!isNotEmpty(action)) {
			LogUtil.e("action 字段不能为空");
			if (listener != null)
				listener.onCallback(1, "action 字段不能为空", null);
			return;
		}

		if (mCfgList == null || mCfgList.size() == 0) {

			String err = "分享配置项为空";
			// Tells a load that never ran apart from one that returned no actions.
			if (!hasLoadConfig) {
				err = "分享配置未加载，请先调用 loadShareConfig 接口";
			}

			LogUtil.e(err);
			if (listener != null)
				listener.onCallback(1, err, null);
			return;
		}

		ActionData targetData = null;
		for (ActionData actionData : mCfgList) {

			if (!action.equalsIgnoreCase(actionData.action)) {
				continue;
			}

			targetData = actionData;
			break;
		}

		if (targetData == null) {
			String err = "无此action配置项: " + action;
			LogUtil.e(err);
			if (listener != null)
				listener.onCallback(1, err, null);
			return;
		}

		final ActionData finalItem = targetData;

		checkDownload(context, targetData, param, new SsjjFNListener() {
			@Override
			public void onCallback(int code, String msg, SsjjFNParams params) {
				if (code == 0) {
					String savePath = param.get("savePath");
					// Without a caller savePath the image goes under external storage. For
					// example, gid 7 and action "a" give .../game_share/p7_a.jpg.
					if (!isNotEmpty(savePath)) {
						savePath = Environment.getExternalStorageDirectory() + "/game_share/p" + FNInfo.getFNGid() + "_"
								+ finalItem.action + ".jpg";
					}

					final String finalSavePath = savePath;

					// 在线程里合成图片
					MergeUtil.processImageAsync(context, savePath, finalItem, param, new SsjjFNListener() {

						@Override
						public void onCallback(int code, String msg, SsjjFNParams params) {
							if (listener != null) {
								// A non-zero merge code becomes code 1 with a fixed message; the
								// merge's own message is passed on only on success.
								if (code != 0) {
									LogUtil.e("处理图片失败");
									listener.onCallback(1, "处理图片失败", null);
									return;
								}

								SsjjFNParams retParams = new SsjjFNParams();
								retParams.add("savePath", finalSavePath);
								listener.onCallback(0, msg, retParams);
							}
						}
					});

				} else {
					String err = "下载资源失败 " + msg;
					LogUtil.e(err);
					if (listener != null)
						listener.onCallback(1, err, null);
				}
			}

		});

	}

	/**
	 * Above API 10, tasks go to the shared pool, so several can run at once. This matters for
	 * checkDownload, whose waiting task runs beside the downloads it waits for. If
	 * executeOnExecutor throws, or on older versions, the task falls back to AsyncTask.execute.
	 */
	public <Params, Progress, Result> void execAsyncTask(AsyncTask<Params, Progress, Result> asyncTask,
			Params... params) {
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) { // api level
			try {
				asyncTask.executeOnExecutor(mExecutorForAsyncTask, params);
			} catch (Throwable e) {
				asyncTask.execute(params);
			}
		} else {
			asyncTask.execute(params);
		}
	}

	public String getClickLink(Intent intent) {
		// Returns the intent's data URI only for a VIEW intent that has the BROWSABLE category and
		// non-null data; every other case gives an empty string.
		if (intent != null && Intent.ACTION_VIEW.equals(intent.getAction())) {
			Set<String> categoryKeySet = intent.getCategories();
			if (categoryKeySet != null && categoryKeySet.contains(Intent.CATEGORY_BROWSABLE)) {
				Uri data = intent.getData();
				if (data != null) {
					return data.toString();
				}
			}
		}
		return "";
	}

	/**
	 * 获取 某一项分享配置的图片合成项
	 */
	public void getShareImageActionKeyList(Context context, SsjjFNParams param, SsjjFNListener listener) {
		// Unlike the image methods, this matches action with case. Each entry is
		// "key|type|defval", e.g. "name|text|Player". keyList is always attached, and it stays
		// empty on error.
		String action = param == null ? null : param.get("action");
		String errMsg = null;
		SsjjFNParams retParam = new SsjjFNParams();
		List<String> keyList = new ArrayList<String>();

		boolean hasFound = false;
		if (action == null || action.trim().length() <= 0) {
			errMsg = "传入action参数有误";
		} else {
			for (ActionData actionData : mCfgList) {
				if (!action.equals(actionData.action)) {
					continue;
				}
				hasFound = true;

				if (actionData.list != null) {
					for (CfgItem item : actionData.list) {
						keyList.add(item.key + "|" + item.type + "|" + item.defval);
					}
				}
				break;
			}

			if (!hasFound) {
				errMsg = "无此action：" + action;
			}
		}
		retParam.addObj("keyList", keyList);

		if (listener != null)
			if (errMsg == null) {
				listener.onCallback(0, "", retParam);
			} else {
				listener.onCallback(1, errMsg + "", retParam);
			}
	}

	/**
	 * 获取 所有分享配置项的action-list
	 */
	public void getShareImageActionList(Context context, SsjjFNParams param, SsjjFNListener listener) {
		// Lists the action names in load order. An empty list gives code 1, whether the config was
		// never loaded or loaded with no actions.
		SsjjFNParams retParams = new SsjjFNParams();
		List<String> actionList = new ArrayList<String>();

		if (mCfgList.size() > 0) {
			for (ActionData actionData : mCfgList) {
				actionList.add(actionData.action);
			}
		}

		retParams.addObj("actionList", actionList);

		if (listener != null)
			if (actionList.size() == 0) {
				listener.onCallback(1, "无action列表，或未获取配置", retParams);
			} else {
				listener.onCallback(0, "", retParams);
			}
	}

	/**
	 * 清空缓存的配置，并重建线程池
	 */
	public void init(Context context) {
		// Drops the cached config and replaces the pool. A config request already in flight still
		// writes its actions when its reply arrives.
		mCfgList.clear();
		hasLoadConfig = false;

		if (!mExecutorForAsyncTask.isShutdown()) {
			mExecutorForAsyncTask.shutdown();
		}
		mExecutorForAsyncTask = Executors.newFixedThreadPool(5);
	}

	/**
	 * 加载分享配置
	 */
	public void loadShareConfig(Context context, SsjjFNParams param, SsjjFNListener listener) {
		// param must not be null; its role fields are passed as they are, and checking happens in
		// getShareConfigFromNet.
		getShareConfigFromNet(context, param.get("uid"), param.get("roleId"), param.get("roleName"),
				param.get("roleLevel"), param.get("serverId"), param.get("serverName"), param.get("callbackInfo"),
				listener);
	}

	/**
	 * Uses the same action lookup as createShareImage, but also requires the action to have text
	 * page configs. After the downloads, it hands param, listener and those configs to SharePage,
	 * which makes the final callback.
	 */
	public void mergeTextToImage(final Context context, final SsjjFNParams param, final SsjjFNListener listener) {
		if (param == null) {
			LogUtil.e("param 不能为null");
			if (listener != null)
				listener.onCallback(1, "param 不能为null", null);
			return;
		}

		String action = param.get("action");
		if (!isNotEmpty(action)) {
			LogUtil.e("action 字段不能为空");
			if (listener != null)
				listener.onCallback(1, "action 字段不能为空", null);
			return;
		}

		if (mCfgList == null || mCfgList.size() == 0) {

			String err = "分享配置项为空";
			if (!hasLoadConfig) {
				err = "分享配置未加载，请先调用 loadShareConfig 接口";
			}

			LogUtil.e(err);
			if (listener != null)
				listener.onCallback(1, err, null);
			return;
		}

		ActionData targetData = null;
		for (ActionData actionData : mCfgList) {

			if (!action.equalsIgnoreCase(actionData.action)) {
				continue;
			}

			targetData = actionData;
			break;
		}

		if (targetData == null) {
			String err = "无此action配置项: " + action;
			LogUtil.e(err);
			if (listener != null)
				listener.onCallback(1, err, null);
			return;
		}

		final List<SharePageConfig> pageCfgList = targetData.pageConfigs;

		if (pageCfgList == null || pageCfgList.size() == 0) {
			String errMsg = "后台没配置文本, 请联系蜂鸟技术配置";
			LogUtil.e(errMsg);
			if (listener != null)
				listener.onCallback(1, errMsg, null);
			return;
		}

		checkDownload(context, targetData, param, new SsjjFNListener() {

			@Override
			public void onCallback(int code, String msg, SsjjFNParams params) {
				if (code == 0) {
					SharePage.getInstance().mergeTextToImage(context, param, listener, pageCfgList);
				} else {
					String err = "下载资源失败 " + msg;
					LogUtil.e(err);
					if (listener != null)
						listener.onCallback(1, err, null);
				}
			}

		});
	}

	/**
	 * 获取分享链接：成功时回调 server 返回的 data 各项（url、qrcode 等）
	 */
	public void getShareUrl(final Context context, SsjjFNParams param, final SsjjFNListener listener) {
		// Sends the same signed role and device fields as the config request, read straight from
		// param without the field checks. On server code 1 it returns every field of the data
		// object as a string param. context, param and listener must all be non-null.
		if (context == null) {
			listener.onCallback(1, "请先初始化蜂鸟sdk", null);
			return;
		}

		String uid = param.get("uid");
		String roleId = param.get("roleId");
		String roleName = param.get("roleName");
		String serverName = param.get("serverName");
		final SsjjFNParameters postParams = new SsjjFNParameters();
		try {
			postParams.add("fnpid", FNInfo.getFNPid());
			postParams.add("fnpidraw", FNInfo.getRawFNPid());
			postParams.add("client_id", FNInfo.getFNGid());
			postParams.add("uid", uid);
			postParams.add("roleId", roleId);
			postParams.add("roleName", roleName);
			postParams.add("roleLevel", param.get("roleLevel"));
			postParams.add("serverName", serverName);
			postParams.add("serverId", param.get("serverId"));
			// Same field order as the config sign; a null field is concatenated as the text
			// "null".
			postParams.add("sign", SsjjFNUtility.md5(roleId + roleName + uid + FNInfo.getFNPid() + serverName + FNInfo.getFNGid()));
			postParams.add("did", SsjjFNLogManager.getInstance().getmDid());
			postParams.add("device_id", SsjjFNLogManager.getInstance().getmDid());
			postParams.add("appVersion", SsjjFNLogManager.getInstance().getAppVersion());
			postParams.add("osVersion", Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE);
			postParams.add("device", Build.MODEL == null ? "" : Build.MODEL);
			postParams.add("mno", SsjjFNLogManager.getInstance().getMno());
			postParams.add("nm", SsjjFNLogManager.getInstance().getNm());
			postParams.add("channel", FNInfo.getFNChannel());
			postParams.add("channelSy", FNInfo.getSYChannel());
			SsjjFNLogManager.getInstance().fillParam(postParams);
			postParams.add("pkgName", context.getPackageName());
			postParams.add("os", "android");
			postParams.add("deviceType", "android");
			postParams.add("callback_info", checkNull(param.get("callbackInfo")));
		} catch (Exception e) {
		}

		execAsyncTask(new AsyncTask<String, String, String>() {

			@Override
			protected String doInBackground(String... params) {
				try {
					return SsjjFNUtility.openUrl(context, SsjjFNLang.URL_GET_SHARE, "GET", postParams);
				} catch (SsjjFNException e) {
					e.printStackTrace();
					return null;
				}
			}

			protected void onPostExecute(String result) {
				if (result == null || result.trim().length() == 0) {
					listener.onCallback(1, "返回值为空", null);
					return;
				}
				String errMsg = "获取失败";
				try {
					JSONObject json = new JSONObject(result);
					if (json.has("msg")) {
						errMsg = json.getString("msg");
					}
					// A missing code key throws and ends in the catch, which reports the exception
					// text with the raw reply.
					if (json.getInt("code") != 1) {
						listener.onCallback(1, "(" + json.getInt("code") + ") " + errMsg, null);
						return;
					}
					SsjjFNParams retParams = new SsjjFNParams();
					JSONObject data = json.getJSONObject("data");
					Iterator<String> iter = data.keys();
					while (iter.hasNext()) {
						String key = iter.next();
						retParams.add(key, data.getString(key));
					}
					listener.onCallback(0, errMsg, retParams);
				} catch (Exception e) {
					listener.onCallback(1, e.getMessage() + ":\n" + result, null);
				}
			};
		});
	}

	/**
	 * Called with the launching intent and login data. If the intent carries a browsable link
	 * containing "://", an optional check listener from EnvConfig is told about it at once. Unless
	 * the link contains "fnnp=1", the link is also posted to the server with an optional post
	 * listener. It returns quietly when any input or the uid is null.
	 */
	public void postLink(Context context, Intent intent, LoginData loginData) {
		if (intent == null || context == null || loginData == null || loginData.uid == null)
			return;

		String uid = loginData.uid;
		String clickLink = getInstance().getClickLink(intent);
		if (clickLink == null || clickLink.trim().length() <= 0 || !clickLink.contains("://")) {
			return;
		}

		LogUtil.i("open from url: " + clickLink);
		// callbackInfo comes from environment config, defaulting to empty, not from the caller.
		String callbackInfo = EnvConfig.getConfig("app_link_callback_info", "");
		Object obj = EnvConfig.getConfigObj("app_link_on_check_listener");
		if (obj != null && obj instanceof SsjjFNListener) {
			SsjjFNParams params = new SsjjFNParams();
			params.add("fromUrl", clickLink);
			params.add("callbackInfo", callbackInfo);
			params.add("uid", loginData.uid);
			params.add("roleId", loginData.roleId);
			params.add("roleName", loginData.roleName);
			params.add("serverId", loginData.serverId);
			params.add("serverName", loginData.serverName);
			((SsjjFNListener) obj).onCallback(0, "succ", params);
		}

		// The listener may stay null; the private postLink then makes no callback.
		SsjjFNListener listener = null;
		obj = EnvConfig.getConfigObj("app_link_on_post_listener");
		if (obj != null && obj instanceof SsjjFNListener) {
			listener = (SsjjFNListener) obj;
		}

		// Links carrying "fnnp=1" reach only the check listener and are never posted.
		if (!clickLink.contains("fnnp=1")) {
			postLink(context, uid, loginData.roleId, loginData.roleName, loginData.roleLevel, loginData.serverId,
					loginData.serverName, callbackInfo, clickLink, listener);
		}
	}

}

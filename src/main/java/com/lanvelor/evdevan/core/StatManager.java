/*
 * Queues analytics events in SharedPreferences and posts them to a logging endpoint. recordEvent
 * appends each event to an in-memory list and rewrites the whole list into the queue key.
 * sendAllEvent merges any unconfirmed in-flight batch with that queue, parks the merged batch
 * under a second key, empties the queue and hands the batch to the private sendEvent. sendEvent
 * wraps the payload in a device and app envelope, signs it and posts it with retries on the thread
 * pool. init should run first: it sets the context that the saved-uid helpers read and replaces
 * the pool.
 */
package com.lanvelor.evdevan.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.lanvelor.evdevan.core.entity.SsjjFNParameters;
import com.lanvelor.evdevan.lang.SsjjFNLang;
import com.lanvelor.evdevan.platform.FNConfig;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatManager{
	
	/**
	 * Created lazily by getInstance under a class lock; volatile lets other threads see the fully
	 * built instance.
	 */
	private static volatile StatManager mInstance = null;

	private Context mContext = null;

	/**
	 * Used by execAsyncTask for up to five concurrent sends; init shuts this pool down and
	 * replaces it.
	 */
	private ExecutorService mExecutorForAsyncTask = Executors.newFixedThreadPool(5);
	
	public StatManager()
	{
	}
	
	/**
	 * Returns "" rather than "[]" for a null or empty list, so an empty queue is stored as an
	 * empty string.
	 */
	private static String arrToStr(ArrayList<JSONObject> arr)
	{
		if(arr == null || arr.size() == 0)
			return "";
		
		JSONArray array = new JSONArray();
		for(int i=0; i<arr.size(); ++i)
		{
			array.put(arr.get(i));
		}
		
		return array.toString();
	}
	
	public static StatManager getInstance() {
		if (mInstance == null) {
			synchronized (StatManager.class) {
				if (mInstance == null)
					mInstance = new StatManager();
			}
		}
		return mInstance;
	}

	/**
	 * Appends to arr rather than replacing it. A parse error or a non-object element is caught and
	 * logged, and entries added before it stay in arr.
	 */
	private static void jsonToArr(ArrayList<JSONObject> arr, String json)
	{
		if(TextUtils.isEmpty(json))
			return;
		try{
			JSONArray arrJson = new JSONArray(json);
			for(int i=0; i<arrJson.length(); ++i)
			{
				arr.add((JSONObject)arrJson.get(i));
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Builds one signed POST for an event payload and sends it on the pool. When isLocalUid is
	 * true, the uid comes from the value stored by saveSPUid, and success clears the in-flight
	 * copy kept by sendAllEvent while it still holds this batch.
	 */
	private void sendEvent(final Context context, final String logData, final boolean isLocalUid)
	{
		if(logData == null || logData.trim().length() == 0)
			return;

		// 打包
		JSONObject json = new JSONObject();
		// Seconds since the epoch; the same string goes into eventTime and into the signature, so
		// the two agree.
		String timeStr = String.valueOf((int)(System.currentTimeMillis() / 1000));
		try
		{
			json.put("eventId", SsjjFNLogManager.fnPlatTag + "");
			json.put("ip", "0");
			json.put("did", SsjjFNLogManager.getInstance().getmDid());
			json.put("appVersion", SsjjFNLogManager.getInstance().getAppVersion());
			json.put("sdkVersion", SsjjFNLogManager.getInstance().getSDKVersion());
			json.put("platformId", SsjjFNLogManager.fnPlatId);
			json.put("uid", isLocalUid ? getSPUid() : SsjjFNLogManager.getInstance().getUid() + "");
			json.put("nickname", "");
			json.put("gameId", SsjjFNLogManager.fnGameId);
			json.put("areaId", "1");
			json.put("serverId", SsjjFNLogManager.getInstance().getServerId() + "");
			json.put("os", "android");
			json.put("osVersion", Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE);
			json.put("device", Build.MODEL == null ? "" : Build.MODEL);
			json.put("deviceType", "android");
			json.put("screen", SsjjFNLogManager.getInstance().getScreen());
			json.put("mno", SsjjFNLogManager.getInstance().getMno());
			json.put("nm", SsjjFNLogManager.getInstance().getNm());
			json.put("eventTime", timeStr);
			json.put("roleLevel", "0");
			json.put("event", logData);
			// Fields put after this call overwrite any key of the same name that fillJson adds.
			SsjjFNLogManager.getInstance().fillJson(json);
			json.put("pkg", context == null ? "" : context.getPackageName());
			json.put("fnpid", FNConfig.fn_platformId);
			json.put("fnpidraw", SsjjFNLogManager.fnPlatId);
			json.put("channelId", SsjjFNLogManager.getInstance().getChannel());
			json.put("channelOld", SsjjFNLogManager.getInstance().getOldChannel());
			json.put("channelSy", SsjjFNLogManager.getInstance().getSyChannel());
		}catch(Exception e)
		{
			e.printStackTrace();
		}

		final String log = json.toString();
		final SsjjFNParameters params = new SsjjFNParameters();
		params.add("time", timeStr);
		// flag is the lowercase MD5 of the JSON text, then the time string, then a fixed key, so
		// the receiver can check that data and time belong together.
		params.add("flag", SsjjFNUtility.md5(new StringBuffer().append(log).append(timeStr).append("YOUR_EVENT_LOG_SIGN_KEY").toString()).toLowerCase());
		params.add("data", log);

		execAsyncTask(new AsyncTask<String, String, String>() {
			@Override
			protected String doInBackground(String... params2) {
				String result = "";

				String url = SsjjFNLang.EVENT_LOG_URL;
				// Up to three attempts. A "1" response returns at once; every other result,
				// including the last, is followed by a 10-second sleep, so a failing send holds a
				// pool thread for about 30 seconds plus request time.
				int tries = 3;
				int maxTry = tries < 1 ? 1 : tries;
				for (int nowTry = 0; nowTry < maxTry; ++nowTry)
				{
					try
					{
						
						result = SsjjFNUtility.openUrl(context, url, "POST", params);

						if ("1".equalsIgnoreCase(result)) {
							return result;
						}
					} catch (SsjjFNException e)
					{
						e.printStackTrace();
					}

					try{
						Thread.sleep(10 * 1000);
					}catch (InterruptedException e) {
						
					}
				}

				// The last response, or "" if every attempt threw.
				return result;
			}

			@Override
			protected void onPostExecute(String result)
			{
				if ("1".equalsIgnoreCase(result)) {
					LogUtil.i("event ok: " + logData);
					// The in-flight batch is cleared only after a confirmed batch send. If the
					// send fails, it stays stored and is sent first on the next sendAllEvent;
					// a later batch that has replaced it stays for its own send.
					if(isLocalUid)
					{
						SharedPreferences eventPrefs = context.getSharedPreferences(SP_FILE_EVENT_LOG_, Context.MODE_PRIVATE);
						if(logData.equals(eventPrefs.getString(SP_KEY_EVENT_FIELD2, "")))
							eventPrefs.edit().putString(SP_KEY_EVENT_FIELD2, "").commit();
					}
				}
			}

		});
	}
	
	private static final String SP_FILE_USER = "fncacha03";

	private static final String SP_KEY_UID = "time01";
	
	/**
	 * Preference file holding two keys: the pending queue and the batch currently being sent.
	 */
	private static String SP_FILE_EVENT_LOG_ = "event_log_file";
	
	private static String SP_KEY_EVENT_FIELD = "event_field";
	
	private static String SP_KEY_EVENT_FIELD2 = "event_field2";
	
	/**
	 * In-memory mirror of the pending queue; null makes the next recordEvent reload it from
	 * preferences.
	 */
	private ArrayList<JSONObject> array = null;

	/**
	 * 保存用户id
	 */
	public void saveSPUid(String uid)
	{
		// Does nothing until init has set mContext; getSPUid likewise returns "" until then.
		if (mContext != null) {
			SharedPreferences userPrefs = mContext.getSharedPreferences(SP_FILE_USER, Context.MODE_PRIVATE);
			userPrefs.edit().putString(SP_KEY_UID, uid).commit();
		}
	}
	
	/**
	 * 获取用户ID
	 */
	public String getSPUid()
	{
		String ret = "";
		if (mContext != null) {
			SharedPreferences userPrefs = mContext.getSharedPreferences(SP_FILE_USER, Context.MODE_PRIVATE);
			ret = userPrefs.getString(SP_KEY_UID, "");
		}
		return ret;
	}

	/*
	 * 初始化
	 */
	public void init(Context context)
	{
		mContext = context;
		
		// shutdown lets already queued tasks finish but rejects new ones, so later sends go to the
		// new pool.
		if (!mExecutorForAsyncTask.isShutdown()) {
			mExecutorForAsyncTask.shutdown();
		}
		mExecutorForAsyncTask = Executors.newFixedThreadPool(5);
	}

	/*
	 * 记录event
	 */
	public void recordEvent(final Context context, final String id, String type, String param)
	{
		if(context == null)
			return;
		
		SharedPreferences eventPrefs = context.getSharedPreferences(SP_FILE_EVENT_LOG_, Context.MODE_PRIVATE);
		Editor eventEditor = eventPrefs.edit(); 

		// After sendAllEvent nulls the list, this reloads the queue key, which sendAllEvent has
		// just emptied, so recording starts from an empty list.
		if(array == null || array.size() == 0)
		{
			array = new ArrayList<JSONObject>();

			String eventArray = eventPrefs.getString(SP_KEY_EVENT_FIELD, "");
			jsonToArr(array, eventArray);
		}

		JSONObject eventInfo = new JSONObject();
		// With an empty id, an empty object {} is still appended and stored.
		if (!TextUtils.isEmpty(id)) {
			try {
				eventInfo.put("id", id);
				eventInfo.put("n", type);
				eventInfo.put("v", param);
				eventInfo.put("t", System.currentTimeMillis() / 1000 + "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Drops one oldest entry before adding, so the list peaks at 2001 entries: 2000 stays 2000
		// and grows to 2001, while 2001 drops to 2000 and grows back to 2001.
		if(array.size() > 2000)
		{
			array.remove(0);
		}
		
		LogUtil.i("record event:" + id + ", " + type + ", " + param);
		array.add(eventInfo);
		JSONArray eventlog = new JSONArray();
		for(int i=0; i<array.size(); ++i)
			eventlog.put(array.get(i));
		// 记录到sp
		String eventJsonString = arrToStr(array);
		eventEditor.putString(SP_KEY_EVENT_FIELD, eventJsonString);
		eventEditor.commit();
	}
	
	/*
	 * 批量发送event
	 */
	public void sendAllEvent(final Context context)
	{
		if(context == null)
			return;

		String eventJsonString = context.getSharedPreferences(SP_FILE_EVENT_LOG_, Context.MODE_PRIVATE).getString(SP_KEY_EVENT_FIELD, "");
		String eventJsonString2 = context.getSharedPreferences(SP_FILE_EVENT_LOG_, Context.MODE_PRIVATE).getString(SP_KEY_EVENT_FIELD2, "");

		ArrayList<JSONObject> arr = new ArrayList<JSONObject>();
		// 正在发的event优先
		jsonToArr(arr, eventJsonString2);
		jsonToArr(arr, eventJsonString);
		if(arr.size() == 0)
			return;
		
		// 最多保存3000条
		if(arr.size() > 3000)
		{
			// Trims from the front, dropping the oldest events; for example, 3500 entries lose
			// 500.
			int removeCnt = arr.size() - 3000;
			while(removeCnt > 0)
			{
				--removeCnt;
				arr.remove(0);
			}
		}
		// 打出所有组合
		{
			JSONArray array = new JSONArray();
			for(int i=0; i<arr.size(); ++i)
			{
				array.put(arr.get(i));
			}
			eventJsonString = array.toString();
			// 发出去的event暂时保存
			context.getSharedPreferences(SP_FILE_EVENT_LOG_, Context.MODE_PRIVATE).edit().putString(SP_KEY_EVENT_FIELD2, eventJsonString).commit();
			// 删除旧的，并重置内存
			context.getSharedPreferences(SP_FILE_EVENT_LOG_, Context.MODE_PRIVATE).edit().putString(SP_KEY_EVENT_FIELD, "").commit();
			// Forces recordEvent to reload from the now-empty queue instead of re-adding events
			// already in this batch.
			this.array = null;
			// 发
			sendEvent(context, eventJsonString, true);
		}
	}

	public void sendEvent(final Context context, final String type, final String param)
	{
		// Uses the platform tag as the event id.
		sendEvent(context, SsjjFNLogManager.fnPlatTag, type, param);
	}

	/*
	 * 立即发送event
	 */
	public void sendEvent(final Context context, final String id, final String type, final String param)
	{
		// Sends one event at once without storing it. The uid comes from the log manager, and a
		// send that fails every retry is dropped.
		final JSONObject eventInfo = new JSONObject();
		if (id != null && id.trim().length() > 0) {
			try {
				eventInfo.put("id", id);
				eventInfo.put("n", type);
				eventInfo.put("v", param);
				eventInfo.put("t", System.currentTimeMillis() / 1000 + "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		JSONArray arr = new JSONArray();
		arr.put(eventInfo);
		sendEvent(context, arr.toString(), false);
	}

	/**
	 * Runs the task on the shared five-thread pool when possible, so several sends can run in
	 * parallel.
	 */
	public <Params, Progress, Result> void execAsyncTask(
			AsyncTask<Params, Progress, Result> task, Params... params) {
		// executeOnExecutor exists from API 11. Older devices, or a pool that is already shut
		// down, fall back to the default serial execute.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 && !mExecutorForAsyncTask.isShutdown()) {
			try{
				task.executeOnExecutor(mExecutorForAsyncTask, params);
			}catch(Throwable e)
			{
				task.execute(params);
			}
		} else {
			task.execute(params);
		}
	}

}

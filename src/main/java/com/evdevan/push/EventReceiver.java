/*
 * Receives the ACTION_EVENT_ALARM broadcasts that EventManager schedules and turns them into
 * status-bar notifications. onReceive first filters by the "type" extra. Daily alarms delivered
 * far from their set time are dropped, and weekly alarms are dropped when today is not their
 * weekday. The no-login type instead cancels the alarms with request codes 1 to 3. A broadcast
 * that gets through goes to notification, which posts nothing while the app's own task and process
 * are in front; otherwise a tap opens EvdeVanUnityActivity.
 */
package com.evdevan.push;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.evdevan.unity.EvdeVanUnityActivity;
import com.fps.sdk.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class EventReceiver extends BroadcastReceiver{	
	public static final String TAG = "EVDEVANUnity";
	@Override
	 public void onReceive(Context context, Intent intent) {
		Log.i(TAG, "EventReceiver.onReceive()"+intent.getAction());
		
		Log.i(TAG, "00arg0:"+context);
		Log.i(TAG, "00arg1:"+intent);
		
		// A broadcast without a "type" extra gets 0, matches none of the checks below and is still
		// notified, with id 0.
		int eventtype = intent.getIntExtra("type", 0);
		if(eventtype != EventManager.NoLoginEvent)
		{
			Log.i(TAG, "onReceive(eventtype!=EventManager.NoLoginEvent");
			//判断时间
			long systemTime = System.currentTimeMillis();
			Calendar cale = Calendar.getInstance();
			cale.setTimeInMillis(systemTime);
			if(eventtype == EventManager.EveryDayEvent)
			{
				Log.i(TAG, "(eventtype==EventManager.EveryDayEvent)");
				// Daily alarms can be delivered late; both times are minutes since midnight, e.g.
				// event 20:00 = 1200 and now 20:15 = 1215 differ by 15, so it is dropped. The
				// difference is taken across midnight too: 23:58 and 00:03 differ by 5.
				int cureventtime = intent.getIntExtra("hour", 0) * 60 + intent.getIntExtra("min", 0);
				int curtime = cale.get(Calendar.HOUR_OF_DAY) * 60 + cale.get(Calendar.MINUTE);
				int difftime = Math.abs(cureventtime - curtime);
				if(Math.min(difftime, 24 * 60 - difftime) > 10 )//相差10分钟以上不提醒
				{
					Log.i(TAG, "\u7487\ue21a\u6a0a\u74d2\u5470\u7e4310\u9352\u55db\u6313\u6d93\u5d85\u810a\u93bb\u612e\u305a time1="+cureventtime+" time2="+curtime);
					return;
				}
			}
			// Condition events pass through with no time check.
			if(eventtype == EventManager.ConditionEvent)
			{
				Log.i(TAG, "(eventtype == EventManager.ConditionEvent)");

			}
			if(eventtype == EventManager.WeekEvent)
			{
				Log.i(TAG, "(eventtype==EventManager.WeekEvent)");
				// Uses the same Sunday-is-0 mapping as EventManager.SetWeekNotice, e.g. day 0
				// becomes Calendar.SUNDAY (1). On any other weekday nothing is shown.
				int eventWeekday = intent.getIntExtra("day", 0) + 1;
				if(eventWeekday != cale.get(Calendar.DAY_OF_WEEK))
					return;
			}
		}
		else//取消每日事件
		{
			Log.i(TAG, "onReceive(CancelDayNotice)");
			// After the cancel, control falls through, so the no-login reminder still gets its own
			// notification.
			this.CancelDayNotice(context);
		}

		long systemTime = System.currentTimeMillis();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");   
		String date = simpleDateFormat.format(new Date(systemTime));
		Log.i(TAG, "onReceiver alramtime="+systemTime+"  date="+date);			
		
		
		
		int id =  intent.getIntExtra("id", 0);
		String title =  intent.getStringExtra("title");
		String content =  intent.getStringExtra("content");
		this.notification(id, context, title, content);
	 }
	
	
	
	private void CancelDayNotice( Context context)
	{
	 
		Log.i(TAG, "CancelDayNotice() \u9359\u6828\u79f7\u59e3\u5fd4\u68e9\u93bb\u612e\u305a");
		
		AlarmManager mAlarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE); 
		// The intent carries only the action, and PendingIntent matching ignores extras. Each
		// lookup below therefore matches the alarm EventManager set for event id 1, 2 or 3,
		// whatever its type; events with other ids keep their alarms.
		Intent intent = new Intent(EventManager.ACTION_EVENT_ALARM);
		PendingIntent pendingIntent1 = PendingIntent.getBroadcast( context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);  
		mAlarmManager.cancel(pendingIntent1);  
		PendingIntent pendingIntent2 = PendingIntent.getBroadcast( context, 2, intent, PendingIntent.FLAG_UPDATE_CURRENT);  
		mAlarmManager.cancel(pendingIntent2);  
		PendingIntent pendingIntent3 = PendingIntent.getBroadcast( context, 3, intent, PendingIntent.FLAG_UPDATE_CURRENT);  
		mAlarmManager.cancel(pendingIntent3);  
	} 
 	
///================================================================================================================
	
	@SuppressWarnings("deprecation")
	private void notification(int id, Context context, String title, String message){
		
		Log.i(TAG, "notification()");
		
		//添加判断本程序是否在前台运行
		if(this.isTopActivity(context))//运行
		{
			// While the app is in front the broadcast is dropped and no notification is shown.
			return ;
		}
		String service = android.content.Context.NOTIFICATION_SERVICE;  
		NotificationManager manager = (NotificationManager) context.getSystemService(service);
		Log.i(TAG, "manager11:"+manager);

		// message serves both as ticker text and as body text.
		Notification myNotice = new Notification(R.drawable.app_icon, message, System.currentTimeMillis());
		Log.i(TAG, "R.drawable.app_icon:"+R.drawable.app_icon);
		

		Log.i(TAG, "notification22:"+myNotice);
		///添加提醒
		myNotice.defaults =  Notification.DEFAULT_ALL;
		// Together with DEFAULT_ALL above, which adds default sound, vibration and lights,
		// FLAG_AUTO_CANCEL removes the notification once it is tapped.
		myNotice.flags = Notification.FLAG_AUTO_CANCEL;
		
		if(EvdeVanUnityActivity.class != null)
		{
			Log.i(TAG, "EvdeVanUnityActivity:"+EvdeVanUnityActivity.class);
		}

		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setClass(context, EvdeVanUnityActivity.class);
		// NEW_TASK is needed to start an activity from a non-activity context such as this
		// receiver.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

		// Request code 0 with no flags: every notification reuses one PendingIntent, since all of
		// them open the same activity.
		PendingIntent contentIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, intent, 0);
		myNotice.setLatestEventInfo(context.getApplicationContext(), title, message, contentIntent);
		// The notify call below passes the event id, so a new alarm for the same event replaces
		// its earlier notification.
		Log.i(TAG, "manager.notify()");

		//发送到通知主题
		manager.notify(id,myNotice);
		
	}
	
	protected boolean isTopActivity(Context ctx)
	{
	    boolean ownTaskOnTop = false;
	    Log.i(TAG, "isTopActivity(isTopActivity)");
	    String packageName = ctx.getPackageName();
	    ActivityManager activityManager = (ActivityManager)ctx.getSystemService(Context.ACTIVITY_SERVICE);
	    // getRunningTasks is deprecated and from Android 5.0 returns only the caller's own tasks,
	    // so the app's process must be in front as well.
	    List<RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);
	    if(tasksInfo.size() > 0)
	    {
	        Log.i(TAG, "packageName:"+packageName);
	        Log.i(TAG, "tasksInfo.get(0).topActivity.getPackageName():"+tasksInfo.get(0).topActivity.getPackageName());
	        // Only one task is requested, so ownTaskOnTop becomes true only when that task's top
	        // activity is in this package.
	        if(packageName.equals(tasksInfo.get(0).topActivity.getPackageName()))
	            ownTaskOnTop = true;
	    }
	    boolean foreground = false;
	    List<RunningAppProcessInfo> processesInfo = activityManager.getRunningAppProcesses();
	    // The loop runs only if the task check passed. It looks for a process named exactly as the
	    // package with IMPORTANCE_FOREGROUND; a null list leaves foreground false.
	    for(int i = 0; ownTaskOnTop && processesInfo != null && i < processesInfo.size(); i++)
	    {
	        if(packageName.equals(processesInfo.get(i).processName)
	                && processesInfo.get(i).importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
	            foreground = true;
	    }
	    // Both checks must pass for the app to count as being in front.
	    return ownTaskOnTop && foreground;
} 

}

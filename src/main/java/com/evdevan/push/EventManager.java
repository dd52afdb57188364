/*
 * Schedules local reminder alarms through AlarmManager from an event list passed in as one
 * delimited string. InitEvent parses the string into EventInfo records once, then hands each
 * record by type to a scheduler. Each scheduler builds an ACTION_EVENT_ALARM broadcast that
 * carries the event's fields as extras and uses the event id as its request code. Daily and weekly
 * events get repeating alarms and no-login events a one-shot alarm; an event with isActive 0 has
 * its alarm cancelled instead. SetConditionNotice, the one public scheduler, does nothing until
 * InitEvent has loaded a condition event.
 */
package com.evdevan.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class EventManager
{
	/**
	 * Alarm service shared by the schedulers; assigned in InitEvent and reassigned by
	 * OnTestNotice.
	 */
	private   AlarmManager am;
	/**
	 * Events parsed from the init string, in string order; filled only once, because InitEvent
	 * returns early after its first call.
	 */
	private	  ArrayList<EventInfo> eventlist =  new ArrayList<EventInfo>();
	/**
	 * Last type-3 event seen by InitEvent; SetConditionNotice takes its extras and request code
	 * from here and returns at once while it is null.
	 */
	private   EventInfo conditionEvtInfo = null;
	private	  Context ct;
	/**
	 * One day in milliseconds, 86,400,000. It moves a passed daily time to tomorrow and is also
	 * the daily repeat interval.
	 */
	private final int DayTime = 1000 * 60 * 60 * 24;//1天
	private static final String TAG = "EVDEVANUnity";

	//私有构造方法
	private EventManager()
	{
		
	};
	
	//基本事件ID
	public static final String ACTION_EVENT_ALARM = "game.ACTION_EVENT_ALARM";
	/**
	 * Type codes stored in EventInfo.type and sent as the "type" extra; InitEvent's switch
	 * literals and EventReceiver's checks use the same values.
	 */
	public static int EveryDayEvent = 1;	//每日事件
	public static int WeekEvent = 2;		// 每周event
	public static int ConditionEvent = 3;	// 条件事件
	public static int NoLoginEvent = 4;		// 不登陆 事件
	
	//单例唯一实例  
	public static EventManager uniqueInstance = null;  

	//获取唯一实例  
	public static EventManager getInstance() 
	{  
	   // Creates the instance on first call; later calls return the same object, so its Inited
	   // flag and event list carry over.
	   if(uniqueInstance == null){  
		   uniqueInstance = new EventManager();  
	   }  
	   return uniqueInstance;  
	}  

	// 初始化到此方法
	private boolean Inited = false;
	public void InitEvent(Context ct, String evtstr){
		// A second call is ignored, even one with a different event string.
		if(Inited)
			return;
		Inited = true;
		Log.i(TAG, "InitEvent()");
		am = (AlarmManager)ct.getSystemService(Context.ALARM_SERVICE);
		this.ct = ct;
		
		PraseStrToEvt(evtstr);//从字符串解析事件列表
		
		int len=eventlist.size();
		for (int i = 0; i < len; i++) 
		{
			EventInfo ei = eventlist.get(i);
			
			
			switch (ei.type) 
			{
			case 1://每日事件
				{
				this.SetDayNotice(ei);		
				Log.i(TAG, "SetDayNotice()");
				break;
				}
			case 2://每周事件
				{
				this.SetWeekNotice(ei);		
				Log.i(TAG, "SetWeddkNotice()");
				break;
				}
			case 3://条件事件
				{
				conditionEvtInfo = ei;
				// Condition events carry a delay rather than a clock time. Hour and minute become
				// seconds from now, e.g. 2 h 30 min gives (120+30)*60 = 9000 s.
				int time=(conditionEvtInfo.hour * 60 + conditionEvtInfo.minute)*60;//秒
				this.SetConditionNotice(time,ei);	
				Log.i(TAG, "SetConditionNotice()");
				break;
				}
			case 4://不登陆事件
				{
				this.SetOnLoginNotice(ei);		
				Log.i(TAG, "SetOnLoginNotice()");
				break;
				}
			default:break;
			}
		}
		
		Log.i(TAG, "InitEvent()End");
   }
	
	public void OnTestNotice(Context context, int time){
		Log.i(TAG, "OnTestNotice()="+time);				
		// Gets its own AlarmManager from the given context, so it works without InitEvent, and
		// overwrites the shared am field.
		am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE); 
		if (am == null) {
			Log.i(TAG, "am == null");				
		}
		Log.i(TAG, "OnTestNotice()  1");				
		Intent intent = new Intent(EventManager.ACTION_EVENT_ALARM);
		intent.putExtra("id", 1);
		intent.putExtra("type", ConditionEvent);
		intent.putExtra("title", "title");
		intent.putExtra("content", "content");
		
		intent.putExtra("day", 1);
		intent.putExtra("month", 1);
		intent.putExtra("hour", 1);
		intent.putExtra("min", 0);		
		Log.i(TAG, "OnTestNotice()  2");				
		
		// Request code 1 with the same action makes this the PendingIntent of any event with id 1.
		// FLAG_UPDATE_CURRENT then replaces that event's extras, and am.set replaces its pending
		// alarm.
		PendingIntent pendingIntent = PendingIntent.getBroadcast( context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		long systemTime = System.currentTimeMillis();
		// time is in seconds, e.g. 30 fires the broadcast 30,000 ms after now.
		long alarmTime = systemTime+time*1000;
		am.set(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);

		Log.i(TAG, "OnTestNotice()  3");				
		
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");   
		String date = simpleDateFormat.format(new Date(alarmTime));
		Log.i(TAG, "alramtime="+alarmTime+"  date="+date);				
	}
	
	//--------------------------------------------------------------------
	private void SetDayNotice(EventInfo ei)
	{
		Intent intent = new Intent(EventManager.ACTION_EVENT_ALARM);
		intent.putExtra("id", ei.getId());
		intent.putExtra("type", ei.getType());
		intent.putExtra("title", ei.getTitle());
		intent.putExtra("content", ei.getContent());
		intent.putExtra("day", ei.getDay());
		intent.putExtra("month", ei.getMonth());
		intent.putExtra("hour", ei.getHour());
		intent.putExtra("min", ei.getMinute());
		
		
		Calendar calendar=Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		
		// The event id is the request code, so each id owns one PendingIntent. Cancelling matches
		// an earlier alarm because the intent is rebuilt with the same action and id.
		PendingIntent pi = PendingIntent.getBroadcast(ct, ei.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// Gives today at the event's hour and minute with seconds cleared, e.g. at 21:05 an event
		// at 20:00 gives today 20:00, already past.
		calendar.set(Calendar.HOUR_OF_DAY, ei.getHour());
		calendar.set(Calendar.MINUTE, ei.getMinute());
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		long firstime = calendar.getTimeInMillis();
		
		Log.i(TAG, "alarmTime: "+firstime);		 
		// A passed time moves one day ahead, so the example above first fires tomorrow at 20:00
		// and then every DayTime.
		if(firstime<System.currentTimeMillis())
			firstime+=DayTime;		
		// isActive 0 turns the entry into a cancellation of any alarm already set for this id.
		if (ei.isActive==0) 
		{
			am.cancel(pi);
			Log.i(TAG, "DayNotice cancel--");  
		}
		else
		{
			am.setRepeating(AlarmManager.RTC_WAKEUP, firstime,DayTime,pi);  
			Log.i(TAG, "DayNotice setRepeating--"); 
		}
		Log.i(TAG, "setDayNotice()");		
	}
	//--------------------------------------------------------------------
	
	//--------------------------------------------------------------------
	private void SetWeekNotice(EventInfo ei)
	{
		Intent intent = new Intent(EventManager.ACTION_EVENT_ALARM);
		intent.putExtra("id", ei.getId());
		intent.putExtra("type", ei.getType());
		intent.putExtra("title", ei.getTitle());
		intent.putExtra("content", ei.getContent());
		intent.putExtra("day", ei.getDay());
		intent.putExtra("month", ei.getMonth());
		intent.putExtra("hour", ei.getHour());
		intent.putExtra("min", ei.getMinute());
			
		Calendar calendar=Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		
		PendingIntent pi = PendingIntent.getBroadcast(ct, ei.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		// day counts from 0 for Sunday, since Calendar.SUNDAY is 1: day 0 maps to Sunday and day 6
		// to Saturday, within the calendar's current week.
		calendar.set(Calendar.DAY_OF_WEEK, ei.getDay()+1);
		calendar.set(Calendar.HOUR_OF_DAY, ei.getHour());
		calendar.set(Calendar.MINUTE, ei.getMinute());
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		long firstime = calendar.getTimeInMillis();
		
		Log.i(TAG, "alarmTime: "+firstime);		 

		// If that weekday and time have already passed this week, the first alarm comes one week
		// later; the repeat interval is 604,800,000 ms.
		if(firstime<System.currentTimeMillis())
			firstime+=1000*60*60*24*7;			
		if (ei.isActive==0) 
		{
			am.cancel(pi);
			Log.i(TAG, "WeekNotice cancel--");  
		}
		else
		{
			am.setRepeating(AlarmManager.RTC_WAKEUP, firstime, 1000 * 60 * 60 *24*7,pi);  
			Log.i(TAG, "WeekNotice setRepeating--"); 
		}
			
		
		Log.i(TAG, "setWeekNotice()");		
	}
	//--------------------------------------------------------------------
	
	//--------------------------------------------------------------------
	private void SetOnLoginNotice(EventInfo ei)
	{
		Intent intent = new Intent(EventManager.ACTION_EVENT_ALARM);
		intent.putExtra("id", ei.getId());
		intent.putExtra("type", ei.getType());
		intent.putExtra("title", ei.getTitle());
		intent.putExtra("content", ei.getContent());
		intent.putExtra("day", ei.getDay());
		intent.putExtra("month", ei.getMonth());
		intent.putExtra("hour", ei.getHour());
		intent.putExtra("min", ei.getMinute());
		
		PendingIntent pendingIntent = PendingIntent.getBroadcast( ct, ei.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT); 

		// Here day is a count of days from now, not a date. The long cast keeps the product from
		// overflowing int, e.g. day 25 gives 2,160,000,000 ms.
		long alarmTime = System.currentTimeMillis()+ei.getDay()*(long)DayTime;
		if (ei.isActive==0) 
		{
			am.cancel(pendingIntent);  
			Log.i(TAG, "LoginNotice cancel--"); 
		}
		else
		{
			// A one-shot alarm; because the PendingIntent is keyed by id, scheduling the same id
			// again replaces the earlier time.
			am.set(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);  
			Log.i(TAG, "LoginNotice set--"); 
		}	
		
		Log.i(TAG, "setLoginNotice()");		
	}
	//--------------------------------------------------------------------
	
	//--------------------------------------------------------------------
	public void SetConditionNotice(long time,EventInfo ei)
	{
		// Extras and request code come from conditionEvtInfo, while the isActive check below reads
		// ei; InitEvent passes the same object for both.
		if(conditionEvtInfo == null)
			return;
		
		Intent intent = new Intent(EventManager.ACTION_EVENT_ALARM);
		intent.putExtra("id", conditionEvtInfo.getId());
		intent.putExtra("type", conditionEvtInfo.getType());
		intent.putExtra("title", conditionEvtInfo.getTitle());
		intent.putExtra("content", conditionEvtInfo.getContent());
		intent.putExtra("day", conditionEvtInfo.getDay());
		intent.putExtra("month", conditionEvtInfo.getMonth());
		intent.putExtra("hour", conditionEvtInfo.getHour());
		intent.putExtra("min", conditionEvtInfo.getMinute());
		
		PendingIntent pendingIntent = PendingIntent.getBroadcast( ct, conditionEvtInfo.id, intent, PendingIntent.FLAG_UPDATE_CURRENT);  
		long systemTime = System.currentTimeMillis();
		// time is a long, so the product is computed in long arithmetic, e.g. 9000 s gives now +
		// 9,000,000 ms.
		long alarmTime = systemTime + 1000*time;
		
		Log.i(TAG, "alramtime: "+alarmTime);	  
		if (ei.isActive==0) 
		{
			am.cancel(pendingIntent);  
			Log.i(TAG, "SetCondition cancel--"); 
		}
		else
		{
			am.set(AlarmManager.RTC_WAKEUP,alarmTime,pendingIntent);      
			Log.i(TAG, "setConditionNotice--"); 
		}
		Log.i(TAG, "setConditionNotice()");		
	}
	//--------------------------------------------------------------------
 	
 	//解析string to  eventlist
	private void PraseStrToEvt(String eventstr)
	{
		// Expects records joined by "@", each holding nine "#"-separated fields: id, type, title,
		// content, month, day, hour, minute, isActive, e.g. "1#1#Title#Text#0#0#20#0#1". The check
		// needs only one "#" anywhere in the string.
		if(eventstr != null
			&&eventstr != ""
			&&eventstr.indexOf("#") != -1)
		{
			String[] eventinfos = eventstr.split("@");
			int len=eventinfos.length;
			for (int i = 0; i < len; i++) 
			{
				String[] eis = eventinfos[i].split("#");
				EventInfo ei = new EventInfo();
				// A record with fewer than nine fields throws ArrayIndexOutOfBoundsException, and
				// a non-numeric field throws NumberFormatException. Nothing catches either, so
				// InitEvent stops with Inited already true.
				ei.id = Integer.parseInt(eis[0]);
				ei.type = Integer.parseInt(eis[1]);
				// Title and content cannot contain "#" or "@", since the splits above would cut
				// them apart.
				ei.title = eis[2];
				ei.content = eis[3];
				ei.month = Integer.parseInt(eis[4]);
				ei.day = Integer.parseInt(eis[5]);
				ei.hour = Integer.parseInt(eis[6]);
				ei.minute = Integer.parseInt(eis[7]);
				ei.isActive = Integer.parseInt(eis[8]);
				eventlist.add(ei);
				Log.i(TAG, "PraseStrToEvt:"+ei.id+" "+ei.type+" "+ei.title+" "+ ei.content+" "+ ei.month+" "+ ei.day+" "+ei.hour+" "+ei.minute+" "+ ei.isActive);
			}
			Log.i(TAG, "eventlist\u9352\u6fc6\ue750\u9356\u6827\u756c\u93b4\u6136\u7d30\u934f\ufffd"+len+"\u93c9\ufffd");
		}
		else
		{
			Log.i(TAG, "PraseStrToEvt\u9359\u509b\u669f\u95bf\u6b12\ue1e4");
		}
			
	}	

};

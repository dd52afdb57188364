/*
 * Robolectric tests for local push scheduling. Each test feeds EventManager.InitEvent a string of
 * records joined by @, with fields joined by #: id, type, title, content, an unused zero, day,
 * hour, minute and an active flag. It then checks the alarms in the shadow AlarmManager, keyed by
 * their PendingIntent request code. The default time zone is shifted so local time is about noon,
 * which lets tests compare against fixed hours. The last scheduling test sends intents to
 * EventReceiver directly to check that notifications appear only while the app is in the
 * background.
 */
package com.evdevan.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.evdevan.unity.EvdeVanUnityActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class EventManagerTest {
    /**
     * HOUR and DAY are in milliseconds: 3,600,000 and 86,400,000.
     */
    private static final long HOUR = 60 * 60 * 1000L;
    private static final long DAY = 24 * HOUR;
    private Application app;
    private TimeZone savedZone;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // InitEvent works once per instance: each test starts with a fresh one
        EventManager.uniqueInstance = null;
        // a zone in which it is now about noon, so that 11:00 has passed today and 13:00 has not
        savedZone = TimeZone.getDefault();
        // The offset is noon minus the milliseconds since UTC midnight, so local time is 12:00 at
        // setup. At 08:00 UTC the elapsed time is 8 h, giving an offset of +4 h. The result always
        // lies between -12 h and +12 h, so the int cast cannot overflow.
        TimeZone.setDefault(new SimpleTimeZone((int) (12 * HOUR - System.currentTimeMillis() % DAY), "noon"));
    }

    @After
    public void tearDown() {
        // Restores the zone so later tests in the same JVM see the real one.
        TimeZone.setDefault(savedZone);
    }

    /**
     * Runs InitEvent and returns the scheduled alarms keyed by request code, which the tests treat
     * as the event id. Every alarm must be an RTC_WAKEUP alarm.
     */
    private Map<Integer, ScheduledAlarm> init(String events) {
        EventManager.getInstance().InitEvent(app, events);
        List<ScheduledAlarm> alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        Map<Integer, ScheduledAlarm> byId = new HashMap<>();
        for (ScheduledAlarm alarm : alarms) {
            assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
            // An id scheduled twice keeps only its last alarm in the map.
            byId.put(shadowOf(alarm.operation).getRequestCode(), alarm);
        }
        return byId;
    }

    private static long todayAt(int hour, int minute) {
        // Calendar.getInstance uses the zone set in setUp, so this is today at hour:minute local
        // time, with seconds and milliseconds zeroed.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    @Test
    public void eventStringSchedulesAlarmsAndInactiveRecordCancelsIt() {
        // Two active records: id 1, type 1, daily at 13:00; and id 4, type 4, with day 3.
        Map<Integer, ScheduledAlarm> alarms = init("1#1#Daily#Come back#0#0#13#0#1@4#4#Miss you#Return#0#3#0#0#1");
        assertEquals(2, alarms.size());
        Intent intent = shadowOf(alarms.get(1).operation).getSavedIntent();
        assertEquals(EventManager.ACTION_EVENT_ALARM, intent.getAction());
        assertEquals("Daily", intent.getStringExtra("title"));
        assertEquals("Come back", intent.getStringExtra("content"));
        assertEquals(EventManager.EveryDayEvent, intent.getIntExtra("type", 0));
        assertEquals(13, intent.getIntExtra("hour", 0));
        // The day extra comes from the sixth field of id 4's record.
        assertEquals(3, shadowOf(alarms.get(4).operation).getSavedIntent().getIntExtra("day", 0));

        // the next launch sends the same event as inactive
        EventManager.uniqueInstance = null;
        // Id 1 now arrives with active 0, so its alarm is cancelled. Id 4 is not in this string
        // and keeps its alarm from the first call, so one alarm remains.
        alarms = init("1#1#Daily#Come back#0#0#13#0#0");
        assertEquals(1, alarms.size());
        assertTrue(alarms.containsKey(4));
    }

    @Test
    public void dailyTimeAlreadyPassedMovesToTomorrow() {
        // At noon 11:00 has passed, so id 1 moves to tomorrow; 13:30 is still ahead and stays
        // today.
        Map<Integer, ScheduledAlarm> alarms = init("1#1#Past#a#0#0#11#0#1@2#1#Later#b#0#0#13#30#1");
        assertEquals(todayAt(11, 0) + DAY, alarms.get(1).triggerAtTime);
        assertEquals(todayAt(13, 30), alarms.get(2).triggerAtTime);
        // Daily events repeat every 24 hours.
        assertEquals(DAY, alarms.get(1).interval);
    }

    @Test
    public void weeklyEventFiresOnNextDayPlusOne() {
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), and the modulo wraps Saturday: 7 % 7 +
        // 1 = 1.
        int tomorrow = today % 7 + 1;
        // day is 0-based from Sunday
        Map<Integer, ScheduledAlarm> alarms = init("5#2#Today#a#0#" + (today - 1) + "#11#0#1@6#2#Tomorrow#b#0#" + (tomorrow - 1) + "#11#0#1");
        // Today's 11:00 has already passed, so it moves a full week ahead; tomorrow's fires in one
        // day.
        assertEquals(todayAt(11, 0) + 7 * DAY, alarms.get(5).triggerAtTime);
        assertEquals(todayAt(11, 0) + DAY, alarms.get(6).triggerAtTime);
        // Weekly events repeat every 7 days.
        assertEquals(7 * DAY, alarms.get(6).interval);
    }

    @Test
    public void conditionAndNoLoginEventsFireOnceAfterTheirDelay() {
        // The trigger is computed from the clock during the call, so before and after bracket it.
        long before = System.currentTimeMillis();
        // Type 3 treats hour 1 and minute 30 as a delay from now; type 4 treats day 30 as a delay
        // in days.
        Map<Integer, ScheduledAlarm> alarms = init("7#3#Stamina#Full#0#0#1#30#1@8#4#Miss you#Return#0#30#0#0#1");
        long after = System.currentTimeMillis();
        ScheduledAlarm condition = alarms.get(7);
        ScheduledAlarm noLogin = alarms.get(8);
        // 1 h 30 min as a delay; 30 days (past the int range in ms)
        assertTrue(condition.triggerAtTime >= before + 90 * 60 * 1000L && condition.triggerAtTime <= after + 90 * 60 * 1000L);
        // 30 days is 2,592,000,000 ms, more than Integer.MAX_VALUE of 2,147,483,647.
        assertTrue(noLogin.triggerAtTime >= before + 30 * DAY && noLogin.triggerAtTime <= after + 30 * DAY);
        // Both are one-shot alarms with no repeat interval.
        assertEquals(0, condition.interval);
        assertEquals(0, noLogin.interval);
    }

    @Test
    public void alarmNotifiesOnlyWhileTheAppIsNotInFront() {
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // from Android 5.0 the task list holds the app's own task even in the background
        RunningTaskInfo task = new RunningTaskInfo();
        // The task list shows the Unity activity on top, so the running-task list alone cannot
        // tell whether the app is in front.
        task.topActivity = new ComponentName(app, EvdeVanUnityActivity.class);
        shadowOf(am).setTasks(Collections.singletonList(task));
        RunningAppProcessInfo process = new RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
        // A cached importance marks the app's own process as background.
        process.importance = RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(am).setProcesses(Collections.singletonList(process));
        Intent intent = new Intent(EventManager.ACTION_EVENT_ALARM).putExtra("type", EventManager.ConditionEvent)
                .putExtra("id", 7).putExtra("title", "Stamina").putExtra("content", "Full");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        new EventReceiver().onReceive(app, intent);
        // In the background the alarm posts exactly one notification.
        assertEquals(1, shadowOf(nm).size());

        // The same process object is changed in place to foreground.
        process.importance = RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        // Id 8 would be a second notification, so a count still at 1 shows nothing was posted.
        new EventReceiver().onReceive(app, intent.putExtra("id", 8));
        assertEquals(1, shadowOf(nm).size());
    }

    @Test
    public void stringWithoutHashIsIgnored() {
        // Records with no # are skipped, so no alarms are scheduled.
        assertTrue(init("1@2").isEmpty());
    }
}

/*
 * Plain holder for one scheduled push event. The fields are package-private so code in the same
 * package fills them, and there is a getter for every field except isActive.
 */
package com.evdevan.push;

/**
 * One local push event parsed from the event string: id#type#title#content#month#day#hour#minute#isActive.
 */
public class EventInfo
{
	int id;
	int type;
	String title;
	String content;
	int month;
	int day;
	int hour;
	int minute;
	int isActive;

	public int getId() { return id; }

	public int getType() { return type; }

	public String getTitle() { return title; }

	public String getContent() { return content; }

	public int getMonth() { return month; }

	public int getDay() { return day; }

	public int getHour() { return hour; }

	public int getMinute() { return minute; }
}

/*
 * Holds one shared instance that, on init, builds the platform adapter class by reflection and
 * installs it as the delegate for every call. When that class can't be built, init does nothing.
 */
package com.lanvelor.evdevan.core;

import android.app.Activity;

/**
 * 特殊业务
 */
public class SsjjFNSpecial extends SsjjFNSpecialAdapterImpl
{
	private static SsjjFNSpecial mSsjjFNSpecial = null;

	private SsjjFNSpecial()
	{
	}

	public static SsjjFNSpecial getInstance()
	{
		if(mSsjjFNSpecial == null)
		{
			mSsjjFNSpecial = new SsjjFNSpecial();
		}
		return mSsjjFNSpecial;
	}

	@Override
	public void init(Activity activity, SsjjFNAdapter fnadapter)
	{
		SsjjFNSpecialAdapter adapter = null;
		try
		{
			// 使用反射方式，为了防止因为没有导入代码出现找不到类
			adapter = (SsjjFNSpecialAdapter)Class.forName("com.lanvelor.evdevan.platform.FNSpecialAdapter").getConstructor().newInstance();
		}
		catch(Exception e)
		{
		}

		if(adapter != null)
		{
			setAdapter(adapter);
			try
			{
				super.init(activity, fnadapter);
			}
			catch(Exception e)
			{
				// If the delegate's init throws, it is removed, so later calls return false or do
				// nothing instead of reaching an adapter whose init failed.
				setAdapter(null);
			} 
		}
	}
}

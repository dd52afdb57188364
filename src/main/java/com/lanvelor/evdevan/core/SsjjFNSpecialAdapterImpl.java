/*
 * Passes each call of the adapter surface on to an optional delegate held in mAdapter. With no
 * delegate, isSurportApi returns false, every other method does nothing, and no listener is ever
 * called. setAdapter must run before calls take effect; SsjjFNSpecial does this in its init. Most
 * methods log their own name only when a delegate exists, while invoke always logs.
 */
package com.lanvelor.evdevan.core;

import android.app.Activity;

import java.io.File;

/**
 * 特殊业务接口
 */
class SsjjFNSpecialAdapterImpl extends SsjjFNSpecialAdapter
{
	/**
	 * Callers that check support before calling a platform API will skip that API until a delegate
	 * is set.
	 */
	@Override
	public boolean isSurportApi(String api) 
	{
		if(mAdapter != null)
		{
			return mAdapter.isSurportApi(api);
		}
		
		return false;		
	}
	
	/**
	 * Null until setAdapter runs; SsjjFNSpecial sets it back to null when the delegate's init
	 * throws.
	 */
	private SsjjFNSpecialAdapter mAdapter = null;
	/** 设置适配器 */
	protected void setAdapter(SsjjFNSpecialAdapter adapter)
	{
		mAdapter = adapter;
	}

	/**
	 * Unlike the other methods this one writes no log line, and it lets the delegate's exceptions
	 * reach the caller, which is how SsjjFNSpecial.init detects a failed init.
	 */
	@Override
	public void init(Activity activity, SsjjFNAdapter fnadapter) 
	{
		if(mAdapter != null)
		{
			mAdapter.init(activity, fnadapter);
		}
	}
	
	/**
	 * The remaining methods follow one pattern: log the method name, then pass the arguments on
	 * unchanged. Null arguments are not checked here and reach the delegate as they are.
	 */
	@Override
	public void momoShowUserCenterLogo(Activity activity, int start_top)
	{
		if(mAdapter != null)
		{
			LogUtil.i("momoShowUserCenterLogo");
			mAdapter.momoShowUserCenterLogo(activity, start_top);
		}
	}
	
	@Override
	public void momoHideUserCenterLogo(Activity activity)
	{
		if(mAdapter != null)
		{
			LogUtil.i("momoHideUserCenterLogo");
			mAdapter.momoHideUserCenterLogo(activity);
		}
	}
	
	@Override
	public void momoShowUserCenter(Activity activity)
	{
		if(mAdapter != null)
		{
			LogUtil.i("momoShowUserCenter");
			mAdapter.momoShowUserCenter(activity);
		}
	}
	
	@Override
	public void momoFeedback(Activity activity)
	{
		if(mAdapter != null)
		{
			LogUtil.i("momoFeedback");
			mAdapter.momoFeedback(activity);
		}
	}
	
	@Override
	public void momoGetShareWithUiItent(Activity activity, int shareType,
			String title, String content, String imgUrl, MomoShareListener listener)
	{
		if(mAdapter != null)
		{
			LogUtil.i("momoGetShareWithUiItent");
			// shareType is not checked, so any int reaches the delegate, not only the 0, 1 and 2
			// defined in MomoShareType.
			mAdapter.momoGetShareWithUiItent(activity, shareType, title, content, imgUrl, listener);
		}
	}
	
	@Override
	public void momoShareToFeed(Activity activity, String title, File imgFile,
			String url, MomoShareListener listener)
	{
		if(mAdapter != null)
		{
			LogUtil.i("momoShareToFeed");
			mAdapter.momoShareToFeed(activity, title, imgFile, url, listener);
		}
	}
	
	@Override
	public void momoShareToFriend(Activity activity, String content, String title,
			String url, MomoShareListener listener)
	{
		if(mAdapter != null)
		{
			LogUtil.i("momoShareToFriend");
			mAdapter.momoShareToFriend(activity, content, title, url, listener);
		}
	}
	
	@Override
	public void momoGetUserInfo(MomoGetUserInfoListener listener)
	{
		if(mAdapter != null)
		{
			LogUtil.i("momoGetUserInfo");
			mAdapter.momoGetUserInfo(listener);
		}
	}
	
	@Override
	public void momoGetUserInfo(String userId, MomoGetUserInfoListener listener)
	{
		if(mAdapter != null)
		{
			// The userId is added to the log, so a call with "42" logs "momoGetUserInfo, 42".
			LogUtil.i("momoGetUserInfo, " + userId);
			mAdapter.momoGetUserInfo(userId, listener);
		}
	}
	
	@Override
	public void momoGetFriendList(int start, MomoFriendListListener listener)
	{
		if(mAdapter != null)
		{
			LogUtil.i("momoGetFriendList");
			mAdapter.momoGetFriendList(start, listener);
		}
	}
	
	@Override
	public void invoke(Activity activity, String api, SsjjFNParams params, SsjjFNListener listener)
	{
		// This line runs before the null check, so every requested api name is logged even when no
		// delegate exists. For example, invoke with api "pay" logs "SsjjFNSpecial.invoke -> pay"
		// and then does nothing.
		LogUtil.i("SsjjFNSpecial.invoke -> " + api);
		
		if(mAdapter != null )
		{
			mAdapter.invoke(activity, api, params, listener);

		}
	}
	
	@Override
	public void cwEntryThirdNearbyUser(Activity activity)
	{
		if(mAdapter != null)
		{
			LogUtil.i("cwEntryThirdNearbyUser");
			mAdapter.cwEntryThirdNearbyUser(activity);
		}
	}
	
	@Override
	public void qihooShare(Activity activity, QihooShareInfo info, QihooShareListener listener) {
		if (mAdapter != null) {
			LogUtil.i("qihooShare");
			mAdapter.qihooShare(activity, info , listener);
		}
	}
	
	@Override
	public void qihooRegRealName(final Activity activity, final QihooRegRealNameListener listener) {
		if (mAdapter != null) {
			LogUtil.i("qihooRegRealName");
			mAdapter.qihooRegRealName(activity, listener);
		}
	}
	@Override
	public void qihooQueryAntiAddiction(final Activity activity, final QihooQueryAntiAddictionListener listener) {
		if (mAdapter != null) {
			LogUtil.i("qihooQueryAntiAddiction");
			mAdapter.qihooQueryAntiAddiction(activity, listener);
		}
	}

	@Override
	public void ucShowVipPage(final Activity activity, UCShowVipPageListener listener) {
		if (mAdapter != null) {
			LogUtil.i("ucShowVipPage");
			mAdapter.ucShowVipPage(activity, listener);
		}
	}

	@Override
	public void wxLogin(Activity activity) {
		if (mAdapter != null) {
			LogUtil.i("wxLogin");
			mAdapter.wxLogin(activity);
		}
	}

	@Override
	public void yybShare(Activity activity, YybShareInfo info, YybShareListener listener) {
		if (mAdapter != null) {
			LogUtil.i("yybShare");
			mAdapter.yybShare(activity, info, listener);
		}
	}

	@Override
	public void yybShareWithPhoto(Activity activity, YybShareInfo info, YybShareListener listener) {
		if (mAdapter != null) {
			LogUtil.i("yybShareWithPhoto");
			// yybShareWithPhoto differs from yybShare only in which delegate method is called;
			// both take the same YybShareInfo and listener.
			mAdapter.yybShareWithPhoto(activity, info, listener);
		}
	}
}

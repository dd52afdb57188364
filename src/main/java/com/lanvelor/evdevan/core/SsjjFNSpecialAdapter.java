package com.lanvelor.evdevan.core;

import android.app.Activity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 特殊业务接口
 */
public abstract class SsjjFNSpecialAdapter
{
	/**
	 * 支持当前接口
	 */
	public abstract boolean isSurportApi(String api);
	
	/**
	 * 判断 s 是否非空且等于 ss 中的某一项
	 */
	public boolean isIn(String s, String... ss)
	{
		// A null, empty or whitespace-only s is never a match, even when ss holds an equal blank
		// string; a null or empty ss also yields false.
		if(s != null && s.trim().length() > 0 && ss != null && ss.length > 0)
		{
			for(String item : ss)
			{
				// Exact, case-sensitive comparison against the untrimmed s, so " a" does not match
				// "a". Null items in ss are skipped without error.
				if(s.equals(item))
				{
					return true;
				}
			}
			return false;
		}
		return false;
	}
	
	/**
	 * 初始化
	 * 
	 * @param activity 当前界面
	 * @param fnadapter 
	 */
	public void init(Activity activity, SsjjFNAdapter fnadapter)
	{
		
	}
	
	/**
	 * momo 显示用户中心logo
	 * @param activity
	 * @param start_top
	 */
	public void momoShowUserCenterLogo(Activity activity, int start_top)
	{
		
	}
	
	/**
	 * momo 隐藏用户中心logo
	 * @param activity
	 */
	public void momoHideUserCenterLogo(Activity activity)
	{
		
	}
	
	/**
	 * momo 显示用户中心
	 * @param activity
	 */
	public void momoShowUserCenter(Activity activity)
	{
		
	}
	
	/**
	 * momo 反馈
	 * @param activity
	 */
	public void momoFeedback(Activity activity)
	{
		
	}
	
	/**
	 * momo 获取公共虚拟分享ui
	 * 
	 * @param activity
	 * @param shareType 0: 分享到feed   1: 分享到群  2: 分享到朋友
	 * @param title  标题
	 * @param content 内容
	 * @param imgUrl 配图 Url地址
	 * @param listener 
	 */
	public void momoGetShareWithUiItent(Activity activity, int shareType,
			String title, String content, String imgUrl, MomoShareListener listener)
	{
		
	}
	
	/**
	 * momo 分享到Feed
	 * 
	 * @param activity
	 * @param title 标题
	 * @param imgFile 配图文件 
	 * @param url  落地页Url地址 
	 * @param listener
	 */
	public void momoShareToFeed(Activity activity, String title, File imgFile,
			String url, MomoShareListener listener)
	{
		
	}
	
	/**
	 * momo 分享到朋友
	 * 
	 * @param activity
	 * @param content 内容
	 * @param title 标题
	 * @param url  落地页Url地址 
	 * @param listener
	 */
	public void momoShareToFriend(Activity activity, String content, String title,
			String url, MomoShareListener listener)
	{
		
	}
	
	/**
	 * momo 获取自己的用户信息
	 * @param listener
	 */
	public void momoGetUserInfo(MomoGetUserInfoListener listener)
	{
		
	}
	
	/**
	 * momo 获取指定用户的用户信息 
	 * @param userId
	 * @param listener
	 */
	public void momoGetUserInfo(String userId, MomoGetUserInfoListener listener)
	{
		
	}
	
	/**
	 * momo 获取好友列表
	 * @param start  开始位置
	 * @param listener
	 */
	public void momoGetFriendList(int start, MomoFriendListListener listener)
	{
		
	}
	
	/**
	 * Generic entry point for platform calls that have no dedicated method; the base version
	 * ignores the call, so listener is never notified.
	 */
	public void invoke(Activity activity, String api, SsjjFNParams params, SsjjFNListener listener)
	{
		
	}
	
	/**
	 * cw接口
	 * @param activity
	 */
	public void cwEntryThirdNearbyUser(Activity activity)
	{
		
	}
	
	/**
	 * qihoo接口 分享
	 * @param activity
	 * @param info 分享内容
	 * @param listener 分享结果监听
	 */
	public void qihooShare(Activity activity, QihooShareInfo info, QihooShareListener listener)
	{
		
	}
	
	/**
	 * qihoo接口 实名查询
	 * @param activity
	 * @param listener 结果查询监听
	 */
	public void qihooRegRealName(final Activity activity, final QihooRegRealNameListener listener)
	{
		
	}
	
	/**
	 * qihoo接口 防沉迷查询
	 * @param activity
	 * @param listener 结果查询监听
	 */
	public void qihooQueryAntiAddiction(final Activity activity, final QihooQueryAntiAddictionListener listener)
	{
		
	}

	/**
	 * uc SDK接口
	 * uc显示VIP界面
	 * @param activity
	 * @param listener 结果监听
	 */
	public void ucShowVipPage(final Activity activity, final UCShowVipPageListener listener)
	{

	}

	/**
	 * 微信登录
	 * @param activity
	 */
	public void wxLogin(Activity activity) {

	}

	/**
	 * yyb接口 分享
	 * @param activity
	 * @param info 分享内容
	 * @param listener 分享结果监听
	 */
	public void yybShare(Activity activity, YybShareInfo info, YybShareListener listener) {

	}

	/**
	 * yyb接口 带图片分享
	 * @param activity
	 * @param info 分享内容
	 * @param listener 分享结果监听
	 */
	public void yybShareWithPhoto(Activity activity, YybShareInfo info, YybShareListener listener) {

	}

	// ================= SSJJFNSDK Listener =====================

	/** 分享详情 */
	public static class QihooShareInfo {

		/** 标题 */
		public String title = "";

		/** 描述 */
		public String desc = "";

		/** 分享对象Imageurl */
		public String picture = "";

		/** 360 icon图标*/
		public String icon = "";

		/** 背景图*/
		public String bgImg = "";

		/** 是否横屏*/
		public boolean isLandScape = false;
	}

	/** qihoo接口 分享结果监听 */
	public interface QihooShareListener
	{
		/** 分享成功 */
		public void onSuccess(String obj);

		/** 分享失败 */
		public void onFailed(String msg);
	}

	/** qihoo接口 实名查询监听 */
	public interface QihooRegRealNameListener
	{
		/** 成功 */
		public void onCompleted(String obj);

	}

	/** qihoo接口 防沉迷查询监听 */
	public interface QihooQueryAntiAddictionListener
	{
		/** 成功 */
		public void onCompleted(String obj);

	}

	/** UC SDK接口 UC显示VIP界面监听 */
	public interface UCShowVipPageListener {
		/** 关闭界面 */
		void onExitPage();

		/** 失败 */
		void onFailed();
	}

	/** Yyb分享信息 */
	public static class YybShareInfo {
		/**
		 * All fields default to null; whether null is accepted is left to the platform adapter.
		 */
		public String title;
		public String desc;
		public String url;
		public String imgUrl;
		public String imgPath;
		// 是否开启QQ平台分享，默认开启。
		public boolean isOpenQQShare = true;
	}

	/** Yyb分享结果监听 */
	public interface YybShareListener {
		/** 分享成功 */
		void onSuccess();

		/** 分享取消 */
		void onCancel();

		/** 分享失败 */
		void onFailed(String msg);
	}
	
	/** momo 分享类型  */
	public class MomoShareType
	{
		/** 分享到feed */
		public static final int TYPE_SHARE_FEED = 0;
		
		/** 分享到群 */
		public static final int TYPE_SHARE_GROUP = 1;
		
		/** 分享到好友 */
		public static final int TYPE_SHARE_FRIEND = 2;
	}
	
	/** momo 分享结果监听 */
	public interface MomoShareListener
	{
		/** 分享成功 */
		public void onShareSuccess();
		
		/** 分享失败 */
		public void onShareFailed();
		
		/** 分享取消 */
		public void onShareCancel();
	}
	
	/** momo 好友列表监听 */
	public interface MomoFriendListListener
	{
		/** 好友 */
		public void onFriendListSuccess(ArrayList<MomoUserInfo> infos);
		
		/** 失败 */
		public void onFriendListFailed();
	}
	
	/** momo 用户信息监听 */
	public interface MomoGetUserInfoListener
	{
		/** 用户信息 */
		public void onGetInfoSuccess(MomoUserInfo info);
		
		/** 失败 */
		public void onGetInfoFailed();
	}
	
	/** momo 用户信息 */
	public class MomoUserInfo
	{
		/**
		 * Plain data holder; every field is left unset here and any of them may be null or zero
		 * when the platform does not fill it.
		 */
		public String[] largePhotoUrls;
		public String[] smallPhotoUrls;
		public String   birthday;
		public String   city;
		public int      profileVersion;
		public boolean  isMomoVip;
		public String   regTime;
		public float    score;
		public String   userId;
		public String   name;
		public int      photoCount;
		public String   sign;
		public int      age;
		public String   distance;
		public boolean  isAuthorized;
		public int      momoVipLevel;
		public String   sexFlag;
		
		/**
		 * These three fields print in toString but sit outside the group above; displayName is
		 * printed right after name.
		 */
		public String displayName;
		public String constellationName;
		public int constellationFlag;
		
		/**
		 * Arrays are printed via Arrays.toString so their contents appear instead of identity
		 * hashes; a null array prints as "null".
		 */
		@Override
		public String toString() {
			return "MonoUserInfo [LargePhotoUrls=" + Arrays.toString(largePhotoUrls)
					+ ", SmallPhotoUrls=" + Arrays.toString(smallPhotoUrls)
					+ ", Birthday=" + birthday + ", City=" + city + ", ProfileVersion="
					+ profileVersion + ", isMomoVip=" + isMomoVip + ", RegTime="
					+ regTime + ", Score=" + score + ", UserId=" + userId + ", Name="
					+ name + ", DisplayName=" + displayName + ", PhotoCount=" + photoCount
					+ ", Sign=" + sign + ", Age=" + age + ", Distance=" + distance
					+ ", isAuthorized=" + isAuthorized + ", MomoVipLevel=" + momoVipLevel
					+ ", sexFlg=" + sexFlag 
					+ ", constellationName=" + constellationName
					+ ", constellationFlag=" + constellationFlag + "]";
		}
	}
	
	/** momo 星座 */
	public static class MomoConstellation
	{
		/**
		 * Every name starts empty and every flag starts at 0, so until assigned elsewhere all
		 * signs look identical to UNKNOW and a flag cannot tell them apart.
		 */
		public static String Name_UNKNOW = ""; 
		public static int Flag_UNKNOW = 0; 
		
		/**
		 * Fields are static and not final, so assigning any of them changes the value for the
		 * whole process.
		 */
		public static String Name_Aquarius = "";   //水瓶座
		public static int    Flag_Aquarius = 0;
		
		public static String Name_Aries = "";      //白羊座
		public static int    Flag_Aries = 0;
		
		public static String Name_Cancer = "";     //巨蟹座
		public static int    Flag_Cancer = 0;
		
		public static String Name_Capricorn = "";  //摩羯座
		public static int    Flag_Capricorn = 0;
		
		public static String Name_Gemini = "";     //双子座
		public static int    Flag_Gemini = 0;
		
		public static String Name_Leo = "";        //狮子座
		public static int    Flag_Leo = 0;
		
		public static String Name_Libra = "";      //天秤座
		public static int    Flag_Libra = 0;
		
		public static String Name_Pisces = "";     //双鱼座
		public static int    Flag_Pisces = 0;
		
		public static String Name_Sagittarius = "";//射手座
		public static int    Flag_Sagittarius = 0;
		
		public static String Name_Scorpio = "";    //天蝎座
		public static int    Flag_Scorpio = 0;
		
		public static String Name_Taurus = "";     //金牛座
		public static int    Flag_Taurus = 0;
		
		public static String Name_Virgo = "";      //处女座
		public static int    Flag_Virgo = 0;
	}
	
	/** momo 认证类型 */
	public class MomoAuthType
	{
		/**
		 * Values 0 to 2 are the only auth types defined here.
		 */
		public static final int TYPE_AUTH_ALL = 0; //认证全部
		public static final int TYPE_AUTH_NO  = 1; //认证未通过
		public static final int TYPE_AUTH_OK  = 2; //认证已通过
	}
}

/*
 * Wraps the platform's special operations (assistant function list, QR-code login and its
 * confirmation, picture upload, share) as static methods. Each method packs its arguments into a
 * new SsjjFNParams under fixed key strings and hands them, with an API name string, to
 * SsjjFNSpecial.getInstance().invoke. Results come back through the caller's SsjjFNListener as a
 * code plus an SsjjFNParams that is read with the KEY_ constants. ShareItem carries share content
 * into share(), and AssiFunc turns the numeric ids of returned assistant functions into display
 * labels.
 */
package com.lanvelor.evdevan.platform;

import android.app.Activity;
import android.util.SparseArray;
import android.view.View.OnClickListener;

import com.lanvelor.evdevan.core.SsjjFNListener;
import com.lanvelor.evdevan.core.SsjjFNParams;
import com.lanvelor.evdevan.core.SsjjFNSpecial;

/**
 * 记录4399平台特殊接口的接口名、参数名、参数值等<br><br>
 */
public class FNSpecialApi4399 {
	public static final String Ssjj_SDK_API_VERSION = "3.7.8.0";
	public static final String Ssjj_ASSI_API_VERSION = "3.7.6.0";
	
	/**4399-调用小助手支持的功能*/
	public static final String API_4399CheckAssiSupportFunc = "4399CheckAssiFupportFunc";
	public static final String API_4399AssiSupportFunc = "4399AssiSupportFunc";
	/**4399-上传图片*/
	public static final String API_4399UploadPictureFunc = "4399UploadPictureFunc";
	/**4399-扫码登录*/
	public static final String API_4399LoginByQRCodeFunc = "4399LoginByQRCodeFunc";
	/**4399-扫码登录-确认*/
	public static final String API_4399ConfirmQRCodeLoginFunc = "4399ConfirmQRCodeLoginFunc";
	/**4399-分享*/
	public static final String API_4399Share = "4399Share";
	
	/**扫码登录url*/
	public static final String PARAM_KEY_QRC_URL = "4399_param_qrc_url";
	
	/**上传图片-参数：上传图片路径、或bitmap、或byte[]等*/
	public static final String PARAM_KEY_UPLOAD_PICTURE = "4399_param_upload_picture";
	/**上传图片-参数：是否压缩图片*/
	public static final String PARAM_KEY_UPLOAD_IS_SHRINK = "4399_param_upload_is_shrink";
	/**上传图片-参数返回key:总图片数*/
	public static final String KEY_UPLOAD_LOADING_TOTAL_FUNCS = "4399_api_upload_loading_total_funcs";
	/**上传图片-参数返回key:上传当前图片数*/
	public static final String KEY_UPLOAD_LOADING_CURRENT_FUNCS = "4399_api_upload_loading_current_funcs";
	
	/**4399调用小助手支持的功能列表，返回取值：SparseArray<View.OnClickListener>*/
	public static final String KEY_ASSI_FUNCS = "4399_api_assi_funcs";
	/**获取4399调用小助手中支持功能列表操作结果：成功*/
	public static final int CODE_4399_GET_ASSI_SUPPORT_LIST_SUCCEED = 1;
	/**获取4399调用小助手中支持功能列表操作结果：失败*/
	public static final int CODE_4399_GET_ASSI_SUPPORT_LIST_FAILED = 0;
	
	/**
	 * Generic result codes passed to onCallback; upload reports progress with CODE_LOADING before
	 * its final code, and CODE_SUCCEED shares the value 1 with
	 * CODE_4399_GET_ASSI_SUPPORT_LIST_SUCCEED, so either constant matches a successful list fetch.
	 */
	public static final int CODE_SUCCEED = 1;
	public static final int CODE_FAILED = 0;
	public static final int CODE_CANCLE = 2;
	public static final int CODE_LOADING = 3;
	
	/**
	 * 获取小助手支持的功能列表<br>
	 * 参数params为null<br>
	 * 参数listener：<br>
	 * 	1、操作成功：{@link SsjjFNListener#onCallback(int, String, SsjjFNParams)}<br>
	 * 	SsjjFNParams的KEY参考{@link #KEY_ASSI_FUNCS},{@link #CODE_4399_GET_ASSI_SUPPORT_LIST_SUCCEED}<br>
	 * 	2、操作失败：{@link SsjjFNListener#onCallback(int, String, SsjjFNParams)}<br>
	 * @param listener 回调
	 * */
	public static void getAssiSupportFuncs(Activity activity, SsjjFNListener listener) {
		// No params are needed; on success the listener's SsjjFNParams holds a SparseArray of
		// click listeners keyed by AssiFunc ids under KEY_ASSI_FUNCS.
		SsjjFNSpecial.getInstance().invoke(activity, API_4399CheckAssiSupportFunc, null, listener);
	}
	
	/**
	 * 扫码登录<br>
	 * 参数params：<br>
	 * SsjjFNParams{@link #PARAM_KEY_QRC_URL}
	 * 参数listener：<br>
	 * 	操作成功：{@link SsjjFNListener#onCallback(int, String, SsjjFNParams)}<br>
	 * 	操作失败：{@link SsjjFNListener#onCallback(int, String, SsjjFNParams)}<br>
	 * @param listener 回调
	 * @param qrcUrl 二维码url
	 * */
	public static void loginByQRCode(Activity activity, String qrcUrl ,SsjjFNListener listener) {
		// A fresh params object per call, so repeated logins never share or leak earlier keys.
		SsjjFNParams params = new SsjjFNParams();
		params.add(PARAM_KEY_QRC_URL, qrcUrl);
		SsjjFNSpecial.getInstance().invoke(activity, API_4399LoginByQRCodeFunc, params, listener);
	}
	/**
	 * 二次扫码确认登录
	 * @param activity 上下文对象
	 * @param listener 回调
	 * */
	public static void confirmQRCodeLogin(Activity activity, SsjjFNListener listener) {
		SsjjFNSpecial.getInstance().invoke(activity, API_4399ConfirmQRCodeLoginFunc, null, listener);
	}
	
	/**
	 * 上传图片<br>
	 * 参数params：<br>
	 * 	SsjjFNParams{@link #PARAM_KEY_UPLOAD_PICTURE},{@link #PARAM_KEY_UPLOAD_IS_SHRINK}
	 * 参数listener：<br>
	 * 	{@link SsjjFNListener#onCallback(int, String, SsjjFNParams)}<br>
	 * 	SsjjFNParams KEY参考：{@link #KEY_UPLOAD_LOADING_TOTAL_FUNCS},{@link #KEY_UPLOAD_LOADING_CURRENT_FUNCS}， 
	 * 	{@link #CODE_LOADING},{@link #CODE_SUCCEED},{@link #CODE_FAILED},{@link #CODE_CANCLE}<br>
	 * @param listener 回调
	 * @param path 上传图片路径、或bitmap、或byte[]等
	 * @param isShrink 是否压缩
	 * */
	public static void uploadPicture(Activity activity, Object path, boolean isShrink, SsjjFNListener listener) {
		SsjjFNParams params = new SsjjFNParams();
		// addObj keeps the value as an object, so a path String, Bitmap or byte[] is passed
		// through unchanged; the boolean below is autoboxed the same way.
		params.addObj(PARAM_KEY_UPLOAD_PICTURE, path);
		params.addObj(PARAM_KEY_UPLOAD_IS_SHRINK, isShrink);
		SsjjFNSpecial.getInstance().invoke(activity, API_4399UploadPictureFunc, params, listener);
	}
	
	/**
	 * Plain holder whose four fields share() copies into params; the TYPE_ strings are
	 * package-private and are candidate values for the shareType argument.
	 */
	public static class ShareItem {
		static final String TYPE_WX_FRIEND = "wechat_friend";
		static final String TYPE_WX_TIME_LINE = "wechat_time_line";
		public String title;
		public String desc;
		public String link;
		public String imgUrl;
		public ShareItem() {
		}
		public ShareItem(String title, String desc, String link, String imgUrl) {
			this.title = title;
			this.desc = desc;
			this.link = link;
			this.imgUrl = imgUrl;
		}
	}
	public static class AssiFunc {
		public static final int SHARE_GAME = 1001;
		public static final int SHARE_IMG = 1002;
		public static final int NOTICE = 2001;
		public static final int SHOW_PIC = 2002;
		public static final int SHOW_OCS = 2003;
		public static final int WEB_USER = 3001;
		public static final int WEB_BBS = 3002;
		public static final int WEB_CHARGE = 3003;
		public static final int WEB_HOME = 3004;
		public static final int WEB_ACTIVITY = 3005;
		public static final int WEB_GIFT = 3006;
		public static final int MENU_HIDE = 4001;
		public static final int SHOW_SOCIETY = 5001;
		
		/**
		 * Maps an AssiFunc id to a Chinese label for UI buttons, for example 3002 gives "论坛"; any
		 * id not listed falls to the default branch and gets the fallback label, so callers always
		 * receive a non-null string.
		 */
		public static String getNameById(int id){
			switch (id) {
			case WEB_ACTIVITY:
				return "活动";
			case SHARE_GAME:
				return "分享游戏";
			case NOTICE:
				return "通知";
			case WEB_CHARGE:
				return "充值";
			case MENU_HIDE:
				return "隐藏";
			case WEB_HOME:
				return "官网";
			case WEB_USER:
				return "个人中心";
			case SHOW_PIC:
				return "图片";
			case SHARE_IMG:
				return "分享图片";
			case WEB_GIFT:
				return "礼包";
			case SHOW_SOCIETY:
				return "圈子";
			case WEB_BBS:
				return "论坛";
			case SHOW_OCS:
				return "客服";
			default:
				break;
			}
			
			return "新东西?";
		}
	}
	
	/**
	 * 分享
	 * @param item 待分享信息
	 * @param shareType 分享类型
	 * @param listener 回调
	 * 
	 * */
	public static void share(Activity activity, ShareItem item, String shareType, SsjjFNListener listener) {
		SsjjFNParams params = new SsjjFNParams();
		// A null item is replaced by an empty ShareItem so the field reads below yield nulls
		// instead of throwing.
		if(item == null)
			item = new ShareItem();
		params.add(PARAM_KEY_SHARE_ITEM_TITLE, item.title);
		params.add(PARAM_KEY_SHARE_ITEM_DESC, item.desc);
		params.add(PARAM_KEY_SHARE_ITEM_LINK, item.link);
		params.add(PARAM_KEY_SHARE_ITEM_IMAGE_PATH, item.imgUrl);
		params.add(PARAM_KEY_SHARE_TYPE, shareType);
		// The add-params key is always sent, with an empty string as its value.
		params.add(PARAM_KEY_SHARE_ITEM_IS_ADD_PARMS, "");
		SsjjFNSpecial.getInstance().invoke(activity, API_4399Share, params, listener);
	}
	/**
	 * Share key constants are static, so declaring them after share() does not affect their use
	 * there.
	 */
	public static final String PARAM_KEY_SHARE_ITEM_TITLE = "4399_param_share_item_title";
	public static final String PARAM_KEY_SHARE_ITEM_DESC = "4399_param_share_item_desc";
	public static final String PARAM_KEY_SHARE_ITEM_LINK = "4399_param_share_item_link";
	public static final String PARAM_KEY_SHARE_ITEM_IMAGE_PATH = "4399_param_share_item_image_path";
	public static final String PARAM_KEY_SHARE_TYPE = "4399_param_share_type";
	public static final String PARAM_KEY_SHARE_ITEM_IS_ADD_PARMS = "4399_param_share_item_is_add_params";
	
	private void doForFuncList(Object obj) {
		SparseArray<OnClickListener> sas = null;
		if(obj instanceof SparseArray) {
			sas = (SparseArray<OnClickListener>)obj;
		}
		int N = 0;
		// The size is assigned inside the condition only when sas is non-null, because the ||
		// short-circuits; a non-SparseArray or empty input returns early.
		if(sas == null || (N = sas.size()) <= 0) {
			
			return;
		}
		OnClickListener listener = sas.get(AssiFunc.SHARE_GAME);
	}
	
}

/*
 * Builds and sends WeChat share requests through the WeChat OpenAPI. It can also share by
 * launching WeChat's timeline activity directly with an ACTION_SEND intent. The single instance
 * from getInstance holds the IWXAPI, which stays null until init creates it, hands it to
 * ShareWechatCallback and registers the app id. Every method that uses mApi needs init to have run
 * first. The share* and jumpToBizProfile methods only build a request with a transaction id, and
 * the caller passes it to send.
 */
package com.lanvelor.evdevan.share.wechat;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.lanvelor.evdevan.core.LogUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbiz.JumpToBizProfile;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.sdk.modelmsg.WXFileObject;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Random;

/**
 * 微信分享
 */
public class ShareWechat {

	/**
	 * Prefix of every transaction id produced by buildTransaction.
	 */
	public static final String FN_TAG = "fn_" ;
	/** 支持分享到朋友圈的最低微信API版本 */
	public static final int TIMELINE_SUPPORTED_VERSION =0x21020001;

	/**
	 * File and image payloads must be strictly below this 10 MiB (10485760 bytes) limit.
	 */
	private static final int SIZE_10M =10*1024*1024;
	/**
	 * Thumbnails may be up to and including 32768 bytes; checkThumbData rejects only larger ones.
	 */
	private static final int SIZE_32K =32*1024;

	/**
	 * Created lazily inside getInstance under the class lock.
	 */
	private static ShareWechat mShareWechat = null;
	/**
	 * 微信OpenApi接口实例
	 */
	private IWXAPI mApi = null;
	/**
	 * Supplies the random suffix of transaction ids.
	 */
	private Random mRandom = new Random() ;

	/**
	 * @function 获取唯一实例
	 * @return 唯一实例
	 */
	public static ShareWechat getInstance() {
		// Locking on the class object makes the null check and creation one step, so concurrent
		// first calls still get one instance.
		synchronized (ShareWechat.class) {
			if (mShareWechat == null) {
				mShareWechat = new ShareWechat();
			}

			return mShareWechat;
		}
	}

	private ShareWechat() {

	}

	/**
	 * @function 根据得到的不同的类型，创建不同的key, 所有分享的key
	 * @param type
	 * 		分享的类型
	 * @return 返回不同的key所对应的value
	 */
	private String buildTransaction(String type) {
		// The id is the prefix, then the type (if any), then the current milliseconds, then a
		// random 0–3 zero-padded to four digits. For example, type "text_", millis 123 and a draw
		// of 2 give "fn_text_1230002". A null type gives "fn_" followed by the millis and the
		// suffix.
		return FN_TAG + (type == null ? String.valueOf(System.currentTimeMillis()): type + System.currentTimeMillis())+ String.format("%04d",mRandom.nextInt(4));
	}

	private boolean checkFileData(byte[] fileData){
		if (fileData == null) {
			LogUtil.e("#### fileData = null!");
			return false;
		} else if (fileData.length >= SIZE_10M) {
			LogUtil.e("#### fileData.length must less than 10M!, "+fileData.length+"B");
			return false;
		}
		return true;
	}

	private boolean checkImageData(byte[] imageData){
		if (imageData == null) {
			LogUtil.e("#### imageData = null!");
			return false;
		} else if (imageData.length >= SIZE_10M) {
			LogUtil.e("#### imageData.length must less than 10M!, "+imageData.length+"B");
			return false;
		}
		return true;
	}

	/**
	 * @function 查看是否安装了某个软件
	 * @param context
	 * 		上下文
	 * @param packageName
	 * 		包名
	 * @return
	 * 		true：成功；false：失败
	 */
	private boolean checkPackage(Context context, String packageName) {
		PackageManager pm = context.getPackageManager();
		PackageInfo info = null;
		try {
			// getPackageInfo throws NameNotFoundException for an absent package, which is the
			// usual false path; the null check is an extra guard.
			info = pm.getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		return (info != null);
	}

	private boolean checkThumbData(byte[] thumbData){
		if (thumbData == null) {
			LogUtil.e("#### thumbData = null!");
			return false;
		} else if (thumbData.length > SIZE_32K) {
			LogUtil.e("#### thumbData.length must less than 32k!, "+thumbData.length+"B");
			return false;
		}
		return true;
	}

	private boolean shareByIntent(Activity context, Intent intent) {
		if(!checkPackage(context, "com.tencent.mm"))
		{
			return false;
		}
		// The explicit component targets WeChat's timeline share screen, so no chooser appears and
		// the intent goes only there.
		final ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
		intent.setAction(Intent.ACTION_SEND);
		intent.setComponent(comp);
		// True means only that the activity was started, not that the user completed the share.
		context.startActivity(intent);
		return true;
	}


	/**
	 * @function		判断当前微信版本是否支持分享到朋友圈
	 * @return		true：成功；false：失败
	 */
	public boolean checkIsSupportMoments()
	{
		//判断当前微信版本是否支持分享到朋友圈
		int wxsdkVersion = mApi.getWXAppSupportAPI();
		// mApi must already exist from init; a reported level at or above
		// TIMELINE_SUPPORTED_VERSION counts as supported.
		if (wxsdkVersion >= TIMELINE_SUPPORTED_VERSION)
		{
			return true;
		}
		return false;
	}

	/**
	 * @function		微信是否安装
	 * @return boolean
	 */
	public boolean checkWxInstalled()
	{
		//微信是否安装
		return mApi.isWXAppInstalled();
	}


	/**
	 * Must run before any method that uses mApi. The callback receives the same API object, and
	 * then the app id is registered with WeChat. The registration result is not passed back to the
	 * caller.
	 */
	protected void init(Activity activty,String weChatAppID){

		mApi = WXAPIFactory.createWXAPI(activty, weChatAppID, false);

		ShareWechatCallback.getInstance().init(activty, mApi);

		// 将该app注册到微信
		regToAttachmentBar(weChatAppID);

	}

	/**
	 * @function		跳转到特定公众号
	 * @param toUserName
	 * 					目标公众号的用户名
	 * @param extMsg
	 * 					附加信息
	 * @return JumpToBizProfile.Req
	 */
	public JumpToBizProfile.Req jumpToBizProfile(String toUserName,String extMsg) {

		JumpToBizProfile.Req req = new JumpToBizProfile.Req();
    	req.toUserName = toUserName;
    	req.profileType = JumpToBizProfile.JUMP_TO_NORMAL_BIZ_PROFILE;
    	req.extMsg = extMsg;
		// The request is only built; the caller sends it with send.
		req.transaction = buildTransaction("biz_");
    	return req;
	}

	/**
	 * @function 将应用的appId注册到微信
	 * @return true:成功；false：失败
	 */
	public boolean regToAttachmentBar(String weChatAppID) {
		// Returns the registerApp result; init calls this with the same app id.
		return mApi.registerApp(weChatAppID);
	}


	/**
	   * @param req
	 		要发送的请求
	   * @function 发送请求到微信, 等待微信返回onResp
	   * @return true:成功；false：失败
	   */
	public boolean send(final BaseReq req) {

		// Hands any request built here straight to the API; requires init to have created mApi.
		return mApi.sendReq(req);
	}

	public SendMessageToWX.Req shareApp(String title,String description,byte[] thumbData,String ext){

		// The result is not used: a null or oversized thumbnail is logged and still placed in the
		// message.
		checkThumbData(thumbData);

		WXAppExtendObject appData = new WXAppExtendObject();

		// Concatenating with an empty string turns a null ext into the text "null".
		appData.extInfo = ext + "";

		WXMediaMessage msg = new WXMediaMessage();

		msg.thumbData = thumbData;
		msg.title = title;
		msg.description = description;
		msg.mediaObject = appData;

		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("app_");
		req.message = msg;
		return req;
	}

	/**
	   * @param title 分享标题
	   * @param description 分享描述
	   * @param fileData 分享的文件数据
	   * @param thumbData 缩略图
	   * @function 
	   * 		将字节数组分享到微信
	   * @return SendMessageToWX.Req
	   */
	public SendMessageToWX.Req shareFile(String title , String description , byte[] fileData,byte[] thumbData) {

		// Both checks only log; the request below is built whatever they return.
		checkFileData(fileData);
		checkThumbData(thumbData);

		WXFileObject fileobj = new WXFileObject();
		fileobj.fileData = fileData;

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = fileobj;
		msg.description = description;
		msg.thumbData = thumbData;
		msg.title = title;

		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("file_");
		req.message = msg;

		return req;
	}

	/**
	   * @function 分享图片
	   * @return Msg
	   */
	public SendMessageToWX.Req shareImg(WXImageObject mediaObject,byte[] thumbData) {
		checkThumbData(thumbData);
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = mediaObject;
		// Every image share carries this fixed description whichever builder called shareImg.
		msg.description = "我的图片";
		msg.thumbData = thumbData;

		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("img_");
		req.message = msg;

		return req;
	}

	/**
	 * @param myActitity
	 *            Activity
	 * @param fileUri
	 *            uri
	 * @function 将uri指定的多媒体分享到微信
	 * @return 是否分享成功
	 */
	public boolean shareImgByIntent(Activity myActitity, Uri fileUri) {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_STREAM, fileUri);

		// Returns false without starting anything when the WeChat package is absent.
		return shareByIntent(myActitity, intent);
	}

	/**
	 * @param myActitity
	 *            Activity
	 * @param file
	 *            图片文件
	 * @function 将file指定的多媒体分享到微信
	 * @return 是否分享成功
	 */
	public boolean shareImgByIntent(Activity myActitity, String file) {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///" + file));

		return shareByIntent(myActitity, intent);
	}

	/**
	   * @param imageData 分享的图片
	   * @function 
	   * 		将字节数组分享到微信
	   * @return SendMessageToWX.Req
	   */
	public SendMessageToWX.Req shareImgData(byte[] imageData,byte[] thumbData) {

		// 初始化一个WXImageObject对象
		WXImageObject image = new WXImageObject();
		image.imageData = imageData;
		return shareImg(image,thumbData);
	}

	/**
	   * @param imagePath 分享的图片路径
	   * @function 
	   * 		将路径分享到微信
	   * @return SendMessageToWX.Req
	   */
	public SendMessageToWX.Req shareImgPath(String imagePath, byte[] thumbData) {

		// 初始化一个WXImageObject对象
		WXImageObject image = new WXImageObject();
		image.imagePath = imagePath;
		return shareImg(image,thumbData);
	}

	/**
	   * @param imagePath 分享的图片路径
	   * @param thumbData 缩略图
	   * @function 
	   * 		将路径分享到微信
	   * @return SendMessageToWX.Req
	   */
	public SendMessageToWX.Req shareImgUrl(String imagePath,final byte[] thumbData) {
		// 初始化一个WXImageObject对象
		WXImageObject image = new WXImageObject();
		// Stores the string as imagePath, the same field shareImgPath sets, so both methods build
		// the same request.
		image.imagePath = imagePath;

		return shareImg(image,thumbData);
	}

	/**
	 * @param myActitity
	 *            Activity
	 * @param file
	 *            图片文件
	 * @function 将图片分享到微信
	 * @return 是否分享成功
	 */
	public boolean shareImgWithTextByIntent(Activity myActitity, String file,String description) {
		Intent intent = new Intent();
		intent.setType("image/*");
		// The description travels as an extra under this key, next to the image stream.
		intent.putExtra("Kdescription", description);
		intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///" + file));

		return shareByIntent(myActitity, intent);
	}



	/**
	   * @function   将所给的链接分享到微信
	   * @param  link 链接
	   * @param  title 链接标题
	   * @param  desc 链接描述
	   * @param  thumbData 链接图标
	   * @return SendMessageToWX.Req
	   */
	public SendMessageToWX.Req shareLink(String link,String title,String desc,final byte[] thumbData) {

		// A failing thumbnail is only logged; the link message is built with it anyway.
		checkThumbData(thumbData);

    	WXWebpageObject wpo = new WXWebpageObject();
    	wpo.webpageUrl = link;
    	WXMediaMessage msg = new WXMediaMessage(wpo);

    	msg.title = title;
    	msg.description = desc;
    	msg.thumbData = thumbData;

    	SendMessageToWX.Req req = new SendMessageToWX.Req();
    	req.transaction = buildTransaction("link_");
    	req.message = msg;
    	return req;
	}

	/**
	   * @param desc 分享的文字
	   * @function 
	   * 		将文字分享到微信
	   * @return SendMessageToWX.Req
	   */
	public SendMessageToWX.Req shareText(String desc) {

		// 初始化一个WXTextObject对象
		WXTextObject textObj = new WXTextObject();
		textObj.text = desc;

		// 用WXTextObject对象初始化一个WXMediaMessage对象
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		// The same string fills both the text object and the message description.
		msg.description = desc;

		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("text_");
		req.message = msg;

		return req;
	}

	/**
	 * @param myActitity
	 *            Activity
	 * @param text
	 *            分享的文字
	 * @function 将文字分享到微信
	 * @return 是否分享成功
	 */
	public boolean shareTextByIntent(Activity myActitity, String text) {
		Intent intent = new Intent();
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);

		// Sends plain text to the timeline screen through shareByIntent; returns false when WeChat
		// is not installed.
		return shareByIntent(myActitity, intent);
	}

	/** 
	* @function		将app从微信附件栏注销
	* @return 		void
	*/ 
	public void unregFromAttachmentBar() {

		// 将app从微信附件栏注销
		mApi.unregisterApp();
	}
	
}

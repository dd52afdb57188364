/*
 * Entry point that shows an editor dialog for adding text to a share image. mergeTextToImage reads
 * the paths and options from the parameters and decodes both bitmaps. It then builds a
 * SharePageView around copies of the text configs and shows that view in a borderless dialog. When
 * the user shares, the view renders the final bitmap, which is saved as a JPEG, and the listener
 * gets the saved path. Any bad input ends the call with code 1 before a dialog is made.
 */
package com.lanvelor.evdevan.core.share.page;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.lanvelor.evdevan.core.FNInfo;
import com.lanvelor.evdevan.core.LogUtil;
import com.lanvelor.evdevan.core.SsjjFNListener;
import com.lanvelor.evdevan.core.SsjjFNParams;
import com.lanvelor.evdevan.core.update.util.ScreenUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 分享页面界面，分两种类型，一种是随机配文，一种是自定义文本
 */
public class SharePage {
	
	public static final int TYPE_SELECT = 0;
	public static final int TYPE_RANDOM = 1;
	
	private SharePage(){}
	
	private static SharePage mSharePage = null;
	
	/**
	 * Made on the first call and reused after that; the instance holds no state.
	 */
	public static SharePage getInstance(){
		if(mSharePage == null){
			mSharePage = new SharePage();
		}
		return mSharePage;
	}
	
	/**
	 * 合成文本到图片
	 * @param activity 当前活动
	 * @param params	参数：图片保存路径 savePath ， 背景图片保存路径 shareBgPath ， 待处理图片保存路径 shareImagePath， 分享类型 type， 自定义文本个数 maxTextCount， dialogW dialogH 对话框宽高
	 * @param listener  监听回调
	 * @param configs  配置项
	 */
	public void mergeTextToImage(final Context activity, final SsjjFNParams params, final SsjjFNListener listener,List<SharePageConfig> configs){
		
		//获取资源
		SharePageRes.init(activity);
		ScreenUtil.init(activity);
		
		//这里需要深拷贝
		List<SharePageConfig> cfgs = new ArrayList<SharePageConfig>(configs.size());
		
		// Copies five fields into new objects, so edits made by the view do not reach the caller's
		// configs; a null configs list throws at size() above.
		copyCfgList(configs, cfgs);
		
		Bitmap bmp = null;
		Bitmap bgBmp = null;
		
		// The background is checked first, and both image paths are required: each missing or
		// undecodable path logs an error, reports code 1 with empty params, and returns.
		String bgPath = params.get("shareBgPath");
		if(bgPath == null){
			String msg = "shareBgPath 字段不能为空";
			LogUtil.e(msg);
			
			if(listener != null){
				listener.onCallback(1, msg, new SsjjFNParams());
			}
			
			return ;
		}else{
			bgBmp = BitmapFactory.decodeFile(bgPath);
			
			if(bgBmp == null){
				String msg = "shareBgPath 不是有效的图片文件路径";
				LogUtil.e(msg);
				
				if(listener != null){
					listener.onCallback(1, msg, new SsjjFNParams());
				}
				
				return ;
			}
		}
		
		String sharePath = params.get("shareImagePath");
		if(sharePath != null){
			bmp = BitmapFactory.decodeFile(sharePath);
			
			if(bmp == null){
				String msg = "shareImagePath 不是有效的图片文件路径";
				LogUtil.e(msg);
				
				if(listener != null){
					listener.onCallback(1, msg, new SsjjFNParams());
				}
				
				return ;
			}
		}else{
			String msg = "shareImagePath 字段不能为空";
			LogUtil.e(msg);
			
			if(listener != null){
				listener.onCallback(1, msg, new SsjjFNParams());
			}
			
			return ;
		}
		
		//获取自定义文本个数
		int maxTextCount = 5;
		try{
			// A missing or non-numeric value makes parseInt throw, which keeps the default of 5.
			maxTextCount = Integer.parseInt(params.get("maxTextCount"));
		}catch (Exception e) {
		}
		
		//分享类型
		int type = 0;
		try{
			// A missing or unparseable type stays 0, which is TYPE_SELECT; a number such as 2
			// parses but fails the check below and ends with code 1.
			type = Integer.parseInt(params.get("type"));
			
			if(type != TYPE_SELECT && type != TYPE_RANDOM){
				String msg = "非法分享文案类型type：" + type;
				LogUtil.e(msg);
				
				if(listener == null){
					return ;
				}
				
				listener.onCallback(1, msg, new SsjjFNParams());
				return ;
			}
			
		}catch (Exception e) {
		}
		
		
		final SharePageView sharePageView = new SharePageView(activity, cfgs, type);
		sharePageView.setCustomTextCount(maxTextCount);
		sharePageView.setShareImage(bmp);
		if(bgBmp != null){
			sharePageView.setBackground(bgBmp);
		}
		
		int dlgW = 0;
		int dlgH = 0;
		
		try {
			// The sizes are given in dp. If either one is missing or bad, both become 0: with
			// dialogW "300" and no dialogH, dlgW is computed and then reset, and the dialog opens
			// full screen.
			dlgW = ScreenUtil.dpiToPx(Integer.parseInt(params.get("dialogW")));
			dlgH = ScreenUtil.dpiToPx(Integer.parseInt(params.get("dialogH")));
		} catch (Exception e) {
			dlgW = 0;
			dlgH = 0;
		}

		LogUtil.i("dlgW:" + dlgW + ", dlgH:" + dlgH);
		
		final Dialog dlg = getDialog(activity, sharePageView, dlgW, dlgH);
		sharePageView.setSharePageListener(new SharePageView.SharePageListener() {
			
			@Override
			public void onShare(List<String> content) {
				
				if(listener != null){
					// The image is rendered and saved only when a listener is set, so with no
					// listener a share tap leaves the dialog open.
					Bitmap result = sharePageView.genShareImage();
					
					//修改保存路径
					String finalSavePath = params.get("savePath");
					// A blank path, or the literal "null" in any case, falls back to a
					// time-stamped file name under external storage.
					if(!isNotEmpty(finalSavePath)){
						finalSavePath = Environment.getExternalStorageDirectory() + "/game_share/p" + 
								FNInfo.getFNGid() + "_" + System.currentTimeMillis() + ".jpg";
					}
					
					// A write error ends the editor with code 1 instead of a path to a broken file.
					if(saveImage(finalSavePath, result) == null){
						listener.onCallback(1, "保存图片失败", new SsjjFNParams());
						dlg.dismiss();
						return ;
					}
					
					SsjjFNParams params = new SsjjFNParams();
					params.add("savePath", finalSavePath);
					
					// Callback codes: 0 shared, 1 parameter or save error, 2 back pressed.
					listener.onCallback(0, "", params);
					
					dlg.dismiss();
				}
			}
			
			@Override
			public void onBack() {
				if(listener != null){
					listener.onCallback(2, "", new SsjjFNParams());
					
					dlg.dismiss();
				}
			}
		});
		
		dlg.show();
	}
	
	private <T> boolean isNotEmpty(List<T> list){
		return list != null && list.size() > 0;
	}
	
	/**
	 * Treats null, whitespace-only text and the word "null" in any case as empty.
	 */
	private boolean isNotEmpty(String src){
		return src != null && src.trim().length() > 0 && !"null".equalsIgnoreCase(src);
	}
	
	private void copyCfgList(List<SharePageConfig> src, List<SharePageConfig> dest){
		for (SharePageConfig cfg : src) {
			SharePageConfig scfg = new SharePageConfig();
			scfg.text = cfg.text;
			scfg.size = cfg.size;
			scfg.color = cfg.color;
			scfg.font = cfg.font;
			scfg.style = cfg.style;
			
			dest.add(scfg);
		}
	}
	
	/**
	 * Non-positive sizes, or a size larger than the screen in either dimension, give a full-screen
	 * window; otherwise the window uses the exact pixel size. The window has no title, a
	 * transparent background, no padding and is centred.
	 */
	private Dialog getDialog(final Context activity, View view, int width, int height){
		Dialog dlg = new Dialog(activity);
		
		Window window = dlg.getWindow();
		// Android requires window features to be requested before content is set, so this call
		// must stay ahead of setContentView.
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlg.setContentView(view);
		
		//设置全屏
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		
		//设置宽高
		if(width <= 0 || height <= 0){// 如果不大于0，设置成全屏
			layoutParams.width = WindowManager.LayoutParams.FILL_PARENT;
			layoutParams.height =  WindowManager.LayoutParams.FILL_PARENT;
		}else if(width > ScreenUtil.getScreenWidth() || height > ScreenUtil.getScreenHeight()){
			layoutParams.width = WindowManager.LayoutParams.FILL_PARENT;
			layoutParams.height =  WindowManager.LayoutParams.FILL_PARENT;
		} else{
			layoutParams.width = width;
			layoutParams.height = height;
		}
		
		layoutParams.gravity = Gravity.CENTER;// 设置重力
		layoutParams.horizontalMargin = 0.0f;
		layoutParams.verticalMargin = 0.0f;
		layoutParams.horizontalWeight = 0.0f;
		layoutParams.verticalWeight = 0.0f;
		layoutParams.alpha = 1.0f;
		
		window.setAttributes(layoutParams);
		window.setBackgroundDrawable(null);
		dlg.onWindowAttributesChanged(layoutParams);
		dlg.setCanceledOnTouchOutside(true);
		
		View decorView = window.getDecorView();
		decorView.setBackgroundColor(Color.TRANSPARENT);
		decorView.setPadding(0, 0, 0 ,0);
		
		return dlg;
	}
	
	/**
	 * Returns the path on success, or null for a blank path, a null bitmap or an IOException.
	 * Missing folders are created first, and the image is written as a JPEG at quality 100.
	 */
	private String saveImage(String path, Bitmap bitmap){
		if(!isNotEmpty(path)){
			return null;
		}
		
		if(bitmap == null){
			return null;
		}
		
		try {
			File saveFile = new File(path);
			// getParentFile() returns null for a bare file name, which has no folder to make.
			if(saveFile.getParentFile() != null && !saveFile.getParentFile().exists()){
				saveFile.getParentFile().mkdirs();
			}
			
			if(!saveFile.exists()){
				saveFile.createNewFile();
			}
			
			FileOutputStream fos = new FileOutputStream(saveFile);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				
				fos.flush();
			} finally {
				// The stream is closed even when compress or flush throws.
				fos.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		
		return path;
	}
}

/*
 * Test dialog with three buttons that exercise the assistant function list, picture upload and
 * QR-code login through FNSpecialApi4399. Each click first asks SsjjFNSpecial whether the API is
 * supported and returns silently if not; callbacks then show toasts or write logs. A successful
 * list fetch fills mLlContainer with one button per returned function, each wired to the listener
 * supplied by the SDK. A successful QR login opens a confirm dialog whose positive button calls
 * confirmQRCodeLogin, so confirmation can only follow a successful login.
 */
package com.lanvelor.evdevan.platform;

import android.app.Activity;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.lanvelor.evdevan.core.SsjjFNListener;
import com.lanvelor.evdevan.core.SsjjFNParams;
import com.lanvelor.evdevan.core.SsjjFNSpecial;

/**
 * 测试4399扩展功能<br>
 * 内包含：小助手功能支持列表、图片上传功能、扫码登录功能
 * */
public class FNTestDialog4399 extends Dialog implements OnClickListener {
	private static final String TAG = "FNTestDialog4399";
	/**
	 * Used as the context for toasts, dynamic buttons and every SDK call.
	 */
	private Activity mAcitivity;
	/**
	 * Flipped on each upload click, so compression alternates: the first upload sends true, the
	 * second false.
	 */
	private boolean isShrink;
	private Button btnOpenZHW;
	private Button mBtnQRCScan;
	private Button mBtnUpload;
	private LinearLayout mLlContainer;
	/**
	 * Shared layout params for every button, created in initDialog; createBtnByList relies on it,
	 * which the constructor guarantees by calling initDialog.
	 */
	private LinearLayout.LayoutParams lpLl;
	private Toast mToast;
	/**扫码登录测试地址*/
	private String qrcUrl = "http://www.4399.cn/app-wap-qd-login4399.html?p=24f7b8a7-65e7-4c64-807e-b7a13fa778d5_1444815695415_737eb21d";
	/**上传图片测试地址*/
	private String uploadPic = "/mnt/sdcard/upload4399.png";
	public FNTestDialog4399(Context context) {
		super(context);
		// The context must be an Activity; any other Context makes this cast throw
		// ClassCastException.
		mAcitivity = (Activity)context;
		initDialog(context);
	}

	private void doForFuncList(Object obj) {
		SparseArray<View.OnClickListener> sas = null;
		if(obj instanceof SparseArray) {
			sas = (SparseArray<View.OnClickListener>)obj;
		}
		int N = 0;
		if(sas == null || (N = sas.size()) <= 0) {
			
			return;
		}
		View.OnClickListener listener = sas.get(FNSpecialApi4399.AssiFunc.SHARE_GAME);
	}

	private void initDialog(Context context) {
		ScrollView scrollView = new ScrollView(context);
		scrollView.setBackgroundColor(Color.GRAY);
		LinearLayout llMain = new LinearLayout(context);
		llMain.setOrientation(LinearLayout.VERTICAL);
		// Content is sized 200x200 dp; at density 2.0 that is 400x400 px.
		LayoutParams lpLlMain = new LayoutParams(dip2px(200), dip2px(200));
		lpLl = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpLl.gravity = Gravity.CENTER_HORIZONTAL;
		
		btnOpenZHW = new Button(context);
		btnOpenZHW.setText("获取小助手功能支持列表");
		btnOpenZHW.setOnClickListener(this);
		llMain.addView(btnOpenZHW, lpLl);
		
		mBtnUpload = new Button(context);
		mBtnUpload.setText("图片上传");
		mBtnUpload.setOnClickListener(this);
		llMain.addView(mBtnUpload, lpLl);
		
		mBtnQRCScan = new Button(context);
		mBtnQRCScan.setText("扫码登录");
		mBtnQRCScan.setOnClickListener(this);
		llMain.addView(mBtnQRCScan, lpLl);
		
		// Empty holder that createBtnByList refills with one button per supported assistant
		// function.
		mLlContainer = new LinearLayout(context);
		mLlContainer.setOrientation(LinearLayout.VERTICAL);
		llMain.addView(mLlContainer, lpLl);
		
		scrollView.addView(llMain, lpLlMain);
		setContentView(scrollView);
		setCancelable(true);
		setCanceledOnTouchOutside(true);
	}
	
	/**
	 * Cancelling the previous toast makes rapid messages replace each other instead of queueing.
	 */
	private void toast(String msg) {
		if(mToast!= null) {
			mToast.cancel();
		}
		mToast = Toast.makeText(mAcitivity, msg, Toast.LENGTH_SHORT);
		mToast.show();
	}
	protected void createBtnByList(Object obj) {
		// Cleared first so repeated fetches replace the old buttons rather than appending
		// duplicates.
		mLlContainer.removeAllViews();
		SparseArray<View.OnClickListener> sas = null;
		if(obj instanceof SparseArray) {
			sas = (SparseArray<View.OnClickListener>)obj;
		}
		int N = 0;
		// A null, non-SparseArray or empty result shows "support 0" and leaves the container
		// empty.
		if(sas == null || (N = sas.size()) == 0) {
			toast("support 0");
			return;
		}
		for(int i = 0; i < N; i++) {
			Button btn = new Button(mAcitivity);
			// keyAt gives the AssiFunc id used for the label, and the matching valueAt listener
			// from the SDK handles the click directly.
			btn.setText(FNSpecialApi4399.AssiFunc.getNameById(sas.keyAt(i)));
			View.OnClickListener listener = sas.valueAt(i);
			btn.setOnClickListener(listener);
			mLlContainer.addView(btn, lpLl);
		}
		
	}
	public int dip2px(int dip) {
		// Adding 0.5 before truncation rounds to the nearest pixel: 201 dp at density 1.5 is
		// 301.5, which becomes 302.
		return (int) (dip * getContext().getResources().getDisplayMetrics().density + 0.5f);
	}
	
	@Override
	public void onClick(View v) {
		if(btnOpenZHW == v) {
			if(!SsjjFNSpecial.getInstance().isSurportApi(FNSpecialApi4399.API_4399CheckAssiSupportFunc))
					return;
			FNSpecialApi4399.getAssiSupportFuncs(mAcitivity, new SsjjFNListener() {
				@Override
				public void onCallback(int code, String desc,
						SsjjFNParams params) {
					switch (code) {
					case FNSpecialApi4399.CODE_FAILED:
						toast(desc);
						break;
					// After the toast this case falls through into default, which only breaks.
					case FNSpecialApi4399.CODE_SUCCEED:
						toast(desc);
						// The function list is an object value, so it is read with getObj rather
						// than get.
						Object obj = params.getObj(FNSpecialApi4399.KEY_ASSI_FUNCS);
						createBtnByList(obj);
					default:
						break;
					}
				}
			});
		} else if(mBtnQRCScan == v) {
			
			if(!SsjjFNSpecial.getInstance().isSurportApi(FNSpecialApi4399.API_4399LoginByQRCodeFunc))
				return;
			FNSpecialApi4399.loginByQRCode(mAcitivity, qrcUrl,new SsjjFNListener() {
				@Override
				public void onCallback(int code, String desc,
						SsjjFNParams params) {
					switch (code) {
					case FNSpecialApi4399.CODE_FAILED:
						toast(desc);
						break;
					case FNSpecialApi4399.CODE_SUCCEED:
						showConfirmDialog();
					default:
						break;
					}
				}
			});
		} else if(mBtnUpload == v) {
			// Toggled before the support check, so the flag changes even when the upload API is
			// unsupported.
			isShrink = !isShrink;
			if(!SsjjFNSpecial.getInstance().isSurportApi(FNSpecialApi4399.API_4399UploadPictureFunc))
				return;
			FNSpecialApi4399.uploadPicture(mAcitivity, uploadPic, isShrink, new SsjjFNListener() {
				@Override
				public void onCallback(int code, String desc,
						SsjjFNParams params) {
					switch (code) {
					// Progress values are read as strings and logged as current/total.
					case FNSpecialApi4399.CODE_LOADING:
					{
						String total = params.get(FNSpecialApi4399.KEY_UPLOAD_LOADING_TOTAL_FUNCS);
						String current = params.get(FNSpecialApi4399.KEY_UPLOAD_LOADING_CURRENT_FUNCS);
						Log.i(TAG, "loading: " + desc + current + "/"+ total);
						break;
					}
					case FNSpecialApi4399.CODE_FAILED:
					{
						Log.i(TAG, "failed: " + desc);
						break;
					}
					case FNSpecialApi4399.CODE_CANCLE:
					{
						Log.i(TAG, "cancel: " + desc);
						break;
					}
					case FNSpecialApi4399.CODE_SUCCEED:
					{
						Log.i(TAG, "succeed: " + desc);
						break;
					}
					default:
						break;
					}
				}
			});
		}
	}
	
	
	public int px2dip(int px) {
		 // Inverse of dip2px with the same rounding: 300 px at density 1.5 gives 200.
		 return (int)(px / getContext().getResources().getDisplayMetrics().density + 0.5F);
	 }

	protected void showConfirmDialog() {
		// If confirmation is unsupported, no dialog appears and the login stays unconfirmed.
		if(!SsjjFNSpecial.getInstance().isSurportApi(FNSpecialApi4399.API_4399ConfirmQRCodeLoginFunc))
			return;
		Builder onDialog = new Builder(mAcitivity);
		onDialog.setPositiveButton("确认登录", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				FNSpecialApi4399.confirmQRCodeLogin(mAcitivity, new SsjjFNListener() {
					
					@Override
					public void onCallback(int code, String desc,
							SsjjFNParams params) {
						switch (code) {
						case FNSpecialApi4399.CODE_FAILED:
						{
							toast(desc);
							break;
						}
						case FNSpecialApi4399.CODE_SUCCEED:
							toast("扫码登录成功");
							break;

						default:
							break;
						}
					}
				});
			}
		});
		onDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancelling only dismisses the dialog; no SDK call is made.
				dialog.dismiss();
			}
		});
		onDialog.show();
		
	}
	
}

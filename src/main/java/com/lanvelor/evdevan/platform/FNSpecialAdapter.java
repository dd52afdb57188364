/*
 * Serves four special APIs through the Welvaren platform, chosen by api name in invoke: listing
 * the assistant functions, QR-code login, confirming a QR login and uploading a picture. Results
 * reach the game's SsjjFNListener as numbered codes, and two adapters translate the platform's
 * dialog and upload callbacks into them. An unknown api name does nothing in invoke.
 */
package com.lanvelor.evdevan.platform;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;

import com.lanvelor.evdevan.core.SsjjFNListener;
import com.lanvelor.evdevan.core.SsjjFNParams;
import com.lanvelor.evdevan.core.SsjjFNSpecialAdapter;
import com.welvaren.net.DialogError;
import com.welvaren.net.Welvaren;
import com.welvaren.net.WelvarenDialogListener;
import com.welvaren.net.WelvarenException;
import com.welvaren.net.WelvarenUploadPictureListener;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * 4399 特殊接口，接入 Welvaren；其他平台的接口不支持
 */
public class FNSpecialAdapter extends SsjjFNSpecialAdapter {

	/** 小助手的功能，每项由平台插件打开 */
	private static final int[] ASSI_FUNCS = {
			FNSpecialApi4399.AssiFunc.SHARE_GAME, FNSpecialApi4399.AssiFunc.SHARE_IMG,
			FNSpecialApi4399.AssiFunc.NOTICE, FNSpecialApi4399.AssiFunc.SHOW_PIC,
			FNSpecialApi4399.AssiFunc.SHOW_OCS, FNSpecialApi4399.AssiFunc.WEB_USER,
			FNSpecialApi4399.AssiFunc.WEB_BBS, FNSpecialApi4399.AssiFunc.WEB_CHARGE,
			FNSpecialApi4399.AssiFunc.WEB_HOME, FNSpecialApi4399.AssiFunc.WEB_ACTIVITY,
			FNSpecialApi4399.AssiFunc.WEB_GIFT, FNSpecialApi4399.AssiFunc.MENU_HIDE,
			FNSpecialApi4399.AssiFunc.SHOW_SOCIETY};

	public FNSpecialAdapter() {
	}

	@Override
	public boolean isSurportApi(String api) {
		return isIn(api, FNSpecialApi4399.API_4399CheckAssiSupportFunc,
				FNSpecialApi4399.API_4399LoginByQRCodeFunc,
				FNSpecialApi4399.API_4399ConfirmQRCodeLoginFunc,
				FNSpecialApi4399.API_4399UploadPictureFunc);
	}

	@Override
	public void invoke(final Activity activity, String api, SsjjFNParams params, SsjjFNListener listener) {
		if (FNSpecialApi4399.API_4399CheckAssiSupportFunc.equals(api)) {
			// Each assistant function id maps to a click listener that opens that item; the loop
			// variable is final, so each closure keeps its own id.
			SparseArray<View.OnClickListener> funcs = new SparseArray<View.OnClickListener>();
			for (final int id : ASSI_FUNCS) {
				funcs.put(id, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Welvaren.getInstance().showSupportItem(activity, id);
					}
				});
			}
			SsjjFNParams result = new SsjjFNParams();
			result.addObj(FNSpecialApi4399.KEY_ASSI_FUNCS, funcs);
			// The message carries the count, "support 13" when all thirteen ids differ, since
			// equal ids would share one entry.
			listener.onCallback(FNSpecialApi4399.CODE_4399_GET_ASSI_SUPPORT_LIST_SUCCEED, "support " + funcs.size(), result);
		} else if (FNSpecialApi4399.API_4399LoginByQRCodeFunc.equals(api)) {
			// Both QR calls use toDialogListener, so a finished login reports CODE_SUCCEED without
			// the platform's bundle.
			Welvaren.getInstance().loginByQRCode(activity, params.get(FNSpecialApi4399.PARAM_KEY_QRC_URL),
					toDialogListener(listener));
		} else if (FNSpecialApi4399.API_4399ConfirmQRCodeLoginFunc.equals(api)) {
			Welvaren.getInstance().confirmQRCodeLogin(activity, toDialogListener(listener));
		} else if (FNSpecialApi4399.API_4399UploadPictureFunc.equals(api)) {
			// Shrink is on only when the parameter is exactly Boolean.TRUE; a missing value or a
			// string means no shrink.
			uploadPicture(activity, params.getObj(FNSpecialApi4399.PARAM_KEY_UPLOAD_PICTURE),
					Boolean.TRUE.equals(params.getObj(FNSpecialApi4399.PARAM_KEY_UPLOAD_IS_SHRINK)), listener);
		}
	}

	/**
	 * 图片可以是路径、Uri、Bitmap 或 byte[]；压缩时先转成 JPEG
	 */
	private void uploadPicture(Activity activity, Object picture, boolean isShrink, SsjjFNListener listener) {
		WelvarenUploadPictureListener l = toUploadListener(listener);
		// Only a path is decoded for shrinking; a path that fails to decode stays a path and is
		// uploaded as the file is.
		if (isShrink && picture instanceof String) {
			Bitmap bitmap = BitmapFactory.decodeFile((String) picture);
			if (bitmap != null) {
				picture = bitmap;
			}
		}
		if (picture instanceof Bitmap) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			((Bitmap) picture).compress(Bitmap.CompressFormat.JPEG, isShrink ? 60 : 100, out);
			picture = out.toByteArray();
		}
		if (picture instanceof String) {
			Welvaren.getInstance().uploadPicture(activity, (String) picture, new File((String) picture).getName(), l);
		} else if (picture instanceof Uri) {
			Welvaren.getInstance().uploadPicture(activity, (Uri) picture, ((Uri) picture).getLastPathSegment(), l);
		} else if (picture instanceof byte[]) {
			// Bytes carry no file name, so the current time in milliseconds plus ".jpg" is used.
			Welvaren.getInstance().uploadPicture(activity, (byte[]) picture, System.currentTimeMillis() + ".jpg", l);
		} else {
			// Any other type, null included, fails with the value shown in the message.
			listener.onCallback(FNSpecialApi4399.CODE_FAILED, "picture: " + picture, null);
		}
	}

	private WelvarenDialogListener toDialogListener(final SsjjFNListener listener) {
		return new WelvarenDialogListener() {
			@Override
			public void onComplete(Bundle values) {
				// The platform's bundle is dropped; only the code is reported.
				listener.onCallback(FNSpecialApi4399.CODE_SUCCEED, "", null);
			}

			@Override
			public void onCancel() {
				listener.onCallback(FNSpecialApi4399.CODE_CANCLE, "cancel", null);
			}

			@Override
			public void onWelvarenException(WelvarenException e) {
				listener.onCallback(FNSpecialApi4399.CODE_FAILED, e.getMessage(), null);
			}

			@Override
			public void onError(DialogError e) {
				listener.onCallback(FNSpecialApi4399.CODE_FAILED, e.getMessage(), null);
			}
		};
	}

	private WelvarenUploadPictureListener toUploadListener(final SsjjFNListener listener) {
		return new WelvarenUploadPictureListener() {
			@Override
			public void onLoading(int current, int total) {
				SsjjFNParams params = new SsjjFNParams();
				// Progress values travel as strings under two keys, with CODE_LOADING and an empty
				// message.
				params.add(FNSpecialApi4399.KEY_UPLOAD_LOADING_TOTAL_FUNCS, "" + total);
				params.add(FNSpecialApi4399.KEY_UPLOAD_LOADING_CURRENT_FUNCS, "" + current);
				listener.onCallback(FNSpecialApi4399.CODE_LOADING, "", params);
			}

			@Override
			public void onSuccess(String url) {
				// The uploaded url is passed as the message, with no params.
				listener.onCallback(FNSpecialApi4399.CODE_SUCCEED, url, null);
			}

			@Override
			public void onFailure(String msg) {
				listener.onCallback(FNSpecialApi4399.CODE_FAILED, msg, null);
			}

			@Override
			public void onCancel() {
				listener.onCallback(FNSpecialApi4399.CODE_CANCLE, "cancel", null);
			}
		};
	}
}

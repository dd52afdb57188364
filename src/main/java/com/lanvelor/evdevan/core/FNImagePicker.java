/*
 * Lets the host activity get an image file path from the camera, the gallery or a crop activity
 * through a one-shot listener. Each pick method stores its listener, the activity and, where
 * relevant, the target path in the shared singleton, then starts an activity for result with its
 * own request code. The host must forward onActivityResult here. That method routes by request
 * code, calls onPick or onCancel once and clears that listener. Camera and crop report the path
 * the caller gave, while gallery results resolve the returned URI to a path.
 */
package com.lanvelor.evdevan.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;

public class FNImagePicker {

    /**
     * Options for the crop intent; a value of zero or less is left out, so the defaults ask for a
     * 1:1 aspect ratio with no fixed output size.
     */
    public static class CropOption {
    	public boolean crop = true;
    	
    	public int aspectX = 1;
    	public int aspectY = 1;
    	
    	public int outputX = 0;
    	public int outputY = 0;
    }
    
	/**
	 * These three codes tell this class's results apart from the host's own in onActivityResult.
	 */
	private final static int REQUEST_CODE_CAMERA = 439916788;
	private static final int REQUEST_CODE_CROP = 439916790;
	private final static int REQUEST_CODE_LOCAL = 439916789;

	private static FNImagePicker mFNImagePicker = new FNImagePicker();

	/**
	 * Kept so a gallery result can be resolved through its content resolver after the picker
	 * returns.
	 */
	private Activity mActivity = null;
	private String mImagePathForCamera = "";
	private String mImagePathForCrop = "";

	/**
	 * There is one listener per source, so camera, gallery and crop requests can be pending at
	 * once; a new request from the same source replaces the earlier listener.
	 */
	private FNImagePickerListener mPickCamera = null;
	private FNImagePickerListener mPickCrop = null;
	private FNImagePickerListener mPickLocal = null;

	private FNImagePicker() {
	}

	public static interface FNImagePickerListener {
		void onCancel();

		void onPick(String imagePath);
	}

	public static FNImagePicker getInstance() {
		return mFNImagePicker;
	}

	/**
	 * Reads the media DATA column for the URI; if that gives no row, a null path or a path that is
	 * not an existing file, the URI's own path is returned instead.
	 */
	private String getPathByUri(Activity activity, Uri uri) {
		String savePath = "";
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = activity.getContentResolver().query(uri, proj, null, null, null);

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				savePath = cursor.getString(cursor.getColumnIndex(proj[0]));
			}
			cursor.close();
		}
		if (savePath == null || !new File(savePath).exists()) {
			savePath = uri.getPath();
		}

		return savePath;
	}

	public static boolean hasSDCard() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	public static void toast(Context context, String message) {
		Toast.makeText(context, "" + message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Returns true only for this class's request codes with a result of OK or CANCELED, which
	 * tells the host the result was handled; any other result code returns false and leaves the
	 * listeners in place.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {

		boolean picked = false;
		if (resultCode == Activity.RESULT_OK) {

			switch (requestCode) {

			// The camera writes to the path given to pickImageFromCamera, so that path is reported
			// as it is, without checking the file.
			case REQUEST_CODE_CAMERA:
				LogUtil.log("pick image from camera: " + mImagePathForCamera);
				if (mPickCamera != null) {
					mPickCamera.onPick(mImagePathForCamera);
					mPickCamera = null;
				}
				picked = true;
				break;

			case REQUEST_CODE_LOCAL:
				String path = "";
				// A missing intent or URI still calls onPick, with an empty path, rather than
				// onCancel.
				if (data != null) {
					Uri originalUri = data.getData();
					if (originalUri != null) {
						path = getPathByUri(mActivity, originalUri);
					}
				}

				LogUtil.log("pick image from local: " + path);
				if (mPickLocal != null) {
					mPickLocal.onPick(path);
					mPickLocal = null;
				}
				picked = true;
				break;

			case REQUEST_CODE_CROP:

				LogUtil.log("pick image from crop: " + mImagePathForCrop);
				if (mPickCrop != null) {
					mPickCrop.onPick(mImagePathForCrop);
					mPickCrop = null;
				}
				picked = true;
				break;

			default:
				break;
			}

		} else if (resultCode == Activity.RESULT_CANCELED) {
			switch (requestCode) {
			case REQUEST_CODE_CAMERA:
				if (mPickCamera != null) {
					mPickCamera.onCancel();
					mPickCamera = null;
				}
				picked = true;
				break;

			case REQUEST_CODE_LOCAL:
				if (mPickLocal != null) {
					mPickLocal.onCancel();
					mPickLocal = null;
				}
				picked = true;
				break;

			case REQUEST_CODE_CROP:
				if (mPickCrop != null) {
					mPickCrop.onCancel();
					mPickCrop = null;
				}
				picked = true;
				break;
			default:
				break;

			}
		}
		if (picked) LogUtil.log("onActivityResult -> pick image true");
		return picked;
	}

	public void pickImageFromCamera(Activity activity, String savePath, FNImagePickerListener listener) {

		// Both checks show a toast and return before any state is stored, so the listener is never
		// called in these cases.
		if (!hasSDCard()) {
			toast(activity, "没有SD卡");
			return;
		}

		if (savePath == null || savePath.trim().length() == 0) {
			toast(activity, "拍照取消：保存路径为空");
			return;
		}

		mPickCamera = listener;
		mActivity = activity;
		mImagePathForCamera = savePath;

		File file = new File(mImagePathForCamera);
		// Creates the parent directories so the camera app can write the file there.
		file.getParentFile().mkdirs();

		Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		it.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		activity.startActivityForResult(it, REQUEST_CODE_CAMERA);
	}

	public void pickImageFromCrop(Activity activity, String originPath, String cropSavePath
			, CropOption cropOption, FNImagePickerListener listener) {

		mPickCrop = listener;
		mActivity = activity;
		mImagePathForCrop = cropSavePath;

		// cropOption must not be null; its crop flag is sent as the string "true" or "false".
		Uri uri = Uri.fromFile(new File(originPath));
		
		Intent cropIntent = new Intent();
		cropIntent.setAction("com.android.camera.action.CROP");
		cropIntent.setDataAndType(uri, "image/*");
		cropIntent.putExtra("crop", "" + cropOption.crop);
		if (cropOption.aspectX > 0) cropIntent.putExtra("aspectX", cropOption.aspectX);
		if (cropOption.aspectY > 0) cropIntent.putExtra("aspectY", cropOption.aspectY);
		if (cropOption.outputX > 0) cropIntent.putExtra("outputX", cropOption.outputX);
		if (cropOption.outputY > 0) cropIntent.putExtra("outputY", cropOption.outputY);
		cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cropSavePath)));
		activity.startActivityForResult(cropIntent, REQUEST_CODE_CROP);
	}

	@SuppressLint("InlinedApi")
	public void pickImageFromLocal(Activity activity, FNImagePickerListener listener) {

		mPickLocal = listener;
		mActivity = activity;

		Intent intent;
		// Below KitKat, a GET_CONTENT chooser filtered to images is used; from KitKat on, the
		// picker opens directly on external media images.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
		} else {
			intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		activity.startActivityForResult(intent, REQUEST_CODE_LOCAL);
	}

}

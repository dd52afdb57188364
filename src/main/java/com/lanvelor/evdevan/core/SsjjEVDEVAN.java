/*
 * The SDK entry point the game calls. It is a lazily created singleton. init sets up the log, stat
 * and guest-account managers, loads the platform adapter by reflection if none is set, and then
 * runs the base init. invoke handles six tags itself: three image picker tags and three share
 * tags. Any other tag goes to the base class. isSurportFunc reports the same six tags as supported
 * before asking the base class.
 */
package com.lanvelor.evdevan.core;

import android.app.Activity;

import com.lanvelor.evdevan.core.listener.SsjjFNCheckBindListener;
import com.lanvelor.evdevan.core.listener.SsjjFNInitListener;
import com.lanvelor.evdevan.core.share.process.ShareManager;

/**
 * SDK 入口
 */
public class SsjjEVDEVAN extends SsjjFNAdapterImpl {

	private static final String FUNC_PICK_IMAGE_FROM_LOCAL = "pickImageFromLocal";
	private static final String FUNC_PICK_IMAGE_FROM_CAMERA = "pickImageFromCamera";
	private static final String FUNC_PICK_IMAGE_FROM_CROP = "pickImageFromCrop";
	private static final String FUNC_LOAD_SHARE_CONFIG = "loadShareConfig";
	private static final String FUNC_CREATE_SHARE_IMAGE = "createShareImage";
	private static final String FUNC_GET_SHARE_URL = "getShareUrl";

	/**
	 * Created on the first getInstance call. The private constructor keeps it the only instance.
	 */
	private static SsjjEVDEVAN mSsjjEVDEVAN = null;

	private SsjjEVDEVAN() {
	}

	public static SsjjEVDEVAN getInstance() {
		if (mSsjjEVDEVAN == null) {
			mSsjjEVDEVAN = new SsjjEVDEVAN();
		}
		return mSsjjEVDEVAN;
	}

	@Override
	public void init(Activity activity, SsjjFNInitListener initListener) {
		// These three managers are set up on every init call, before the adapter lookup and before
		// the base init.
		SsjjFNLogManager.getInstance().init(activity);
		StatManager.getInstance().init(activity);
		SsjjFNTempManager.getInstance().init(activity);
		// The lookup only runs when no adapter is set, so an adapter set before init is kept.
		if (getSsjjFNAdapter() == null) {
			try {
				// 使用反射方式，为了防止因为没有导入代码出现找不到类
				setSsjjFNAdapter((SsjjFNAdapter) Class.forName("com.lanvelor.evdevan.platform.FNAdapter")
						.getConstructor().newInstance());
			} catch (Exception e) {
				// If the class is absent or cannot be built, init carries on and only logs the
				// failure. No adapter is set in that case.
				LogUtil.e("platform adapter not found: " + e.getMessage());
			}
		}
		SsjjFNSpecial.getInstance().init(activity, getSsjjFNAdapter());
		super.init(activity, initListener);
	}

	public void setCheckBindListener(SsjjFNCheckBindListener l) {
		SsjjFNTempManager.getInstance().setCheckBindListener(l);
	}

	/**
	 * Serves the image picker tags itself (flag 0 with outputPath, 2 on cancel) and the share tags
	 * through ShareManager, and hands every other tag to the adapters.
	 */
	@Override
	public boolean invoke(Activity activity, String func, SsjjFNParams params, SsjjFNListener listener) {
		if (FUNC_PICK_IMAGE_FROM_LOCAL.equals(func)) {
			FNImagePicker.getInstance().pickImageFromLocal(activity, toPickerListener(listener));
			return true;
		}
		if (FUNC_PICK_IMAGE_FROM_CAMERA.equals(func)) {
			FNImagePicker.getInstance().pickImageFromCamera(activity, params.get("outputPath"),
					toPickerListener(listener));
			return true;
		}
		if (FUNC_PICK_IMAGE_FROM_CROP.equals(func)) {
			FNImagePicker.CropOption option = new FNImagePicker.CropOption();
			// The aspect ratio is set only when both values are present; for example aspectW 16
			// with aspectH 9 gives 16:9. Text that is not a number makes parseInt throw out of
			// invoke.
			if (params.get("aspectW") != null && params.get("aspectH") != null) {
				option.aspectX = Integer.parseInt(params.get("aspectW"));
				option.aspectY = Integer.parseInt(params.get("aspectH"));
			}
			// The output width and height are each applied on their own, whichever of them is
			// given.
			if (params.get("outputW") != null) {
				option.outputX = Integer.parseInt(params.get("outputW"));
			}
			if (params.get("outputH") != null) {
				option.outputY = Integer.parseInt(params.get("outputH"));
			}
			// inputPath and outputPath are passed as they are, even when they are absent and
			// therefore null.
			FNImagePicker.getInstance().pickImageFromCrop(activity, params.get("inputPath"),
					params.get("outputPath"), option, toPickerListener(listener));
			return true;
		}
		if (FUNC_LOAD_SHARE_CONFIG.equals(func)) {
			// The share tags return true as soon as the work is handed to ShareManager. The result
			// arrives later through the listener.
			ShareManager.getInstance().loadShareConfig(activity, params, listener);
			return true;
		}
		if (FUNC_CREATE_SHARE_IMAGE.equals(func)) {
			ShareManager.getInstance().createShareImage(activity, params, listener);
			return true;
		}
		if (FUNC_GET_SHARE_URL.equals(func)) {
			ShareManager.getInstance().getShareUrl(activity, params, listener);
			return true;
		}
		return super.invoke(activity, func, params, listener);
	}

	@Override
	public boolean isSurportFunc(String func) {
		// This list has to match the tags invoke handles, or a caller could be told a tag is
		// unsupported that invoke would in fact serve.
		if (FUNC_PICK_IMAGE_FROM_LOCAL.equals(func) || FUNC_PICK_IMAGE_FROM_CAMERA.equals(func)
				|| FUNC_PICK_IMAGE_FROM_CROP.equals(func) || FUNC_LOAD_SHARE_CONFIG.equals(func)
				|| FUNC_CREATE_SHARE_IMAGE.equals(func) || FUNC_GET_SHARE_URL.equals(func)) {
			return true;
		}
		return super.isSurportFunc(func);
	}

	/**
	 * Turns the picker's two outcomes into listener codes. With a null listener the outcome is
	 * dropped.
	 */
	private FNImagePicker.FNImagePickerListener toPickerListener(final SsjjFNListener listener) {
		return new FNImagePicker.FNImagePickerListener() {

			@Override
			public void onPick(String imagePath) {
				SsjjFNParams result = new SsjjFNParams();
				result.add("outputPath", imagePath);
				if (listener != null) {
					listener.onCallback(0, "", result);
				}
			}

			@Override
			public void onCancel() {
				if (listener != null) {
					listener.onCallback(2, "cancel", null);
				}
			}
		};
	}
}

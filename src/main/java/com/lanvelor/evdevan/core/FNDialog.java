/*
 * Builds system dialogs: a static helper makes themed AlertDialog builders and shows one-button
 * confirmation dialogs, and a shared instance holds at most one progress dialog. The
 * loading-dialog methods all work through mLoadingDialog, so showing a new one dismisses the old
 * one first, and hiding clears the field so that a later update creates a fresh dialog.
 */
package com.lanvelor.evdevan.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;

import java.lang.reflect.Constructor;

public class FNDialog {
	/**
	 * Created lazily by getInstance and static, so every caller shares one loading-dialog state.
	 */
	private static FNDialog mFNDialog = null;

	private ProgressDialog mLoadingDialog = null;

	public static AlertDialog.Builder getDialogBuilder(Context context) {
		AlertDialog.Builder builder = null;
		// For Android 3.0 or above
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			try {
				Class<?>[] classes = AlertDialog.class.getDeclaredClasses();
				for (Class<?> innerClass : classes) {
					if (innerClass.getName().endsWith("Builder")) {
						Constructor<?> constructor = innerClass.getConstructor(
								Context.class, int.class);
						builder = (AlertDialog.Builder) constructor
								.newInstance(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
						break;
					}
				}
			} catch (Exception e) {
				builder = null;
			}
		}
		// Reached below API 11, or when reflection found no match or threw.
		if (builder == null) {
			builder = new AlertDialog.Builder(context);
		}

		return builder;
	}

	public static FNDialog getInstance() {
		if (mFNDialog == null) {
			mFNDialog = new FNDialog();
		}
		return mFNDialog;
	}

	/**
	 * ========================= 展示对话框框 =========================
	 */ 

	public static void showConfirmDialog(Context context,
			CharSequence title, CharSequence message,
			CharSequence positiveBtnText) {

		AlertDialog.Builder dialogBuilder = getDialogBuilder(context);
		dialogBuilder.setTitle(title);
		dialogBuilder.setMessage(message);
		dialogBuilder.setPositiveButton(positiveBtnText,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		AlertDialog alert = dialogBuilder.create();
		
		alert.show();
	}
	
	/**
	 * =============================== 等待框 ===============================
	 */
	/**
	 * 隐藏等待框
	 */
	public void hideLoadingDialog() {
		if (mLoadingDialog != null) {
			if (mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
			}
			mLoadingDialog = null;
		}
	}

	/**
	 * 显示loading等待框
	 * @param activity
	 * @param msg
	 */
	public void showLoadingDialog(Activity activity, String msg) {
		this.showLoadingDialog(activity, msg, null);
	}

	/**
	 * 显示loading等待框
	 * @param activity
	 * @param msg
	 * @param cancelListener 如果不为空，则能够取消
	 */
	public void showLoadingDialog(Activity activity, String msg,
			DialogInterface.OnCancelListener cancelListener) {

		// Dismissing first keeps only one progress dialog on screen and in the field.
		hideLoadingDialog();
		mLoadingDialog = new ProgressDialog(activity);
		mLoadingDialog.setMessage(msg);
		mLoadingDialog.show();
		// With no listener, the dialog can't be cancelled by the user, so only hideLoadingDialog
		// removes it.
		if (cancelListener == null) {
			mLoadingDialog.setCancelable(false);
		} else {
			mLoadingDialog.setCancelable(true);
			mLoadingDialog.setOnCancelListener(cancelListener);
		}
	}

	public void updateLoadingDialog(Activity activity, String msg) {
		if (mLoadingDialog == null) {
			showLoadingDialog(activity, msg);
		} else {
			mLoadingDialog.setMessage(msg);
		}
	}
	
}

/*
 * Adapts version-update callbacks from the Welvaren network library to an SsjjFNUpdateListener,
 * and lets two wrappers paired through setOtherListener decide which of them delivers callbacks.
 * Every callback passes through isEnable, which under a class-wide lock marks this wrapper as run
 * and, if allowed, claims callbackSelf. Once the partner has claimed, this wrapper is blocked for
 * good. Loading, cancel and no-SD-card callbacks run unless the partner has claimed, while final
 * outcomes (no new version, network error, check failure, exception) also need the partner to have
 * run. Welvaren exceptions reach onException as text.
 */
package com.lanvelor.evdevan.platform;

import android.util.Log;

import com.lanvelor.evdevan.core.listener.SsjjFNUpdateListener;
import com.welvaren.net.WelvarenException;
import com.welvaren.net.WelvarenVersionUpdateListener;

import java.util.concurrent.atomic.AtomicBoolean;

/** 内部工具类 */
public class UpdateListenerWrapper implements SsjjFNUpdateListener, WelvarenVersionUpdateListener{
	private final SsjjFNUpdateListener mListener;
	/**
	 * Partner wrapper; while null, isEnable always allows and every callback is forwarded.
	 */
	protected UpdateListenerWrapper mOtherListener;
	private final AtomicBoolean mCallbackSelf = new AtomicBoolean(false);
	private final AtomicBoolean mHasRun = new AtomicBoolean(false);
	private String mTag;
	public UpdateListenerWrapper(SsjjFNUpdateListener listener) {
		mListener = listener;
		mTag = "";
	}
	
	private boolean isLog = false;
	public void enableLog(boolean b) {
		enableLog(b, "");
	}
	public void enableLog(boolean b, String tag) {
		isLog = b;
		// A null tag is stored as an empty string so log lines never show "null".
		mTag = tag == null ? "": tag;
	}
	private boolean isLog() {
		return isLog;
	}
	public final boolean hasRun() {
		return mHasRun.get();
	}
	public final boolean isCallbackSelf() {
		return mCallbackSelf.get();
	}
	private final void setCallbackSelf() {
		mCallbackSelf.set(true);
	}
	private final void setRun() {
		mHasRun.set(true);
	}
	public final void setOtherListener(UpdateListenerWrapper listener) {
		mOtherListener = listener;
	}
	private final boolean isEnable(boolean isFinish) {
		// Locking on the class makes both partners' read-and-mark steps atomic with respect to
		// each other.
		synchronized (UpdateListenerWrapper.class) {
			boolean canRun = true;
			if(mOtherListener == null) {
				
			} else if(mOtherListener.isCallbackSelf()) {//对面是callbackSelf，则自己不能被执行
				canRun = false;
			} else if(isCallbackSelf()) {//自己是callbackSelf，则无论如何都要执行
				canRun = true;
			} else if(isFinish) {//自己是finishRun
				if(mOtherListener.hasRun()) {//对面hasRun，则都可以执行
					canRun = true;
				} else {//对面没hasRun，则自己不能执行
					canRun = false;
				}
			} else {//自己是notFinishRun，则自己执行
				canRun = true;
			}
			// Marked as run even when refused, which lets the partner's later final callback
			// through. Example: A and B are paired and A gets onNotNewVersion first; A is refused
			// but marked run. B's final callback then sees A has run and not claimed, so B runs
			// and claims, and A is blocked from then on.
			setRun();
			if(canRun)//自己要执行，则设置自己为CallbackSelf
				setCallbackSelf();
			return canRun;
		}
	}

	@Override
	public void onWelvarenException(WelvarenException e) {
		// String concatenation uses the exception's toString, and yields "null" for a null
		// exception.
		onException(e + "");
	}

	@Override
	public void onForceUpdateLoading() {
		if(isEnable(false)) {
			if(isLog()) {
			Log.i("evdevan", "evdevan: " + mTag +", onForceUpdateLoading");
			}
			mListener.onForceUpdateLoading();
		}
	}

	@Override
	public void onNormalUpdateLoading() {
		if(isEnable(false)) {
			if(isLog()) {
			Log.i("evdevan", "evdevan: " + mTag +", onNormalUpdateLoading");
			}
			mListener.onNormalUpdateLoading();
		}
	}

	@Override
	public void onNotNewVersion() {
		if(isEnable(true)) {	
			if(isLog()) {
			Log.i("evdevan", "evdevan: " + mTag +", onNotNewVersion");
			}
			mListener.onNotNewVersion();
		}
	}

	@Override
	public void onNetWorkError() {
		if(isEnable(true)) {			
			if(isLog()) {
			Log.i("evdevan", "evdevan: " + mTag +", onNetWorkError");
			}
			mListener.onNetWorkError();
		}
	}

	@Override
	public void onCheckVersionFailure() {
		if(isEnable(true)) {			
			if(isLog()) {
			Log.i("evdevan", "evdevan: " + mTag +", onCheckVersionFailure");
			}
			mListener.onCheckVersionFailure();
		}
	}

	@Override
	public void onNotSDCard() {
		if(isEnable(false)) {			
			if(isLog()) {
			Log.i("evdevan", "evdevan: " + mTag +", onNotSDCard");
			}
			mListener.onNotSDCard();
		}
	}

	@Override
	public void onCancelForceUpdate() {
		if(isEnable(false)) {			
			if(isLog()) {
			Log.i("evdevan", "evdevan: " + mTag +", onCancelForceUpdate");
			}
			mListener.onCancelForceUpdate();
		}
	}

	@Override
	public void onCancelNormalUpdate() {
		if(isEnable(false)) {
			if(isLog()) {
			Log.i("evdevan", "evdevan: " + mTag +", onCancelNormalUpdate");
			}
			mListener.onCancelNormalUpdate();
		}
	}

	@Override
	public void onException(String msg) {
		if(isEnable(true)){			
			if(isLog()) {
			Log.i("evdevan", "evdevan: " + mTag +", onException，" + msg);
			}
			mListener.onException(msg);
		}
	}
}

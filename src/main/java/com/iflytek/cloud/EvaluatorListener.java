package com.iflytek.cloud;

import android.os.Bundle;

/**
 * 语音评测监听接口。
 * */


public interface EvaluatorListener {
	
	
	/**
	 * 开始录音回调。
	 */
	public void onBeginOfSpeech();

	/**
	 * 结束录音回调。
	 */
	public void onEndOfSpeech();
 	
	/**
	 * 录音机音量变化回调。
	 * @param volume -音量大小
	 */
	public void onVolumeChanged(int volume);
	


	/**
	 * 评测结果回调。
	 * @param result - 评测结果
	 * @param isLast 是否评测结束
	 * 
	 * */
	public void onResult(EvaluatorResult result, boolean isLast);
	
	/**
	 * 评测错误回调。
	 * @param error -错误信息
	 */
	public void onError(SpeechError error);
	
	/**
	 * 事件回调。
	 * 
	 * @param eventType 事件类型；
	 * @param arg0 预留；
	 * @param arg1 预留；
	 * @param obj 事件结果 {@link Bundle}。
	 */
	public void onEvent(int eventType, int arg0, int arg1, Bundle obj);
}

package com.iflytek.cloud;

import android.os.Bundle;

/**
 * 识别监听接口。
 * */

public interface RecognizerListener {
	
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
	 * 识别结果回调。
	 * @param results - 识别结果
	 * @param isLast 是否识别结束
	 * */
	public void onResult(RecognizerResult results, boolean isLast);
	
	/**
	 * 识别错误回调。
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

/*
 * A speech singleton that Unity calls. init creates the recognizer, and it must run before start,
 * stop or onDestroy. start tells the engine where to write the recorded audio and listens with
 * this object as the listener. The listener callbacks send each recognition result and each error
 * code to Unity. playSpeech plays a saved file through a single MediaPlayer, which is released on
 * completion, on error or by stopSpeech. onDestroy cancels recognition and frees the player.
 */
package com.iflytek.unity;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;

import com.evdevan.unity.AndroidCallbackUnity;
import com.iflytek.cloud.Recognizer;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Speech for Unity: voice input through the speech engine, which saves what it hears to the path
 * Unity gives (BufferData), and playback of that file. Recognition results and errors, and
 * playback errors, go back through AndroidCallbackUnity.
 */
public class IflytekManager implements RecognizerListener {
	private static final String TAG = "IflytekManager";
	private static IflytekManager instance;

	/**
	 * Null until init runs, so calling start, stop or onDestroy before init throws a
	 * NullPointerException.
	 */
	private Recognizer mRecognizer;
	/**
	 * At most one player exists at a time, and the field is null whenever nothing is loaded or
	 * playing.
	 */
	MediaPlayer mPlayer;

	public static synchronized IflytekManager getInstance() {
		if (instance == null) {
			instance = new IflytekManager();
		}
		return instance;
	}

	public void init(Context ctx) {
		mRecognizer = new Recognizer(ctx);
	}

	/**
	 * Listens with the engine's own screen when builtinUi is true; the audio is saved to bufferData.
	 */
	public void start(boolean builtinUi, String bufferData) {
		// The path is set again before each session, so every recording goes to the file named in
		// that call.
		mRecognizer.setParameter(SpeechConstant.ASR_AUDIO_PATH, bufferData);
		mRecognizer.start(this, builtinUi);
	}

	public void stop() {
		mRecognizer.stop();
	}

	public void playSpeech(String bufferData) {
		// Releases any earlier player first, so two clips never play over each other.
		stopSpeech();
		mPlayer = new MediaPlayer();
		// prepareAsync returns at once, so playback only begins here, once preparation has
		// finished.
		mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.start();
			}
		});
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Releasing the player here lets the next playSpeech start from a null field.
				stopSpeech();
			}
		});
		mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Sends Unity both error numbers as one string, in the form what|extra.
				playError(what + "|" + extra);
				// Returning true marks the error as handled, so MediaPlayer does not also call the
				// completion listener.
				return true;
			}
		});
		try (FileInputStream in = new FileInputStream(bufferData)) {
			// MediaPlayer lets the caller close the descriptor once setDataSource returns, so
			// closing the stream at the end of the try does not interrupt prepareAsync.
			mPlayer.setDataSource(in.getFD());
			mPlayer.prepareAsync();
		} catch (IOException e) {
			// A missing or unreadable file takes this path: the player is freed and Unity gets the
			// exception text.
			playError(e.toString());
		}
	}

	public void stopSpeech() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}

	public void onDestroy() {
		mRecognizer.cancel();
		stopSpeech();
	}

	private void playError(String message) {
		Log.i(TAG, "play error " + message);
		stopSpeech();
		AndroidCallbackUnity.getInstance().Callback("AndroidSdkPlaySpeechError", message);
	}

	@Override
	public void onBeginOfSpeech() {
		Log.i(TAG, "onBeginOfSpeech");
	}

	@Override
	public void onEndOfSpeech() {
		Log.i(TAG, "onEndOfSpeech");
	}

	@Override
	public void onVolumeChanged(int volume) {
	}

	@Override
	public void onResult(RecognizerResult results, boolean isLast) {
		// Every result is forwarded, partial or final, and isLast is not passed on, so Unity has
		// to tell them apart from the result text.
		AndroidCallbackUnity.getInstance().Callback("AndroidSdkSpeechResult", results.getResultString());
	}

	@Override
	public void onError(SpeechError error) {
		Log.i(TAG, "onError " + error.getErrorCode());
		// The error code reaches Unity as decimal text.
		AndroidCallbackUnity.getInstance().Callback("AndroidSdkSpeechError", String.valueOf(error.getErrorCode()));
	}

	@Override
	public void onEvent(int eventType, int arg0, int arg1, Bundle obj) {
	}
}

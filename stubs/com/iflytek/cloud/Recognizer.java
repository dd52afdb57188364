/*
 * Stand-in for the speech SDK's recognition engine. It records from the microphone (16 kHz mono
 * PCM) until stop, or until VAD_BOS ms of audio pass with no speech, or VAD_EOS ms of silence
 * follow speech; it saves the recording as WAV to ASR_AUDIO_PATH and answers the listener on the
 * main thread from what it heard: no speech gives ERROR_NO_SPPECH, speech goes to the service
 * stand-in, whose answer it passes on. With its screen, a plain dialog shows while it listens.
 */
package com.iflytek.cloud;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import com.iflytek.cloud.a.e.d;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Unlike the speech SDK's recognizer, which hands recognized text to the listener's onResult
 * callback, this stub never calls onResult. Each run ends in onError, after the error code
 * CloudService.send returns, or with a no-speech, audio-record, file-access or engine-busy code. A
 * cancelled run ends with no answer at all.
 */
public class Recognizer extends d {
    private static final int RATE = 16000;
    private static final int LOUD = 2000;

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private Thread capture;
    private Dialog screen;
    private volatile boolean listening;
    private volatile boolean cancelled;

    public Recognizer(Context context) {
        this.context = context;
    }

    public void start(final RecognizerListener listener, boolean showScreen) {
        if (capture != null && capture.isAlive()) {
            main.post(() -> listener.onError(new SpeechError(ErrorCode.ERROR_ENGINE_BUSY)));
            return;
        }
        listening = true;
        cancelled = false;
        if (showScreen) {
            screen = new AlertDialog.Builder(context).setMessage("请说话…")
                    .setPositiveButton("说完了", (dialog, which) -> stop())
                    .setOnCancelListener(dialog -> cancel()).show();
        }
        capture = new Thread(() -> capture(listener));
        capture.start();
    }

    public void stop() {
        listening = false;
    }

    public void cancel() {
        cancelled = true;
        listening = false;
        dismissScreen();
    }

    private void capture(final RecognizerListener listener) {
        int frame = RATE / 10 * 2;
        AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(frame, AudioRecord.getMinBufferSize(RATE,
                        AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)));
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            record.release();
            answer(listener, new SpeechError(ErrorCode.ERROR_AUDIO_RECORD));
            return;
        }
        long bos = Long.parseLong(b_3.getOrDefault(SpeechConstant.VAD_BOS, "4000"));
        long eos = Long.parseLong(b_3.getOrDefault(SpeechConstant.VAD_EOS, "1000"));
        ByteArrayOutputStream audio = new ByteArrayOutputStream();
        byte[] buffer = new byte[frame];
        long ms = 0;
        long lastLoud = -1;
        record.startRecording();
        main.post(listener::onBeginOfSpeech);
        while (listening) {
            int n = record.read(buffer, 0, buffer.length);
            if (n <= 0) {
                break;
            }
            audio.write(buffer, 0, n);
            ms += n * 1000L / (RATE * 2);
            for (int i = 0; i + 1 < n; i += 2) {
                if (Math.abs((short) ((buffer[i] & 0xff) | (buffer[i + 1] << 8))) > LOUD) {
                    lastLoud = ms;
                }
            }
            if (lastLoud < 0 ? ms >= bos : ms - lastLoud >= eos) {
                break;
            }
        }
        record.stop();
        record.release();
        listening = false;
        main.post(() -> {
            dismissScreen();
            listener.onEndOfSpeech();
        });
        if (cancelled) {
            return;
        }
        String path = b_3.get(SpeechConstant.ASR_AUDIO_PATH);
        try {
            if (path != null) {
                saveWav(path, audio.toByteArray());
            }
        } catch (IOException e) {
            answer(listener, new SpeechError(ErrorCode.ERROR_FILE_ACCESS));
            return;
        }
        answer(listener, lastLoud < 0 ? new SpeechError(ErrorCode.ERROR_NO_SPPECH)
                : CloudService.send(context, "iat", b_3, audio.toByteArray()));
    }

    private void answer(final RecognizerListener listener, final SpeechError error) {
        main.post(() -> {
            if (!cancelled) {
                listener.onError(error);
            }
        });
    }

    private void dismissScreen() {
        if (screen != null) {
            screen.dismiss();
            screen = null;
        }
    }

    private static void saveWav(String path, byte[] pcm) throws IOException {
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt(36 + pcm.length).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(RATE).putInt(RATE * 2)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(pcm.length);
        FileOutputStream out = new FileOutputStream(path);
        try {
            out.write(header.array());
            out.write(pcm);
        } finally {
            out.close();
        }
    }
}

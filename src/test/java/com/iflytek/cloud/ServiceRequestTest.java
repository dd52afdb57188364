/*
 * Checks that a face request, a data upload and a data download each report a network error to
 * their listener when the service can't be reached. Each Recorder files its error code under its
 * own name in a concurrent map, as completions may come from worker threads. The test idles the
 * main looper in 10 ms steps until all three answers arrive or 500 rounds pass, then checks each
 * code.
 */
package com.iflytek.cloud;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServiceRequestTest {
    private final Map<String, Integer> answers = new ConcurrentHashMap<String, Integer>();

    private class Recorder implements RequestListener, SpeechListener {
        private final String name;

        Recorder(String name) {
            this.name = name;
        }

        @Override
        public void onBufferReceived(byte[] buffer) {
        }

        @Override
        public void onCompleted(SpeechError error) {
            // Only the error's code is kept, and a second completion under the same name replaces
            // the first.
            answers.put(name, error.getErrorCode());
        }

        @Override
        public void onEvent(int eventType, Bundle params) {
        }
    }

    @Test
    public void requestsReachTheirListenersWithTheUnreachableServiceAnswer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        FaceRequest face = new FaceRequest(context);
        face.setParameter(SpeechConstant.APPID, "test");
        // Sending is accepted at once with SUCCESS; the failure only shows up later through the
        // listener.
        assertEquals(ErrorCode.SUCCESS, face.sendRequest(new byte[] {1, 2, 3}, new Recorder("face")));
        new DataUploader(context).uploadData(new Recorder("upload"), "userwords", new byte[] {4});
        new DataDownloader(context).downloadData(new Recorder("download"));

        for (int i = 0; i < 500 && answers.size() < 3; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Integer.valueOf(ErrorCode.ERROR_NET_EXPECTION), answers.get("face"));
        assertEquals(Integer.valueOf(ErrorCode.ERROR_NET_EXPECTION), answers.get("upload"));
        assertEquals(Integer.valueOf(ErrorCode.ERROR_NET_EXPECTION), answers.get("download"));
    }
}

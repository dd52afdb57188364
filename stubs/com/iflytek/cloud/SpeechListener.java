/*
 * Stand-in for the speech SDK's upload and download listener; it hears the same answers as
 * {@link RequestListener}.
 */
package com.iflytek.cloud;

import android.os.Bundle;

public interface SpeechListener {
    void onBufferReceived(byte[] buffer);

    void onCompleted(SpeechError error);

    void onEvent(int eventType, Bundle params);
}

/*
 * Stand-in for the speech SDK's request listener, as FaceRequest implements it.
 */
package com.iflytek.cloud;

import android.os.Bundle;

public interface RequestListener {
    void onBufferReceived(byte[] buffer);

    void onCompleted(SpeechError error);

    void onEvent(int eventType, Bundle params);
}

/*
 * A progress callback plus three outcome callbacks for one picture upload.
 */
package com.welvaren.net;

/**
 * 上传图片的回调，由 UploadHandler 在主线程调用
 */
public interface WelvarenUploadPictureListener {

    void onLoading(int current, int total);

    void onSuccess(String url);

    void onFailure(String msg);

    void onCancel();
}

// Stand-in for the WeChat SDK (not available here): only the members this project calls.
package com.tencent.mm.sdk.modelmsg;

public class WXImageObject implements WXMediaMessage.IMediaObject {
	public byte[] imageData;
	public String imagePath;

	@Override
	public String toString() {
		return "image: " + (imagePath != null ? imagePath : (imageData == null ? 0 : imageData.length) + " B");
	}
}

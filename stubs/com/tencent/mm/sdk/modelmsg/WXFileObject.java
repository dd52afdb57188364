// Stand-in for the WeChat SDK (not available here): only the members this project calls.
package com.tencent.mm.sdk.modelmsg;

public class WXFileObject implements WXMediaMessage.IMediaObject {
	public byte[] fileData;

	@Override
	public String toString() {
		return "file: " + (fileData == null ? 0 : fileData.length) + " B";
	}
}

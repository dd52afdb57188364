// Stand-in for the WeChat SDK (not available here): only the members this project calls.
package com.tencent.mm.sdk.modelmsg;

public class WXAppExtendObject implements WXMediaMessage.IMediaObject {
	public String extInfo;

	@Override
	public String toString() {
		return "extInfo: " + extInfo;
	}
}

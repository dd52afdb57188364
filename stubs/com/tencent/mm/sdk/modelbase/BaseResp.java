// Stand-in for the WeChat SDK (not available here): only the members this project calls.
package com.tencent.mm.sdk.modelbase;

/** WeChat's answer to a request, read back by IWXAPI.handleIntent. */
public class BaseResp {
	public static final int ERR_OK = 0;
	public static final int ERR_USER_CANCEL = -2;

	public int errCode;
	public String errStr;
	public String transaction;
}

// Stand-in for the WeChat SDK (not available here): only the members this project calls.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	public String transaction;
}

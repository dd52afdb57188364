// Stand-in for the WeChat SDK (not available here): only the members this project calls.
package com.tencent.mm.sdk.modelbiz;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class JumpToBizProfile {
	public static final int JUMP_TO_NORMAL_BIZ_PROFILE = 0;

	public static class Req extends BaseReq {
		public String toUserName;
		public int profileType;
		public String extMsg;

		@Override
		public String toString() {
			return "profile: " + toUserName + "\n" + extMsg;
		}
	}
}

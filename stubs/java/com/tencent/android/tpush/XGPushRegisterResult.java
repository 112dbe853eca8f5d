// Stand-in for Tencent XG push's XGPushRegisterResult (push SDK, not served): the token of a local registration.
package com.tencent.android.tpush;

public class XGPushRegisterResult {
	private String token;

	public XGPushRegisterResult(String token) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}

	@Override
	public String toString() {
		return "XGPushRegisterResult [token=" + token + "]";
	}
}

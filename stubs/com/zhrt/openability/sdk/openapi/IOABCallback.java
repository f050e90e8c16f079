// Stand-in for the payment SDK's callback (the SDK, a billing service, is not rebuilt here).
package com.zhrt.openability.sdk.openapi;

public interface IOABCallback {
	void onResponse(OABResponse response);
}

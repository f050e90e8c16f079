// Stand-in for the payment SDK's request (the SDK, a billing service, is not rebuilt here).
package com.zhrt.openability.sdk.openapi;

import android.content.Context;

import java.util.Map;

public class OABRequest {
	public Context context;
	public String action;
	public Map<String, Object> data;
}

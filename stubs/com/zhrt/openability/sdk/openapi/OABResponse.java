// Stand-in for the payment SDK's response (the SDK, a billing service, is not rebuilt here).
package com.zhrt.openability.sdk.openapi;

import java.util.Map;

public class OABResponse {
	public int code;
	public String message;
	public String domain;
	public Map<String, Object> data;
}

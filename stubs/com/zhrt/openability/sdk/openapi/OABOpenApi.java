// Stand-in for the payment SDK's entry point (the SDK, a billing service, is not rebuilt here):
// it never pays, and hands the request's order back with a code other than 90, the paid code.
package com.zhrt.openability.sdk.openapi;

public class OABOpenApi {
	public static final int UNPAID = -1;

	public static void callApi(OABRequest request, IOABCallback callback) {
		OABResponse response = new OABResponse();
		response.code = UNPAID;
		response.message = "unpaid: payment SDK stand-in";
		response.domain = request.action;
		response.data = request.data;
		callback.onResponse(response);
	}
}

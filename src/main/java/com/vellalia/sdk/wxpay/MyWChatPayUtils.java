/*
 * Builds a payment request from the builder's order data, sends it through the OABOpenApi
 * "startPay" action, and then asks a backend for the order's final status. toWXPay must run first,
 * because it stores the Activity and PCallback that every later step reads. When the pay response
 * arrives, getOrderResult posts a signed request whose JSON reply fills mOrder, mCode and
 * mCode_msg. Meanwhile a loading dialog is shown, and a Handler message sent two seconds later
 * closes it and passes mCode, parsed as an int, together with mOrder to the callback.
 */
package com.vellalia.sdk.wxpay;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.vellalia.sdk.interfaces.PCallback;
import com.vellalia.sdk.utils.DateUtil;
import com.vellalia.sdk.utils.LoadingDialogUtil;
import com.vellalia.sdk.utils.Md5Util;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zhrt.openability.sdk.openapi.IOABCallback;
import com.zhrt.openability.sdk.openapi.OABOpenApi;
import com.zhrt.openability.sdk.openapi.OABRequest;
import com.zhrt.openability.sdk.openapi.OABResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyWChatPayUtils {

	private WChatPayBuilder wChatPayBuilder;
	private Activity mActivity;
	private PCallback mPCallback;
	private String mOrder;
	private String mCode;
	/**
	 * Static, so every instance shares it; the reply writes it and only the log reads it.
	 */
	private static String mCode_msg;
	private Dialog mLoadingDialog;
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this object.
	 * Message 1 reads mCode and mOrder as they stand when it is handled, and Integer.parseInt
	 * throws if mCode is null or not numeric.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 1:
				LoadingDialogUtil.closeDialog(mLoadingDialog);
				mPCallback.payResult(Integer.parseInt(mCode), mOrder);
				break;

			}
		}
	};

	/**
	 * Keeps a reference to the builder rather than a copy, so setter calls made after build()
	 * still change what sendWXPay reads.
	 */
	public MyWChatPayUtils(WChatPayBuilder wChatPayBuilder) {
		this.wChatPayBuilder = wChatPayBuilder;
	}

	/**
	 * 调起微信支付，支付返回后查询订单结果
	 */
	public void sendWXPay(String orderID) {

		HashMap<String, Object> data = new HashMap<String, Object>();

		data.put("mchAppId", "5307");
		data.put("goodsName", wChatPayBuilder.getDesc());
		// The fee string is parsed here, so "100" becomes 100; a null or non-numeric fee throws
		// before callApi is reached.
		data.put("goodsPrice", Integer.valueOf(wChatPayBuilder.getTotalfee()));
		data.put("serialNumber", orderID);
		data.put("notifyUrl", "http://203.0.113.1:81/home/api/notify_wechat");
		data.put("payType", 1);

		OABRequest request = new OABRequest();
		request.context = mActivity;
		request.action = "startPay";
		request.data = data;

		Log.e("LEYOGAME", "---data---" + data);
		OABOpenApi.callApi(request, new IOABCallback() {

			@Override
			public void onResponse(OABResponse response) {
				Log.e("LEYOGAME", "----------支付---------");
				Log.e("LEYOGAME", "pay code: " + response.code);
				Log.e("LEYOGAME", "pay message: " + response.message);
				Log.e("LEYOGAME", "pay domain: " + response.domain);
				
				if (response != null) {

					Map<String, Object> resData = response.data;

					String goodName = (String) resData.get("goodsName");
					int goodsPrice = (Integer) resData.get("goodsPrice");

					String serialNumber = (String) resData.get("serialNumber");
					String notifyUrl = (String) resData.get("notifyUrl");
					int payType = (Integer) resData.get("payType");
					
					// Only code 90 takes the success branch, and both branches only log.
					if (response.code == 90) {
						//支付成功
						Log.e("LEYOGAME", "----------支付成功---------");
						Log.e("LEYOGAME", "PAY SUCCESS---goodName: "+ goodName);
						Log.e("LEYOGAME", "PAY SUCCESS---goodsPrice: "+ goodsPrice);

						Log.e("LEYOGAME", "PAY SUCCESS---serialNumber: "+ serialNumber);
						Log.e("LEYOGAME", "PAY SUCCESS---notifyUrl: "+ notifyUrl);

						Log.e("LEYOGAME", "PAY SUCCESS---payType: "+ payType);

					} else {
						//支付失败
						Log.e("LEYOGAME", "----------支付失败---------");
					}

					
					try {
						// The serial number comes from the response data, not from the orderID
						// argument, and is queried whatever the pay code was.
						getOrderResult(serialNumber);
						//对话框，2秒后关闭并回调订单结果
						mLoadingDialog = LoadingDialogUtil.createLoadingDialog(mActivity);
						// The 1 must match the case in mHandler, which closes this dialog and
						// reports the result.
						mHandler.sendEmptyMessageDelayed(1, 2000);
					} catch (PackageManager.NameNotFoundException e) {
						// If the meta-data lookup fails, the dialog and delayed message are
						// skipped, so the callback is never invoked.
						e.printStackTrace();
					}
					
				}

			}
		});

	}
	
	/************************************* 乐游支付回调后台操作 ******************************/
	private void getOrderResult(String orderID) throws PackageManager.NameNotFoundException {
		
		final String urlOrder = "http://203.0.113.1:81/home/api/get_order";

		String time = DateUtil.getCurrTimes();
		// appid, appkey and host are read from the application's manifest meta-data.
		ApplicationInfo appInfo = mActivity.getPackageManager().getApplicationInfo(
				mActivity.getPackageName(), PackageManager.GET_META_DATA);
		String appid = appInfo.metaData.getString("appid");
		String appkey = appInfo.metaData.getString("appkey");
		String host = appInfo.metaData.getString("host");
		// The signature is the MD5 of appkey, order ID and time joined in that order, so key "k",
		// order "A1" and time "t" sign "kA1t".
		String signOrder = appkey + orderID + time;

		try {
			AsyncHttpClient client = new AsyncHttpClient();
			AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(String result) {
					Log.e("LEYOGAME", "result onSuccess=" + result);
					try {
						JSONObject jsonObject = new JSONObject(result);
						Log.e("LEYOGAME", "result jsonObject="+ jsonObject);
						
						// getString throws if a key is missing, which leaves that field and every
						// later one at its earlier value.
						mCode_msg = jsonObject.getString("code_msg");
						mOrder = jsonObject.getString("orderId");
						mCode = jsonObject.getString("code");
						
						Log.e("LEYOGAME", "result mCode_msg="+ mCode_msg);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailure(Throwable error) {
					// A failure only logs, so the fields keep whatever values they held before.
					Log.e("LEYOGAME","ondeliver onFailure="+ error.getMessage());
				}
			};

			client.setTimeout(10000); // 设置10秒超时时间

			RequestParams params = new RequestParams();
			params.put("orderId", orderID);
			params.put("time", time);
			params.put("appid", appid);
			params.put("sign", Md5Util.md5(signOrder));
			Log.e("LEYOGAME", "params=" + params.toString());
			// Without host meta-data the fixed URL is used; otherwise host "h" yields
			// "h/home/api/get_order", so host needs no trailing slash.
			client.post(host == null ? urlOrder : host + "/home/api/get_order", params, handler);

		} catch (Exception e) {
			Log.e("LEYOGAME", "ondeliver Exception");
			e.printStackTrace();
		}

	}

	/**
	 * Each setter returns the same builder so calls can be chained before build().
	 */
	public static class WChatPayBuilder {
		private String orderid;
		private String totalfee;

		private String desc;
		private String userdata;
		private int payType;

		public int getPayType() {
			return payType;
		}

		public WChatPayBuilder setPayType(int payType) {
			this.payType = payType;
			return this;
		}

		public String getUserdata() {
			return userdata;
		}

		public WChatPayBuilder setUserdata(String userdata) {
			this.userdata = userdata;
			return this;
		}

		public String getDesc() {
			return desc;
		}

		public WChatPayBuilder setDesc(String desc) {
			this.desc = desc;
			return this;
		}

		public String getOrderid() {
			return orderid;
		}

		public WChatPayBuilder setOrderid(String orderid) {
			this.orderid = orderid;
			return this;
		}

		public String getTotalfee() {
			return totalfee;
		}

		public WChatPayBuilder setTotalfee(String totalfee) {
			this.totalfee = totalfee;
			return this;
		}

		public MyWChatPayUtils build() {
			return new MyWChatPayUtils(this);
		}

	}

	/**
	 * Stores the activity and callback that the handler and the order query need, then starts
	 * payment with the builder's order ID.
	 */
	public void toWXPay(final Activity activity, final PCallback pCallback)
			throws PackageManager.NameNotFoundException {

		mActivity = activity;
		mPCallback = pCallback;
	
		Log.e("LEYOGAME", "toWXPay orderid=" + wChatPayBuilder.getOrderid());
		sendWXPay(wChatPayBuilder.getOrderid());

	}
}

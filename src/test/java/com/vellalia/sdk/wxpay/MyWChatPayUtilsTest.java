/*
 * Runs a payment for order A1 under Robolectric against a local HTTP order server and checks what
 * reaches the result callback. pay sets the manifest metadata, starts the payment and pumps the
 * main looper until a LEYOGAME log line starts with result onSuccess. The tests then expect the
 * loading dialog to still be up and no callback until two more seconds of looper time pass.
 */
package com.vellalia.sdk.wxpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;

import java.time.Duration;

import orderserver.OrderServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MyWChatPayUtilsTest {
	/**
	 * JUnit builds a new instance for each test method, so each test gets its own server and port,
	 * which stop then closes.
	 */
	private final OrderServer server;
	private Integer code;
	private String order;

	public MyWChatPayUtilsTest() throws Exception {
		server = new OrderServer("5307app", "secret");
	}

	@After
	public void stop() {
		server.stop();
	}

	/** Pays order A1 as a game whose manifest holds appid, appkey and the stand-in's host, until the server's answer is handled. */
	private Dialog pay(String appkey) throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Bundle metaData = new Bundle();
		metaData.putString("appid", "5307app");
		metaData.putString("appkey", appkey);
		metaData.putString("host", server.host());
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData = metaData;
		new MyWChatPayUtils.WChatPayBuilder().setOrderid("A1").setTotalfee("600").setDesc("60 gems").build()
				.toWXPay(activity, (c, o) -> { code = c; order = o; });
		// Runs at most 500 rounds of a 10 ms sleep followed by running queued main-thread work,
		// about 5 s of real time; if the line never appears, the loop simply ends.
		for (int i = 0; i < 500 && ShadowLog.getLogsForTag("LEYOGAME").stream().noneMatch(l -> l.msg.startsWith("result onSuccess")); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void paymentHandsTheOrderServersAnswerToTheGameAfterTwoSeconds() throws Exception {
		Dialog loading = pay("secret");
		assertTrue(loading.isShowing());
		assertEquals(null, code);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(Integer.valueOf(OrderServer.UNPAID), code);
		assertEquals("A1", order);
		assertFalse(loading.isShowing());
	}

	@Test
	public void wrongAppkeyGetsTheSignError() throws Exception {
		pay("wrong");
		// With the appkey wrong, the md5 of appkey, orderId and time no longer matches the one the
		// server computes with secret, so the server answers code 1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(Integer.valueOf(OrderServer.SIGN_ERROR), code);
	}
}

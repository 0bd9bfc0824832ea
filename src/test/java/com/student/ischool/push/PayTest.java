/*
 * Calls PayHelper's singleton directly with a small Listener that records the start, success and
 * fail callbacks in order, then checks the orders list in the stubserver Store. Pay types 0 and 1
 * end with different failure texts. Order state, paytype and prepayid are read from the newest
 * order for a product id. The last test builds WXPayEntryActivity and checks that onResp turns a
 * PayResp into a package-bound weixin.pay broadcast and sends none for a SendAuth.Resp.
 */
package com.student.ischool.push;

import com.student.ischool.TestServers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.student.ischool.chat.TestTime;
import com.student.ischool.pay.PayHelper;
import com.student.ischool.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.Store;

/**
 * Pay an order and cancel it. Nothing in the app calls PayHelper, so the tests call it as a page of the app
 * would; the phone has neither WeChat nor Alipay, so the order is made by the stand-in and stays unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
	/**
	 * Stores events as strings ("start", "success", or "fail:" plus the error text), so a whole
	 * sequence can be compared as one list string.
	 */
	private static class Listener implements PayHelper.PayListener {
		final List<String> events = new ArrayList<>();

		@Override public void onStartPay() { events.add("start"); }
		@Override public void onPaySuccess() { events.add("success"); }
		@Override public void onPayFail(String errorString) { events.add("fail:" + errorString); }

		/**
		 * True once a success or any failure is recorded; a start alone is not done.
		 */
		boolean done() { return events.contains("success") || events.toString().contains("fail:"); }
	}

	private static Map<String, Object> lastOrder(String productid) {
		Map<String, Object> found = null;
		// Keeps the last match, so with several orders for one product the one appended latest is
		// returned, and null if there is none.
		for (Map<String, Object> o : Store.list("orders")) if (productid.equals(o.get("productid"))) found = o;
		return found;
	}

	@Test
	public void anOrderIsMadeStaysUnpaidWithoutThePayAppsAndIsCancelled() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		TestServers.login(app);

		final Listener wx = new Listener();
		// Type 0 for product 701 must end in the 微信支付失败 failure and leave an unpaid order with
		// paytype "0" and prepayid "wx" plus its orderid, e.g. orderid 42 gives wx42.
		PayHelper.getInstance(app).pay(wx, 0, "701");
		assertTrue(TestTime.await(wx::done, 5000));
		assertEquals("start", wx.events.get(0));
		assertEquals("fail:微信支付失败", wx.events.get(wx.events.size() - 1));
		assertFalse(wx.events.contains("success"));
		Map<String, Object> order = lastOrder("701");
		assertEquals("unpaid", order.get("state"));
		assertEquals("0", order.get("paytype"));
		assertEquals("wx" + order.get("orderid"), order.get("prepayid"));

		final Listener ali = new Listener();
		// Type 1 for the same product ends with 支付失败, and the newest 701 order stays unpaid.
		PayHelper.getInstance(app).pay(ali, 1, "701");
		assertTrue(TestTime.await(ali::done, 5000));
		assertEquals("fail:支付失败", ali.events.get(ali.events.size() - 1));
		assertFalse(ali.events.contains("success"));
		assertEquals("unpaid", lastOrder("701").get("state"));

		// the first order, still unpaid, paid by its id with either app
		for (int type : new int[] {0, 1}) {
			final Listener byId = new Listener();
			// The five-argument pay goes by order id. Each attempt sets the order's paytype to the
			// chosen type, 0 then 1, without paying it. These asserts read the same map taken from
			// the Store, so they see the server's updates to it.
			PayHelper.getInstance(app).pay(byId, type, (String) order.get("orderid"), false, null);
			assertTrue(TestTime.await(byId::done, 5000));
			assertEquals(type == 0 ? "fail:微信支付失败" : "fail:支付失败", byId.events.get(byId.events.size() - 1));
			assertEquals(String.valueOf(type), order.get("paytype"));
			assertEquals("unpaid", order.get("state"));
		}

		final Listener cancel = new Listener();
		PayHelper.getInstance(app).cancelorder(cancel, "701");
		// Cancelling reports exactly start then success, and the newest 701 order becomes
		// cancelled.
		assertTrue(TestTime.await(() -> cancel.events.size() == 2, 5000));
		assertEquals("[start, success]", cancel.events.toString());
		assertEquals("cancelled", lastOrder("701").get("state"));
	}

	@Test
	public void theServersRefusalsReachTheCaller() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		TestServers.login(app);

		final Listener unknown = new Listener();
		// The server's refusal text reaches the listener unchanged: for an unknown product here,
		// and for a product with nothing to cancel below.
		PayHelper.getInstance(app).pay(unknown, 0, "no-such-product");
		assertTrue(TestTime.await(unknown::done, 5000));
		assertEquals("[start, fail:商品不存在]", unknown.events.toString());

		final Listener nothing = new Listener();
		PayHelper.getInstance(app).cancelorder(nothing, "703");
		assertTrue(TestTime.await(nothing::done, 5000));
		assertEquals("[start, fail:没有可取消的订单]", nothing.events.toString());
	}

	@Test
	public void weChatsPayAnswerIsBroadcastAsWeixinPay() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The entry activity is already finishing after create, yet onResp is still called on it
		// afterwards.
		WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).create().get();
		assertTrue(entry.isFinishing());
		PayResp resp = new PayResp();
		resp.errCode = PayResp.ErrCode.ERR_USER_CANCEL;
		resp.errStr = "用户取消";
		entry.onResp(resp);
		Intent sent = null;
		// Takes the last weixin.pay broadcast. It must target the app's own package and carry the
		// error code and message as extras.
		for (Intent i : shadowOf(app).getBroadcastIntents()) if ("weixin.pay".equals(i.getAction())) sent = i;
		assertEquals(app.getPackageName(), sent.getPackage());
		assertEquals(PayResp.ErrCode.ERR_USER_CANCEL, sent.getIntExtra("errCode", 0));
		assertEquals("用户取消", sent.getStringExtra("errStr"));

		Intent other = null;
		// A non-pay response must add no further weixin.pay broadcast; the earlier one is excluded
		// by identity.
		entry.onResp(new com.tencent.mm.opensdk.modelmsg.SendAuth.Resp());
		for (Intent i : shadowOf(app).getBroadcastIntents()) if ("weixin.pay".equals(i.getAction()) && i != sent) other = i;
		assertNull(other);
	}
}

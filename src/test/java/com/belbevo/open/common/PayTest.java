/*
 * Pay handler tests against the local pay server. A pay shows a progress dialog, sends the order
 * with the login's credentials from a background thread and ends in one event. SUCCESS pays.
 * BALANCE_LOW leads to a recharge whose scripted YSDKApi.thePayRet decides between asking the
 * server again, failing and logging out.
 */
package com.belbevo.open.common;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;

import com.belbevo.ScriptTest;
import com.belbevo.common.BelbeVo;
import com.belbevo.common.DYIAPMgr;
import com.belbevo.common.DYLoginMgr;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.pay.PayRet;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PayTest extends ScriptTest {
	private static final String ORDER = "{\"orderId\":\"o-17\",\"id\":\"p1\",\"name\":\"仙桃\",\"price\":\"6\"}";

	private void loginAndInitPay(String loginType) throws Exception {
		// A stored type lets login finish without the choice dialog; both login calls share
		// listener 1.
		BelbeVo.thePrefs.edit().putString("last_login_type", loginType).commit();
		DYLoginMgr.init("", 1);
		DYLoginMgr.login("", 1);
		idle();
		DYIAPMgr.init("", 2);
		assertEquals(asList("EVENT_INIT_SUCC"), events(2));
	}

	private PayRet payRet(int ret, int payState, int flag) {
		PayRet payRet = new PayRet();
		payRet.ret = ret;
		payRet.payState = payState;
		payRet.flag = flag;
		return payRet;
	}

	@Test
	public void payAcceptedByTheServerWithQQLogin() throws Exception {
		startPayServer("SUCCESS");
		loginAndInitPay("qq");
		DYIAPMgr.pay(ORDER, 3);
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog && progress.isShowing());
		// awaitEvents gives the request thread time, and the order JSON comes back unchanged as
		// the param.
		assertEquals(asList("EVENT_PAY_SUCC"), awaitEvents(3));
		assertEquals(ORDER, calls(3).get(0).getString("param"));
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		assertFalse(progress.isShowing());

		Map<String, String> query = payQuery(0);
		// A QQ login sends its open id with the pay token as both openkey and pay_token, plus pf,
		// pfkey and the order id.
		assertEquals("openid", query.get("session_id"));
		assertEquals("kp_actoken", query.get("session_type"));
		assertEquals("/mpay/pay_m", query.get("org_loc"));
		assertEquals(YSDKApi.thePlayer.open_id, query.get("openid"));
		assertEquals(YSDKApi.thePlayer.getPayToken(), query.get("openkey"));
		assertEquals(YSDKApi.thePlayer.getPayToken(), query.get("pay_token"));
		assertEquals(YSDKApi.thePlayer.pf, query.get("pf"));
		assertEquals(YSDKApi.thePlayer.pf_key, query.get("pfkey"));
		assertEquals("o-17", query.get("order_id"));
	}

	@Test
	public void weChatLoginPaysWithItsAccessToken() throws Exception {
		startPayServer("SUCCESS");
		loginAndInitPay("wx");
		DYIAPMgr.pay(ORDER, 3);
		assertEquals(asList("EVENT_PAY_SUCC"), awaitEvents(3));
		Map<String, String> query = payQuery(0);
		// A WeChat login changes session_id and session_type and sends the access token as
		// openkey.
		assertEquals("hy_gameid", query.get("session_id"));
		assertEquals("wc_actoken", query.get("session_type"));
		assertEquals(YSDKApi.thePlayer.getAccessToken(), query.get("openkey"));
	}

	@Test
	public void rechargeLeftUnpaidFails() throws Exception {
		startPayServer("BALANCE_LOW");
		loginAndInitPay("qq");
		DYIAPMgr.pay(ORDER, 3);
		// With no PayRet scripted the recharge fails, so the server is asked only once.
		assertEquals(asList("EVENT_PAY_FAIL"), awaitEvents(3));
		assertEquals(1, mPayQueries.size());
	}

	@Test
	public void rechargePaidAsksTheServerAgain() throws Exception {
		startPayServer("BALANCE_LOW", "SUCCESS");
		loginAndInitPay("qq");
		// ret 0 makes the handler query the server a second time, which now answers SUCCESS.
		YSDKApi.thePayRet = payRet(0, 0, 0);
		DYIAPMgr.pay(ORDER, 3);
		assertEquals(asList("EVENT_PAY_SUCC"), awaitEvents(3));
		assertEquals(2, mPayQueries.size());
	}

	@Test
	public void rechargeWithExpiredLoginLogsOut() throws Exception {
		startPayServer("BALANCE_LOW");
		loginAndInitPay("qq");
		// ret 1 with flag 3100 logs the player out: listener -1 gets EVENT_LOGOUT_SUCC, the
		// progress dialog closes and the pay listener hears nothing.
		YSDKApi.thePayRet = payRet(1, 0, 3100);
		DYIAPMgr.pay(ORDER, 3);
		Dialog progress = ShadowDialog.getLatestDialog();
		assertEquals(asList("EVENT_LOGOUT_SUCC"), awaitEvents(-1));
		assertFalse(progress.isShowing());
		assertEquals(Collections.emptyList(), events(3));
	}

	@Test
	public void payFailsWhenTheServerIsNotReachedOrTheOrderIsBad() throws Exception {
		loginAndInitPay("qq");
		// With no server listening, the GET fails and so does the pay. Bad order JSON fails at
		// once, without the looper.
		DYIAPMgr.pay(ORDER, 3);
		assertEquals(asList("EVENT_PAY_FAIL"), awaitEvents(3));
		DYIAPMgr.pay("not json", 4);
		assertEquals(asList("EVENT_PAY_FAIL"), events(4));
	}

	@Test
	public void secondRequestWhilePendingFailsOnItsOwnListener() throws Exception {
		// A pending IAP init from another thread makes both init and pay fail at once on their own
		// listeners.
		fromScriptThread(new Runnable() {
			@Override
			public void run() {
				DYIAPMgr.init("", 1);
			}
		});
		DYIAPMgr.init("", 2);
		DYIAPMgr.pay(ORDER, 3);
		assertEquals(asList("EVENT_INIT_FAIL"), events(2));
		assertEquals(asList("EVENT_PAY_FAIL"), events(3));
		idle();
		assertEquals(asList("EVENT_INIT_SUCC"), events(1));
	}

	@Test
	public void mapToStringJoinsKeysAndValues() {
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		map.put("openid", "A1");
		map.put("pf", "qq");
		// Pairs are joined as key=value with & in the map's iteration order, here the insertion
		// order.
		assertEquals("openid=A1&pf=qq", DYIAPHandlerOpen.getInstance().mapToString(map));
	}
}

/*
 * Drives the QQ login and billing handlers through the DYLoginMgr and DYIAPMgr jobs, with the YSDK
 * stub's static hooks standing in for the SDK and Robolectric shadows for dialogs, the main looper
 * and started activities. Each test calls a manager job with a call id, then checks the events
 * read back for that id through ScriptTest's helpers. It also checks the stub's signed-in player
 * and the stored last_login_type pref. The stub answers on the main looper, so a test must idle
 * the looper or wait before it reads any result that depends on an answer.
 */
package com.belbevo.open.qq;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.belbevo.ScriptTest;
import com.belbevo.common.BelbeVo;
import com.belbevo.common.DYIAPMgr;
import com.belbevo.common.DYLoginMgr;
import com.belbevo.hyqs.R;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.pay.PayRet;

import java.time.Duration;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class QQAdapterTest extends ScriptTest {
	/**
	 * Runs before every test, so each manager job below reaches the QQ handlers and not a handler
	 * left by an earlier setup.
	 */
	@Before
	public void setQQHandlers() {
		DYLoginMgr.setHandler(DYLoginHandlerQQ.getInstance());
		DYIAPMgr.setHandler(DYIAPHandlerQQ.getInstance());
	}

	@Test
	public void loginJobsThroughTheQQAdapter() throws Exception {
		DYLoginMgr.init("", 1);
		assertEquals(asList("EVENT_INIT_SUCC"), events(1));
		DYLoginMgr.login("", 2);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof DYLoginMainDlg);
		dialog.findViewById(R.id.btn_qq_login).performClick();
		// The stub posts its login answer to the main looper, so the success event and the saved
		// login type appear only after the looper runs.
		idle();
		JSONObject param = new JSONObject(calls(2).get(0).getString("param"));
		assertEquals(asList("EVENT_LOGIN_SUCC"), events(2));
		assertEquals(YSDKApi.thePlayer.open_id, param.getString("name"));
		assertEquals("qq", param.getString("param"));
		assertEquals("qq", BelbeVo.thePrefs.getString("last_login_type", ""));

		// The regionId and roleName in the enter job's JSON end up as the player info's zoneId and
		// roleName.
		DYLoginMgr.enter("{\"regionId\":\"7\",\"roleName\":\"八戒\"}", 3);
		assertEquals("7", DYLoginHandlerQQ.getInstance().getPlayerInfo().zoneId);
		assertEquals("八戒", DYLoginHandlerQQ.getInstance().getPlayerInfo().roleName);

		DYLoginMgr.logout("", 4);
		assertEquals(asList("EVENT_LOGOUT_SUCC"), events(4));
		assertNull(YSDKApi.thePlayer);
		// Logout leaves an empty string in the pref rather than removing it, so the null default
		// is not what comes back.
		assertEquals("", BelbeVo.thePrefs.getString("last_login_type", null));
	}

	@Test
	public void unansweredWeChatLoginFailsASecondAfterResume() throws Exception {
		DYLoginMgr.init("", 1);
		// Since the stub never answers, the failure must come from the handler: after the pause
		// and resume, one second on the main looper yields EVENT_LOGIN_FAIL, and no login type is
		// stored.
		YSDKApi.theLoginAnswers = false;
		DYLoginMgr.login("", 2);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_wx_login).performClick();
		mController.pause().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(asList("EVENT_LOGIN_FAIL"), events(2));
		assertNull(BelbeVo.thePrefs.getString("last_login_type", null));
	}

	@Test
	public void payThroughTheQQAdapter() throws Exception {
		// Two answers are set up, and the test expects exactly two pay queries; the second one is
		// inspected below.
		startPayServer("BALANCE_LOW", "SUCCESS");
		// A stored wx type lets the login below go ahead without a dialog click, and it is why the
		// pay query carries the WeChat session type.
		BelbeVo.thePrefs.edit().putString("last_login_type", "wx").commit();
		DYLoginMgr.init("", 1);
		DYLoginMgr.login("", 1);
		idle();
		DYIAPMgr.init("", 2);
		PayRet paid = new PayRet();
		// ret stays 0, so payState -1 makes the stub report the order as paid.
		paid.payState = -1;
		YSDKApi.thePayRet = paid;
		DYIAPMgr.pay("{\"orderId\":\"q-1\",\"price\":\"0.6\"}", 3);
		assertEquals(asList("EVENT_PAY_SUCC"), awaitEvents(3));
		assertEquals(2, mPayQueries.size());
		Map<String, String> query = payQuery(1);
		assertEquals("hy_gameid", query.get("session_id"));
		assertEquals("wc_actoken", query.get("session_type"));
		assertEquals(YSDKApi.thePlayer.getAccessToken(), query.get("openkey"));
		assertEquals("q-1", query.get("order_id"));
	}

	@Test
	public void rateDialogOpensTheQQStorePage() throws Exception {
		DYRateDlg.showRate(1);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btn_rate).performClick();
		assertEquals(asList("EVENT_RATE"), events(1));
		// Rating starts an activity whose data is the QQ store page for DYSdkConfig.OFFER_ID, then
		// closes the dialog.
		assertEquals("http://app.qq.com/#id=detail&appid=" + DYSdkConfig.OFFER_ID,
				shadowOf(mActivity).getNextStartedActivity().getDataString());
		assertFalse(dialog.isShowing());

		DYRateDlg.showRate(2);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
		DYRateDlg.showRate(2);
		dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btn_skip).performClick();
		assertFalse(dialog.isShowing());
		// Cancel and skip from two dialogs share call id 2 and are reported in click order.
		assertEquals(asList("EVENT_CANCEL", "EVENT_SKIP"), events(2));
	}
}

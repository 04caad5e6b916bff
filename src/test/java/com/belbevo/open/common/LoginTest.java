/*
 * Login handler behaviour as scripts see it; the tests steer outcomes through YSDKApi's
 * theLoginFlag and theLoginAnswers. The login type picked in the choice dialog is stored in
 * thePrefs under last_login_type. A stored type skips the dialog, every failure here removes it,
 * and logout sets it empty.
 */
package com.belbevo.open.common;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Looper;

import com.belbevo.ScriptTest;
import com.belbevo.common.BelbeVo;
import com.belbevo.common.DYLoginMgr;
import com.belbevo.hyqs.R;
import com.tencent.ysdk.api.YSDKApi;

import java.time.Duration;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends ScriptTest {
	private String lastLoginType() {
		return BelbeVo.thePrefs.getString("last_login_type", null);
	}

	@Test
	public void initHandsTheHooksToTheSdk() throws Exception {
		DYLoginMgr.init("", 1);
		assertEquals(asList("EVENT_INIT_SUCC"), events(1));
		assertTrue(DYLoginHandlerOpen.getInstance().isInited());
		// init also registers a user listener, a crash-message listener and a screen capturer with
		// YSDKApi.
		assertNotNull(YSDKApi.theUserListener);
		assertNotNull(YSDKApi.theBuglyListener);
		assertNotNull(YSDKApi.theScreenCapturer);
	}

	@Test
	public void loginThroughTheChoiceDialogIsRemembered() throws Exception {
		DYLoginMgr.init("", 1);
		DYLoginMgr.login("", 2);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// With no stored type, login shows the choice dialog. The QQ button closes it at once, and
		// the success arrives once the looper runs.
		assertTrue(dialog instanceof DYLoginMainDlg && dialog.isShowing());
		dialog.findViewById(R.id.btn_qq_login).performClick();
		assertFalse(dialog.isShowing());
		idle();
		JSONObject call = calls(2).get(0);
		assertEquals("EVENT_LOGIN_SUCC", call.getString("event"));
		// The param is itself JSON: name is the open id, token the access token, and param the
		// login type.
		JSONObject param = new JSONObject(call.getString("param"));
		assertEquals(YSDKApi.thePlayer.open_id, param.getString("name"));
		assertEquals(YSDKApi.thePlayer.getAccessToken(), param.getString("token"));
		assertEquals("qq", param.getString("param"));
		assertEquals("qq", lastLoginType());
		assertEquals(YSDKApi.thePlayer.getPayToken(), DYLoginHandlerOpen.getInstance().getLoginRet().getString("pay_token"));

		DYLoginMgr.login("", 3);
		// The stored type logs in directly, so no new dialog appears and the latest is still the
		// first.
		assertSame(dialog, ShadowDialog.getLatestDialog());
		idle();
		assertEquals(asList("EVENT_LOGIN_SUCC"), events(3));
	}

	@Test
	public void secondRequestWhilePendingFailsOnItsOwnListener() throws Exception {
		// An init queued from another thread stays pending, so a second init on the main thread
		// fails at once.
		fromScriptThread(new Runnable() {
			@Override
			public void run() {
				DYLoginMgr.init("", 1);
			}
		});
		DYLoginMgr.init("", 2);
		assertEquals(asList("EVENT_INIT_FAIL"), events(2));
		idle();
		assertEquals(asList("EVENT_INIT_SUCC"), events(1));

		// Even from the main thread, login waits on the looper for its answer, so it is still
		// pending and the next login fails.
		DYLoginMgr.login("", 3);
		DYLoginMgr.login("", 4);
		assertEquals(asList("EVENT_LOGIN_FAIL"), events(4));
		assertEquals(Collections.emptyList(), events(3));
	}

	@Test
	public void loginFlagsFailAndDropTheRememberedType() throws Exception {
		DYLoginMgr.init("", 1);
		BelbeVo.thePrefs.edit().putString("last_login_type", "qq").commit();
		// Flag 1004 shows a toast, fails the login and removes the stored type, all once the
		// looper runs.
		YSDKApi.theLoginFlag = 1004;
		DYLoginMgr.login("", 2);
		idle();
		assertEquals("QQ未安装", ShadowToast.getTextOfLatestToast());
		assertEquals(asList("EVENT_LOGIN_FAIL"), events(2));
		assertNull(lastLoginType());

		BelbeVo.thePrefs.edit().putString("last_login_type", "wx").commit();
		// Flag 2000 does the same with another toast.
		YSDKApi.theLoginFlag = 2000;
		DYLoginMgr.login("", 3);
		idle();
		assertEquals("微信未安装", ShadowToast.getTextOfLatestToast());
		assertEquals(asList("EVENT_LOGIN_FAIL"), events(3));
		assertNull(lastLoginType());

		BelbeVo.thePrefs.edit().putString("last_login_type", "qq").commit();
		// Flag 1001 fails too, but only after one second on the looper.
		YSDKApi.theLoginFlag = 1001;
		DYLoginMgr.login("", 4);
		idle();
		assertEquals(Collections.emptyList(), events(4));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(asList("EVENT_LOGIN_FAIL"), events(4));
		assertNull(lastLoginType());
	}

	@Test
	public void unansweredWeChatLoginFailsASecondAfterResume() throws Exception {
		DYLoginMgr.init("", 1);
		// The login never answers, so the type is stored at the click. After resume a one-second
		// check fails the login and removes the type.
		YSDKApi.theLoginAnswers = false;
		DYLoginMgr.login("", 2);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_wx_login).performClick();
		assertEquals("wx", lastLoginType());
		mController.pause().resume();
		idle();
		assertEquals(Collections.emptyList(), events(2));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(asList("EVENT_LOGIN_FAIL"), events(2));
		assertNull(lastLoginType());
	}

	@Test
	public void logoutForgetsThePlayerAndTheType() throws Exception {
		DYLoginMgr.init("", 1);
		BelbeVo.thePrefs.edit().putString("last_login_type", "qq").commit();
		DYLoginMgr.login("", 2);
		idle();
		DYLoginMgr.logout("", 3);
		// Logout replies at once, clears the player and stores an empty type, and the next login
		// still shows the choice dialog.
		assertEquals(asList("EVENT_LOGOUT_SUCC"), events(3));
		assertNull(YSDKApi.thePlayer);
		assertEquals("", lastLoginType());
		DYLoginMgr.login("", 4);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void enterKeepsThePlayerInfo() {
		DYLoginMgr.enter("{\"regionId\":\"3\",\"regionName\":\"桃园\",\"roleId\":\"r9\",\"roleName\":\"悟空\","
				+ "\"roleLevel\":\"12\",\"roleVipLevel\":\"2\"}", 1);
		DYPlayerInfo info = DYLoginHandlerOpen.getInstance().getPlayerInfo();
		// regionId and regionName end up in zoneId and zoneName; the role fields keep their names.
		assertEquals(asList("3", "桃园", "r9", "悟空", "12", "2"),
				asList(info.zoneId, info.zoneName, info.roleId, info.roleName, info.roleLevel, info.roleVipLevel));
	}

	@Test
	public void crashReportMessageCarriesTheTime() {
		DYLoginMgr.init("", 1);
		// The message ends with the time as year-month-day hours:minutes:seconds.
		assertTrue(YSDKApi.theBuglyListener.OnCrashExtMessageNotify().matches(
				"new Upload extra crashing message for bugly on \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
	}

	@Test
	public void screenCaptureIsTheWindowBelowTheStatusBar() {
		DYLoginMgr.init("", 1);
		Bitmap bmp = YSDKApi.theScreenCapturer.caputureImage();
		Rect frame = new Rect();
		mActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		assertEquals(mActivity.getResources().getDisplayMetrics().widthPixels, bmp.getWidth());
		// The capture spans the full display width, and its height is the display height less the
		// top of the visible frame.
		assertEquals(mActivity.getResources().getDisplayMetrics().heightPixels - frame.top, bmp.getHeight());
	}
}

/*
 * Walks one session end to end: start, log in by clicking the QQ button, enter a role, pay, then
 * ads, sharing and rating. Each call has its own listener id, 1 to 9, so its log lines can be told
 * apart. The main looper is paused, so the test idles it after clicks that post work.
 */
package com.belbevo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.belbevo.common.BelbeVo;
import com.belbevo.common.DYADMgr;
import com.belbevo.common.DYIAPMgr;
import com.belbevo.common.DYLoginMgr;
import com.belbevo.common.DYShareMgr;
import com.belbevo.hyqs.R;
import com.belbevo.open.common.DYRateDlg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedLooper;

/**
 * The start: Android launches BelbeVo, then the engine's scripts call the managers. Each event a
 * listener receives shows as a Cocos2dxLuaJavaBridge log line (see README for the command).
 */
@RunWith(RobolectricTestRunner.class)
public class BelbeVoExample {
	@Test
	public void run() throws Exception {
		Robolectric.buildActivity(BelbeVo.class).setup();
		Looper looper = Looper.getMainLooper();

		DYLoginMgr.init("", 1);
		DYLoginMgr.login("", 2);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_qq_login).performClick();
		shadowOf(looper).idle();
		DYLoginMgr.enter("{\"regionId\":\"1\",\"regionName\":\"花果山\",\"roleId\":\"10001\",\"roleName\":\"悟空\","
				+ "\"roleLevel\":\"1\",\"roleVipLevel\":\"0\"}", 3);

		DYIAPMgr.init("", 4);
		// No pay server runs here, so this pay ends in EVENT_PAY_FAIL.
		DYIAPMgr.pay("{\"orderId\":\"1\",\"id\":\"gold_60\",\"name\":\"金币\",\"price\":\"6\"}", 5);
		Dialog progress = ShadowDialog.getLatestDialog();
		// Pay goes over HTTP on a background thread, so this polls up to 100 times for 100 ms
		// each, about 10 s, until the progress dialog closes.
		for (int i = 0; i < 100 && progress.isShowing(); i++) {
			((ShadowPausedLooper) Shadow.extract(looper)).poll(100);
			shadowOf(looper).idle();
		}

		DYADMgr.init("", 6);
		DYShareMgr.init("", 7);
		DYShareMgr.share("{}", 8);
		DYRateDlg.showRate(9);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_rate).performClick();
		shadowOf(looper).idle();
	}
}

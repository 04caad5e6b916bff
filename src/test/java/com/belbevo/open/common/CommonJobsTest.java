/*
 * Covers the common handler, ads, sharing, quitting, links and the rate dialog. Calls made on the
 * main thread answer without idling, unlike those made through fromScriptThread. Quitting is
 * checked through the finishing flag and Robolectric's record of killed processes. Links and
 * rating are checked through the next started activity.
 */
package com.belbevo.open.common;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;

import com.belbevo.ScriptTest;
import com.belbevo.common.BelbeVo;
import com.belbevo.common.DYADMgr;
import com.belbevo.common.DYIAPMgr;
import com.belbevo.common.DYLoginMgr;
import com.belbevo.common.DYShareMgr;
import com.belbevo.hyqs.R;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

public class CommonJobsTest extends ScriptTest {
	@Test
	public void startSetsActivityPrefsAndTheFourHandlers() throws Exception {
		assertSame(mActivity, BelbeVo.theActivity);
		// commit returns true only once the write is stored, so this shows thePrefs is usable.
		assertTrue(BelbeVo.thePrefs.edit().putString("last_login_type", "qq").commit());
		DYADMgr.init("", 1);
		DYIAPMgr.init("", 2);
		DYLoginMgr.init("", 3);
		DYShareMgr.init("", 4);
		for (int listener = 1; listener <= 4; listener++) {
			assertEquals(asList("EVENT_INIT_SUCC"), events(listener));
		}
	}

	@Test
	public void adsInitAndNoAdsToShow() throws Exception {
		DYADMgr.init("banner", 1);
		assertEquals(asList("EVENT_INIT_SUCC"), events(1));
		assertFalse(DYADMgr.canShow("banner"));
		DYADMgr.show("banner");
		DYADMgr.hide("banner");
		// No ad can show, and show and hide send nothing, so listener 1 has only the init call.
		assertEquals(1, calls(1).size());
	}

	@Test
	public void shareInitShareAndFeedback() throws Exception {
		DYShareMgr.init("", 1);
		DYShareMgr.share("{}", 2);
		DYShareMgr.feedback("ok", 3);
		assertEquals(asList("EVENT_INIT_SUCC"), events(1));
		assertEquals(asList("EVENT_SHARE_SUCC"), events(2));
		// feedback echoes its argument as the param of EVENT_FEEDBACK_SUCC.
		assertEquals("ok", calls(3).get(0).getString("param"));
		assertEquals(asList("EVENT_FEEDBACK_SUCC"), events(3));
	}

	@Test
	public void shareRequestsWhileOneIsPendingFailOnTheirOwnListener() throws Exception {
		// While a share queued from another thread is pending, init, share and feedback each fail
		// at once on their own listener. The pending share stays untouched until idle.
		fromScriptThread(new Runnable() {
			@Override
			public void run() {
				DYShareMgr.share("", 1);
			}
		});
		DYShareMgr.init("", 2);
		DYShareMgr.share("", 3);
		DYShareMgr.feedback("", 4);
		assertEquals(Collections.emptyList(), events(1));
		assertEquals(asList("EVENT_INIT_FAIL"), events(2));
		assertEquals(asList("EVENT_SHARE_FAIL"), events(3));
		assertEquals(asList("EVENT_FEEDBACK_FAIL"), events(4));
		idle();
		assertEquals(asList("EVENT_SHARE_SUCC"), events(1));
		// Once the pending share has finished, a new share succeeds at once.
		DYShareMgr.share("", 5);
		assertEquals(asList("EVENT_SHARE_SUCC"), events(5));
	}

	@Test
	public void quitAtOnceEndsTheGame() {
		// Only the text true quits without asking; 0 and no both show the quit dialog below.
		DYCommonHandlerOpen.getInstance().tryQuit("true", 1);
		assertTrue(mActivity.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void quitOtherwiseAsksFirst() {
		DYCommonHandlerOpen.getInstance().tryQuit("0", 1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(mActivity.getString(R.string.quit_tips), shadowOf(dialog).getMessage().toString());
		// The negative button only closes the dialog. The positive button below finishes the
		// activity and kills the process.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(dialog.isShowing());
		assertFalse(mActivity.isFinishing());

		DYCommonHandlerOpen.getInstance().tryQuit("no", 1);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(dialog.isShowing());
		assertTrue(mActivity.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void linkOpensInAViewIntent() {
		DYCommonHandlerOpen.getInstance().tryGotoLink("http://www.example.com/news");
		Intent intent = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://www.example.com/news", intent.getDataString());
	}

	@Test
	public void rateDialogButtons() throws Exception {
		DYRateDlg.showRate(1);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof DYRateDlg && dialog.isShowing());
		// Rate reports EVENT_RATE, opens the link in a view intent and closes the dialog.
		dialog.findViewById(R.id.btn_rate).performClick();
		assertEquals(asList("EVENT_RATE"), events(1));
		assertEquals("http://app.qq.com/#id=detail&appid=YOUR_APP_ID",
				shadowOf(mActivity).getNextStartedActivity().getDataString());
		assertFalse(dialog.isShowing());

		// Cancel and skip each close the dialog and report their own event on the same listener,
		// in click order, and start no activity.
		DYRateDlg.showRate(2);
		dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btn_cancel).performClick();
		assertFalse(dialog.isShowing());
		DYRateDlg.showRate(2);
		dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btn_skip).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(asList("EVENT_CANCEL", "EVENT_SKIP"), events(2));
		assertEquals(null, shadowOf(mActivity).getNextStartedActivity());
	}
}

/*
 * Stand-in for Tencent's YSDK entry point (sign-in and billing), which no registry serves.
 * It keeps the listeners and hooks it is handed, signs a player in with an open id and tokens it
 * makes up, and answers later on the main looper. Billing answers unpaid unless a test sets
 * thePayRet; a test may also set the login flag, or leave a login unanswered.
 */
package com.tencent.ysdk.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.share.impl.IScreenImageCapturer;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.util.UUID;

public class YSDKApi {
	public static UserListener theUserListener = null;
	public static BuglyListener theBuglyListener = null;
	public static IScreenImageCapturer theScreenCapturer = null;
	/** The signed-in player, null when nobody is. */
	public static UserLoginRet thePlayer = null;

	/** Set by tests only: the flag a login answers with, whether it answers, the pay answer. */
	public static int theLoginFlag = 0;
	public static boolean theLoginAnswers = true;
	public static PayRet thePayRet = null;

	/**
	 * Empty here; YSDK's onCreate initializes the SDK with the activity.
	 */
	public static void onCreate(Activity activity) {
	}

	/**
	 * Empty here; YSDK's handleIntent processes wake-up intents from QQ or WeChat.
	 */
	public static void handleIntent(Intent intent) {
	}

	public static void setUserListener(UserListener listener) {
		theUserListener = listener;
	}

	public static void setBuglyListener(BuglyListener listener) {
		theBuglyListener = listener;
	}

	public static void setScreenCapturer(IScreenImageCapturer capturer) {
		theScreenCapturer = capturer;
	}

	public static void login(final ePlatform platform) {
		if ( !theLoginAnswers ) {
			return;
		}
		final UserLoginRet ret = new UserLoginRet(theLoginFlag);
		if ( ret.flag == 0 ) {
			ret.platform = platform.ordinal() + 1;
			ret.open_id = UUID.randomUUID().toString().replace("-", "").toUpperCase();
			ret.pf = platform.name().toLowerCase();
			ret.pf_key = UUID.randomUUID().toString();
			ret.create_timestamp = System.currentTimeMillis() / 1000;
			ret.update_timestamp = ret.create_timestamp;
			thePlayer = ret;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				theUserListener.OnLoginNotify(ret);
			}
		});
	}

	public static void logout() {
		thePlayer = null;
	}

	/**
	 * Every argument is ignored, zone and amount included; YSDK's recharge opens billing for
	 * saveValue in that zone.
	 */
	public static void recharge(String zoneId, String saveValue, boolean isCanChange, byte[] appResData,
			String ysdkExt, final PayListener listener) {
		final PayRet ret;
		if ( thePayRet != null ) {
			ret = thePayRet;
		}
		else {
			ret = new PayRet();
			ret.ret = 1;
			ret.flag = -1;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.OnPayNotify(ret);
			}
		});
	}
}

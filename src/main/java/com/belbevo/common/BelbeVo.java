/*
 * Launch activity: it publishes itself and a private preferences store through static fields that
 * other code reads. It then installs one handler in each of the four static managers. The managers
 * forward to those handlers without checking, so no manager call can work before onCreate has run.
 */
package com.belbevo.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.belbevo.open.common.DYADHandlerOpen;
import com.belbevo.open.common.DYIAPHandlerOpen;
import com.belbevo.open.common.DYLoginHandlerOpen;
import com.belbevo.open.common.DYShareHandlerOpen;
import com.belbevo.open.qq.DYLoginHandlerQQ;

/** 游戏的启动Activity，设置各平台的处理类。*/
public class BelbeVo extends Activity {
	public static BelbeVo theActivity = null;
	public static SharedPreferences thePrefs = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before any handler is installed, because DYThreadHelper posts its work through this
		// instance.
		theActivity = this;
		thePrefs = getSharedPreferences("BelbeVo", Context.MODE_PRIVATE);

		DYADMgr.setHandler(DYADHandlerOpen.getInstance());
		DYIAPMgr.setHandler(DYIAPHandlerOpen.getInstance());
		DYLoginMgr.setHandler(DYLoginHandlerOpen.getInstance());
		DYShareMgr.setHandler(DYShareHandlerOpen.getInstance());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 微信登录没有回应时通知失败
		DYLoginHandlerOpen.getInstance().tryNotifyWXFail();
		DYLoginHandlerQQ.getInstance().tryNotifyWXFail();
	}
}

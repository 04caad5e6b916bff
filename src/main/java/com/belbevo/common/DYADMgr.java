/*
 * Static front for ads: each request goes unchanged to the handler set last through setHandler.
 * onInitSucc sends the outcome back to a script listener as EVENT_INIT_SUCC with its param.
 * Nothing here reports on show or hide.
 */
package com.belbevo.common;

public class DYADMgr {
	public interface DYADHandler {
		void init(String param, int listener);
		void show(String adType);
		void hide(String adType);
		boolean canShow(String adType);
	}

	private static DYADHandler mHandler = null;

	public static void setHandler(DYADHandler handler) {
		mHandler = handler;
	}

	public static void init(String param, int listener) {
		mHandler.init(param, listener);
	}

	public static void show(String adType) {
		mHandler.show(adType);
	}

	public static void hide(String adType) {
		mHandler.hide(adType);
	}

	public static boolean canShow(String adType) {
		return mHandler.canShow(adType);
	}

	public static void onInitSucc(String param, int listener) {
		DYCommon.notifyScriptListener("EVENT_INIT_SUCC", param, listener);
	}
}

/*
 * Static front for sharing: init, share and feedback are forwarded to the installed handler. Each
 * on*Succ/on*Fail pair reports one outcome, with its param, to the listener that made the request.
 */
package com.belbevo.common;

public class DYShareMgr {
	public interface DYShareHandler {
		void init(String param, int listener);
		void share(String param, int listener);
		void feedback(String param, int listener);
	}

	/**
	 * Replaced wholesale by setHandler; ScriptTest resets it to null before each test.
	 */
	private static DYShareHandler mHandler = null;

	public static void setHandler(DYShareHandler handler) {
		mHandler = handler;
	}

	public static void init(String param, int listener) {
		mHandler.init(param, listener);
	}

	public static void share(String param, int listener) {
		mHandler.share(param, listener);
	}

	public static void feedback(String param, int listener) {
		mHandler.feedback(param, listener);
	}

	public static void onInitSucc(String param, int listener) {
		DYCommon.notifyScriptListener("EVENT_INIT_SUCC", param, listener);
	}

	public static void onInitFail(String param, int listener) {
		DYCommon.notifyScriptListener("EVENT_INIT_FAIL", param, listener);
	}

	public static void onShareSucc(String param, int listener) {
		DYCommon.notifyScriptListener("EVENT_SHARE_SUCC", param, listener);
	}

	public static void onShareFail(String param, int listener) {
		DYCommon.notifyScriptListener("EVENT_SHARE_FAIL", param, listener);
	}

	/**
	 * The tests see the feedback text itself come back as this param.
	 */
	public static void onFeedbackSucc(String param, int listener) {
		DYCommon.notifyScriptListener("EVENT_FEEDBACK_SUCC", param, listener);
	}

	public static void onFeedbackFail(String param, int listener) {
		DYCommon.notifyScriptListener("EVENT_FEEDBACK_FAIL", param, listener);
	}
}

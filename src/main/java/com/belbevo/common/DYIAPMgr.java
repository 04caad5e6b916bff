/*
 * Static front for payments: init, pay, query and refund go unchanged to the installed handler.
 * The on* methods turn the handler's outcomes into EVENT_INIT_* and EVENT_PAY_* notifications for
 * the script listener that asked. There are no reply methods here for query or refund.
 */
package com.belbevo.common;

public class DYIAPMgr {
	public interface DYIAPHandler {
		void init(String param, int listener);
		void pay(String param, int listener);
		void query(String param, int listener);
		void refund(String param, int listener);
	}

	/**
	 * Null until BelbeVo.onCreate installs a handler, and every forwarding method uses it without
	 * a check.
	 */
	private static DYIAPHandler mHandler = null;

	public static void setHandler(DYIAPHandler handler) {
		mHandler = handler;
	}

	public static void init(String param, int listener) {
		mHandler.init(param, listener);
	}

	public static void pay(String param, int listener) {
		mHandler.pay(param, listener);
	}

	public static void query(String param, int listener) {
		mHandler.query(param, listener);
	}

	public static void refund(String param, int listener) {
		mHandler.refund(param, listener);
	}

	public static void onInitSucc(String param, int listener) {
		DYCommon.notifyScriptListener("EVENT_INIT_SUCC", param, listener);
	}

	public static void onInitFail(String param, int listener) {
		DYCommon.notifyScriptListener("EVENT_INIT_FAIL", param, listener);
	}

	/**
	 * The tests expect the order JSON passed to pay to come back as this param.
	 */
	public static void onPaySucc(String param, int listener) {
		DYCommon.notifyScriptListener("EVENT_PAY_SUCC", param, listener);
	}

	public static void onPayFail(String param, int listener) {
		DYCommon.notifyScriptListener("EVENT_PAY_FAIL", param, listener);
	}
}

/*
 * Static front for login: the five requests go unchanged to the installed handler. The handler
 * answers through the on* methods, each of which turns one outcome into a named event plus param
 * for the listener that asked. enter passes role details as JSON text, which the handler keeps; it
 * has no reply method here.
 */
package com.belbevo.common;

public class DYLoginMgr {
	public interface DYLoginHandler {
		void init(String param, int listener);
		void login(String param, int listener);
		void updateEvent(String param, int listener);
		void logout(String param, int listener);
		void enter(String param, int listener);
	}

	private static DYLoginHandler mHandler = null;

	public static void setHandler(DYLoginHandler handler) {
		mHandler = handler;
	}

	public static void init(String param, int listener) {
		mHandler.init(param, listener);
	}

	public static void login(String param, int listener) {
		mHandler.login(param, listener);
	}

	public static void updateEvent(String param, int listener) {
		mHandler.updateEvent(param, listener);
	}

	public static void logout(String param, int listener) {
		mHandler.logout(param, listener);
	}

	public static void enter(String param, int listener) {
		mHandler.enter(param, listener);
	}

	public static void onInitSucc(String param, int listener) {
		DYCommon.notifyScriptListener("EVENT_INIT_SUCC", param, listener);
	}

	public static void onInitFail(String param, int listener) {
		DYCommon.notifyScriptListener("EVENT_INIT_FAIL", param, listener);
	}

	/**
	 * In the tests the param is JSON text holding name, token and the login type.
	 */
	public static void onLoginSucc(String param, int listener) {
		DYCommon.notifyScriptListener("EVENT_LOGIN_SUCC", param, listener);
	}

	public static void onLoginFail(String param, int listener) {
		DYCommon.notifyScriptListener("EVENT_LOGIN_FAIL", param, listener);
	}

	public static void onLogoutSucc(String param, int listener) {
		DYCommon.notifyScriptListener("EVENT_LOGOUT_SUCC", param, listener);
	}
}

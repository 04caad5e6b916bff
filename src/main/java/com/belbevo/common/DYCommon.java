/*
 * Bridges handlers and scripts: notifyScriptListener wraps an event name and its param as JSON
 * text for the script function under a listener id. toMarket opens a link through the common
 * handler.
 */
package com.belbevo.common;

import com.belbevo.open.common.DYCommonHandlerOpen;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class DYCommon {
	/** 把事件交给脚本的监听器：{"event": event, "param": param} */
	public static void notifyScriptListener(String event, String param, int listener) {
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("event", event);
			jObj.put("param", param);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A null param is dropped by put, so the listener then sees only the event key.
		Cocos2dxLuaJavaBridge.callLuaFunctionWithString(listener, jObj.toString());
	}

	public static void toMarket(String uri) {
		DYCommonHandlerOpen.getInstance().tryGotoLink(uri);
	}
}

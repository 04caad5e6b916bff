/*
 * Stand-in for cocos2d-x's Lua bridge, the engine's script side: it logs each call to a script
 * listener (tag Cocos2dxLuaJavaBridge, message "listener value").
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {
	private static final String TAG = "Cocos2dxLuaJavaBridge";

	public static void callLuaFunctionWithString(int listener, String value) {
		// Runs no Lua, unlike cocos2d-x, which calls the native script function.
		Log.i(TAG, listener + " " + value);
	}
}

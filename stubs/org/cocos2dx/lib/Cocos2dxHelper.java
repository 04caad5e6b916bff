/* Stand-in for cocos2d-x's Java helper: only the process end the quit job calls. */
package org.cocos2dx.lib;

public class Cocos2dxHelper {
	public static void terminateProcess() {
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}

/*
 * Calls target.methodName(param) by reflection on the UI thread. Only public single-String methods
 * are found, and failures rethrow there as a RuntimeException named after the method.
 */
package com.belbevo.common;

/** 在UI线程上按名字调用处理类的方法。*/
public class DYThreadHelper {
	public static void runOnUIThread(final Object target, final String methodName, final String param) {
		BelbeVo.theActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					target.getClass().getMethod(methodName, String.class).invoke(target, param);
				} catch (Exception e) {
					throw new RuntimeException(methodName, e);
				}
			}
		});
	}
}

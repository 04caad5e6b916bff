/* Stand-in for YSDK's sign-in platforms (see YSDKApi). */
package com.tencent.ysdk.framework.common;

public enum ePlatform {
	QQ,
	WX
}

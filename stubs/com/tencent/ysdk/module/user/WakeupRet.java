/* Stand-in for YSDK's wake-up answer (see YSDKApi); never sent here. */
package com.tencent.ysdk.module.user;

public class WakeupRet {
}

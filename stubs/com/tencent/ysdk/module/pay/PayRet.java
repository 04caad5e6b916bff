/* Stand-in for YSDK's billing answer (see YSDKApi): ret 0 with payState -1 or 0 is paid. */
package com.tencent.ysdk.module.pay;

public class PayRet {
	public int ret;
	public int payState;
	public int flag;
}

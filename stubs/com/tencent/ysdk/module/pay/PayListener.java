/* Stand-in for YSDK's billing listener (see YSDKApi). */
package com.tencent.ysdk.module.pay;

public interface PayListener {
	void OnPayNotify(PayRet ret);
}

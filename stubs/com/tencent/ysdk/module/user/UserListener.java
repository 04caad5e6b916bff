/* Stand-in for YSDK's user listener (see YSDKApi). */
package com.tencent.ysdk.module.user;

public interface UserListener {
	void OnWakeupNotify(WakeupRet ret);

	void OnRelationNotify(UserRelationRet relationRet);

	void OnLoginNotify(UserLoginRet ret);
}

/* Stand-in for YSDK's login answer (see YSDKApi): the flag and, on flag 0, the player. */
package com.tencent.ysdk.module.user;

import java.util.UUID;

public class UserLoginRet {
	public int flag;
	public String open_id = "";
	public String pf = "";
	public String pf_key = "";
	public int platform;
	public long create_timestamp;
	public long update_timestamp;
	/**
	 * Random per instance; YSDK's getters return the tokens that its login answer carries.
	 */
	private final String mAccessToken = UUID.randomUUID().toString();
	private final String mRefreshToken = UUID.randomUUID().toString();
	private final String mPayToken = UUID.randomUUID().toString();

	public UserLoginRet(int flag) {
		this.flag = flag;
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public String getRefreshToken() {
		return mRefreshToken;
	}

	public String getPayToken() {
		return mPayToken;
	}
}

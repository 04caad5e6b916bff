/* Stand-in for YSDK's friend-relation answer (see YSDKApi); never sent here. */
package com.tencent.ysdk.module.user;

public class UserRelationRet {
}

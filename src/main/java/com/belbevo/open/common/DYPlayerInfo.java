/*
 * Mutable holder for the current role's zone, id, name and level strings, overwritten all at once
 * by reset from DYLoginHandlerOpen.doEnter.
 */
package com.belbevo.open.common;

public class DYPlayerInfo {
	public String	zoneId = "";
	public String	zoneName = "";
	public String	roleId = "";
	public String	roleName = "";
	public String	roleLevel = "";
	public String	roleVipLevel = "";

	public void reset(
			String zi, String zn, String ri, String rn, String rl, String rvl) {
		zoneId = zi;
		zoneName = zn;
		roleId = ri;
		roleName = rn;
		roleLevel = rl;
		roleVipLevel = rvl;
	}
}

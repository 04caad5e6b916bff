/*
 * Holds the last zone and role values the script reported through DYLoginHandlerQQ.doEnter; every
 * field starts as an empty string.
 */
package com.belbevo.open.qq;

/**记录玩家在游戏内的角色信息*/
public class DYPlayerInfo {
    public String zoneId = ""; //服务器ID
    public String zoneName = ""; //服务器名称
    public String roleId = ""; //角色ID
    public String roleName = ""; //角色名称
    public String roleLevel = ""; //角色等级
    public String roleVipLevel = "";//角色vip等级

    /**
     * Replaces all six fields in one call, so no earlier value survives a partial update.
     */
    public void reset(String theZoneId,String theZoneName,String theRoleId,String theRoleName,
                      String theLevel, String theVipLevel) {
        zoneId = theZoneId;
        zoneName = theZoneName;
        roleId = theRoleId;
        roleName = theRoleName;
        roleLevel = theLevel;
        roleVipLevel = theVipLevel;
    }
}

/*
 * Describes the player's role as text fields plus the Event it is reported for; a channel's
 * onUpRole reads it, and one object can be reused with a new event per report.
 */
package com.weltania.android.bean;

/**
 * The game's role, and the event it is reported for.
 */
public class WeltaNiaRole {

    /**
     * Order matters to loops over values(): the tests expect SDK actions 1, 2, 4 and 3 for online,
     * create, offline and upgrade.
     */
    public enum Event {
        online, create, offline, upgrade
    }

    private String roleId;
    private String roleName;
    private String serverId;
    private String serverName;
    /**
     * Kept as text; the tests show a non-numeric level such as "high" reaching the SDK as 0.
     */
    private String roleLevel;
    private String vipLevel;
    /**
     * May stay null; the tests show an unset power reaching the SDK as "0".
     */
    private String rolePower;
    private Event roleEvent;

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    public String getRolePower() {
        return rolePower;
    }

    public void setRolePower(String rolePower) {
        this.rolePower = rolePower;
    }

    public Event getRoleEvent() {
        return roleEvent;
    }

    public void setRoleEvent(Event roleEvent) {
        this.roleEvent = roleEvent;
    }
}

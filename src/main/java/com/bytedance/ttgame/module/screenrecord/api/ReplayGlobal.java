package com.bytedance.ttgame.module.screenrecord.api;

/** The role and server the game last set, the fallback when the SDK config has none. */
public class ReplayGlobal {
    private static final ReplayGlobal INSTANCE = new ReplayGlobal();

    private volatile String roleId = "";
    private volatile int serverId;

    public static ReplayGlobal getInstance() {
        return INSTANCE;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId == null ? "" : roleId;
    }

    public int getServerId() {
        return serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }
}

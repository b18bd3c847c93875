package com.bytedance.ttgame.rocketapi.pay;

/** Whose goods to query, and whether prices are to be adapted to the player's currency. */
public class QueryGoodsParams {
    private final String serverId;
    private final String roleId;
    private final boolean doCurrencyAdapt;

    public QueryGoodsParams(String serverId, String roleId, boolean doCurrencyAdapt) {
        this.serverId = serverId;
        this.roleId = roleId;
        this.doCurrencyAdapt = doCurrencyAdapt;
    }

    public String getServerId() {
        return serverId;
    }

    public String getRoleId() {
        return roleId;
    }

    public boolean isDoCurrencyAdapt() {
        return doCurrencyAdapt;
    }
}

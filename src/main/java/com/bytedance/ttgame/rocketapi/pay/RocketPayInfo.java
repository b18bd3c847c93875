/*
 * Mutable holder of one pay request: product, extra info, role, server, currency, amount and good
 * type. Each field has a plain getter and setter with no checks.
 */
package com.bytedance.ttgame.rocketapi.pay;

/** What the game asks to pay for. */
public class RocketPayInfo {
    private String productId;
    private String extraInfo;
    /**
     * Strings read null until set.
     */
    private String roleId;
    private String serverId;
    private String currency;
    /**
     * A long with no unit or range enforced here; reads 0 until set.
     */
    private long amount;
    /**
     * Reads 0 until set; no set of allowed values is checked here.
     */
    private int goodType;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public int getGoodType() {
        return goodType;
    }

    public void setGoodType(int goodType) {
        this.goodType = goodType;
    }
}

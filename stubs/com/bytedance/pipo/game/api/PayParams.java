// Stand-in for pipo pay's pay request (com.bytedance.pipo.game.api.PayParams).
package com.bytedance.pipo.game.api;

public class PayParams {
    public String productId;
    public String extraInfo;
    public String roleId;
    public String serverId;
    public String currency;
    public long amount;
    public String purchaseId;
    public int goodType;
}

package com.bytedance.ttgame.rn.market;

/** The role the market pages show: the guest's own and the host's (the friend whose page is open). */
public class MarketRoleInfo {
    public static String GUEST_SERVER_ID = "";
    public static String GUEST_ROLE_ID = "";
    public static String GUEST_ROLE_NAME = "";
    public static String HOST_ROLE_ID = "";
    public static String HOST_GSDK_OPEN_ID = "";
}

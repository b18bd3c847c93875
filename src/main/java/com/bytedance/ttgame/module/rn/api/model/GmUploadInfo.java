/*
 * Role data that is filled only through the nested Builder and read only through getters; fields
 * that are never set stay null.
 */
package com.bytedance.ttgame.module.rn.api.model;

/** The game's role as the RN pages are told it. */
public class GmUploadInfo {
    private String roleId;
    private String serverId;
    private String roleName;

    public String getRoleId() {
        return roleId;
    }

    public String getServerId() {
        return serverId;
    }

    public String getRoleName() {
        return roleName;
    }

    public static class Builder {
        /**
         * The builder fills one instance in place, and build returns that same object. Setters
         * called after build therefore change an info already handed out, and every build call
         * returns the same instance.
         */
        private final GmUploadInfo info = new GmUploadInfo();

        public Builder setRoleid(String roleId) {
            info.roleId = roleId;
            return this;
        }

        public Builder setServerId(String serverId) {
            info.serverId = serverId;
            return this;
        }

        public Builder setRolename(String roleName) {
            info.roleName = roleName;
            return this;
        }

        public GmUploadInfo build() {
            return info;
        }
    }
}

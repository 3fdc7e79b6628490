package com.caltanix.sdk.internal;

import com.caltanix.sdk.proguardkeep.Proguard;

public class UserInfo implements Proguard {
    private String uid;
    private String gameServerId;
    private String gameUserId;
    private String gameUserName;
    private String level;
    private String vipLevel;
    private boolean isPaidUser;
    private String accountBindType;
    private String snsId;
    private String email;
    private String createdTs;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void update(String gameServerId, String gameUserId, String gameUserName, String level, String vipLevel, boolean isPaidUser) {
        this.gameServerId = gameServerId;
        this.gameUserId = gameUserId;
        this.gameUserName = gameUserName;
        this.level = level;
        this.vipLevel = vipLevel;
        this.isPaidUser = isPaidUser;
    }

    public void update(String accountBindType, String snsId, String email, String createdTs) {
        this.accountBindType = accountBindType;
        this.snsId = snsId;
        this.email = email;
        this.createdTs = createdTs;
    }

    public String getGameServerId() {
        return gameServerId;
    }

    public String getGameUserId() {
        return gameUserId;
    }

    public String getGameUserName() {
        return gameUserName;
    }

    public String getLevel() {
        return level;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public boolean isPaidUser() {
        return isPaidUser;
    }

    public String getEmail() {
        return email;
    }

    @Override
    public String toString() {
        return "UserInfo{uid=" + uid
                + ", gameServerId=" + gameServerId
                + ", gameUserId=" + gameUserId
                + ", gameUserName=" + gameUserName
                + ", level=" + level
                + ", vipLevel=" + vipLevel
                + ", isPaidUser=" + isPaidUser
                + ", accountBindType=" + accountBindType
                + ", snsId=" + snsId
                + ", email=" + email
                + ", createdTs=" + createdTs
                + "}";
    }
}

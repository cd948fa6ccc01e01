/*
 * Mutable holder for the logged-in user's identity and game profile.
 */
package com.obterex.sdk.internal;

public class UserInfo {
    private String uid;
    private String email;
    private String gameServerId;
    private String gameUserId;
    private String gameUserName;
    private String level;
    private String vipLevel;
    private boolean isPaidUser;

    /**
     * Only uid is set here; the other fields stay null and isPaidUser stays false until update is
     * called.
     */
    public UserInfo(String uid) {
        this.uid = uid;
    }

    public void update(String uid,
              String email,
              String gameServerId,
              String gameUserId,
              String gameUserName,
              String level,
              String vipLevel,
              boolean isPaidUser) {
        // Every field, uid included, is overwritten, so a null argument clears the stored value
        // rather than keeping the old one.
        this.uid = uid;
        this.email = email;
        this.gameServerId = gameServerId;
        this.gameUserId = gameUserId;
        this.gameUserName = gameUserName;
        this.level = level;
        this.vipLevel = vipLevel;
        this.isPaidUser = isPaidUser;
    }

    public String getEmail() {
        return email;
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

    public boolean isPaidUser() {
        return isPaidUser;
    }

    public String getLevel() {
        return level;
    }

    public String getUid() {
        return uid;
    }

    public String getVipLevel() {
        return vipLevel;
    }
}

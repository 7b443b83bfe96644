/*
 * Holds a user's display name, nickname and avatar URL, with getters and setters. createdAt and
 * updatedAt can be set but have no getters here. Unset strings stay null and the times stay 0.
 */
package app.account;

public class ProfileInfo {
    private String displayName;
    private String nickname;
    private String avatarUrl;
    private long createdAt;
    private long updatedAt;

    public String getDisplayName() {
        return this.displayName;
    }

    public String getNickname() {
        return this.nickname;
    }

    public String getAvatarUrl() {
        return this.avatarUrl;
    }

    public void setDisplayName(String str) {
        this.displayName = str;
    }

    public void setCreatedAt(long time) {
        this.createdAt = time;
    }

    public void setNickname(String str) {
        this.nickname = str;
    }

    public void setAvatarUrl(String str) {
        this.avatarUrl = str;
    }

    public void setUpdatedAt(long time) {
        this.updatedAt = time;
    }
}

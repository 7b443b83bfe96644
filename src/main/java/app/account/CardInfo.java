package app.account;

import app.model.UserStats;

/**
 * Plain data holder for one card. Every field stays null until its setter is called, and the
 * UserStats value is kept exactly as passed to setStats.
 */
public class CardInfo {
    private String code;
    private String imagePath;
    private String title;
    private String description;
    private UserStats stats;

    public String getImagePath() {
        return this.imagePath;
    }

    public String getTitle() {
        return this.title;
    }

    public String getDescription() {
        return this.description;
    }

    public String getCode() {
        return this.code;
    }

    public UserStats getStats() {
        return this.stats;
    }

    public void setImagePath(String str) {
        this.imagePath = str;
    }

    public void setTitle(String str) {
        this.title = str;
    }

    public void setDescription(String str) {
        this.description = str;
    }

    public void setCode(String str) {
        this.code = str;
    }

    public void setStats(UserStats stats) {
        this.stats = stats;
    }
}

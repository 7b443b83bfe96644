package app.account;

/**
 * One seat of a game against the computer or of a room, as the screens hand it on (Gson): an id,
 * the name, the avatar and the score.
 */
public class PlayerInfo {
    public enum Type {NORMAL, AI}

    private final String id;
    private final String name;
    private final String avatar;
    private final int score;

    public PlayerInfo(String id, String name, String avatar, int score) {
        this.id = id;
        this.name = name;
        this.avatar = avatar;
        this.score = score;
    }

    public PlayerInfo(Type type, String name, String avatar, int score) {
        this(type.name(), name, avatar, score);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getScore() {
        return score;
    }
}

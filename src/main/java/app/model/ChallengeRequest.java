package app.model;

/**
 * A bet room: its id and its entry fee e.
 */
public class ChallengeRequest {
    private int id;
    private long e;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getE() {
        return e;
    }

    public void setE(long e) {
        this.e = e;
    }
}

package app.account;

/**
 * Result of building a share link.
 */
public interface ShareCallback {
    void onSuccess(String link);

    void onFailure(Exception e);
}

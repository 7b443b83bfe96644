package app.account;

/**
 * Progress, in percent, of the sign-in on the game servers.
 */
public interface ProgressCallback {
    void onProgress(int progress);
}

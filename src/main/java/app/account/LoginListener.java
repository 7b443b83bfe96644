package app.account;

import app.model.PlayerProfile;

/**
 * Result of a sign-in through LoginManager, passed on by MainActivity to the screen that asked.
 */
public interface LoginListener {
    void onLoginSuccess(PlayerProfile profile);

    void onLoginFailed();

    default void onLogout() {
    }
}

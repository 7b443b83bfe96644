package util;

import com.google.firebase.auth.FirebaseAuth;

/**
 * A login kept for one of the game's other servers: the sign-in of that server.
 */
public class SavedAccount {
    private final FirebaseAuth auth;

    public SavedAccount(FirebaseAuth auth) {
        this.auth = auth;
    }

    public FirebaseAuth getAuth() {
        return auth;
    }
}

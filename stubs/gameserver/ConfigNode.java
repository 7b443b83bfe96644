// Stand-in for the game's configuration node (a part of the game's own backend, which cannot be had
// here): the server holds Cnf in the main database, which the app reads after a login
// (MainActivity.loadConfig) as app.model.GameConfig. Its one field that the code reads is lM, the
// experience points of a level (ShareUtils.computeLevel: level = xp / lM).
package gameserver;

import com.google.firebase.database.FirebaseDatabase;

import java.util.Collections;

public final class ConfigNode {
    /** A game gives 0 to 3 experience points (by its place), so a level comes every game or two. */
    private static final int EXPERIENCE_PER_LEVEL = 2;

    private ConfigNode() {
    }

    public static void start(FirebaseDatabase database) {
        database.getReference("Cnf").setValue(Collections.singletonMap("lM", EXPERIENCE_PER_LEVEL));
    }
}

package net;

import java.util.HashMap;
import java.util.Map;

/**
 * Tokens of the game's servers, kept in memory by name; a new login drops the old ones.
 */
public class TokenCache {
    private static final Map<String, String> tokens = new HashMap<>();

    public static void remove(String name) {
        tokens.remove(name);
    }
}

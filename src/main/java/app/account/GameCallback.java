package app.account;

/**
 * Receives game outcomes only as strings. It has two variants, one with four arguments and one
 * with three.
 */
public interface GameCallback {
    void onResult(String str, String str2, String str3, String str4);

    void onOutcome(String str, String str2, String str3);
}

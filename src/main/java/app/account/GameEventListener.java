/*
 * Callbacks for match move and hurray commands and for music or sound state updates.
 */
package app.account;

public interface GameEventListener {
    void setMatchMove(String command);

    void setMatchHurray(String command);

    void updateMusicState();

    void updateSoundState();
}

package com.cat.mycards;

import com.cat.mycards.game.CardGame;

import java.util.ArrayList;

import app.account.GameConfig;
import app.account.PreferenceStore;

/**
 * The older form of the card table, joined to the current one: a CardGame against the computer
 * whose settings are HurrayActivity's extras and the stored speed, sound, music and drag, with the
 * activity's board as its host. The player at this device sits first; the computer players take
 * their saved names and avatars.
 */
public class GameView extends CardGame {

    /**
     * @param matchPoint the hands of the match; -1 for a single game (one hand)
     * @param playerScores each player's score so far; null for a single game
     */
    public GameView(GameBoard board, int playerCount, String playerName, int playerImageId, int matchPoint,
                    ArrayList playerScores) {
        super(new GameConfig());
        GameConfig config = getGameData();
        config.dragCardsState = PreferenceStore.getInstance().isDragCardsState();
        config.speedState = PreferenceStore.getInstance().getSpeedState();
        config.soundState = PreferenceStore.getInstance().isSoundState();
        config.musicState = PreferenceStore.getInstance().isMusicState();
        config.playerCount = playerCount;
        config.names = new ArrayList<>(playerCount);
        config.avatars = new ArrayList<>(playerCount);
        config.scores = new ArrayList<>(playerCount);
        for (int i = 0; i < playerCount; i++) {
            config.names.add(i == 0 ? playerName : PreferenceStore.getInstance().getPlayerName(i));
            config.avatars.add(Integer.toString(i == 0 ? playerImageId : PreferenceStore.getInstance().getImageNo(i)));
            config.scores.add(playerScores == null ? 0 : (Integer) playerScores.get(i));
        }
        config.handCountState = matchPoint == -1 ? 1 : matchPoint;
        setCallback(board);
        // The avatars are built-in pictures that the board reads when the table asks: the game
        // starts once its assets are loaded.
        startGame();
    }

    /**
     * Ends the game as GameFragment ends it: the libGDX application exits, which finishes the
     * activity (libGDX then disposes the game on its own thread).
     */
    public void stopGame() {
        exit();
    }

    /**
     * Lets go of the host, as GameFragment drops its game once it has exited.
     */
    public void releaseGame() {
        setCallback(null);
    }
}

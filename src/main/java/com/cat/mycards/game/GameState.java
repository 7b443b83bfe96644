/*
 * The phases a game moves through, from the start to the various waiting states.
 */
package com.cat.mycards.game;

public enum GameState {
    GAME_START,
    WAITING_PENALTY_COLLECT,
    WAITING_CHALLENGE,
    WAITING_THROW_CARD,
    WAITING_GENERAL
}

/*
 * Card ranks: the digits zero to nine, then the action and wild ranks.
 */
package com.cat.mycards.game;

public enum CardRank {
    ZERO,
    ONE, TWO,
    THREE,
    FOUR,
    FIVE,
    SIX,
    SEVEN,
    EIGHT,
    NINE,
    SKIP,
    REVERSE,
    DRAW_2,
    WILD_DRAW_4,
    WILD;
}

/*
 * The two directions that play order can move in: clockwise or anticlockwise.
 */
package com.cat.mycards.game;

public enum Direction {
    CLOCK_WISE, ANTI_CLOCK_WISE
}

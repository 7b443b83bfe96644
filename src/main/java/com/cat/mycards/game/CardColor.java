/*
 * The four card colours; declaration order fixes each constant's ordinal.
 */
package com.cat.mycards.game;

public enum CardColor {
	BLUE, GREEN, RED, YELLOW;
}

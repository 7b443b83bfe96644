/*
 * Places a card can be: the played pile, the remaining deck or a player.
 */
package com.cat.mycards.game;

public enum CardLocation {
	PLAYED_DECK, REMAINING_DECK, PLAYER
}

/*
 * Final class with no members, so it adds no behaviour.
 */
package com.cat.mycards.game;

public final class GameUtils {
}

/*
 * Firebase-mapped bean pairing a PlayerSlots value with a GameData value. Unknown stored fields
 * are ignored.
 */
package com.cat.mycards.game;

import app.model.GameData;

@com.google.firebase.database.IgnoreExtraProperties
public class PlayerInfo {
	public PlayerSlots getP() {
		return p;
	}

	public GameData getU() {
		return u;
	}

	public void setP(PlayerSlots p) {
		this.p = p;
	}

	public void setU(GameData u) {
		this.u = u;
	}

	private PlayerSlots p;
	private GameData u;
	
}

/*
 * Top-level libGDX game that keeps the supplied configuration, builds the asset loader and opens
 * the start screen in create, and passes round changes to the active screen. The started flag is
 * false until startGame.
 */
package com.cat.mycards.game;

import app.assets.AssetLoader;
import app.account.GameConfig;
import app.account.GameView;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import screens.GameScreen;
import screens.StartScreen;

public class CardGame extends Game {
	private GameView mCallback;
	private boolean mStart;
	private GameConfig mGameData;
	private AssetLoader mAssetManager;

	public CardGame(GameConfig gamedata) {
		this.mStart = false;
		this.mGameData = gamedata;
	}

	@Override
	public void create() {
		// The loader is built here rather than in the constructor, so getAssetManager returns null
		// until libGDX has called create.
		this.mAssetManager = new AssetLoader();
		this.setScreen(new StartScreen(this));
	}

	@Override
	public void dispose() {
		// The base class hides the current screen first. If disposing the loader throws, screen
		// disposal is skipped and the exception is swallowed.
		super.dispose();
		try {
			this.mAssetManager.dispose();
			if (this.getScreen() != null) {
				this.getScreen().dispose();
			}
		} catch (Exception ignored) {
		}
	}

	public void exit() {
		Gdx.app.exit();
	}

	public AssetLoader getAssetManager() {
		return this.mAssetManager;
	}

	public GameView getCallback() {
		return this.mCallback;
	}

	public GameConfig getGameData() {
		return this.mGameData;
	}

	public boolean isStarted() {
		return this.mStart;
	}

	/**
	 * This casts the current screen, so it may be called only while a GameScreen is showing.
	 */
	public void nextRound() {
		((GameScreen) this.getScreen()).nextRound();
	}

	public void setCallback(GameView callback) {
		this.mCallback = callback;
	}

	public void startGame() {
		this.mStart = true;
	}
}

/*
 * Shows a centred window with a large hurray label when a player says hurray, then resumes play.
 * update shows both, raises them and queues a sequence. First a half-second delay runs alongside
 * the hurray sound. Then a finishing action hides the banner, records the hurray with the world
 * and continues the turn. Which finishing action runs depends on whether a human spoke and whether
 * two cards must be drawn.
 */
package com.cat.mycards.game;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

public class HurrayBanner extends Actor {

	private GameWorld mWorld;
	private TextureRegion mTexture;
	private Label mLabel;

	public HurrayBanner(GameWorld world) {
		this.mWorld = world;
		this.mTexture = this.mWorld.getScreen().getAssets().getWindowImage();
		this.setVisible(false);
		// Actors left off the stage are neither drawn nor acted on, so with hurray disabled
		// neither the banner nor its label takes part.
		if (this.mWorld.hurrayEnabled()) {
			this.mWorld.getScreen().getStage().addActor(this);
		}
		this.mLabel = new Label(this.mWorld.getScreen().getStrings().getHurray(),
				this.mWorld.getScreen().getFonts().getLargeStyle());
		this.mLabel.setVisible(false);
		// init also centres the label, so it runs only after the label exists.
		this.init();
		if (this.mWorld.hurrayEnabled()) {
			this.mWorld.getScreen().getStage().addActor(this.mLabel);
		}
	}

	/**
	 * Human finish: re-enables the hurray button, records the hurray and sets the current player's
	 * turn flag.
	 */
	private Action mHumanAction = new Action() {

		@Override
		public boolean act(float delta) {
			HurrayBanner.this.setVisible(false);
			HurrayBanner.this.mLabel.setVisible(false);
			HurrayBanner.this.mWorld.getHurrayButton().setIsTouchable(true);
			HurrayBanner.this.mWorld.playerSaidHurray();
			HurrayBanner.this.mWorld.getCurrentPlayer().setMyTurn(true);
			return true;
		}
	};

	/**
	 * Computer finish: records the hurray, then the current player takes its normal action.
	 */
	private Action mComputerAction = new Action() {

		@Override
		public boolean act(float delta) {
			HurrayBanner.this.setVisible(false);
			HurrayBanner.this.mLabel.setVisible(false);
			HurrayBanner.this.mWorld.playerSaidHurray();
			HurrayBanner.this.mWorld.getCurrentPlayer().takeAction();
			return true;
		}
	};

	/**
	 * Computer finish for the draw-two case: calls takeActionDraw2 instead of takeAction.
	 */
	private Action mComputerActionDraw2 = new Action() {

		@Override
		public boolean act(float delta) {
			HurrayBanner.this.setVisible(false);
			HurrayBanner.this.mLabel.setVisible(false);
			HurrayBanner.this.mWorld.playerSaidHurray();
			HurrayBanner.this.mWorld.getCurrentPlayer().takeActionDraw2();
			return true;
		}
	};

	Runnable mPlayHurraySound = new Runnable() {

		@Override
		public void run() {
			mWorld.getScreen().getSounds().playHurray();
		}
	};

	private void init() {
		// Width is half the screen height and height half of that, centred on screen. An 800x480
		// screen gives a 240x120 window at (280, 180).
		this.setWidth(Gdx.graphics.getHeight() / 2f);
		this.setHeight(this.getWidth() / 2f);
		this.setPosition(Gdx.graphics.getWidth() / 2f - this.getWidth() / 2f,
				Gdx.graphics.getHeight() / 2f - this.getHeight() / 2f);
		this.setOrigin(this.getWidth() / 2f, this.getHeight() / 2f);
		this.mLabel.setPosition(
				Gdx.graphics.getWidth() / 2f - this.mLabel.getWidth() / 2f,
				Gdx.graphics.getHeight() / 2f - this.mLabel.getHeight() / 2f);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		batch.draw(this.mTexture, this.getX(), this.getY(),
				this.getOriginX(), this.getOriginY(), this.getWidth(),
				this.getHeight(), this.getScaleX(), this.getScaleY(),
				this.getRotation());

	}

	public void onResize() {
		this.init();

	}

	@Override
	public void toFront() {
		super.toFront();
		this.mLabel.toFront();

	}

	public void update(boolean humanSaidHurray, boolean shouldDrawTwo) {
		this.setVisible(true);
		this.mLabel.setVisible(true);
		this.toFront();

		// A human always gets mHumanAction, whether or not two cards must be drawn. Only computer
		// players take the separate draw-two path.
		if (!shouldDrawTwo) {
			if (!humanSaidHurray) {
				// The sound starts at once, and the parallel ends with the 0.5 s delay. So the
				// finishing action runs about half a second after the banner appears.
				this.addAction(Actions.sequence(
						Actions.parallel(Actions.delay(0.5f),
								Actions.run(mPlayHurraySound)),
						mComputerAction));
			} else {
				this.addAction(Actions.sequence(
						Actions.parallel(Actions.delay(0.5f),
								Actions.run(mPlayHurraySound)),
						mHumanAction));
			}
		} else {
			if (!humanSaidHurray) {
				this.addAction(Actions.sequence(
						Actions.parallel(Actions.delay(0.5f),
								Actions.run(mPlayHurraySound)),
						mComputerActionDraw2));
			} else {
				this.addAction(Actions.sequence(
						Actions.parallel(Actions.delay(0.5f),
								Actions.run(mPlayHurraySound)),
						mHumanAction));
			}
		}
	}
}

/*
 * Draws a centred arrow showing the direction of play and animates each change of direction. The
 * arrow starts clockwise. update flips the direction and texture, then spins the arrow one full
 * turn that way while the matching sound plays. After the spin it asks the world to move to the
 * next player. onResize centres the arrow again and resets its rotation.
 */
package com.cat.mycards.game;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RotateByAction;

public class TurnArrow extends Actor {

	private Direction mDirection;
	private TextureRegion mCurrentTexture;
	private TextureRegion mClockWise, mAntiClockWise;
	private GameWorld mWorld;

	public TurnArrow(final GameWorld world) {
		this.mWorld = world;
		this.mClockWise = this.mWorld.getScreen().getAssets().getClockwiseImage();
		this.mAntiClockWise = this.mWorld.getScreen().getAssets().getAnticlockwiseImage();
		// Texture and direction always change together, starting from clockwise.
		this.mCurrentTexture = this.mClockWise;
		this.mDirection = Direction.CLOCK_WISE;
		this.init();
		this.mWorld.getScreen().getStage().addActor(this);
	}

	private Action mAction = new Action() {

		@Override
		public boolean act(float delta) {
			TurnArrow.this.mWorld.moveToNextPlayer();
			return true;
		}
	};
	
	Runnable mClockWiseRunnable = new Runnable() {
		
		@Override
		public void run() {
			mWorld.getScreen().getSounds().playClockwise();
		}
	};

	Runnable mAntiClockWiseRunnable = new Runnable() {

		@Override
		public void run() {
			mWorld.getScreen().getSounds().playAnticlockwise();
		}
	};

	/**
	 * The arrow is a square a quarter of the screen height across, centred, with its origin at its
	 * own centre so the spin turns in place. A 480-high screen gives 120x120.
	 */
	private void init() {
		this.setRotation(0);
		this.setWidth(Gdx.graphics.getHeight() / 4f);
		this.setHeight(Gdx.graphics.getHeight() / 4f);
		this.setPosition(Gdx.graphics.getWidth() / 2f - this.getWidth() / 2f,
				Gdx.graphics.getHeight() / 2f - this.getHeight() / 2f);
		this.setOrigin(this.getWidth() / 2f, this.getHeight() / 2f);

	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		batch.draw(this.mCurrentTexture, this.getX(), this.getY(),
				this.getOriginX(), this.getOriginY(), this.getWidth(),
				this.getHeight(), this.getScaleX(), this.getScaleY(),
				this.getRotation());

	}

	public Direction getDirection() {
		return this.mDirection;
	}

	public void onResize() {
		this.init();
	}

	public void update() {
		if (this.mDirection == Direction.CLOCK_WISE) {
			this.mDirection = Direction.ANTI_CLOCK_WISE;
			this.mCurrentTexture = this.mAntiClockWise;
		} else {
			this.mDirection = Direction.CLOCK_WISE;
			this.mCurrentTexture = this.mClockWise;
		}
		// The spin lasts 0.5 s, or 0.3 s when the world speed is 1 or 2.
		float time = 0.5f;
		if (this.mWorld.speed() == 1 || this.mWorld.speed() == 2) {
			time = .3f;
		}
		RotateByAction rotateAction;
		Runnable runnable;
		// libGDX turns a positive angle counter-clockwise, so the clockwise turn is negative.
		if (this.mDirection == Direction.CLOCK_WISE) {
			// A full turn ends at the starting angle, so only the texture differs after the spin.
			rotateAction = Actions.rotateBy(-360, time);
			runnable = this.mClockWiseRunnable;
		} else {
			rotateAction = Actions.rotateBy(360, time);
			runnable = this.mAntiClockWiseRunnable;
		}
		// The sound starts with the spin. moveToNextPlayer runs only once the rotation completes.
		this.addAction(Actions.sequence(Actions.parallel(rotateAction,
				Actions.run(runnable)), mAction));
	}
}

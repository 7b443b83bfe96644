/*
 * Draws a hand image that circles the screen centre, pointing at the current player by that
 * player's angle. start places it and adds it to the stage. update then rotates it toward the new
 * player while a custom move action keeps it on the circle. When both finish, a completion action
 * snaps the rotation to the exact angle and marks the world as turned. If the player was updated,
 * it also asks the world to handle the current card. onResize places it again for the new screen
 * size.
 */
package com.cat.mycards.game;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;

public class CurrentPlayerMarker extends Actor {

	private GameWorld mWorld;
	private TextureRegion mTexture;
	/**
	 * Runs after the animation. Setting the exact angle normalises any 360 or negative target that
	 * update used, for example 360 back to 0.
	 */
	private Action mCompleteAction = new Action() {

		@Override
		public boolean act(float delta) {
			CurrentPlayerMarker.this
					.setRotation(CurrentPlayerMarker.this.mWorld
							.getCurrentPlayer().getAngle());
			CurrentPlayerMarker.this.mWorld.setTurned();
			if (CurrentPlayerMarker.this.mWorld.getPlayerUpdated()) {
				CurrentPlayerMarker.this.mWorld.handleCurrentCard();
			}
			return true;
		}
	};
	private CircleMoveAction mAction;

	public CurrentPlayerMarker(GameWorld world) {
		this.mWorld = world;
		this.mTexture = this.mWorld.getScreen().getAssets().getHandImage();
		this.mAction = new CircleMoveAction();
	}

	/**
	 * Returns early while there is no current player, so size and position keep their defaults
	 * until one exists.
	 */
	private void init() {
		if (this.mWorld.getCurrentPlayer() == null) {
			return;
		}
		float angle = this.mWorld.getCurrentPlayer().getAngle();
		// Sized from screen height only: height is one eighth of it, and width is half the height.
		this.setWidth(Gdx.graphics.getHeight() / 16f);
		this.setHeight(Gdx.graphics.getHeight() / 8f);
		// With y pointing up, the origin is the top centre. The position below puts that point on
		// a circle of radius screen height / 8 around the screen centre, and rotation pivots
		// there.
		this.setOrigin(this.getWidth() / 2f, this.getHeight());
		// Example on an 800x480 screen at angle 0: cos(270°)=0 and sin(270°)=-1 with radius 60.
		// The origin lands at (400, 180), straight below the centre.
		this.setX(Gdx.graphics.getWidth() / 2f - this.getWidth() / 2f
				+ Gdx.graphics.getHeight() / 8f
				* (float) Math.cos(Math.toRadians(270 + angle)));
		this.setY(Gdx.graphics.getHeight() / 2f
				- this.getHeight()
				+ Gdx.graphics.getHeight() / 8f
				* (float) Math.sin(Math.toRadians(270 + angle)));
		this.setRotation(angle);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		batch.draw(this.mTexture, this.getX(), this.getY(), this.getOriginX(),
				this.getOriginY(), this.getWidth(), this.getHeight(),
				this.getScaleX(), this.getScaleY(), this.getRotation());
	}

	public void onResize() {
		this.init();
	}

	public void start() {
		this.init();
		this.mWorld.getScreen().getStage().addActor(this);

	}

	/**
	 * Unlike init, this reads the current player without a null check, so a current player must
	 * exist.
	 */
	public void update() {
		float currentAngle = this.getRotation();
		float toAngle = this.mWorld.getCurrentPlayer().getAngle();
		float angle = toAngle + 270;
		// Go the short way round when the rotation crosses 0/360 degrees
		if (toAngle == 0) {
			// Example: turning from 300 to 0 targets 360, a 60-degree turn instead of 300.
			if (currentAngle > 180) {
				toAngle = 360;
			}
		} else {
			// Example: turning from exactly 0 to 270 targets -90, a 90-degree turn the other way.
			if (currentAngle == 0) {
				if (toAngle > 180) {
					toAngle -= 360;
				}
			}
		}
		// Raised so the marker draws above other stage actors during the move.
		this.toFront();
		float x = Gdx.graphics.getWidth() / 2f - this.getWidth() / 2f
				+ Gdx.graphics.getHeight() / 8f * (float) Math.cos(Math.toRadians(angle));
		float y = Gdx.graphics.getHeight() / 2f
				- this.getHeight()
				+ Gdx.graphics.getHeight() / 8f
				* (float) Math.sin(Math.toRadians(angle));
		// CircleMoveAction derives position from rotation every frame, so the marker follows an
		// arc rather than a straight line.
		this.mAction.setPosition(x, y);
		this.mAction.setDuration(0.4f);
		// Move and rotation share the 0.4 second duration. The completion action runs only after
		// both end.
		this.addAction(Actions.sequence(
				Actions.parallel(this.mAction, Actions.rotateTo(toAngle, 0.4f)),
				this.mCompleteAction));
	}

	// Keeps the marker on a circle around the screen centre, following its rotation
	private class CircleMoveAction extends MoveToAction {

		/**
		 * Position is recomputed every frame from the current rotation, using the same formula as
		 * init(), so the marker stays on the circle. percent is not used.
		 */
		@Override
		protected void update(float percent) {
			float angle = 270 + this.target.getRotation();

			this.target.setX(Gdx.graphics.getWidth() / 2f
					- this.target.getWidth()
					/ 2f + Gdx.graphics.getHeight()
					/ 8f * (float) Math.cos(Math.toRadians(angle)));
			this.target.setY(Gdx.graphics.getHeight()
					/ 2f
					- this.target.getHeight()
					+ Gdx.graphics.getHeight()
					/ 8f * (float) Math.sin(Math.toRadians(angle)));
		}

	}
}

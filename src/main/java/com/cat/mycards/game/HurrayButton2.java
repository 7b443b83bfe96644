/*
 * Shows a hurray button right of centre: an image with a medium label over it, both sharing one
 * listener that calls the world's hurrayClicked. Both start hidden and are staged only when the
 * world has hurray enabled. enable shows or hides them together, and setIsTouchable switches their
 * touch state together. onResize places them again for the new screen size.
 */
package com.cat.mycards.game;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public class HurrayButton2 extends Actor {

	private GameWorld mWorld;
	private TextureRegion mTexture;
	private Label mLabel;

	public HurrayButton2(final GameWorld world) {
		this.mWorld = world;
		this.mTexture = this.mWorld.getScreen().getAssets().getDrawPassImage();
		this.setVisible(false);
		// mListener is already set here, because Java runs field initialisers before the
		// constructor body.
		this.addListener(this.mListener);
		if (this.mWorld.hurrayEnabled()) {
			this.mWorld.getScreen().getStage().addActor(this);
		}
		this.mLabel = new Label(this.mWorld.getScreen().getStrings().getHurray(),
				this.mWorld.getScreen().getFonts().getMediumStyle());
		this.mLabel.setVisible(false);
		// init positions the label, so it runs only after the label is created.
		this.init();
		if (this.mWorld.hurrayEnabled()) {
			this.mWorld.getScreen().getStage().addActor(this.mLabel);
		}
		this.mLabel.addListener(this.mListener);
	}

	private ClickListener mListener = new ClickListener() {
		@Override
		public void clicked(InputEvent event, float x, float y) {
			super.clicked(event, x, y);
			HurrayButton2.this.mWorld.hurrayClicked();
		}
	};

	private void init() {
		this.setHeight(Gdx.graphics.getHeight() / 10f);
		this.setWidth(this.getHeight() * 2f);
		this.setOrigin(this.getWidth() / 2f, this.getHeight() / 2f);
		// This mirrors the draw/pass button across the middle. The centre x is 3/4 - 1/24 of the
		// width, so an 800-wide screen gives 566.7.
		float x = Gdx.graphics.getWidth() * 3f / 4f
				- Gdx.graphics.getWidth() / 24f;
		float y = Gdx.graphics.getHeight() / 2f
				- Gdx.graphics.getHeight() / 8f;
		this.setPosition(x - this.getWidth() / 2f, y
				- this.getHeight() / 2f);
		this.mLabel.setPosition(x - this.mLabel.getWidth() / 2f,
				y - this.mLabel.getHeight() / 2f);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		batch.draw(this.mTexture, this.getX(), this.getY(),
				this.getOriginX(), this.getOriginY(), this.getWidth(),
				this.getHeight(), this.getScaleX(), this.getScaleY(),
				this.getRotation());

	}

	public void enable(boolean isEnable) {
		this.setVisible(isEnable);
		this.mLabel.setVisible(isEnable);
	}

	public void onResize() {
		this.init();

	}

	public void setIsTouchable(boolean isTouchable) {
		Touchable touchable;
		if (isTouchable) {
			touchable = Touchable.enabled;
		} else {
			touchable = Touchable.disabled;
		}
		this.setTouchable(touchable);
		this.mLabel.setTouchable(touchable);
	}
}

/*
 * Shows an image button left of centre with a Draw or Pass label over it. Tapping the image or
 * either label calls the world's drawClicked. The constructor stages all three hidden. setPass
 * chooses which label shows, records the mode for isDraw and makes all three touchable.
 * enable(false) hides everything, but enable(true) shows only the image, so a label appears only
 * after setPass.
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

public class DrawPassButton extends Actor {

	private GameWorld mWorld;
	private TextureRegion mTexture;
	private Label mDrawLabel, mPassLabel;

	public DrawPassButton(final GameWorld world) {
		this.mWorld = world;
		this.mTexture = this.mWorld.getScreen().getAssets().getDrawPassImage();
		this.setVisible(false);
		this.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				DrawPassButton.this.mWorld.drawClicked();

			}

		});
		// The image is staged before the labels, so by stage order the labels draw above it.
		this.mWorld.getScreen().getStage().addActor(this);
		this.mDrawLabel = new Label(this.mWorld.getScreen().getStrings().getDraw(),
				this.mWorld.getScreen().getFonts().getMediumStyle());
		this.mDrawLabel.setVisible(false);
		this.mWorld.getScreen().getStage().addActor(this.mDrawLabel);
		this.mPassLabel = new Label(this.mWorld.getScreen().getStrings().getPass(),
				this.mWorld.getScreen().getFonts().getMediumStyle());
		this.mPassLabel.setVisible(false);
		// init positions both labels, so it must run after both are created.
		this.init();
		this.mWorld.getScreen().getStage().addActor(this.mPassLabel);
		this.mDrawLabel.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				DrawPassButton.this.mWorld.drawClicked();

			}
		});
		this.mPassLabel.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				DrawPassButton.this.mWorld.drawClicked();

			}
		});
	}

	/**
	 * True in draw mode. It starts true and only setPass changes it.
	 */
	private boolean mIsDraw = true;

	private void init() {
		// Height is a tenth of the screen height, and width is twice the height.
		this.setHeight(Gdx.graphics.getHeight() / 10f);
		this.setWidth(this.getHeight() * 2f);
		this.setOrigin(this.getWidth() / 2f, this.getHeight() / 2f);

		// The centre point sits 1/4 + 1/24 of the width across and an eighth of the height below
		// the middle. Image and labels are centred on it. On 800x480 the centre is (233.3, 180),
		// and the 96x48 image sits at (185.3, 156).
		float x = Gdx.graphics.getWidth() / 4f
				+ Gdx.graphics.getWidth() / 24f;
		float y = Gdx.graphics.getHeight() / 2f
				- Gdx.graphics.getHeight() / 8f;
		this.setPosition(x - this.getWidth() / 2f, y
				- this.getHeight() / 2f);

		this.mDrawLabel.setPosition(x - this.mDrawLabel.getWidth() / 2f, y
				- this.mDrawLabel.getHeight() / 2f);
		this.mPassLabel.setPosition(x - this.mPassLabel.getWidth() / 2f, y
				- this.mPassLabel.getHeight() / 2f);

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
		// Disabling hides both labels too. Enabling leaves label visibility to setPass.
		if (!isEnable) {
			this.mDrawLabel.setVisible(isEnable);
			this.mPassLabel.setVisible(isEnable);
		}
	}

	public boolean isDraw() {
		return this.mIsDraw;
	}

	public void onResize() {
		this.init();

	}

	/**
	 * Image and labels share one touch state, so taps on the label text are accepted or ignored
	 * together with taps on the image.
	 */
	public void setIsTouchable(boolean isTouchable) {
		Touchable touchable;
		if (isTouchable) {
			touchable = Touchable.enabled;
		} else {
			touchable = Touchable.disabled;
		}
		this.setTouchable(touchable);
		this.mDrawLabel.setTouchable(touchable);
		this.mPassLabel.setTouchable(touchable);
	}

	public void setPass(boolean isPass) {
		if (isPass) {
			this.mDrawLabel.setVisible(false);
			this.mPassLabel.setVisible(true);
			// The image goes to the front first, then the shown label above it, so the label stays
			// drawn over the image.
			this.toFront(true);
			this.mIsDraw = false;
		} else {
			this.mPassLabel.setVisible(false);
			this.mDrawLabel.setVisible(true);
			this.toFront(false);
			this.mIsDraw = true;
		}
		// Choosing a mode always re-enables touch, undoing an earlier setIsTouchable(false).
		this.setIsTouchable(true);
	}

	/**
	 * The null checks cover a call made before the labels are created.
	 */
	public void toFront(boolean isPass) {
		super.toFront();
		if (isPass) {
			if (this.mPassLabel == null)
				return;
			this.mPassLabel.toFront();
			return;
		}
		if (this.mDrawLabel == null)
			return;
		this.mDrawLabel.toFront();
	}

}

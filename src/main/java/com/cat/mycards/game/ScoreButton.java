/*
 * Square button near the top right of the screen that opens the player scores dialog when tapped.
 * It draws the oldScoreImage texture stretched to its bounds, adds itself to the stage, and
 * recomputes its size and position on resize.
 */
package com.cat.mycards.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;

import app.account.LayoutMetrics;

public class ScoreButton extends Actor {
	private GameWorld mWorld;
	private Texture mTexture;

	ScoreButton(GameWorld world) {
		mWorld = world;

		mTexture = world.getScreen().getAssets().oldScoreImage;
		init();

		addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				// Only the first touch pointer opens the dialog; taps from extra fingers are
				// ignored.
				if (event.getPointer() > 0)
					return;

				mWorld.showPlayerScoresDialog();
			}
		});

		mWorld.getScreen().getStage().addActor(this);
	}

	private void init() {
		// With screenHeight 1080 the button is 108 pixels square. With screenWidth 1920, posX is
		// 1920 - 64 - 216 = 1640, less a fiftieth of Gdx.graphics' width.
		float size = LayoutMetrics.getInstance().screenHeight / 10.0f;
		float posX = (LayoutMetrics.getInstance().screenWidth - (LayoutMetrics.getInstance().screenWidth / 30.0f))
				- (size * 2) - (Gdx.graphics.getWidth() / 50.0f);

		// With a Gdx height of 1080, posY is 1080 - 43.2 - 49.09 - 108 ≈ 879.7, so the button's
		// top edge sits about 92 pixels below the top of the screen.
		float posY = Gdx.graphics.getHeight() - (Gdx.graphics.getHeight() / 50.0f * 2) - (Gdx.graphics
				.getHeight() / 22.0f) - size;

		setWidth(size);
		setHeight(size);
		setPosition(posX, posY);
	}

	public void dispose() {

	}

	public void onResize() {
		init();
	}

	@Override
	public void draw(com.badlogic.gdx.graphics.g2d.Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);

		batch.draw(mTexture, getX(), getY(), getWidth(), getHeight());
	}
}

package com.cat.mycards.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;

import app.account.LayoutMetrics;

/**
 * Actor that opens the player scores dialog when clicked.
 */
public class ScoreButton extends Actor {
	private CardGame2 mWorld;
	private Texture mTexture;

	ScoreButton(CardGame2 world) {
		mWorld = world;

		mTexture = world.getScreen().getAssets().scoreButtonTexture;
		init();

		addListener(new t2.b_2() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				if (event.p() > 0)
					return;

				mWorld.showPlayerScoresDialog();
			}
		});

		mWorld.getScreen().getStage().M(this);
	}

	private void init() {
		// With screenHeight 1080 the button is 108 pixels square. With screenWidth 1920, posX is
		// 1920 - 64 - 216 = 1640, less a fiftieth of Gdx.b's width.
		float size = LayoutMetrics.getInstance().screenHeight / 10.0f;
		float posX = (LayoutMetrics.getInstance().screenWidth - (LayoutMetrics.getInstance().screenWidth / 30.0f))
				- (size * 2) - (Gdx.b.getWidth() / 50.0f);

		float posY = Gdx.b.getHeight() - (Gdx.b.getHeight() / 50.0f * 2) - (Gdx.b
				.getHeight() / 22.0f) - size;

		setWidth(size);
		setHeight(size);
		setPosition(posX, posY);
	}

	public void dispose() {

	}

	/**
	 * Size and position come from the current metrics, so they are recomputed here.
	 */
	public void onResize() {
		init();
	}

	@Override
	public void draw(c2.a_2 batch, float parentAlpha) {
		super.draw(batch, parentAlpha);

		batch.F(mTexture, getX(), getY(), getWidth(), getHeight());
	}
}

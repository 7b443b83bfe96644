/*
 * Stage actor that fills the screen with the background texture, tinted by the color of the
 * world's current card. It adds itself to the screen's stage when constructed.
 */
package com.cat.mycards.game;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;

import app.account.LayoutMetrics;

class BackgroundRenderer extends Actor {
	private final GameWorld mWorld;
	private final com.badlogic.gdx.graphics.g2d.TextureRegion mTexture;
	private final Color[] mBackgroundColors;

	public BackgroundRenderer(GameWorld world) {
		mWorld = world;

		mTexture = mWorld.getScreen().getAssets().getBackground();

		// Tints are indexed by CardColor ordinal, so draw looks one up directly from the current
		// card.
		mBackgroundColors = new Color[CardColor.values().length];
		mBackgroundColors[CardColor.YELLOW.ordinal()] = new Color(0.98f, 0.59f, 0.2f, 1.0f);
		mBackgroundColors[CardColor.RED.ordinal()] = new Color(0.95f, 0.12f, 0.12f, 1.0f);
		mBackgroundColors[CardColor.GREEN.ordinal()] = new Color(0.08f, 0.66f, 0.08f, 1.0f);
		mBackgroundColors[CardColor.BLUE.ordinal()] = new Color(0.28f, 0.28f, 0.88f, 1.0f);

		mWorld.getScreen().getStage().addActor(this);
	}

	public void dispose() {

	}

	public void onResize() {
	}

	public void render(com.badlogic.gdx.graphics.g2d.Batch batch) {
	}

	@Override
	public void draw(com.badlogic.gdx.graphics.g2d.Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);

		// The color is copied because a libGDX batch hands out its own mutable color, which
		// setColor overwrites. The copy restores the earlier tint for later actors.
		Color old = batch.getColor().cpy();
		batch.setColor(mBackgroundColors[mWorld.getCurrentCard().getCardColor().ordinal()]);

		// With scale 1 and no rotation the origin has no effect, so the region is stretched from
		// (0, 0) over screenWidth by screenHeight.
		batch.draw(mTexture, 0, 0, LayoutMetrics.getInstance().screenWidth / 2.0F,
				LayoutMetrics.getInstance().screenHeight, LayoutMetrics.getInstance().screenWidth,
				LayoutMetrics.getInstance().screenHeight, 1f, 1f, 0f);

		batch.setColor(old);
	}
}

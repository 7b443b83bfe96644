/*
 * Places a square settings button near the top-right corner and opens the settings dialog when it
 * is clicked. setPosParams sizes and places it from the current screen size, once at construction
 * and again from onResize.
 */
package com.cat.mycards.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public class SettingsButton extends Actor {

    private GameWorld mWorld;

    private TextureRegion mTexture;

    public SettingsButton(GameWorld world) {
        mWorld = world;

        mTexture = mWorld.getScreen().getAssets().getSettingImage();

        setPosParams(this);

        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {

                super.clicked(event, x, y);

                // Only pointer 0 opens the dialog; clicks from other touch pointers are ignored.
                if (event.getPointer() > 0) {
                    return;
                }

                // show settings dialog window
                mWorld.showSettingsDialog();
            }

        });

        mWorld.getScreen().getStage()
                .addActor(this);

    }

    /**
     * Sizes are read back from this instance, and both calls pass this. E.g. on 1920x1080: side
     * 108, x = 1920 - 108 - 38.4 = 1773.6, y = 1080 - 43.2 - 49.1 - 108 ≈ 879.7.
     */
    private void setPosParams(Actor actor) {
        actor.setWidth(Gdx.graphics.getHeight() / 10.0f);
        // Height copies the width just set, which keeps the button square.
        actor.setHeight(getWidth());

        float posY = Gdx.graphics.getHeight() -
                Gdx.graphics.getHeight() / 50.0f * 2.0f -
                Gdx.graphics.getHeight() / 22.0f -
                getHeight();

        actor.setPosition(Gdx.graphics.getWidth() - getWidth() - Gdx.graphics.getWidth() / 50.0f, posY);

        actor.setOrigin(getWidth() / 2.0f, getHeight() / 2.0f);
    }

    public void dispose() {
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        batch.draw(mTexture, getX(), getY(), getOriginX(), getOriginY(),
                getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
    }

    public void onResize() {
        setPosParams(this);
    }

}

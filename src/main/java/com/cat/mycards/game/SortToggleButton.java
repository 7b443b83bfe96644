/*
 * A tap button that flips a sort-by-colour flag, swaps its image to match and asks the world to
 * rebuild the cards on the stage. It starts with the flag off and the digit image shown.
 * isSortedByColor exposes the flag. setPosParams lays the button out near the lower right both at
 * construction and on resize.
 */
package com.cat.mycards.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public class SortToggleButton extends Actor {
    private GameWorld mWorld;
    private TextureRegion mTextureD;
    private TextureRegion mTextureC;
    /**
     * The image that draw renders; it always points at one of the two textures above.
     */
    private TextureRegion mTexture;
    private boolean mSortByColour;

    /*************************************************
     ** CONSTRUCTOR                                 **
     *************************************************/
    public SortToggleButton(GameWorld world) {
        mWorld = world;
        mTextureD = mWorld.getScreen().getAssets().getSortByDigitImage();
        mTextureC = mWorld.getScreen().getAssets().getSortByColorImage();
        mTexture = mTextureD;
        mSortByColour = false;
        setPosParams(this);
        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // Only taps from pointer 0 toggle, so a second finger in a multi-touch gesture is
                // ignored.
                if (event.getPointer() > 0) return;

                mSortByColour = !mSortByColour;
                // Image and flag are kept in step: colour image when true, digit image when false.
                if (mSortByColour) {
                    mTexture = mTextureC;
                } else {
                    mTexture = mTextureD;
                }
                // Called after the flag flips, so any read of isSortedByColor during the rebuild
                // sees the new mode.
                mWorld.addCardsToStage();
            }
        });
        setVisible(true);
        mWorld.getScreen().getStage().addActor(this);
    }

    /*************************************************
     ** PRIVATE                                     **
     *************************************************/
    private void setPosParams(Actor btn) {
        // Sized from the screen height only: on 1920x1080 it is 216 wide and 135 high.
        btn.setHeight(Gdx.graphics.getHeight()/8.0f);
        btn.setWidth(Gdx.graphics.getHeight()/5.0f);
        btn.setOrigin(0, 0);
        // The x offset uses this actor's width, and btn is always this, so x on 1920x1080 is 1920
        // − 216 − 96 = 1608. y is 216 + 10.8 = 226.8.
        btn.setPosition(Gdx.graphics.getWidth() - getWidth() - Gdx.graphics.getWidth()/20.0f,
                Gdx.graphics.getHeight()/5.0f + Gdx.graphics.getHeight()/100.0f);

    }

    /*************************************************
     ** PUBLIC                                      **
     *************************************************/
    public boolean isSortedByColor() {
        return mSortByColour;
    }

    public void onResize() {
        setPosParams(this);
    }

    /*************************************************
     ** DRAW                                        **
     *************************************************/
    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        batch.draw(mTexture,
                getX(), getY(),
                getOriginX(), getOriginY(),
                getWidth(), getHeight(),
                getScaleX(), getScaleY(),
                getRotation());
    }
}

/*
 * Shows a centered window with a skipped label and a sound, then passes the turn on. update shows
 * and raises the window and label and queues a fixed half-second step that plays the sound. After
 * that step, mAction hides both and asks the world to move to the next player. Both actors add
 * themselves to the stage at construction and stay hidden until update; onResize re-centers them.
 */
package com.cat.mycards.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

public class SkipTurnButton extends Actor {
    private GameWorld mWorld;
    private TextureRegion mTexture;
    private Label mLabel;

    /**
     * Last step of the sequence in update. Returning true ends it after one run, so
     * moveToNextPlayer is called once per update.
     */
    private Action mAction = new Action() {
        @Override
        public boolean act(float delta) {
            setVisible(false);
            mLabel.setVisible(false);
            mWorld.moveToNextPlayer();
            return true;
        }
    };

    /**
     * Started at the first frame of the parallel step, so the sound plays while the delay runs.
     */
    Runnable mPlaySkipSoundRunnable = new Runnable() {
        @Override
        public void run() {
            mWorld.getScreen().getSounds().playSkip();
        }
    };

    /*************************************************
     ** CONSTRUCTOR                                 **
     *************************************************/
    public SkipTurnButton(GameWorld world) {
        mWorld = world;
        mTexture = mWorld.getScreen().getAssets().getWindowImage();
        setVisible(false);
        // Added before the label, so the label is drawn over the window image.
        mWorld.getScreen().getStage().addActor(this);

        mLabel = new Label(mWorld.getScreen().getStrings().getSkipped(), mWorld.getScreen().getFonts().getLargeStyle());
        mLabel.setVisible(false);
        // init positions the label, so it runs after the label is created.
        init();
        mWorld.getScreen().getStage().addActor(mLabel);
    }

    /*************************************************
     ** PRIVATE                                     **
     *************************************************/
    private void init() {
        // Half the screen height wide and a quarter high, centered. On 1920x1080 that is 540x270
        // at (690, 405).
        setWidth(Gdx.graphics.getHeight()/2.0f);
        setHeight(getWidth()/2.0f);
        setPosition(Gdx.graphics.getWidth()/2.0f - getWidth()/2.0f, Gdx.graphics.getHeight()/2.0f - getHeight()/2.0f);
        setOrigin(getWidth()/2.0f, getHeight()/2.0f);

        mLabel.setPosition(Gdx.graphics.getWidth()/2.0f - mLabel.getWidth()/2.0f, Gdx.graphics.getHeight()/2.0f - mLabel.getHeight()/2.0f);
    }

    /*************************************************
     ** PUBLIC                                      **
     *************************************************/
    @Override
    public void toFront() {
        // The label is raised after the window so its text stays on top.
        super.toFront();
        mLabel.toFront();
    }

    public void update() {
        setVisible(true);
        mLabel.setVisible(true);
        toFront();
        // A fixed delay that, unlike the challenge pop-ups, does not depend on the world's speed
        // setting.
        float time = 0.5f;
        // parallel ends when the 0.5s delay ends, and only then does mAction hide the pop-up and
        // advance the turn.
        addAction(Actions.sequence(
                Actions.parallel(
                        Actions.delay(time),
                        Actions.run(mPlaySkipSoundRunnable))
                , mAction)
        );
    }

    public void onResize() {
        init();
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

/*
 * Shows a centered pop-up of the shared window image with a large label, then hands the stored
 * player and card to the world's challenge result actor. The actor and its label add themselves to
 * the stage on construction and stay hidden until update is called. update shows both, raises them
 * and queues a delay followed by mAction. onResize reruns the layout so the pop-up stays centered.
 */
package com.cat.mycards.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

public class ChallengeButton extends Actor {
    private Card mCard;
    private Player mPlayer;
    private GameWorld mWorld;
    private TextureRegion mTexture;
    private Label mLabel;

    /**
     * Runs once as the last step of the sequence queued in update, and returning true ends it. It
     * reads mPlayer and mCard, so update must set them before it fires.
     */
    private Action mAction = new Action() {
        @Override
        public boolean act(float delta) {
            setVisible(false);
            mLabel.setVisible(false);
            mWorld.getChallengeResult().update(mPlayer, mCard);
            return true;
        }
    };

    /*************************************************
     ** CONSTRUCTOR                                 **
     *************************************************/
    public ChallengeButton(GameWorld world) {
        mWorld = world;
        mTexture = mWorld.getScreen().getAssets().getWindowImage();
        setVisible(false);
        // Added before the label, so in stage order the label is drawn over the window image.
        mWorld.getScreen().getStage().addActor(this);

        mLabel = new Label(mWorld.getScreen().getStrings().getDraw4Challenged(), mWorld.getScreen().getFonts().getLargeStyle());
        mLabel.setVisible(false);
        // init reads the label's size, so it can run only once the label exists.
        init();
        mWorld.getScreen().getStage().addActor(mLabel);
    }

    /*************************************************
     ** PRIVATE                                     **
     *************************************************/
    private void init() {
        // Width is half the screen height and height is half of that. On a 1920x1080 screen this
        // gives 540x270, placed at (690, 405) so it is centered.
        setWidth(Gdx.graphics.getHeight()/2.0f);
        setHeight(getWidth()/2.0f);
        setPosition(Gdx.graphics.getWidth()/2.0f - getWidth()/2.0f, Gdx.graphics.getHeight()/2.0f - getHeight()/2.0f);
        setOrigin(getWidth()/2.0f, getHeight()/2.0f);

        // Centered by the label's own size rather than the window's, so text of any length stays
        // centered on screen.
        mLabel.setPosition(Gdx.graphics.getWidth()/2.0f - mLabel.getWidth()/2.0f, Gdx.graphics.getHeight()/2.0f - mLabel.getHeight()/2.0f);
    }

    /*************************************************
     ** PUBLIC                                      **
     *************************************************/
    @Override
    public void toFront() {
        // The window is raised first and then the label, which keeps the text above the image.
        super.toFront();
        mLabel.toFront();
    }

    public void update(Player player, Card card) {
        mPlayer = player;
        mCard = card;
        setVisible(true);
        mLabel.setVisible(true);
        toFront();
        float time;
        // Speed 1 waits 0.6s, speed 2 waits 0.3s, and any other value waits 0.8s.
        if (mWorld.speed() == 1) {
            time = 0.6f;
        } else if (mWorld.speed() == 2) {
            time = 0.3f;
        } else {
            time = 0.8f;
        }
        // The delay finishes before mAction runs, so the pop-up stays visible for the chosen time.
        addAction(Actions.sequence(Actions.delay(time), mAction));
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

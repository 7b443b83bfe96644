/*
 * Shows the outcome of a challenge as a centered window with either a won or a lost label and a
 * matching sound, then makes someone draw cards. update picks the branch from the passed player's
 * hand. It shows that label, starts the sound and the delay together, and then runs the matching
 * closing action. Both labels and the window add themselves to the stage on construction and stay
 * hidden until update. onResize re-centers all three.
 */
package com.cat.mycards.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

public class ChallengeResultActor extends Actor {
    private Player mPlayer;
    private GameWorld mWorld;
    private Label mWonLabel;
    private Label mLostLabel;
    private TextureRegion mTexture;

    /**
     * Closing step of the won branch. It hides the window and the won label, then makes mPlayer,
     * the player passed to update, draw 4 cards.
     */
    private Action mWonAction = new Action() {
        @Override
        public boolean act(float delta) {
            setVisible(false);
            mWonLabel.setVisible(false);
            mPlayer.drawCard(4, false, false);
            return true;
        }
    };

    /**
     * Closing step of the lost branch. It hides the window and the lost label, then makes the
     * world's current player, not mPlayer, draw 6 cards.
     */
    private Action mLostAction = new Action() {
        @Override
        public boolean act(float delta) {
            setVisible(false);
            mLostLabel.setVisible(false);
            mWorld.getCurrentPlayer().drawCard(6, true, false);
            return true;
        }
    };

    /**
     * Run inside the parallel step in update, so the sound starts on the first frame while the
     * delay counts down.
     */
    Runnable mPlayChallengeWonSoundRunnable = new Runnable() {
        @Override
        public void run() {
            mWorld.getScreen().getSounds().playChallengeWon();
        }
    };

    Runnable mPlayChallengeLostSoundRunnable = new Runnable() {
        @Override
        public void run() {
            mWorld.getScreen().getSounds().playChallengeLost();
        }
    };

    /*************************************************
     ** CONSTRUCTOR                                 **
     *************************************************/
    public ChallengeResultActor(GameWorld world) {
        mWorld = world;
        mTexture = mWorld.getScreen().getAssets().getWindowImage();
        setVisible(false);
        mWorld.getScreen().getStage().addActor(this);

        mWonLabel = new Label(mWorld.getScreen().getStrings().getChallengeWon(), mWorld.getScreen().getFonts().getLargeStyle());
        mWonLabel.setVisible(false);
        mWorld.getScreen().getStage().addActor(mWonLabel);

        mLostLabel = new Label(mWorld.getScreen().getStrings().getChallengeLost(), mWorld.getScreen().getFonts().getLargeStyle());
        mLostLabel.setVisible(false);
        // Both labels must exist before init because it positions each of them.
        init();
        mWorld.getScreen().getStage().addActor(mLostLabel);
    }

    /*************************************************
     ** PRIVATE                                     **
     *************************************************/
    private void init() {
        // Same layout as the other pop-ups: half the screen height wide, a quarter high, centered.
        // On 1920x1080 that is 540x270 at (690, 405).
        setWidth(Gdx.graphics.getHeight()/2.0f);
        setHeight(getWidth()/2.0f);
        setPosition(Gdx.graphics.getWidth()/2.0f - getWidth()/2.0f, Gdx.graphics.getHeight()/2.0f - getHeight()/2.0f);
        setOrigin(getWidth()/2.0f, getHeight()/2.0f);

        mWonLabel.setPosition(Gdx.graphics.getWidth()/2.0f - mWonLabel.getWidth()/2.0f, Gdx.graphics.getHeight()/2.0f - mWonLabel.getHeight()/2.0f);
        mLostLabel.setPosition(Gdx.graphics.getWidth()/2.0f - mLostLabel.getWidth()/2.0f, Gdx.graphics.getHeight()/2.0f - mLostLabel.getHeight()/2.0f);
    }

    /*************************************************
     ** PUBLIC                                      **
     *************************************************/
    public void toFront(boolean isWon) {
        super.toFront();
        if (isWon) {
            if (mWonLabel == null) return;
            mWonLabel.toFront();
        } else {
            if (mLostLabel == null) return;
            mLostLabel.toFront();
        }
    }

    public void update(Player player, Card card) {
        mPlayer = player;
        setVisible(true);
        Action sequence;
        Action finalAction;
        float time;
        // Speed 1 waits 0.6s, speed 2 waits 0.3s, and any other value waits 1.0s.
        if (mWorld.speed() == 1) {
            time = 0.6f;
        } else if (mWorld.speed() == 2) {
            time = 0.3f;
        } else {
            time = 1.0f;
        }

        // The branch depends only on player.hasCard called with the card's color. True picks the
        // won label, sound and action; false picks the lost set.
        if (player.hasCard(card.getCardColor())) {
            mWonLabel.setVisible(true);
            toFront(true);
            // parallel runs the sound at once and ends when the delay ends, so the closing action
            // fires time seconds after the sound starts.
            sequence = Actions.parallel(Actions.delay(time), Actions.run(mPlayChallengeWonSoundRunnable));
            finalAction = mWonAction;
        } else {
            mLostLabel.setVisible(true);
            toFront(false);
            sequence = Actions.parallel(Actions.delay(time), Actions.run(mPlayChallengeLostSoundRunnable));
            finalAction = mLostAction;
        }

        // Only mPlayer is stored; the card is used for the branch choice here and is not kept.
        addAction(Actions.sequence(sequence, finalAction));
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

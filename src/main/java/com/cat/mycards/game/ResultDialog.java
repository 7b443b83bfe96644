/*
 * Shows the outcome of a challenge in a half-screen window: showWindow reveals the challenged
 * player's cards and shows the win label when that player holds a card of the given card's colour,
 * or the lose label otherwise. The window, both labels and the OK button are separate stage actors
 * that showWindow and hideWindow keep in step. Clicking OK hides everything again, including the
 * player's cards, and then deals the penalty: on a win the challenged player draws four, otherwise
 * the current player draws six.
 */
package com.cat.mycards.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

public class ResultDialog extends Actor {

    private GameWorld mWorld;

    private TextureRegion mBackground;

    private Label mWinLabel;
    private Label mLoseLabel;
    private OkButton mButton;

    private Player mPlayer;
    /**
     * Result of the last showWindow check, read by the OK button after the window is hidden.
     */
    private boolean mWin;

    public ResultDialog(GameWorld world) {
        mWorld = world;

        mBackground = mWorld.getScreen().getAssets().getWindowImage();

        setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight() / 2.0f);
        setPosition(0, Gdx.graphics.getHeight() / 2.0f);

        setVisible(false);

        mWinLabel = new Label(mWorld.getScreen().getStrings().getChallengeWon(),
                mWorld.getScreen().getFonts().getTitleStyle());
        // Both labels share one position at 90% of the screen height; each showWindow call makes
        // just one of them visible.
        mWinLabel.setPosition(getWidth() / 2.0f - mWinLabel.getWidth() / 2.0f,
                Gdx.graphics.getHeight() * 0.9f);

        mWinLabel.setVisible(false);

        mWorld.getScreen().getStage().addActor(mWinLabel);

        mLoseLabel = new Label(mWorld.getScreen().getStrings().getChallengeLost(),
                mWorld.getScreen().getFonts().getTitleStyle());
        mLoseLabel.setPosition(getWidth() / 2.0f - mLoseLabel.getWidth() / 2.0f,
                Gdx.graphics.getHeight() * 0.9f);

        mLoseLabel.setVisible(false);

        mWorld.getScreen().getStage().addActor(mLoseLabel);

        mButton = new OkButton();

        mWorld.getScreen().getStage().addActor(this);

    }


    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        batch.draw(mBackground, getX(), getY(), getOriginX(), getOriginY(),
                getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());

    }

    /**
     * showWindow must have run first, because mPlayer stays null until then and its cards are
     * hidden here.
     */
    public void hideWindow() {
        setVisible(false);
        mWinLabel.setVisible(false);
        mLoseLabel.setVisible(false);
        mButton.setVisible(false);

        mPlayer.hideCards();
    }

    public void showWindow(Player player, Card card) {
        mPlayer = player;

        // Raises the window first, then the labels and button, so they draw above the background.
        toFront();

        mWinLabel.toFront();
        mLoseLabel.toFront();
        mButton.toFront();

        setVisible(true);

        mPlayer.showCards();

        // Any card of the same colour in the player's hand counts as a win, e.g. a challenged red
        // card against a hand holding any red card shows the win label.
        if (player.hasCard(card.getCardColor())) {
            mWin = true;
            mWinLabel.setVisible(true);
        } else {
            mWin = false;
            mLoseLabel.setVisible(true);
        }

        // OkButton overrides setVisible and toFront, so these calls also show and raise its text
        // label.
        mButton.setVisible(true);
        mButton.toFront();
    }

    private class OkButton extends Actor {

        private ClickListener mListener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                Timer.schedule(new Timer.Task() {
                    @Override
                    public void run() {
                        // Hiding first puts the player's cards away before any cards are drawn.
                        hideWindow();

                        if (mWin) {
                            // Uses the player and flag stored by the latest showWindow call.
                            mPlayer.drawCard(4, false, false);
                        } else {
                            mWorld.getCurrentPlayer().drawCard(6, true, false);
                        }
                    }
                }, 0);
            }
        };

        private TextureRegion mTexture;
        private Label mLabel;

        public OkButton() {
            mTexture = mWorld.getScreen().getAssets().getDrawPassImage();

            // A wide button: 384x108 on 1920x1080, centred horizontally with its bottom at y 630.
            setSize(Gdx.graphics.getWidth() / 5.0f, Gdx.graphics.getHeight() / 10.0f);

            setOrigin(getWidth() / 2.0f, getHeight() / 2.0f);

            setPosition(Gdx.graphics.getWidth() / 2.0f - getWidth() / 2.0f,
                    Gdx.graphics.getHeight() / 2.0f + Gdx.graphics.getHeight() / 12.0f);

            addListener(mListener);

            mLabel = new Label(mWorld.getScreen().getStrings().getOk(),
                    mWorld.getScreen().getFonts().getMediumStyle());
            // The text is centred horizontally, with its bottom-left at the button's bottom edge.
            mLabel.setPosition(Gdx.graphics.getWidth() / 2.0f - mLabel.getWidth() / 2.0f,
                    Gdx.graphics.getHeight() / 2.0f + Gdx.graphics.getHeight() / 12.0f);

            // Shares the button's listener, so a click on the text also counts as OK.
            mLabel.addListener(mListener);

            // This runs the override below, which touches mLabel, so it must come after the label
            // is created.
            setVisible(false);

            // The label is added before the button, so the button starts above it; the toFront
            // override reverses that order.
            mWorld.getScreen().getStage().addActor(mLabel);

            mWorld.getScreen().getStage().addActor(this);
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            super.draw(batch, parentAlpha);

            batch.draw(mTexture, getX(), getY(), getOriginX(), getOriginY(),
                    getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());

        }

        @Override
        public void setVisible(boolean visible) {
            super.setVisible(visible);
            // Ties the text label's visibility to the button.
            mLabel.setVisible(visible);
        }

        @Override
        public void toFront() {
            super.toFront();
            // Raising the label after the button makes the text draw over the button image.
            mLabel.toFront();
        }

    }

}

/*
 * Shows a half-screen window asking whether to challenge a player, with a colour tile for the card
 * in question and yes and no buttons. The window, its two labels and both buttons are separate
 * actors added straight to the stage, so showWindow and hideWindow switch their visibility
 * together and showWindow raises each one to the front. showWindow stores the player and card that
 * the yes button later hands to the challenge-cards window. Each button does its work in a
 * zero-delay Timer task: in online games it first sends a move message, then it hides the window.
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

public class ChallengeDialog extends Actor {

    private GameWorld mWorld;

    private TextureRegion mBackground;

    private Label mTitleLabel;
    private Label mPlayerLabel;
    private ChallengeDialog.YesButton mYes;
    private ChallengeDialog.NoButton mNo;

    /**
     * Top-left corner and size of the colour tile drawn in draw, set once in the constructor.
     */
    private float mPosX;
    private float mPosY;

    private float mWidth;
    private float mHeight;

    /**
     * The tile drawn beside the player question starts as the blue tile, and showWindow replaces
     * it with the tile that matches the card colour.
     */
    private TextureRegion mColour;

    /**
     * Set by showWindow and passed on by the yes button; both stay null until the first showWindow
     * call.
     */
    private Player mPlayer;
    private Card mCard;

    public ChallengeDialog(GameWorld world) {
        mWorld = world;

        mBackground = mWorld.getScreen().getAssets().getWindowImage();

        // The window fills the upper half of the screen: on a 1920x1080 display it is 1920x540
        // with its bottom edge at y 540.
        setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight() / 2.0f);
        setPosition(0, Gdx.graphics.getHeight() / 2.0f);

        setVisible(false);

        mTitleLabel = new Label(mWorld.getScreen().getStrings().getChallengeQ1(),
                mWorld.getScreen().getFonts().getTitleStyle());
        // Centred horizontally at 90% of the screen height, y 972 on a 1080-pixel screen, using
        // the width of the label's initial text.
        mTitleLabel.setPosition(getWidth() / 2.0f - mTitleLabel.getWidth() / 2.0f,
                Gdx.graphics.getHeight() * 0.9f);

        mTitleLabel.setVisible(false);

        mWorld.getScreen().getStage().addActor(mTitleLabel);

        mPlayerLabel = new Label(mWorld.getScreen().getStrings().getChallengeQ2(),
                mWorld.getScreen().getFonts().getTitleStyle());
        // Sits one twelfth of the screen height below the title, e.g. 972 - 90 = 882 on a
        // 1080-pixel screen.
        mPlayerLabel.setPosition(getWidth() / 2.0f - mPlayerLabel.getWidth() / 2.0f,
                Gdx.graphics.getHeight() * 0.9f - Gdx.graphics.getHeight() / 12.0f);

        mPlayerLabel.setVisible(false);

        mWorld.getScreen().getStage().addActor(mPlayerLabel);

        mYes = new ChallengeDialog.YesButton();
        mNo = new ChallengeDialog.NoButton();

        // The tile sits just right of the player label, a hundredth of the screen width past its
        // right edge and at the label's y, using the label width measured here before showWindow
        // sets new text.
        mPosX = Gdx.graphics.getWidth() / 2.0f + mPlayerLabel.getWidth() / 2.0f + Gdx.graphics.getWidth() / 100.0f;
        mPosY = Gdx.graphics.getHeight() * 0.9f - Gdx.graphics.getHeight() / 12.0f;

        // Both sides come from the screen height, so the tile stays square: 108x108 on a
        // 1080-pixel screen.
        mWidth = Gdx.graphics.getHeight() / 10.0f;
        mHeight = Gdx.graphics.getHeight() / 10.0f;

        mColour = mWorld.getScreen().getAssets().getBlueTile();

        mWorld.getScreen().getStage().addActor(this);

    }


    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        batch.draw(mBackground, getX(), getY(), getOriginX(), getOriginY(),
                getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());

        // Drawn after the background, so the tile lies on top of it, with its origin at the tile
        // centre and no scale or rotation.
        batch.draw(mColour, mPosX, mPosY, mWidth / 2.0f, mHeight / 2.0f, mWidth, mHeight, 1.0f, 1.0f, 0);

    }

    public void hideWindow() {
        setVisible(false);
        mTitleLabel.setVisible(false);
        mPlayerLabel.setVisible(false);
        mYes.setVisible(false);
        mNo.setVisible(false);
    }

    /**
     * The card must not be null, because its colour is read straight away.
     */
    public void showWindow(Player player, Card card) {
        mPlayer = player;
        mCard = card;

        // The dialog is raised first and its labels and buttons after it, so in stage draw order
        // they end up above the background.
        toFront();

        mTitleLabel.toFront();

        mYes.toFront();
        mNo.toFront();
        mPlayerLabel.toFront();

        // Only these four colours change the tile; any other colour leaves whichever tile was set
        // before.
        switch(mCard.getCardColor()) {
            case RED:
                mColour = mWorld.getScreen().getAssets().getRedTile();
                break;
            case BLUE:
                mColour = mWorld.getScreen().getAssets().getBlueTile();
                break;
            case GREEN:
                mColour = mWorld.getScreen().getAssets().getGreenTile();
                break;
            case YELLOW:
                mColour = mWorld.getScreen().getAssets().getYellowTile();
                break;
        }

        // The question is the two string parts with the player's name between them, joined by
        // single spaces.
        mPlayerLabel.setText(
                mWorld.getScreen().getStrings().getChallengeQ21() + " " +
                        player.getPlayerName() + " " +
                        mWorld.getScreen().getStrings().getChallengeQ22()
        );

        setVisible(true);
        mTitleLabel.setVisible(true);
        mPlayerLabel.setVisible(true);
        mYes.setVisible(true);
        mNo.setVisible(true);
    }

    private class NoButton extends Actor {

        private ClickListener mListener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // With zero delay the work is queued on the Timer instead of running inside the
                // click handler.
                Timer.schedule(new Timer.Task() {
                    @Override
                    public void run() {
                        if (mWorld.isOnline()){
                            // Sent only in online games, and before the window is hidden and the
                            // current player draws four cards.
                            mWorld.sendMoveMessage("6~", true);
                        }

                        hideWindow();

                        mWorld.getCurrentPlayer().drawCard(4, true, false);

                    }
                }, 0);
            }
        };

        private TextureRegion mTexture;

        public NoButton() {
            mTexture = mWorld.getScreen().getAssets().getNoImage();

            setSize(Gdx.graphics.getHeight() / 5.0f, Gdx.graphics.getHeight() / 5.0f);

            setOrigin(getWidth() / 2.0f, getHeight() / 2.0f);

            // Right of centre by an eighth of the screen width, its bottom a twelfth of the height
            // above the middle: x 1200, y 630 on 1920x1080.
            setPosition(Gdx.graphics.getWidth() / 2.0f + Gdx.graphics.getWidth() / 8.0f,
                    Gdx.graphics.getHeight() / 2.0f + Gdx.graphics.getHeight() / 12.0f);

            setVisible(false);

            mWorld.getScreen().getStage().addActor(this);

            toFront();

            addListener(mListener);
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            super.draw(batch, parentAlpha);

            batch.draw(mTexture, getX(), getY(), getOriginX(), getOriginY(),
                    getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
        }

    }

    private class YesButton extends Actor {

        private ClickListener mListener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                Timer.schedule(new Timer.Task() {
                    @Override
                    public void run() {
                        if (mWorld.isOnline()){
                            mWorld.sendMoveMessage("5~", true);
                        }

                        hideWindow();

                        // Forwards mPlayer and mCard from the latest showWindow call.
                        mWorld.getChallengeCards().
                                showWindow(mPlayer, mCard);

                    }
                }, 0);
            }
        };

        private TextureRegion mTexture;

        public YesButton() {

            mTexture = mWorld.getScreen().getAssets().getYesImage();

            setSize(Gdx.graphics.getHeight() / 5.0f, Gdx.graphics.getHeight() / 5.0f);

            setOrigin(getWidth() / 2.0f, getHeight() / 2.0f);

            // Mirrors the no button, left of centre by an eighth of the width plus its own width:
            // x 960 - 216 - 240 = 504 on 1920x1080, same y.
            setPosition(Gdx.graphics.getWidth() / 2.0f - getWidth() -
                            Gdx.graphics.getWidth() / 8.0f,
                    Gdx.graphics.getHeight() / 2.0f + Gdx.graphics.getHeight() / 12.0f);

            setVisible(false);

            mWorld.getScreen().getStage().addActor(this);

            toFront();

            addListener(mListener);

        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            super.draw(batch, parentAlpha);

            batch.draw(mTexture, getX(), getY(), getOriginX(), getOriginY(),
                    getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
        }

    }

}

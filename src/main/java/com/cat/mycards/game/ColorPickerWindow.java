/*
 * Lets a player pick a color for a card. The upper half of the screen is covered by a background,
 * with a title label and four color tiles. showWindow stores the card and raises and shows all of
 * them. A tile tap then sets the card's color, sends the move when online, makes the card current,
 * adds it to the played deck and hides the picker. Every actor adds itself to the stage at
 * construction and starts hidden.
 */
package com.cat.mycards.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Timer;

public class ColorPickerWindow extends Actor {
    private GameWorld mWorld;
    private Card mCard;
    private Label mLabel;
    private TextureRegion mBackground;
    /**
     * Fixed order blue, green, red, yellow; hideWindow and showWindow address each button by
     * index.
     */
    private ColorButton[] mColors;

    /*************************************************
     ** CONSTRUCTOR                                 **
     *************************************************/
    public ColorPickerWindow(GameWorld world) {
        mWorld = world;
        mBackground = mWorld.getScreen().getAssets().getWindowImage();
        // Full screen width and the upper half of the height, starting at the vertical middle.
        setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight()/2.0f);
        setPosition(0, Gdx.graphics.getHeight()/2.0f);
        setVisible(false);

        mLabel = new Label(mWorld.getScreen().getStrings().getChoose(), mWorld.getScreen().getFonts().getTitleStyle());
        // Centered horizontally by the label's own width, at 80% of the screen height.
        mLabel.setPosition(getWidth()/2.0f - mLabel.getWidth()/2.0f, Gdx.graphics.getHeight()*0.8f);
        mLabel.setVisible(false);
        mWorld.getScreen().getStage().addActor(mLabel);

        mColors = new ColorButton[4];

        // Each button adds itself to the stage in its constructor, so the buttons sit below this
        // window in stage order until showWindow raises them.
        mColors[0] = new ColorButton(mWorld.getScreen().getAssets().getBlueTile(), CardColor.BLUE);
        mColors[1] = new ColorButton(mWorld.getScreen().getAssets().getGreenTile(), CardColor.GREEN);
        mColors[2] = new ColorButton(mWorld.getScreen().getAssets().getRedTile(), CardColor.RED);
        mColors[3] = new ColorButton(mWorld.getScreen().getAssets().getYellowTile(), CardColor.YELLOW);

        // Buttons are 1/11 of the width wide, so left edges at 2/11, 4/11, 6/11 and 8/11 leave a
        // one-button gap between tiles. On an 1100-wide screen they span 200–300, 400–500, 600–700
        // and 800–900.
        mColors[0].setX(Gdx.graphics.getWidth()*2/11.0f);
        mColors[1].setX(Gdx.graphics.getWidth()*4/11.0f);
        mColors[2].setX(Gdx.graphics.getWidth()*6/11.0f);
        mColors[3].setX(Gdx.graphics.getWidth()*8/11.0f);

        mWorld.getScreen().getStage().addActor(this);
    }

    /*************************************************
     ** PUBLIC                                      **
     *************************************************/
    public void hideWindow() {
        // Hides all six actors but leaves mCard in place; the next showWindow replaces it.
        setVisible(false);
        mLabel.setVisible(false);
        mColors[0].setVisible(false);
        mColors[1].setVisible(false);
        mColors[2].setVisible(false);
        mColors[3].setVisible(false);
    }

    /**
     * Must run before any tile is tapped, since the click task reads mCard. The buttons stay
     * hidden until here, so scene2d does not deliver their touches.
     */
    public void showWindow(Card card) {
        mCard = card;
        // Raised in order window, label, buttons, so the tiles end up topmost and draw over the
        // background.
        toFront();
        mLabel.toFront();
        mColors[0].toFront();
        mColors[1].toFront();
        mColors[2].toFront();
        mColors[3].toFront();
        setVisible(true);
        mLabel.setVisible(true);
        mColors[0].setVisible(true);
        mColors[1].setVisible(true);
        mColors[2].setVisible(true);
        mColors[3].setVisible(true);
    }

    /*************************************************
     ** COLOR BUTTON                                **
     *************************************************/
    private class ColorButton extends Actor {
        private TextureRegion mTexture;
        private CardColor mColor;

        private ClickListener mListener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // The choice is applied in a Timer task with zero delay rather than directly
                // inside the input callback.
                Timer.schedule(new Timer.Task() {
                    @Override
                    public void run() {
                        // The color is set first so the online message and the card added to the
                        // played deck both carry the chosen color.
                        mCard.setCardColor(mColor);
                        if (mWorld.isOnline()) {
                            // The message is the literal prefix "3~" followed by the card's string
                            // form.
                            mWorld.sendMoveMessage("3~" + mCard.getString(), true);
                        }
                        mWorld.setCurrentCard(mCard);
                        mWorld.getPlayedDeck().addCard(mCard);
                        // Hiding comes last, after the card is already current and on the played
                        // deck.
                        hideWindow();
                    }
                }, 0);
            }
        };

        public ColorButton(TextureRegion texture, CardColor color) {
            mTexture = texture;
            mColor = color;
            setSize(Gdx.graphics.getWidth()/11.0f, Gdx.graphics.getHeight()/5.0f);
            setOrigin(getWidth()/2.0f, getHeight()/2.0f);
            // Buttons sit one twelfth of the height above the middle. On a 1080-high screen y is
            // 540 + 90 = 630 and each tile is 216 high, reaching 846, just below the title at 864.
            setY(Gdx.graphics.getHeight()/2.0f + Gdx.graphics.getHeight()/12.0f);
            setVisible(false);

            mWorld.getScreen().getStage().addActor(this);
            toFront();
            addListener(mListener);
        }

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

    /*************************************************
     ** DRAW                                        **
     *************************************************/
    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        batch.draw(mBackground,
                getX(), getY(),
                getOriginX(), getOriginY(),
                getWidth(), getHeight(),
                getScaleX(), getScaleY(),
                getRotation());
    }
}

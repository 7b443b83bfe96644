package com.cat.mycards.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

/**
 * Draw pile drawn as a three-layer stack; the top card is the last element of mCards.
 */
public class Deck extends Actor {

    private GameWorld mWorld;
    // total card count
    private int mCardCount = 108;
    private ArrayList<Card> mCards;
    private TextureRegion mTexture;

    public Deck(GameWorld world) {
        mWorld = world;

        // This is only the initial capacity. The actual size comes from the color and rank loops
        // below.
        mCards = new ArrayList<>(mCardCount); // by default it's 108

        mTexture = mWorld.getScreen().getAssets().getCardBack();

        // create all cards and add them into the card arraylist
        for (CardColor color : CardColor.values()) {
            for (CardRank rank : CardRank.values()) {

                mCards.add(new Card(color, rank, world));

                // Every color and rank gets one card. Every rank except ZERO, WILD and WILD_DRAW_4
                // gets a second copy.
                if (rank != CardRank.ZERO && rank != CardRank.WILD_DRAW_4 && rank != CardRank.WILD) {
                    mCards.add(new Card(color, rank, world));
                }

            }
        }

        shuffleDeck();

        init();
        setVisible(true);

        // add to current screen
        mWorld.getScreen().getStage()
                .addActor(this);

    }

    private void init() {
        // Square with a side of one eighth of the screen height, e.g. 135 px on a 1080-high
        // screen.
        setHeight(Gdx.graphics.getHeight() / 8.0f);
        setWidth(getHeight());

        setOrigin(getWidth() / 2.0f, getHeight() / 2.0f);

        setPosition(Gdx.graphics.getWidth() / 4.0f + Gdx.graphics.getWidth() / 24.0f - getWidth() / 2.0f,
                Gdx.graphics.getHeight() / 2.0f + Gdx.graphics.getHeight() / 100.0f -
                        getHeight() / 2.0f);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        // Each back layer shifts left and up by 1/20 of the size and shrinks by the same amount,
        // e.g. 6.75 px steps for a 135 px deck. The back layers are drawn first, so the full-size
        // front card covers them.
        float mx = getWidth() / 20, my = getHeight() / 20;

        batch.draw(mTexture, getX() - mx * 2, getY() + my * 2, 0,
                0, getWidth() - mx * 2, getHeight() - my * 2, 1.0f, 1.0f, 0);

        batch.draw(mTexture, getX() - mx, getY() + my, 0,
                0, getWidth() - mx, getHeight() - my, 1.0f, 1.0f, 0);

        batch.draw(mTexture, getX(), getY(), 0,
                0, getWidth(), getHeight(), 1.0f, 1.0f, 0);

    }

    public Card drawCard() {
        if (mCards.size() == 0) {
            // get all the cards from the played deck
            mCards = mWorld.getPlayedDeck().reset();

            shuffleDeck();
        }

        // If the played deck also returns an empty list, remove(-1) throws.
        return mCards.remove(mCards.size() - 1);
    }

    public void onResize() {
        init();
    }

    public Card peekCard() {
        // Unlike drawCard, this does not refill, so it throws on an empty pile.
        return mCards.get(mCards.size() - 1);
    }

    public void shuffleDeck() {
        if(mWorld.isOnline()) {
            // A seeded Random gives the same permutation only when every client shuffles an
            // identically ordered list.
            Collections.shuffle(mCards, new Random(mWorld.getSeed()));
        } else {
            Collections.shuffle(mCards);
        }
    }

}

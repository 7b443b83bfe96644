package com.cat.mycards.game;

import java.util.ArrayList;

/**
 * A pile of cards where new cards are added on top of older one. Newly added cards are stored on end of the container.
 * Only the top cards, one per player, stay on the stage; older ones are removed from it.
 */

public class CardPile {
    /**
     * Every played card stays in mCards, even when it is no longer shown.
     */
    private ArrayList<Card> mCards;
    private GameWorld mWorld;
    /**
     * Only the initial capacity; the lists grow beyond it if needed.
     */
    private int mCardCount = 108;

    public CardPile(GameWorld world) {
        this.mWorld = world;
        mCards = new ArrayList<Card>(mCardCount);
    }

    public void addCard(Card card) {
        mCards.add(card);
        int cardCount = mCards.size();
        int playerCount = mWorld.getPlayerCount();
        // Keeps the newest playerCount cards shown. With 4 players, the 6th card hides the card at
        // index 1.
        if (cardCount > playerCount) {
            mCards.get(cardCount - playerCount - 1).remove();
        }

        card.setState(CardLocation.PLAYED_DECK);
    }

    public void onResize() {
        for (Card card : mCards) {
            card.onResize();
        }
    }

    // keeps only the top card in the pile and returns the other cards for reuse in the remaining deck
    public ArrayList<Card> reset() {
        // Returns null, not an empty list, so callers must check for null.
        if (mCards.size() <= 0) {
            // nothing to reset
            return null;
        }

        // remove the last card and add it to new container
        ArrayList<Card> newContainer = new ArrayList<Card>(mCardCount);
        // The top card is taken out first so it is not returned with the cards going back to the
        // remaining deck.
        Card lastPlayedCard = mCards.remove(mCards.size() - 1);

        mWorld.getScreen().getStage().addActor(lastPlayedCard);
        newContainer.add(lastPlayedCard);

        for (Card card : mCards) {
            card.remove();

            // reset state because card in this container are being added to remaining deck
            card.setHandledCard(false);
            card.setState(CardLocation.REMAINING_DECK);
        }

        // The old list is handed to the caller, and the pile keeps only the new one-card list.
        ArrayList<Card> cards = mCards;
        mCards = newContainer;
        return cards;
    }
}

/*
 * Represents one playing card as a scene2d actor that holds its color, rank, face and back
 * textures, where it lies and which player owns it. Moves between the remaining deck, a hand and
 * the played pile are run as action sequences. The final Action of each sequence hands the card to
 * Player or GameWorld, which then ends the draw, passes the turn or starts the game. The touch
 * listener lets a human drag a card from the hand and release it, then checks it against the
 * world's current card. getString and matches share the "colorOrdinal#rankOrdinal" text form used
 * in "3~" move messages.
 */
package com.cat.mycards.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

public class Card extends Actor {
        /**
         * Starts as REMAINING_DECK; the listener accepts touches only in PLAYER, and setState
         * compares the previous value to choose between the opening flip and a throw.
         */
        private CardLocation mState;
        /**
         * Owner while the card is being drawn or held; setState clears it when the card is thrown,
         * so the listener's null check then rejects touches on played cards.
         */
        private Player mPlayer;
        private CardColor mColor;
        private CardRank mType;
        /**
         * Face texture for mColor and mType, looked up once in the constructor and not refreshed
         * by setCardColor.
         */
        private TextureRegion mTexture;
        /**
         * The texture draw() renders: drawCard switches it to the back, addPlayer switches it back
         * to the face.
         */
        private TextureRegion mCurrentTexture;
        private TextureRegion mBackTexture;
        /**
         * Only stored and returned here; nothing in this class reads it.
         */
        private boolean mHandledCard = false;
        private GameWorld mWorld;

        /**
         * Ends the draw of a card that is not the last of its batch: the card leaves the stage and
         * joins the hand, and no one is notified, so the batch keeps going. mPlayer is read when
         * the action runs, so it is the player that drawCard set.
         */
        private final Action mCardDrawnAction = new Action() {
                @Override
                public boolean act(float delta) {
                        // take the card off the stage and give it to the player.
                        this.getTarget().remove();
                        // addCard runs before addPlayer, and addPlayer also sets the state to
                        // PLAYER and resizes the card for human hands.
                        Card.this.mPlayer.addCard((Card)this.getTarget());
                        ((Card)this.getTarget()).addPlayer(Card.this.mPlayer);
                        return true;
                }
        };

        /**
         * Ends a draw of a single card; cardDrawn() is called only once the card is in the
         * hand.
         */
        private final Action mLastCardDrawnAction = new Action() {
                @Override
                public boolean act(float delta) {
                        this.getTarget().remove();
                        Card.this.mPlayer.addCard((Card)this.getTarget());
                        ((Card)this.getTarget()).addPlayer(Card.this.mPlayer);
                        Card.this.mPlayer.cardDrawn();
                        return true;
                }
        };

        /**
         * Ends the last card of a longer draw flagged as skip: the turn passes to the next
         * player.
         */
        private final Action mSkipAction = new Action() {
                @Override
                public boolean act(float delta) {
                        this.getTarget().remove();
                        Card.this.mPlayer.addCard((Card)this.getTarget());
                        ((Card)this.getTarget()).addPlayer(Card.this.mPlayer);
                        Card.this.mPlayer.cardThrown();
                        Card.this.mWorld.moveToNextPlayer();
                        return true;
                }
        };

        /**
         * Ends the last card of a longer draw that is neither skip nor penalty: the current
         * player takes another action.
         */
        private final Action mContinueAction = new Action() {
                @Override
                public boolean act(float delta) {
                        this.getTarget().remove();
                        Card.this.mPlayer.addCard((Card)this.getTarget());
                        ((Card)this.getTarget()).addPlayer(Card.this.mPlayer);
                        Card.this.mPlayer.cardThrown();
                        Card.this.mWorld.getCurrentPlayer().takeAction();
                        return true;
                }
        };

        /**
         * Ends the last card of a longer draw flagged as penalty; it advances through
         * moveToNextPlayer1 instead of moveToNextPlayer.
         */
        private final Action mPenaltyAction = new Action() {
                @Override
                public boolean act(float delta) {
                        this.getTarget().remove();
                        Card.this.mPlayer.addCard((Card)this.getTarget());
                        ((Card)this.getTarget()).addPlayer(Card.this.mPlayer);
                        Card.this.mPlayer.cardThrown();
                        Card.this.mWorld.moveToNextPlayer1();
                        return true;
                }
        };

        /**
         * Last step of a throw when the thrower did not hold exactly one card. It resets scale to
         * 1 and applies the played-pile size, height one sixth of the screen and width two thirds
         * of that, centred on the screen. On a 1080-high screen that is 180 by 120. It then closes
         * the catch-hurray window that setState opened and advances the turn.
         */
        private final Action mMovePlayerAction = new Action() {
                @Override
                public boolean act(float delta) {
                        Card.this.setScale(1.0f, 1.0f);
                        Card.this.setHeight(Gdx.graphics.getHeight() / 6.0f);
                        Card.this.setWidth(Card.this.getThis().getHeight() / 1.5f);
                        Card.this.setOrigin(Card.this.getThis().getWidth() / 2.0f, Card.this.getThis().getHeight() / 2.0f);
                        float x = Gdx.graphics.getWidth() / 2.0f - Card.this.getWidth() / 2.0f;
                        float y = Gdx.graphics.getHeight() / 2.0f - Card.this.getHeight() / 2.0f;
                        Card.this.setPosition(x, y);

                        Card.this.mWorld.getCurrentPlayer().cardThrown();
                        Card.this.mWorld.setOpenForCatchHurray(false);
                        Card.this.mWorld.moveToNextPlayer();
                        return true;
                }
        };

        /**
         * Same as mMovePlayerAction, but used when the thrower held one card. It also calls
         * mayBeSetPenalty. When online it waits for the penalty instead of advancing the turn.
         */
        private final Action mMovePlayerActionLastCard = new Action() {
                @Override
                public boolean act(float delta) {
                        Card.this.setScale(1.0f, 1.0f);
                        Card.this.setHeight(Gdx.graphics.getHeight() / 6.0f);
                        Card.this.setWidth(Card.this.getThis().getHeight() / 1.5f);
                        Card.this.setOrigin(Card.this.getThis().getWidth() / 2.0f, Card.this.getThis().getHeight() / 2.0f);
                        float x = Gdx.graphics.getWidth() / 2.0f - Card.this.getWidth() / 2.0f;
                        float y = Gdx.graphics.getHeight() / 2.0f - Card.this.getHeight() / 2.0f;
                        Card.this.setPosition(x, y);
                        Card.this.mWorld.getCurrentPlayer().cardThrown();
                        Card.this.mWorld.mayBeSetPenalty();
                        Card.this.mWorld.setOpenForCatchHurray(false);
                        if (Card.this.mWorld.isOnline()) {
                                Card.this.mWorld.waitForPenalty();
                        } else {
                                Card.this.mWorld.moveToNextPlayer();
                        }
                        return true;
                }
        };

        /**
         * Ends the opening flip from setState: it replaces the scale animation's final look with
         * real played-pile dimensions at scale 1, then starts the game.
         */
        private final Action mStartAction = new Action() {
                @Override
                public boolean act(float delta) {
                        Card.this.setScale(1.0f, 1.0f);
                        Card.this.setHeight(Gdx.graphics.getHeight() / 6.0f);
                        Card.this.setWidth(Card.this.getThis().getHeight() / 1.5f);
                        float x = Gdx.graphics.getWidth() / 2.0f - Card.this.getWidth() / 2.0f;
                        float y = Gdx.graphics.getHeight() / 2.0f - Card.this.getHeight() / 2.0f;
                        Card.this.setPosition(x, y);
                        Card.this.setOrigin(Card.this.getThis().getWidth() / 2.0f, Card.this.getThis().getHeight() / 2.0f);

                        Card.this.mWorld.startGame();
                        return true;
                }
        };

        /**
         * touchDown claims a touch only when the card is in the hand of a human whose turn it is.
         * It clears myTurn so no other card can be grabbed while this one is held. touchUp either
         * throws the card or gives the turn back.
         */
        private final InputListener mListener = new InputListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                        // Events with a positive getPointer() are not claimed.
                        if (event.getPointer() > 0) {
                                return false;
                        }

                        if (Card.this.mPlayer != null && Card.this.mPlayer.getMyTurn() &&
                            Card.this.mPlayer.isHuman() && Card.this.mState == CardLocation.PLAYER) {
                                Card.this.toFront();
                                // Every path in touchUp that does not throw the card sets myTurn
                                // back to true.
                                Card.this.mPlayer.setMyTurn(false);
                                return true;
                        }

                        return false;
                }

                @Override
                public void touchDragged(InputEvent event, float x, float y, int pointer) {
                        // x and y are local to the card, so moving by the offset from its centre
                        // keeps the centre under the finger; touching at local x 70 on a 120-wide
                        // card moves it 10 to the right.
                        if (Card.this.mWorld.dragCards()) {
                                Card.this.getThis().moveBy(x - Card.this.getThis().getWidth() / 2.0f,
                                                           y - Card.this.getThis().getHeight() / 2.0f);
                        }
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                        // Local y plus getY gives the release height in stage units; on a 900-high
                        // screen the threshold is 300.
                        if (!Card.this.mWorld.dragCards() || y + Card.this.getThis().getY() >= Gdx.graphics.getHeight() / 3.0f) {
                                // the card was released above the lower third of the screen (or dragging is off): try to throw it
                                Card currentCard = Card.this.mWorld.getCurrentCard();
                                // A pending DRAW_2 under stacking restricts the throw to another
                                // DRAW_2, and this branch always returns, so the rules below are
                                // skipped.
                                if (Card.this.mWorld.stackingEnabled() && Card.this.mWorld.getThrowDraw2()) {
                                        // in stacking mode only a DRAW_2 may be thrown
                                        if (Card.this.getType() == CardRank.DRAW_2) {
                                                Card.this.mWorld.setThrowDraw2(false);
                                                // disable buttons
                                                Card.this.mWorld.enableButtons(false);
                                                Card.this.mPlayer.setCardDrawn(false);
                                                // tell the other players, then remove the card from the player's cards
                                                if (Card.this.mWorld.isOnline()) {
                                                        // The message is "3~" followed by getString, so
                                                        // receivers can identify the card with matches.
                                                        Card.this.mWorld.sendMoveMessage("3~" +
                                                                                         Card.this.getThis().getString(), true);
                                                }

                                                Card.this.mPlayer.removeCard(Card.this.getThis());
                                                // set the current card
                                                Card.this.mWorld.setCurrentCard(Card.this.getThis());
                                                // and put the card on the played deck
                                                Card.this.mWorld.getPlayedDeck().addCard(Card.this.getThis());
                                        } else {
                                                // Any card other than DRAW_2 is refused here: the
                                                // turn is restored and the hand is laid out again.
                                                Card.this.mPlayer.setMyTurn(true);
                                                Card.this.mPlayer.addCardsToStage();
                                        }
                                        return;
                                }
                                // Set for every WILD, and for a WILD_DRAW_4 unless challenges are
                                // off and the current player holds a card of the current card's
                                // color. A WILD_DRAW_4 left unset is blocked by the type check
                                // below and goes back to the hand.
                                boolean skipCard = false;
                                switch (Card.this.getType()) {
                                        case WILD:
                                                skipCard = true;
                                                break;
                                        case WILD_DRAW_4:
                                                // without challenges a WILD_DRAW_4 may only be thrown when
                                                // the player has no card of the current color
                                                if (!Card.this.mWorld.challengeEnabled() &&
                                                    Card.this.mWorld.getCurrentPlayer().hasCard(
                                                                    currentCard.getCardColor())) {
                                                        break;
                                                }
                                                skipCard = true;
                                                break;
                                        default:
                                                break;
                                }
                                // a wild card that may be thrown: let the player choose its color
                                if (skipCard) {
                                        Card.this.mWorld.enableButtons(false);
                                        Card.this.mPlayer.setCardDrawn(false);
                                        // remove the card from the player's cards
                                        Card.this.mPlayer.removeCard(Card.this.getThis());
                                        Card.this.mWorld.getChooseColor().showWindow(Card.this.getThis());
                                        return;
                                }
                                // any other card must match the current card's color or type
                                if (Card.this.getType() != CardRank.WILD_DRAW_4 &&
                                    (Card.this.getCardColor() == currentCard.getCardColor() ||
                                     Card.this.getType() == currentCard.getType())) {
                                        Card.this.mWorld.enableButtons(false);
                                        Card.this.mPlayer.setCardDrawn(false);
                                        // tell the other players, then remove the card from the player's cards
                                        if (Card.this.mWorld.isOnline()) {
                                                Card.this.mWorld.sendMoveMessage("3~" +
                                                                                 Card.this.getThis().getString(), true);
                                        }
                                        Card.this.mPlayer.removeCard(Card.this.getThis());
                                        Card.this.mWorld.setCurrentCard(Card.this.getThis());
                                        Card.this.mWorld.getPlayedDeck().addCard(Card.this.getThis());
                                        return;
                                }
                        }
                        // Reached when the card is released in the lower third with dragging on,
                        // or does not match: the turn is restored and the hand is put back on the
                        // stage.
                        Card.this.mPlayer.setMyTurn(true);
                        Card.this.mPlayer.addCardsToStage();
                }
        };

        /**
         * Run in parallel with the throw and draw movements, so the sound starts when the movement
         * starts, not when it ends.
         */
        Runnable mPlayThrowSoundRunnable = new Runnable() {
                @Override
                public void run() {
                        Card.this.mWorld.getScreen().getSounds().playThrow();
                }
        };

        Runnable mPlayPickSoundRunnable = new Runnable() {
                @Override
                public void run() {
                        Card.this.mWorld.getScreen().getSounds().playPick();
                }
        };

        /**
         * The world's screen assets must already be loaded, since the face and back textures are
         * fetched here. The listener is attached once for the card's whole life.
         */
        public Card(CardColor color, CardRank type, GameWorld world) {
                this.mColor    = color;
                this.mType     = type;
                this.mWorld    = world;
                this.mTexture  = this.mWorld.getScreen().getAssets().getCard(this.mColor, this.mType);
                this.mCurrentTexture = this.mTexture;
                this.mBackTexture = this.mWorld.getScreen().getAssets().getCardBack();
                this.mState  = CardLocation.REMAINING_DECK;
                this.mPlayer = null;
                this.addListener(this.mListener);
        }

        /**
         * Parses a getString-style "color#rank" text of ordinals. The rank must be equal. The
         * color must also be equal unless the rank is WILD or WILD_DRAW_4, whose color
         * setCardColor may have changed. So a WILD whose color was set to another value still
         * matches "0#" plus the WILD ordinal. A text without "#" throws
         * ArrayIndexOutOfBoundsException, and non-numeric parts throw NumberFormatException.
         */
        public boolean matches(String cardString) {
                String tokens[] = cardString.split("#");

                int colorId = Integer.parseInt(tokens[0]);
                int typeId = Integer.parseInt(tokens[1]);

                if (typeId != this.mType.ordinal()) {
                        return false;
                } else if (colorId != this.mColor.ordinal()) {
                        if (typeId != CardRank.WILD.ordinal() &&
                            typeId != CardRank.WILD_DRAW_4.ordinal()) {
                                return false;
                        }
                }
                return true;
        }

        public CardColor getCardColor() {
                return this.mColor;
        }

        // need an object for anonymous inner classes
        public Card getThis() {
                return this;
        }

        /**
         * setState(PLAYER) only records the state. Only human hands are resized, to one fifth of
         * the screen height with a 2:3 width; other players' cards keep their drawn size until
         * setState resizes them for a throw.
         */
        public void addPlayer(Player player) {
                this.mPlayer = player;
                this.mCurrentTexture = this.mTexture; // uses texture for color and type
                this.setState(CardLocation.PLAYER);
                if (this.mPlayer.isHuman()) {
                        this.setHeight(Gdx.graphics.getHeight() / 5.0f);
                        this.setWidth(this.getHeight() / 1.5f);
                        this.setOrigin(this.getWidth() / 2.0f, this.getHeight() / 2.0f);
                }
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
                super.draw(batch, parentAlpha);
                // Draws with the actor's origin, scale and rotation, so the rotateTo and scaleTo
                // actions used for throws and the opening flip show on screen.
                batch.draw(this.mCurrentTexture, this.getX(), this.getY(),
                          this.getOriginX(), this.getOriginY(),
                          this.getWidth(), this.getHeight(), this.getScaleX(), this.getScaleY(), this.getRotation());
        }

        // animates a card from the remaining deck to the player
        public void drawCard(float time, Player player, boolean last,
                             int cards, boolean skip, boolean setPenalty) {
                // Lays the card face down as a square one eighth of the screen high at the
                // remaining-deck spot, then moves it to the player over time seconds. On 1920 by
                // 1080 it is 135 by 135 at 360, 472.5. The action that runs after the move decides
                // what happens next.
                this.mPlayer   = player;
                this.setHeight(Gdx.graphics.getHeight() / 8.0f);
                this.setWidth(this.getHeight());
                this.setScale(1.0f, 1.0f);
                this.setRotation(0.0f);
                this.setOrigin(this.getWidth() / 2.0f, this.getHeight() / 2.0f);
                this.mCurrentTexture = this.mBackTexture; // the back of a card

                float x = Gdx.graphics.getWidth() / 4.0f -
                          Gdx.graphics.getWidth() / 16.0f;
                float y = Gdx.graphics.getHeight() / 2.0f -
                          Gdx.graphics.getHeight() / 16.0f;
                this.setPosition(x, y);
                // The card is brought to the front here and again after addActor, because addActor
                // makes it the stage's top child anyway.
                this.toFront();

                Action move_action, action;
                // Only the last card plays the pick sound and ends the draw: with cards <= 1
                // through cardDrawn, otherwise by skip, then penalty, then continue.
                if (last == true) {
                        if (cards > 1) {
                                move_action = Actions.parallel(Actions.moveTo(player.getX(),
                                                                  player.getY(), time),
                                                        Actions.run(this.mPlayPickSoundRunnable));
                                if (skip) {
                                        action = this.mSkipAction;
                                } else if (setPenalty) {
                                        action = this.mPenaltyAction;
                                } else {
                                        action = this.mContinueAction;
                                }
                        } else {
                                move_action = Actions.parallel(Actions.moveTo(player.getX(),
                                                                  player.getY(), time),
                                                        Actions.run(this.mPlayPickSoundRunnable));
                                action = this.mLastCardDrawnAction;
                        }
                } else {
                        move_action = Actions.moveTo(player.getX(), player.getY(), time);
                        action = this.mCardDrawnAction;
                }

                // Move first, then the hand-off action, which takes the card off the stage once it
                // arrives.
                this.addAction(Actions.sequence(move_action, action));
                // Group.addActor detaches the card from any previous parent, so an already staged
                // card is simply moved to the stage root.
                this.mWorld.getScreen().getStage().addActor(this);
                this.toFront();
        }

        /**
         * Enum ordinals are the wire format, so reordering CardColor or CardRank changes every
         * string. After setCardColor the color part is the chosen color.
         */
        public String getString() {
                return "" + this.mColor.ordinal() + "#" + this.mType.ordinal();
        }

        public CardRank getType() {
                return this.mType;
        }

        public boolean getHandledCard() {
                return this.mHandledCard;
        }

        public void setCardColor(CardColor color) {
                this.mColor = color;
        }

        public void setHandledCard(boolean flag) {
                this.mHandledCard = flag;
        }

        /**
         * Only a card on the played pile is re-laid, to the same centred one-sixth-height size
         * mMovePlayerAction uses; scale and rotation are left as they are, and cards in any other
         * state are not touched here.
         */
        public void onResize() {
                switch (this.mState) {
                        case PLAYED_DECK: {
                                this.setHeight(Gdx.graphics.getHeight() / 6.0f);
                                this.setWidth(this.getHeight() / 1.5f);
                                float x = Gdx.graphics.getWidth() / 2.0f -
                                          this.getWidth() / 2.0f;
                                float y = Gdx.graphics.getHeight() / 2.0f -
                                          this.getHeight() / 2.0f;
                                this.setPosition(x, y);
                        }
                break;
                        default:
                                break;
                }
        }

        /**
         * Only PLAYED_DECK has behavior; other states are just stored. The opening card comes from
         * REMAINING_DECK. Any other previous state is treated as a throw from mPlayer's hand, so
         * mPlayer must be set then.
         */
        public void setState(CardLocation state) {
                CardLocation previous = this.mState;
                this.mState = state;

                switch (state) {
                        case PLAYED_DECK: {
                                float x, y, angle;

                                // Starts as a square, one eighth of the screen high, at the deck
                                // spot. It moves to the centre while turning to 270 degrees, then
                                // scales 0.8888889 by 1.3333334. On a 1080-high screen that turns
                                // 135 by 135 into 120 by 180, the same size mStartAction then sets
                                // at scale 1, so the swap is not visible.
                                if (previous == CardLocation.REMAINING_DECK) {
                                        // starting game
                                        this.setHeight(Gdx.graphics.getHeight() / 8.0f);
                                        this.setWidth(this.getHeight());
                                        this.setOrigin(this.getWidth() / 2.0f, this.getHeight() / 2.0f);
                                        x = Gdx.graphics.getWidth() / 2.0f -
                                            this.getWidth() / 2.0f;
                                        y =
                                                Gdx.graphics.getHeight() / 2.0f -
                                                this.getHeight() / 2.0f;

                                        this.setPosition(Gdx.graphics.getWidth() / 4.0f -
                                                               Gdx.graphics.getWidth() / 16.0f, Gdx.graphics.getHeight() /
                                                               2.0f - Gdx.graphics.getHeight() / 16.0f);

                                        this.addAction(Actions.sequence(Actions.parallel(Actions.moveTo(x, y, 0.4f), Actions.rotateTo(270.0f, 0.4f)),
                                                                 Actions.scaleTo(0.8888889f, 1.3333334f, 0.2f), this.mStartAction));
                                } else {
                                        // Other players' cards are resized to one fifth of the
                                        // screen height and jump to the player's position so the
                                        // throw starts there; a human card starts where it was
                                        // released.
                                        if (this.mPlayer.isHuman() == false) {
                                                // cards of other players are sized and placed at the player before being thrown
                                                this.setHeight(Gdx.graphics.getHeight() / 5.0f);
                                                this.setWidth(this.getHeight() / 1.5f);
                                                this.setOrigin(this.getWidth() / 2.0f, this.getHeight() / 2.0f);
                                                this.setPosition(this.mPlayer.getX(), this.mPlayer.getY());
                                        }
                                        x = Gdx.graphics.getWidth() / 2.0f -
                                            this.getWidth() / 2.0f;
                                        y = Gdx.graphics.getHeight() / 2.0f -
                                            this.getHeight() / 2.0f;
                                        // The player's angle must be read before mPlayer is
                                        // cleared; clearing it also stops the listener reacting to
                                        // this card.
                                        angle = this.mPlayer.getAngle();
                                        this.mPlayer = null;
                                        // Opens the catch-hurray window for the length of the
                                        // throw; mMovePlayerAction and mMovePlayerActionLastCard
                                        // close it again.
                                        this.mWorld.setOpenForCatchHurray(true);

                                        com.badlogic.gdx.scenes.scene2d.actions.ParallelAction move_action;
                                        com.badlogic.gdx.scenes.scene2d.actions.ScaleToAction scale_action;
                                        Action action;
                                        // When the current player has exactly one card, the throw
                                        // runs at half speed: 0.8 seconds of movement plus 0.4 of
                                        // scaling, instead of 0.4 plus 0.2.
                                        if (this.mWorld.getCurrentPlayer().getCardCount() == 1) {
                                                move_action = Actions.parallel(Actions.moveTo(x, y, 0.8f),
                                                                        Actions.rotateTo(angle, 0.8f));
                                                // Scaling a card one fifth of the screen high by
                                                // 0.8333333 gives one sixth, the played-pile size
                                                // the final action sets; 216 by 144 becomes 180 by
                                                // 120 on a 1080-high screen.
                                                scale_action = Actions.scaleTo(0.8333333f, 0.8333333f, 0.4f);
                                                action = this.mMovePlayerActionLastCard;
                                        } else {
                                                move_action = Actions.parallel(Actions.moveTo(x, y, 0.4f),
                                                                        Actions.rotateTo(angle, 0.4f));
                                                scale_action = Actions.scaleTo(0.8333333f, 0.8333333f, 0.2f);
                                                action = this.mMovePlayerAction;
                                        }

                                        // The sound runs in parallel with the whole move, scale
                                        // and hand-off sequence, so it plays at once.
                                        this.addAction(Actions.parallel(Actions.sequence(move_action, scale_action, action), Actions.run(this.mPlayThrowSoundRunnable)));
                                }
                                this.setVisible(true);
                                this.mWorld.getScreen().getStage().addActor(this);
                                this.toFront();
                        }
                        default:
                                break;
                }
        }
}

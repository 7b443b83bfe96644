/*
 * Represents one seat at a card-game table as a scene2d Actor: it holds the seat's hand, draws its
 * avatar, name and card count, and runs its turns. updateStatics derives seat sizes and slot
 * coordinates from the screen size; setPosition then picks a slot from the id and player count,
 * and setName places the labels around that slot. takeAction and takeActionDraw2 start turns: a
 * human seat enables buttons, while a computer seat schedules a timer task that uses findCard or
 * findDraw2Card, then plays, draws, passes or sends a move string when online. mCardDrawn and
 * mSaidHurray carry turn state between these calls, and the label layouts exist only after
 * setName(name, false).
 */
package com.cat.mycards.game;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Timer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;

public class Player extends Actor {
    /**
     * Slot coordinates filled by updateStatics: mVertical3Y holds three side heights (bottom,
     * lower-middle, upper-middle), and mTopX2 and mTopX3 each hold a left/right pair along the top
     * edge.
     */
    private float[] mLeftX = new float[1],
                mRightX = new float[1],
                mTopY = new float[1],
                mVertical1Y = new float[1],
                mVertical3Y = new float[3],
                mTopX1 = new float[1],
                mTopX2 = new float[2],
                mTopX3 = new float[2];
    private ArrayList<Card> mCards;
    /**
     * mPlacement is set by setPosition: 0 means a left-edge seat, 1 a top or centred seat, and 2 a
     * right-edge seat. setName uses it to decide where the name and count go.
     */
    private int mId, mPlacement;
    private GameWorld mWorld;
    private Texture mTexture;
    private TextureRegion mFrame, mHighLightedFrame, mBackCard;
    private BitmapFont mFont, mBigFont;
    /**
     * The ms-prefixed sizes are recomputed from the current screen size in updateStatics; the seat
     * is a square msWidth by msHeight.
     */
    private float mAngle, msXPadding, msYPadding, msWidth, msHeight;
    /**
     * mCardDrawn marks that this seat already drew during the current turn, so the next attempt
     * without a playable card becomes a pass. mSaidHurray allows the hurray call only once.
     */
    private boolean mCardDrawn = false, mMyTurn = false, mAI, mSaidHurray = false;
    private Comparator<Card> mCompC, mCompD;
    private String mName, mPlayerId;
    private GlyphLayout mNameLayout, mCountLayout, mActiveNameLayout, mActiveCountLayout;
    /**
     * Label and active-panel coordinates, computed by setName from the seat's position.
     */
    private float mNameXPos, mNameYPos, mCardXPos, mCardYPos,
                  mCardWidth, mCardHeight, mCountXPos, mCountYPos,
                  mActiveXPos, mActiveYPos, mActiveWidth, mActiveHeight,
                  mActiveNameXPos, mActiveNameYPos, mActiveCountXPos, mActiveCountYPos;
    /**
     * updateStatics must run before setWidth and setPosition because both read the sizes and slot
     * arrays it fills. The actor adds itself to the stage, so constructing it is enough to make it
     * render.
     */
    public Player(int id, GameWorld world){
        updateStatics();
        mWorld = world;
        mId = id;
        mCards = new ArrayList<>();
        mHighLightedFrame = mWorld.getScreen().getAssets().getBorderHighlightedImage();
        mFrame = mWorld.getScreen().getAssets().getBorderImage();
        mBackCard = mWorld.getScreen().getAssets().getCardBack();
        mFont = mWorld.getScreen().getFonts().getSmallFont();
        mBigFont = mWorld.getScreen().getFonts().getMediumFont();
        mCompC = new ColorComparator();
        mCompD = new TypeComparator();
        mAngle = 0;
        setWidth(msWidth);
        setHeight(msHeight);
        setOrigin(getWidth()/2, getHeight()/2);
        setPosition();

        addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y){
                super.clicked(event, x, y);
                // Only the first touch pointer opens the stats view; extra fingers on a multitouch
                // screen are ignored.
                if(event.getPointer() > 0){
                    return;
                }
                mWorld.showPlayerStats(getPlayerId());
            }
        });
        mWorld.getScreen().getStage().addActor(this);
    }

    /**
     * Chooses a card for a computer seat, removes it from the hand and returns it, or returns null
     * when nothing fits. One pass records the candidates: a same-colour skip, reverse and draw-2;
     * the highest-ranked other same-colour card (max); a card of another colour with the same rank
     * (same); and the wilds. When several cards fit a slot other than max, the one latest in hand
     * order wins.
     */
    private Card findCard(){
        // Counts the non-wild cards per colour, indexed by CardColor ordinal; the counts decide
        // the same-rank switch and the colour a wild takes.
        int[] cc = new int[]{0, 0, 0, 0};
        Card currentCard, ccard;
        Card draw2 = null, reverse = null, skip = null, wilddraw4 = null, wildcard = null, same = null, max = null;
        {
            int i = 0, n = -1;

            currentCard = mWorld.getCurrentCard();
            n = mCards.size();
            for (i = 0; i < n; i++) {
                ccard = mCards.get(i);
                if (ccard.getType() == CardRank.WILD_DRAW_4) {
                    wilddraw4 = ccard;
                    continue;
                } else if (ccard.getType() == CardRank.WILD) {
                    wildcard = ccard;
                    continue;
                }

                cc[ccard.getCardColor().ordinal()]++;
                if (ccard.getCardColor() == currentCard.getCardColor()) {
                    if (ccard.getType() == CardRank.SKIP) {
                        skip = ccard;
                    } else if (ccard.getType() == CardRank.REVERSE) {
                        reverse = ccard;
                    } else if (ccard.getType() == CardRank.DRAW_2) {
                        draw2 = ccard;
                    } else if (max == null || max.getType().ordinal() < ccard.getType().ordinal()) {
                        max = ccard;
                    }
                } else {
                    if (ccard.getType() == currentCard.getType()) {
                        same = ccard;
                    }
                }
            }
        }

        ccard = null;
        // When the next player has four or fewer cards, attack them first: draw-2, then skip, then
        // reverse. Reverse is chosen only when the player on the other side holds more cards; for
        // example, next has 3 and reverse has 5, so reverse is played.
        if(mWorld.getNextPlayer().getCardCount() <= 4) {
            if (draw2 != null) {
                ccard = draw2;
            } else if (skip != null) {
                ccard = skip;
            } else if (reverse != null) {
                if (mWorld.getReversePlayer().getCardCount() > mWorld.getNextPlayer().getCardCount()) {
                    ccard = reverse;
                }
            }
        }
        // Fallback order. A same-rank switch comes first, but only when the hand holds more of
        // that colour (for example 4 against 2 of the current colour). After that come max,
        // draw-2, skip, reverse and any same-rank card. Wild draw 4 is played only when the next
        // player is low or no plain wild is held; a plain wild comes last.
        if(ccard == null){
            if(same != null &&
                    cc[same.getCardColor().ordinal()] > cc[currentCard.getCardColor().ordinal()]){
                ccard = same;
            } else if(max != null){
                ccard = max;
            } else if(draw2 != null){
                ccard = draw2;
            } else if(skip != null){
                ccard = skip;
            } else if(reverse != null){
                ccard = reverse;
            } else if(same != null){
                ccard = same;
            } else if(wilddraw4 != null &&
                    (mWorld.getNextPlayer().getCardCount() <= 4 || wildcard == null)){
                ccard = wilddraw4;
            } else if(wildcard != null){
                ccard = wildcard;
            }
        }

        // With challenges enabled, a planned max card is swapped for a held wild draw 4 half the
        // time, since nextInt(2) yields 0 or 1.
        if(mWorld.challengeEnabled() && ccard == max && wilddraw4 != null){
            int r = new Random().nextInt(2);
            if(r == 1){
                ccard = wilddraw4;
            }
        }

        if(ccard != null) {
            mCards.remove(ccard);
            if(ccard == wildcard || ccard == wilddraw4) {
                // a wild card takes the colour held most often
                CardColor cl = currentCard.getCardColor(), values[] = CardColor.values();
                // n starts at -1, so the first colour always sets cl, and the strict > keeps the
                // earliest colour on ties. For example, counts {2,0,3,3} pick ordinal 2.
                int n = -1;
                for (CardColor v : values) {
                    if (cc[v.ordinal()] > n) {
                        n = cc[v.ordinal()];
                        cl = v;
                    }
                }
                ccard.setCardColor(cl);
            }
        }
        return ccard;
    }

    /**
     * Maps mId and the player count to a seat slot, facing angle and placement. Seats run left
     * side, across the top, then right side. For example, with 4 players id 2 sits left at 270, id
     * 3 at the top at 180 and id 4 on the right at 90. Id 1 sits centred just above the bottom
     * edge. Any unlisted pair lands at 0,0 with the angle and placement left as they were.
     */
    private void setPosition(){
        float x = 0, y = 0, angle = 0;
        int pn = mWorld.getPlayerCount();

        if((mId == 2 && pn == 2) || (mId == 3 && pn == 4) || (mId == 4 && pn == 6)
                || (mId == 5 && pn == 8) || (mId == 6 && pn == 10)){
            x = mTopX1[0];
            y = mTopY[0];
            angle = 180;
            mPlacement = 1;
        } else if(mId == 2 && (pn >= 3 && pn <= 6)){
            x = mLeftX[0];
            y = mVertical1Y[0];
            angle = 270;
            mPlacement = 0;
        } else if((mId == 3 && pn == 3) || (mId == 4 && pn == 4) || (mId == 5 && pn == 5)
                || (mId == 6 && pn == 6)){
            x = mRightX[0];
            y = mVertical1Y[0];
            angle = 90;
            mPlacement = 2;
        } else if((mId == 3 && pn == 5) || (mId == 4 && pn == 7) || (mId == 5 && pn == 9)){
            x = mTopX2[0];
            y = mTopY[0];
            angle = 210;
            mPlacement = 1;
        } else if((mId == 4 && pn == 5)|| (mId == 5 && pn == 7) || (mId == 6 && pn == 9)){
            x = mTopX2[1];
            y = mTopY[0];
            angle = 150;
            mPlacement = 1;
        } else if((mId == 3 && pn == 6) || (mId == 4 && pn == 8) || (mId == 5 && pn == 10)){
            x = mTopX3[0];
            y = mTopY[0];
            angle = 225;
            mPlacement = 1;
        } else if((mId == 5 && pn == 6) || (mId == 6 && pn == 8) || (mId == 7 && pn == 10)){
            x = mTopX3[1];
            y = mTopY[0];
            angle = 135;
            mPlacement = 1;
        } else if(mId == 2 && (pn >= 7 && pn <= 8) || (mId == 3 && pn >= 9)){
            x = mLeftX[0];
            y = mVertical3Y[1];
            angle = 290;
            mPlacement = 0;
        } else if(mId == 3 && (pn >= 7 && pn <= 8) || (mId == 4 && pn >= 9)){
            x = mLeftX[0];
            y = mVertical3Y[2];
            angle = 255;
            mPlacement = 0;
        } else if(mId == 2 && pn >= 9){
            x = mLeftX[0];
            y = mVertical3Y[0];
            angle = 305;
            mPlacement = 0;
        } else if((mId == 7 && pn == 7) || (mId == 8 && pn >= 8 && pn <= 9) || (mId == 9 && pn == 10)){
            x = mRightX[0];
            y = mVertical3Y[1];
            angle = 70;
            mPlacement = 2;
        } else if((mId == 6 && pn == 7) || (mId == 7 && pn >= 8 && pn <= 9) || (mId == 8 && pn == 10)){
            x = mRightX[0];
            y = mVertical3Y[2];
            angle = 105;
            mPlacement = 2;
        } else if((mId == 9 && pn == 9) || (mId == 10 && pn == 10)){
            x = mRightX[0];
            y = mVertical3Y[0];
            angle = 55;
            mPlacement = 2;
        } else {
            if(mId == 1){
                x = mTopX1[0];
                y = msHeight + msYPadding;
                angle = 0;
                mPlacement = 1;
                mAngle = angle;
                setPosition(x, y);
                return;
            }
            setPosition(x, y);
            return;
        }
        mAngle = angle;
        setPosition(x, y);
    }

    /**
     * Example for a 1920x1080 screen: the seat is 135 square, msYPadding is 10.8 and msXPadding is
     * 9.6. That gives mRightX 1775.4, mTopY 934.2 and mTopX1 892.5. mTopX3 sits a sixth of the
     * width either side of the centre.
     */
    private void updateStatics(){
        msYPadding = Gdx.graphics.getHeight()/100f;
        msWidth = Gdx.graphics.getHeight()/8f;
        msHeight = Gdx.graphics.getHeight()/8f;
        msXPadding = Gdx.graphics.getWidth()/200f;
        mLeftX[0] = msXPadding;
        mRightX[0] = Gdx.graphics.getWidth() - msXPadding - msWidth;
        mTopY[0] = Gdx.graphics.getHeight() - msYPadding - msHeight;
        mVertical1Y[0] = Gdx.graphics.getHeight()/2f - msHeight/2;
        mVertical3Y[0] = Gdx.graphics.getHeight()/18f;
        mVertical3Y[1] = Gdx.graphics.getHeight()/2f - msHeight/2 - msHeight;
        mVertical3Y[2] = Gdx.graphics.getHeight()/2f - msHeight/2 + msHeight;
        mTopX1[0] = Gdx.graphics.getWidth()/2f - msWidth/2;
        mTopX2[0] = Gdx.graphics.getWidth()/2f - msWidth/2 - msWidth;
        mTopX2[1] = Gdx.graphics.getWidth()/2f - msWidth/2 + msWidth;
        mTopX3[0] = Gdx.graphics.getWidth()/2f - msWidth/2 - Gdx.graphics.getWidth()/6f;
        mTopX3[1] = Gdx.graphics.getWidth()/2f - msWidth/2 + Gdx.graphics.getWidth()/6f;
    }

    public void addCard(Card c){
        mCards.add(c);
    }

    /**
     * Sorts the hand by the chosen order, then lays it out in one overlapping row along the
     * bottom. sx is the usable row width, and ox is the step between cards, capped at one card
     * width. sx is then reused as the left margin that centres the row, and nx is the fixed left
     * inset.
     */
    public void addCardsToStage(){
        int c = mCards.size();
        if(c == 0){
            return;
        }

        if(mWorld.getSort().isSortedByColor()) {
            Collections.sort(mCards, mCompC);
        } else {
            Collections.sort(mCards, mCompD);
        }

        Card card = mCards.get(0);
        float cw = card.getWidth(), ch = card.getHeight(),
                sx = Gdx.graphics.getWidth() - cw - Gdx.graphics.getHeight()/1.7F,
                nx = Gdx.graphics.getHeight()/3.4F, ny = ch/32, px;
        // With one card, the float division by zero gives Infinity, so ox becomes the card width.
        // Example with W=1920, H=1080 and a card width of 144: sx is about 1140.7. Ten cards give
        // ox≈126.7 and no margin; five cards give ox=144 and a margin of about 282.3.
        float ox = Math.min(sx/(c-1), cw);

        sx = (sx - ox*(c-1))/2;
        for(int i = 0; i < c; i++){
            px = sx + i*ox;
            card = mCards.get(i);
            card.setPosition(nx + px, ny);
            mWorld.getScreen().getStage().addActor(card);
            // Bringing each card to the front in order keeps later cards on top, so the row
            // overlaps left to right.
            card.toFront();
        }
    }

    /**
     * Runs after a drawn card arrives: the count label refreshes, and the human's row is re-laid.
     * If this was the turn's draw, the draw pile switches to pass mode. The turn then continues
     * through takeAction.
     */
    public void cardDrawn(){
        updateCardCount();

        if(isHuman()){
            addCardsToStage();
            if(mCardDrawn){
                mWorld.getDrawCard().setPass(true);
            }
        }
        takeAction();
    }

    public void cardThrown(){
        updateCardCount();

        if(isHuman()){
            addCardsToStage();

        }
    }

    /**
     * Other seats show their avatar, a frame (highlighted on their turn), the name, a small card
     * back and the count. Only the frames take the actor's rotation, which update() animates.
     * Whoever's turn it is, the human included, also gets the large panel in the top-left corner.
     */
    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        TextureRegion regionFrame = mFrame;
        if (mId != 1) {
            batch.draw(mTexture, getX(), getY(), getWidth(), getHeight());
            if (mWorld.getCurrentPlayer() == this) {
                regionFrame = mHighLightedFrame;
            }
            batch.draw(regionFrame, getX(), getY(), getOriginX(), getOriginY(),
                    getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
            mFont.draw(batch, mNameLayout, mNameXPos, mNameYPos);
            batch.draw(mBackCard, mCardXPos, mCardYPos, mCardWidth/2, mCardHeight/2,
                             mCardWidth, mCardHeight, 1F, 1F, 0f);
            mFont.draw(batch, mCountLayout, mCountXPos, mCountYPos);
        }
        if (mWorld.getCurrentPlayer() == this) {
            batch.draw(mTexture, mActiveXPos, mActiveYPos, mActiveWidth, mActiveHeight);
            regionFrame = mHighLightedFrame;
            batch.draw(regionFrame, mActiveXPos, mActiveYPos, mActiveWidth/2, mActiveHeight/2,
                    mActiveWidth, mActiveHeight, getScaleX(), getScaleY(), getRotation());

            mBigFont.draw(batch, mActiveNameLayout, mActiveNameXPos, mActiveNameYPos);
            mBigFont.draw(batch, mActiveCountLayout, mActiveCountXPos, mActiveCountYPos);
        }
    }

    /**
     * Takes n cards off the remaining deck and gives each its own delay of 0.3+0.1*i seconds, plus
     * a flag on the last one. For n=3 the delays are 0.3, 0.4 and 0.5, with the flag on the third.
     */
    public void drawCard(int n, boolean skip, boolean setPenalty){
        for(int i = 0; i < n; i++){
            mWorld.getRemainingDeck().drawCard().drawCard(0.3f + 0.1f*i, this, i == n-1, n, skip, setPenalty);
        }
    }

    /**
     * Removes and returns the first draw-2 in hand order, or null. Removing by index inside the
     * loop is fine because the method returns right away.
     */
    public Card findDraw2Card(){
        Card c = null;
        for(int i = 0; i < mCards.size(); i++){
            c = mCards.get(i);
            if(c.getType() == CardRank.DRAW_2){
                mCards.remove(i);
                return c;
            }
        }
        return null;
    }

    public float getAngle(){
        return mAngle;
    }

    /**
     * Returns the first card that matches cardString and is not excluded, or null when none is
     * left.
     */
    public Card getCard(String cardString, ArrayList<Card> excludedCards){
        for(Card c : mCards){
            if(c.matches(cardString)) {
                boolean excluded = false;
                // Cards already listed in excludedCards, compared by identity, are skipped so that
                // repeated identical cards resolve to different instances.
                if(excludedCards != null) {
                    for (Card c1 : excludedCards) {
                        if (c1 == c) {
                            excluded = true;
                            break;
                        }
                    }
                    if(excluded){
                        continue;
                    }
                }
                return c;
            }
        }
        return null;
    }

    public int getCardCount(){
        return mCards.size();
    }

    public int getId(){
        return mId;
    }

    public Texture getImage(){
        return mTexture;
    }

    public boolean getMyTurn(){
        return mMyTurn;
    }

    public String getPlayerId(){
        return mPlayerId;
    }

    public String getPlayerName(){
        return mName;
    }

    /**
     * Action cards score 20 and wilds 50; every other card scores its CardRank ordinal, so its
     * value follows the enum's declaration order.
     */
    public int getPoints(){
        int val = 0;
        for (Card card : mCards) {
            switch (card.getType()) {
                case SKIP:
                case REVERSE:
                case DRAW_2:
                    val += 20;
                    break;
                case WILD_DRAW_4:
                case WILD:
                    val += 50;
                    break;
                default:
                    val += card.getType().ordinal();
                    break;
            }
        }
        return val;
    }

    /**
     * Wild types are skipped even after setCardColor has given them a colour, so only a plain card
     * of that colour counts.
     */
    public boolean hasCard(CardColor color){
        for(Card c: mCards){
            if(c.getType() == CardRank.WILD || c.getType() == CardRank.WILD_DRAW_4){
                continue;
            }
            if(c.getCardColor() == color){
                return true;
            }
        }
        return false;
    }

    public boolean hasDraw2Card(){
        for(Card c : mCards){
            if(c.getType() == CardRank.DRAW_2){
                return true;
            }
        }
        return false;
    }

    public void hideCards(){
        for(Card c : mCards){
            c.setVisible(false);
        }
    }

    public boolean isAI(){
        return mAI;
    }

    public boolean isHuman(){
        return mId == 1;
    }

    public void makeCardsVisible(){
        for(Card c : mCards){
            mWorld.getScreen().getStage().addActor(c);
            c.toFront();
        }
    }

    /**
     * Only the human's first draw of a turn goes through: it sets the flag, sends "1~" when online
     * and draws one card. Any other call just makes the draw pile touchable again and keeps the
     * turn active. The move codes match takeAction: 1~ draw, 2~ pass, 3~ throw and 4~ hurray.
     */
    public void mayBeDrawCard(){
        if(isHuman() && !mCardDrawn) {
            mCardDrawn = true;

            if(mWorld.isOnline()){
                mWorld.sendMoveMessage("1~", true);
            }

            drawCard(1, true, false);
        } else{
            mWorld.getDrawCard().setIsTouchable(true);
            setMyTurn(true);
        }
    }

    /**
     * A human pass disables the buttons and clears the draw flag so the next turn can draw again.
     * When online it sends "2~" before the pass display updates.
     */
    public void mayBePassCard(){
        if(isHuman()) {
            mWorld.enableButtons(false);
            mCardDrawn = false;
            if(mWorld.isOnline()){
                mWorld.sendMoveMessage("2~", true);
            }
            mWorld.getPassActor().update();
        } else{
            mWorld.getDrawCard().setIsTouchable(true);
            setMyTurn(true);
        }
    }

    /**
     * Hurray is accepted only from the human, once, while exactly two cards are held. The update
     * is told whether the card on the pile is a draw-2.
     */
    public void mayBeSayHurray(){
        if(isHuman() && !mSaidHurray && mCards.size() == 2) {
            mSaidHurray = true;

            if(mWorld.isOnline()){
                mWorld.sendMoveMessage("4~", true);
            }
            mWorld.getHurraySaidActor().update(true,
                mWorld.getCurrentCard().getType() == CardRank.DRAW_2);
        } else{
            mWorld.getHurrayButton().setIsTouchable(true);
            setMyTurn(true);
        }
    }

    /**
     * Repeats the constructor's sizing in the same order. setName(…, true) then reuses the
     * existing layouts. The human's cards are resized to a fifth of the screen height at a 2:3
     * width-to-height ratio before the row is rebuilt.
     */
    public void onResize(){
        updateStatics();
        setWidth(msWidth);
        setHeight(msHeight);
        setOrigin(getWidth()/2, getHeight()/2);
        setPosition();
        setName(mName, true);
        if(isHuman()) {
            for (Card c : mCards) {
                c.setHeight(Gdx.graphics.getHeight() / 5f);
                c.setWidth(c.getHeight()/1.5F);
                c.setOrigin(c.getWidth() / 2, c.getHeight() / 2);
            }
            addCardsToStage();
        }
    }

    public void removeCard(Card card){
        mCards.remove(card);
    }

    public void setAI(boolean ai){
        mAI = ai;
    }

    public void setCardDrawn(boolean cardDrawn){
        mCardDrawn = cardDrawn;
    }

    public void setImage(Texture texture){
        mTexture = texture;
    }

    public void setMyTurn(boolean val){
        mMyTurn = val;
    }

    /**
     * With update false, stores the name and creates all four layouts. With update true, it only
     * recomputes positions and returns early if the layouts were never created. Positions use getX
     * and getY, so setPosition must have run first.
     */
    public void setName(String name, boolean update){
        if(update){
            if(mActiveCountLayout == null){
                return;
            }
        } else {
            mName = name;

            mNameLayout = new GlyphLayout();
            mActiveNameLayout = new GlyphLayout();
            mCountLayout = new GlyphLayout();
            mActiveCountLayout = new GlyphLayout();
        }
        mNameLayout.setText(mFont, mName);
        mActiveNameLayout.setText(mBigFont, mName);

        // These fixed texts only measure widths for placement; updateCardCount later writes the
        // real counts.
        mCountLayout.setText(mFont, "x  7");
        mActiveCountLayout.setText(mBigFont, "  7");
        mCardHeight = Gdx.graphics.getHeight()/28f;
        mCardWidth = mCardHeight/1.3f;
        float nw = mNameLayout.width, cw = mCountLayout.width;
        // Placement 0 puts the name right of the avatar, 1 centres it below, and 2 places it to
        // the left, each with the card icon and count under it.
        if(mPlacement == 0){
            mNameXPos = getX() + getWidth() + 2*msXPadding;
            mNameYPos = getY() + getHeight();
            mCardXPos = mNameXPos;
        } else if(mPlacement == 1){
            mNameXPos = getX() + getWidth()/2 - nw/2;
            mNameYPos = getY() - 2*msYPadding;
            mCardXPos = getX() + getWidth()/2 - cw/2 - mCardWidth/2;
        } else{
            mNameXPos = getX() - nw - Gdx.graphics.getWidth()/100f;
            mNameYPos = getY() + getHeight();
            mCardXPos = getX() - mCardWidth - cw - 4*msXPadding;
        }
        mCardYPos = mNameYPos - 2*mCardHeight - 2*msYPadding;
        mCountXPos = mCardXPos + mCardWidth + 2*msXPadding;
        mCountYPos = mCardYPos + mCardWidth;

        // The active panel is a square a quarter of the screen height, in the top-left corner,
        // with its name and count to its right.
        mActiveHeight = Gdx.graphics.getHeight()/4f;
        mActiveWidth = Gdx.graphics.getHeight()/4f;
        mActiveXPos = 2*msXPadding;
        mActiveYPos = Gdx.graphics.getHeight() - 2*msYPadding
                - mActiveHeight;

        mActiveNameXPos = 2*mActiveXPos + mActiveWidth;
        mActiveNameYPos = Gdx.graphics.getHeight() - 2*msYPadding;

        mActiveCountXPos = mActiveNameXPos;
        mActiveCountYPos = mActiveNameYPos - Gdx.graphics.getHeight()/22f - 2*msYPadding;
    }

    public void setPlayerId(String id){
        mPlayerId = id;
    }

    public void setSaidHurray(boolean val){
        mSaidHurray = val;
    }

    /**
     * Shows the hand face up in a row above the screen centre. Each card is a fifth of the screen
     * height tall, and cards overlap at half a card width. For H=1080, s=144 and dw=72; with three
     * cards, cc=1 gives offsets of -72, 0 and +72, plus a shift of s/3 because the count is odd.
     */
    public void showCards(){
        int c = mCards.size();
        if(c == 0){
            return;
        }

        float s = Gdx.graphics.getHeight()/5f/1.5F, dx = Gdx.graphics.getWidth()/2f - s/2, dy = Gdx.graphics.getHeight()/2f + Gdx.graphics.getHeight()/5f;
        float sx = dx, dw = s*0.5F, sy = dy, ox;

        if(c % 2 != 0){
            sx += s/3;
        }
        int cc = c/2;
        for(int i = 0; i < c; i++){
            ox = (i-cc)*dw;
            Card card = mCards.get(i);
            card.setHeight(Gdx.graphics.getHeight()/5f);
            card.setWidth(card.getHeight()/1.5F);
            card.setOrigin(card.getWidth()/2, card.getHeight()/2);

            card.setPosition(sx + ox, sy);
            card.setVisible(true);
        }

        for(Card card : mCards){
            mWorld.getScreen().getStage().addActor(card);
            card.toFront();
        }
    }

    /**
     * A human turn enables the buttons unless a card was already drawn. A computer turn waits a
     * delay set by the speed value: 1 gives 0.5s, 2 gives 0.25s online or 0.3s offline, and any
     * other value gives 1s online or 2s offline. It then picks with findCard: a null result draws
     * first and passes on the second try.
     */
    public void takeAction(){
        float time = 0.5f;

        if(isHuman()){
            if(!mCardDrawn) {
                mWorld.enableButtons(true);
            }
            setMyTurn(true);
        } else {
            if(mWorld.isOnline()){
                // Online, only an AI seat whose getHumanPlayerId is 0 works out a move here and
                // sends it. Every non-human online seat then waits for the next move.
                if(isAI() && mWorld.getHumanPlayerId(mId) == 0) {
                    if (mWorld.speed() == 1) {
                        time = 0.5f;
                    } else if(mWorld.speed() == 2){
                        time = 0.25f;
                    } else{
                        time = 1.0f;
                    }
                    Timer.schedule(new
                            Timer.Task() {
                        @Override
                        public void run() {
                            String move = "";
                            Card card = findCard();
                            if (card == null) {
                                if (!mCardDrawn) {
                                    mCardDrawn = true;
                                    move = "1~";
                                } else {
                                    mCardDrawn = false;
                                    move = "2~";
                                }
                            } else {
                                // findCard already removed the card, so one card left means two
                                // were held. Roughly 30% of the time (r 7–9) the card is thrown
                                // without saying hurray; otherwise hurray is sent. In every branch
                                // the card goes back into the hand, because the move is only sent
                                // as a message.
                                if (!mSaidHurray && mWorld.hurrayEnabled()
                                        && mCards.size() == 1) {
                                    mSaidHurray = true;
                                    int r = new Random().nextInt(10);
                                    if (r >= 7) {
                                        mCardDrawn = false;
                                        mCards.add(card);
                                        move = "3~" + card.getString();
                                    } else {
                                        mCards.add(card);
                                        move = "4~";
                                    }
                                } else {
                                    mCardDrawn = false;
                                    mCards.add(card);
                                    move = "3~" + card.getString();
                                }
                            }
                            mWorld.sendMoveMessage(move, false);
                        }
                    }, time);
                }
                mWorld.waitForNextMove(GameState.WAITING_THROW_CARD);
            } else {
                if (mWorld.speed() == 1) {
                    time = 0.5f;
                } else if(mWorld.speed() == 2){
                    time = 0.3f;
                } else{
                    time = 2.0f;
                }

                Timer.schedule(new Timer.Task(){
                    @Override
                    public void run() {
                        Card card = findCard();
                        if(card == null){
                            if(!mCardDrawn) {
                                mCardDrawn = true;
                                drawCard(1, true, false);
                            } else{
                                mCardDrawn = false;
                                mWorld.getPassActor().update();
                            }
                        } else{
                            // Offline, with r below 7 (about 70%), the seat says hurray instead of
                            // playing, and the chosen card returns to the hand. Otherwise it falls
                            // through and plays the card.
                            if(!mSaidHurray && mWorld.hurrayEnabled()
                                    && mCards.size() == 1){
                                mSaidHurray = true;
                                int r = new Random().nextInt(10);
                                if(r < 7){
                                    mCards.add(card);
                                    mWorld.getHurraySaidActor().update(false, false);
                                    return;
                                }
                            }
                            mCardDrawn = false;
                            mWorld.setCurrentCard(card);
                            mWorld.getPlayedDeck().addCard(card);
                        }
                    }
                }, time);
            }
        }
    }

    /**
     * If stacking is on and the current player holds a draw-2, the pending count grows and that
     * player answers with one: the human through buttons, a computer after a delay. Otherwise the
     * current player draws the pending count plus 2, so a count of 1 means 3 cards.
     */
    public void takeActionDraw2(){
        if(mWorld.stackingEnabled() && mWorld.getCurrentPlayer().hasDraw2Card()){
            mWorld.incrementRemDraw2();
            float time = 0.5f;
            if(isHuman()){
                if(!mCardDrawn){
                    mWorld.enableButtons1();
                }
                mWorld.setThrowDraw2(true);
                setMyTurn(true);
            } else {
                if(mWorld.speed() == 1){
                    time = 0.5f;
                } else if(mWorld.speed() == 2){
                    time = 0.3f;
                } else{
                    time = 2.0f;
                }

                Timer.schedule(new Timer.Task(){
                    @Override
                    public void run() {
                        Card card = findDraw2Card();
                        // Same hurray rule as in takeAction. When hurray is said instead, the
                        // draw-2 goes back to the hand and the pending count is lowered again.
                        if(!mSaidHurray && mWorld.hurrayEnabled()
                                && mCards.size()== 1){
                            mSaidHurray = true;
                            int r = new Random().nextInt(10);
                            if(r < 7){
                                mCards.add(card);
                                mWorld.decrementRemDraw2();
                                mWorld.getHurraySaidActor().update(false, true);
                                return;
                            }
                        }
                        mCardDrawn = false;
                        mWorld.setCurrentCard(card);
                        mWorld.getPlayedDeck().addCard(card);
                    }
                }, time);
            }
        } else {
            int n = mWorld.getRemDraw2();
            mWorld.resetRemDraw2();
            mWorld.getCurrentPlayer().drawCard(n + 2, true, false);
        }
    }

    /**
     * Spins the seat one full turn over 0.4s, then runs mCompleteAction.
     */
    public void update(){
        addAction(Actions.sequence(Actions.rotateBy(360f, 0.4f), mCompleteAction));
    }

    /**
     * Single-digit counts get an extra space, as in "x  7" against "x 12", so the label width
     * stays close. The human's small label is never drawn, so it is not updated.
     */
    public void updateCardCount(){
        if(!isHuman()){
            if (mCards.size() > 9) {
                mCountLayout.setText(mFont, "x " + mCards.size());
            } else {
                mCountLayout.setText(mFont, "x  " + mCards.size());
            }
        }
        mActiveCountLayout.setText(mBigFont, "  " + mCards.size());
    }

    /**
     * Wilds sort after every non-wild card; the rest sort by colour, then by rank.
     */
    protected class ColorComparator implements Comparator<Card> {

        @Override
        public int compare(Card t0, Card t1) {
            if(t0.getType() == CardRank.WILD
                    || t0.getType() == CardRank.WILD_DRAW_4){
                return 1;
            } else if(t1.getType() == CardRank.WILD
                    || t1.getType() == CardRank.WILD_DRAW_4){
                return -1;
            }

            if(t0.getCardColor() != t1.getCardColor()){
                return t0.getCardColor().compareTo(t1.getCardColor());
            } else{
                return t0.getType().compareTo(t1.getType());
            }
        }
    }

    /**
     * Sorts by rank first, with colour as the tie-breaker.
     */
    protected class TypeComparator implements Comparator<Card> {
        @Override
        public int compare(Card t0, Card t1) {
            if(t0.getType() != t1.getType()){
                return t0.getType().compareTo(t1.getType());
            }

            return t0.getCardColor().compareTo(t1.getCardColor());
        }
    }

    /**
     * Runs once after the spin from update(). It returns true so the sequence finishes, tells the
     * world the seat was updated and handles the current card when getTurned is set.
     */
    private Action mCompleteAction = new Action(){
        @Override
        public boolean act(float delta) {
            mWorld.setPlayerUpdated();
            if(mWorld.getTurned()){
                mWorld.handleCurrentCard();
            }
            return true;
        }
    };
}

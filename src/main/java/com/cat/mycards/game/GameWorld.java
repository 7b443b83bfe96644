/*
 * Runs one hand of a turn-based card game: it holds the players, the draw deck and played pile,
 * and the on-screen actors, and steps the turn from one player to the next. The constructor deals
 * cards to each player and registers itself as the listener for network events; start picks a
 * first player and a non-wild opening card, and startGame resolves that card through
 * handleCurrentCard. Each resolved card ends in a player action, a draw, a skip, a direction
 * change or a challenge, and moveToNextPlayer then applies any hurray penalty, records a winner,
 * or advances mCurrentPlayer. In online games, remote commands arrive as tilde-separated strings
 * through takeActionOnline and are accepted only when mState matches the state set by
 * waitForNextMove or waitForHurray, and handsCompleted and moveNumber key every message sent and
 * watched.
 */
package com.cat.mycards.game;

import com.badlogic.gdx.utils.Timer;
import screens.GameScreen;
import app.account.GameConfig;
import app.account.GameEventListener;
import app.account.GameView;

import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

public class GameWorld implements GameEventListener {
    private GameScreen mScreen;
    private GameConfig mGameData;
    private GameView mCallback;
    private boolean mStarted;
    private BackgroundRenderer mBackground;
    private ArrayList<Player> mPlayers;
    private Deck mRemainingDeck;
    private CardPile mPlayedDeck;
    /**
     * Set when the current player is to be penalized for not saying hurray; moveToNextPlayer
     * clears it and hands it to the penalty actor instead of advancing the turn.
     */
    private boolean mPenalty;
    /**
     * Cards dealt to each player in the constructor, for both online and offline deals.
     */
    private int mCardPerPlayer = 7;
    private SortToggleButton mSort;
    private DrawPassButton mDrawCard;
    private HurrayButton2 mHurrayButton;
    private HurrayButton mCatchHurrayButton;
    private CurrentPlayerMarker mTurn;
    private SettingsButton mSetting;
    private TurnArrow mDirectionActor;
    private SkipTurnButton mSkipActor;
    private PassTurnActor mPassActor;
    private Player mCurrentPlayer;
    private HurrayBanner mHurraySaidActor;
    private ColorPickerWindow mChooseColor;
    private GameTimerLabel mTimeActor;
    private Card mCurrentCard;
    private boolean mTurned = false;
    /**
     * The card that was current before mCurrentCard, shifted in by setCurrentCard; the Wild Draw 4
     * challenge checks its type and passes it on with mPreviousPlayer.
     */
    private Card mPreviousCard;
    private ChallengeDialog mChallengeActor;
    private ResultDialog mChallengeCards;
    private boolean mPlayerUpdated = false;
    private boolean mPlayerSaidHurray = false;
    private Player mWinner;
    /**
     * Counts replies in a penalty collection; waitForHurray replaces it with a fresh zero counter
     * each time a collection starts, and it is null before the first one.
     */
    private AtomicInteger mHurrayCount;
    /**
     * True while the current player may be caught for not saying hurray; both catch paths require
     * it.
     */
    private boolean mOpenForCatchHurray = false;
    private ChallengeButton mChallengeSaidActor;
    private ChallengeResultActor mChallengeResult;
    private DrawPenaltyActor mPenaltyActor;
    /**
     * Player whose turn came just before mCurrentPlayer, set in moveToNextPlayer1; null until the
     * first advance, which rules out a challenge on the opening turn.
     */
    private Player mPreviousPlayer;
    private int waitCount = 0;
    private ScoreButton mScoreActor;
    /**
     * Running draw amount for stacked Draw 2 cards, changed in steps of two by the increment and
     * decrement methods and cleared by resetRemDraw2.
     */
    private int mRemDraw2 = 0;
    private boolean mThrowDraw2 = false;
    /**
     * Gates online commands: each online handler runs only when this equals its expected state,
     * then moves it to WAITING_GENERAL so a repeated command is ignored.
     */
    private GameState mState = GameState.GAME_START;

    /**
     * Builds the whole hand from the screen's config and callback. Players are created and dealt
     * before the buttons and dialogs are made, and registering as the callback's listener is the
     * last step, after every actor field is set.
     */
    public GameWorld(GameScreen screen) {
        mScreen = screen;
        mGameData = mScreen.getGameData();
        mCallback = mScreen.getCallback();
        mStarted = false;

        mBackground = new BackgroundRenderer(this);

        mPlayers = new ArrayList<>(mGameData.playerCount);
        mRemainingDeck = new Deck(this);
        mPlayedDeck = new CardPile(this);

        mPenalty = false;

        mSort = new SortToggleButton(this);

        // Player ids are 1-based, while names, sprites, network ids and AI flags are read from
        // 0-based lists, hence i - 1.
        for (int i = 1; i <= mGameData.playerCount; i++) {
            Player p = new Player(i, this);
            // Keeps only the text before the first space of the configured name.
            p.setName(mGameData.names.get(i - 1).split(" ")[0], false);

            p.setImage(mCallback.getSprite(i - 1));

            if (mGameData.online) {
                p.setPlayerId(mGameData.playerIds.get(i - 1));
                p.setAI(mGameData.playerAI.get(i - 1));
            }

            mPlayers.add(p);
        }

        // Online deals look players up by their network id "p1", "p2" and so on, so the deal
        // follows ids rather than list position; offline deals go by list order. In both, each
        // player takes mCardPerPlayer cards in turn from mRemainingDeck.
        if (mGameData.online) {
            for (int i = 1; i <= mGameData.playerCount; i++) {
                Player p = getPlayer("p" + i);
                for (int j = 0; j < mCardPerPlayer; j++) {
                    // Each card is linked both ways: the player holds the card and the card
                    // records its holder.
                    Card c = mRemainingDeck.drawCard();
                    p.addCard(c);
                    c.addPlayer(p);
                }
                p.addCardsToStage();
            }
        } else {
            for (int i = 0; i < mGameData.playerCount; i++) {
                Player p = mPlayers.get(i);
                for (int j = 0; j < mCardPerPlayer; j++) {
                    Card c = mRemainingDeck.drawCard();
                    p.addCard(c);
                    c.addPlayer(p);
                }
                p.addCardsToStage();
            }
        }

        mDrawCard = new DrawPassButton(this);
        mHurrayButton = new HurrayButton2(this);
        mCatchHurrayButton = new HurrayButton(this);
        mTurn = new CurrentPlayerMarker(this);
        mSetting = new SettingsButton(this);

        mDirectionActor = new TurnArrow(this);
        mSkipActor = new SkipTurnButton(this);
        mPassActor = new PassTurnActor(this);
        mHurraySaidActor = new HurrayBanner(this);

        mChooseColor = new ColorPickerWindow(this);

        mTimeActor = new GameTimerLabel(this);

        mChallengeActor = new ChallengeDialog(this);

        mChallengeCards = new ResultDialog(this);

        mWinner = null;

        mChallengeSaidActor = new ChallengeButton(this);
        mChallengeResult = new ChallengeResultActor(this);
        mPenaltyActor = new DrawPenaltyActor(this);

        mScoreActor = new ScoreButton(this);

        mCallback.setListener(this);
    }

    /**
     * Linear search by network id; returns null when no player has that id.
     */
    private Player getPlayer(String id) {
        for (Player p : mPlayers) {
            if (p.getPlayerId().equals(id)) {
                return p;
            }
        }
        return null;
    }

    /**
     * True only when the game is in the state an incoming online command expects.
     */
    private boolean mayBeExecuteCommand(GameState state) {
        return mState == state;
    }

    /**
     * Passes the total of all players' points, the winner's id and the elapsed time to the
     * callback.
     */
    private void showHandOverDialog() {
        mCallback.showHandOverDialog(getWinPoints(), mWinner.getId(), mTimeActor.getTime());
    }

    public void addCardsToStage() {
        mPlayers.get(0).addCardsToStage();
    }

    /**
     * Deferred to a libGDX Timer task with zero delay, so the check reads the turn state when the
     * task runs rather than inside the click. A catch succeeds only while the window is open, no
     * penalty is pending, and a non-human current player holds one card without having said
     * hurray; online, the catch is also sent as command 7 with the id of the player at index 0.
     */
    public void catchHurrayClicked() {
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                if (mOpenForCatchHurray && !mPenalty) {
                    if (mCurrentPlayer.getCardCount() == 1 && !mPlayerSaidHurray) {
                        if (!mCurrentPlayer.isHuman()) {
                            mPenalty = true;

                            if (isOnline()) {
                                sendHurrayMessage("7~" + mPlayers.get(0).getPlayerId(), mPlayers.get(0).getPlayerId());
                            }
                        }
                    }
                }
            }
        }, 0);
    }

    public boolean challengeEnabled() {
        return mGameData.challengeEnabled;
    }

    /**
     * Command 5: the current player challenged the Wild Draw 4. Accepted only in
     * WAITING_CHALLENGE; the challenge actor is then updated with mPreviousPlayer and
     * mPreviousCard.
     */
    public void challengeOnline() {
        if (!mayBeExecuteCommand(GameState.WAITING_CHALLENGE)) {
            return;
        }
        mState = GameState.WAITING_GENERAL;
        mChallengeSaidActor.update(mPreviousPlayer, mPreviousCard);

    }

    public void decrementRemDraw2() {
        mRemDraw2 -= 2;
    }

    public void dispose() {

    }

    public boolean dragCards() {
        return mGameData.dragCardsState;
    }

    /**
     * Command 1: the current player draws one card; accepted only while a throw is awaited.
     */
    public void drawCardOnline() {
        if (!mayBeExecuteCommand(GameState.WAITING_THROW_CARD)) {
            return;
        }
        mState = GameState.WAITING_GENERAL;
        mCurrentPlayer.drawCard(1, true, false);
    }

    /**
     * Clearing the turn flag and the button's touchability before acting means a second click that
     * arrives before the player finishes is ignored. The same button draws or passes depending on
     * its current mode.
     */
    public void drawClicked() {
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                if (mCurrentPlayer.getMyTurn()) {
                    mCurrentPlayer.setMyTurn(false);
                    mDrawCard.setIsTouchable(false);
                    if (mDrawCard.isDraw()) {
                        mCurrentPlayer.mayBeDrawCard();
                    } else {
                        mCurrentPlayer.mayBePassCard();
                    }
                }
            }
        }, 0);
    }

    /**
     * Enabling also puts the draw button back in draw mode, so an enabled button starts as Draw
     * rather than Pass.
     */
    public void enableButtons(boolean enable) {
        if (enable) {
            mDrawCard.setPass(false);
        }

        mDrawCard.enable(enable);
        mHurrayButton.enable(enable);
    }

    /**
     * Leaves only the hurray button usable.
     */
    public void enableButtons1() {
        mDrawCard.enable(false);
        mHurrayButton.enable(true);
    }

    public int getBestTime() {
        return getScreen().getCallback().getScore();
    }

    public ResultDialog getChallengeCards() {
        return mChallengeCards;
    }

    public ChallengeResultActor getChallengeResult() {
        return mChallengeResult;
    }

    public ColorPickerWindow getChooseColor() {
        return mChooseColor;
    }

    public Card getCurrentCard() {
        return mCurrentCard;
    }

    public Player getCurrentPlayer() {
        return mCurrentPlayer;
    }

    public DrawPassButton getDrawCard() {
        return mDrawCard;
    }

    public int getGameCount() {
        return mGameData.handCountState;
    }

    /**
     * Searches downward from index exclusiveFrom - 1 to 0 and returns the first index whose player
     * is not AI, or -1. Called with a 1-based player id, the search starts at that player's own
     * index: for id 3 with indices 2 and 1 AI and index 0 human, it returns 0. Callers compare the
     * result with 0 to decide whether to send messages on behalf of AI players.
     */
    public int getHumanPlayerId(int exclusiveFrom) {
        for (int i = exclusiveFrom - 1; i >= 0; i--) {
            if (!mPlayers.get(i).isAI()) {
                return i;
            }
        }

        return -1;
    }

    public HurrayButton2 getHurrayButton() {
        return mHurrayButton;
    }

    public HurrayBanner getHurraySaidActor() {
        return mHurraySaidActor;
    }

    /**
     * Uses the current direction; ids are 1-based, so one is subtracted for the list index.
     */
    public Player getNextPlayer() {
        return mPlayers.get(getSkipId(false) - 1);
    }

    public PassTurnActor getPassActor() {
        return mPassActor;
    }

    public CardPile getPlayedDeck() {
        return mPlayedDeck;
    }

    public int getPlayerCount() {
        return mGameData.playerCount;
    }

    public String getPlayerName(int id) {
        return mPlayers.get(id).getPlayerName();
    }

    public ArrayList<Integer> getPlayerScores() {
        return mGameData.scores;
    }

    public boolean getPlayerUpdated() {
        return mPlayerUpdated;
    }

    public int getRemDraw2() {
        return mRemDraw2;
    }

    public Deck getRemainingDeck() {
        return mRemainingDeck;
    }

    /**
     * The neighbour against the current direction.
     */
    public Player getReversePlayer() {
        return mPlayers.get(getSkipId(true) - 1);
    }

    public GameScreen getScreen() {
        return mScreen;
    }

    public long getSeed() {
        return mGameData.seed;
    }

    /**
     * Returns the 1-based id of the current player's neighbour, wrapping at both ends; opposite
     * flips the direction. With 4 players, clockwise from id 4 gives 1, and anticlockwise from id
     * 1 gives 4.
     */
    public int getSkipId(boolean opposite) {
        int skipId;

        int currentId = mCurrentPlayer.getId();

        if ((mDirectionActor.getDirection() == Direction.CLOCK_WISE && !opposite) || (mDirectionActor.getDirection() == Direction.ANTI_CLOCK_WISE && opposite)) {
            if (currentId < mGameData.playerCount) {
                skipId = currentId + 1;
            } else {
                skipId = 1;
            }
        } else {
            if (currentId > 1) {
                skipId = currentId - 1;
            } else {
                skipId = mGameData.playerCount;
            }
        }

        return skipId;
    }


    public SortToggleButton getSort() {
        return mSort;
    }

    public boolean getStarted() {
        return mStarted;
    }

    public boolean getThrowDraw2() {
        return mThrowDraw2;
    }

    public boolean getTurned() {
        return mTurned;
    }

    /**
     * Sums the points of every player, the winner included; handleWinner adds this total to the
     * winner's score.
     */
    public int getWinPoints() {
        int total = 0;
        for (int i = 0; i < mGameData.playerCount; i++) {
            total += mPlayers.get(i).getPoints();
        }
        return total;
    }

    /**
     * Resolves the effect of mCurrentCard once. The handled flag makes a later call skip the
     * effect and go straight to the winner check and the current player's action, so a card's
     * effect is never applied twice.
     */
    public void handleCurrentCard() {
        mTurned = false;
        mPlayerUpdated = false;

        if (mCurrentCard.getHandledCard()) {
            if (mWinner != null) {
                handleWinner();
                return;
            }

            mCurrentPlayer.takeAction();
            return;
        }
        // Marked before the switch, so even an early return through the challenge dialog or an
        // online wait leaves the card handled.
        mCurrentCard.setHandledCard(true);

        switch (mCurrentCard.getType()) {
            case DRAW_2:
                if (mWinner != null) {
                    handleWinner();
                    return;
                }
                mCurrentPlayer.takeActionDraw2();
                break;
            // A Wild Draw 4 is open to challenge only when challenges are enabled, a previous
            // player exists and still holds cards, and the card before it was neither Wild nor
            // Wild Draw 4; otherwise the current player just draws four.
            case WILD_DRAW_4:
                if (challengeEnabled()) {
                    if (mPreviousPlayer != null && mPreviousPlayer.getCardCount() != 0) {
                        if (mPreviousCard.getType() != CardRank.WILD &&
                                mPreviousCard.getType() != CardRank.WILD_DRAW_4) {
                            // A human decides in the challenge dialog. Online, this client sends
                            // the choice for an AI only when getHumanPlayerId returns 0: command 5
                            // (challenge) with a 1 in 6 chance, else 6, without advancing the move
                            // number; then it waits in WAITING_CHALLENGE. Offline, an AI
                            // challenges with the same 1 in 6 chance.
                            if (mCurrentPlayer.isHuman()) {
                                mChallengeActor.showWindow(mPreviousPlayer, mPreviousCard);
                                return;
                            } else if (isOnline()) {
                                if (mCurrentPlayer.isAI() && getHumanPlayerId(mCurrentPlayer.getId()) == 0) {
                                    Random r = new Random();
                                    sendMoveMessage(r.nextInt(6) == 2 ? "5~" : "6~", false);
                                }
                                waitForNextMove(GameState.WAITING_CHALLENGE);
                                return;
                            } else {
                                Random r = new Random();
                                 if (r.nextInt(6) == 2) {
                                     mChallengeSaidActor.update(mPreviousPlayer, mPreviousCard);
                                     return;
                                 }
                            }
                        }
                    }
                }
                mCurrentPlayer.drawCard(4, true, false);
                break;
            case SKIP:
                if (mWinner != null) {
                    handleWinner();
                    return;
                }

                mSkipActor.update();
                break;
            case REVERSE:
                if (mWinner != null) {
                    handleWinner();
                    return;
                }

                mDirectionActor.update();
                break;
            // WILD has no break after its check, so it falls into default and the current player
            // acts as for a plain card.
            case WILD:
                if (mWinner != null) {
                    handleWinner();
                    return;
                }
            default:
                if (mWinner != null) {
                    handleWinner();
                    return;
                }

                mCurrentPlayer.takeAction();
                break;
        }
    }

    /**
     * Ends the hand: the winner's entry in scores, at index id - 1, grows by the total from
     * getWinPoints, the scores are saved, and the hand-over dialog is shown. Resetting moveNumber
     * as handsCompleted rises makes later online messages carry keys for the next hand.
     */
    public void handleWinner() {
        // advance to the next match and restart the move counter
        mGameData.handsCompleted++;
        mGameData.moveNumber = 0;

        getScreen().getSounds().stopBackgroundMusic();

        // update player points
        int points = mGameData.scores.get(mWinner.getId() - 1);
        mGameData.scores.set(mWinner.getId() - 1, points + getWinPoints());

        mCallback.saveScores();

        showHandOverDialog();
    }

    /**
     * Same deferral and turn-flag guard as drawClicked, applied to saying hurray.
     */
    public void hurrayClicked() {
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                if (mCurrentPlayer.getMyTurn()) {
                    mCurrentPlayer.setMyTurn(false);
                    mHurrayButton.setIsTouchable(false);
                    mCurrentPlayer.mayBeSayHurray();
                }
            }
        }, 0);
    }

    public boolean hurrayEnabled() {
        return mGameData.sayHurray;
    }

    /**
     * Command 4: the current player said hurray. The second argument tells the banner whether the
     * current card is a Draw 2.
     */
    public void hurraySaidOnline() {
        if (!mayBeExecuteCommand(GameState.WAITING_THROW_CARD)) {
            return;
        }
        mState = GameState.WAITING_GENERAL;
        getHurraySaidActor().update(false, mCurrentCard.getType() == CardRank.DRAW_2);
    }

    public void incrementRemDraw2() {
        mRemDraw2 += 2;
    }

    public boolean isOnline() {
        return mGameData.online;
    }

    /**
     * Gives other players a chance to catch a current player who holds one card and has not said
     * hurray. Online, only when getHumanPlayerId returns 0, this client answers for every other AI
     * player, each sending command 7 with its own id or command 8 at even odds. Offline, a 1 in 2
     * draw sets the penalty and closes the window; in a two-player game a non-human current player
     * is never caught this way.
     */
    public void mayBeSetPenalty() {
        if (!hurrayEnabled()) {
            return;
        }
        if (isOnline()) {
            if (mOpenForCatchHurray && mCurrentPlayer.getCardCount() == 1
                    && !mPlayerSaidHurray && getHumanPlayerId(mCurrentPlayer.getId()) == 0) {
                for (Player p: mPlayers) {
                    if (p == mCurrentPlayer || !p.isAI()) {
                        continue;
                    }
                    Random r = new Random();
                    sendHurrayMessage(r.nextInt(2) == 1 ? "7~" + p.getPlayerId() : "8~", p.getPlayerId());
                }
            }
            return;
        }

        if (mOpenForCatchHurray && !mPenalty) {
            if (mCurrentPlayer.getCardCount() == 1 && !mPlayerSaidHurray) {
                if (mGameData.playerCount == 2) {
                    if (!mCurrentPlayer.isHuman()) {
                        return;
                    }
                }
                Random r = new Random();
                if (r.nextInt(2) == 1) {
                    mOpenForCatchHurray = false;
                    mPenalty = true;
                }
            }
        }
    }

    /**
     * Clears the per-turn flags first. A winner recorded on an earlier call ends the hand; an
     * empty hand only records the winner here, and handleWinner runs on a later call. A pending
     * penalty is cleared and handed to the penalty actor, and the turn does not advance in this
     * call.
     */
    public void moveToNextPlayer() {
        mCurrentPlayer.setMyTurn(false);
        mCurrentPlayer.setCardDrawn(false);
        mCurrentPlayer.setSaidHurray(false);
        mPlayerSaidHurray = false;

        waitCount = 0;

        if (mWinner != null) {
            handleWinner();
            return;
        }

        if (mCurrentPlayer.getCardCount() == 0) {
            mWinner = mCurrentPlayer;
        }

        if (mPenalty) {
            mPenalty = false;

            mPenaltyActor.update();

            return;
        }

        moveToNextPlayer1();
    }

    /**
     * An unhandled Reverse is applied here instead of advancing: the card is marked handled and
     * the direction actor updated, so the next call moves on. Otherwise the current player becomes
     * mPreviousPlayer and the next player in the current direction takes the turn.
     */
    public void moveToNextPlayer1() {
        if (!mCurrentCard.getHandledCard() && mCurrentCard.getType() == CardRank.REVERSE) {
            mCurrentCard.setHandledCard(true);
            mDirectionActor.update();

            return;
        }

        mPreviousPlayer = mCurrentPlayer;
        mCurrentPlayer = mPlayers.get(getSkipId(false) - 1);

        mCurrentPlayer.update();

        mTurn.update();
    }

    public boolean music() {
        return mGameData.musicState;
    }

    /**
     * Command 6: no challenge, so the current player draws the four cards.
     */
    public void noChallengeOnline() {
        if (!mayBeExecuteCommand(GameState.WAITING_CHALLENGE)) {
            return;
        }

        mState = GameState.WAITING_GENERAL;
        mCurrentPlayer.drawCard(4, true, false);
    }

    public void noPenaltyCollectOnline() {
        if (!mayBeExecuteCommand(GameState.WAITING_PENALTY_COLLECT)) {
            return;
        }

        // The hand moves on only after playerCount-1 replies: with 4 players, 3 replies.
        // mHurrayCount is set in waitForHurray, the only place that enters
        // WAITING_PENALTY_COLLECT. The last reply closes the collection, so a late or repeated one
        // is dropped.
        if (mHurrayCount.incrementAndGet() == mGameData.playerCount - 1) {
            mState = GameState.WAITING_GENERAL;
            mGameData.moveNumber++;
            moveToNextPlayer();
        }
    }

    public void onResize() {
        // Forwards the resize to each listed actor that is not null and to every player.
        if (mRemainingDeck != null) {
            mRemainingDeck.onResize();
        }

        if (mTurn != null) {
            mTurn.onResize();
        }

        if (mSort != null) {
            mSort.onResize();
        }

        if (mSkipActor != null) {
            mSkipActor.onResize();
        }

        if (mPassActor != null) {
            mPassActor.onResize();
        }

        if (mTimeActor != null) {
            mTimeActor.onResize();
        }

        if (mDirectionActor != null) {
            mDirectionActor.onResize();
        }

        if (mHurraySaidActor != null) {
            mHurraySaidActor.onResize();
        }

        if (mChallengeSaidActor != null) {
            mChallengeSaidActor.onResize();
        }

        if (mDrawCard != null) {
            mDrawCard.onResize();
        }

        if (mHurrayButton != null) {
            mHurrayButton.onResize();
        }


        if (mSetting != null) {
            mSetting.onResize();
        }


        if (mPenaltyActor != null) {
            mPenaltyActor.onResize();
        }

        if (mChallengeResult != null) {
            mChallengeResult.onResize();
        }

        if (mPlayedDeck != null) {
            mPlayedDeck.onResize();
        }

        if (mScoreActor != null) {
            mScoreActor.onResize();
        }

        if (mPlayers != null) {
            for (Player p : mPlayers) {
                if (p != null) {
                    p.onResize();
                }
            }
        }
    }

    /**
     * Command 2: the current player passes.
     */
    public void passCardOnline() {
        if (!mayBeExecuteCommand(GameState.WAITING_THROW_CARD)) {
            return;
        }

        mState = GameState.WAITING_GENERAL;
        getPassActor().update();
    }

    /**
     * Command 7: a player asked for the penalty. mPenalty is set on each such reply, so a single
     * one among the playerCount - 1 replies makes moveToNextPlayer apply the penalty.
     */
    public void penaltyCollectOnline() {
        if (!mayBeExecuteCommand(GameState.WAITING_PENALTY_COLLECT)) {
            return;
        }

        mPenalty = true;

        // The last reply closes the collection, so a late or repeated one is dropped.
        if (mHurrayCount.incrementAndGet() == mGameData.playerCount - 1) {
            mState = GameState.WAITING_GENERAL;
            mGameData.moveNumber++;
            moveToNextPlayer();
        }
    }

    public void playerSaidHurray() {
        mPlayerSaidHurray = true;
    }

    public void resetRemDraw2() {
        mRemDraw2 = 0;
    }

    /**
     * Each hurray message carries the hand and move numbers, the same keys waitForHurray watches.
     */
    public void sendHurrayMessage(String command, String playerId) {
        mCallback.sendHurrayMessage(command, playerId, Integer.toString(mGameData.handsCompleted), Integer.toString(mGameData.moveNumber));
    }

    /**
     * With advanceMoveNumber the post-increment sends the current move number and then raises it:
     * a moveNumber of 5 is sent as "5" and becomes 6. Without it the number is sent unchanged.
     */
    public void sendMoveMessage(String move, boolean advanceMoveNumber) {
        if (advanceMoveNumber) {
            mCallback.sendMoveMessage(move, Integer.toString(mGameData.handsCompleted), Integer.toString(mGameData.moveNumber++));
        } else {
            mCallback.sendMoveMessage(move, Integer.toString(mGameData.handsCompleted), Integer.toString(mGameData.moveNumber));
        }
    }

    /**
     * Shifts the old current card into mPreviousCard, which the Wild Draw 4 challenge reads.
     */
    public void setCurrentCard(Card card) {
        mPreviousCard = mCurrentCard;
        mCurrentCard = card;
    }

    @Override
    public void setMatchHurray(String command) {
        takeActionOnline(command);
    }

    /**
     * A received move raises moveNumber before dispatch; setMatchHurray dispatches without
     * changing it.
     */
    @Override
    public void setMatchMove(String command) {
        mGameData.moveNumber++;
        takeActionOnline(command);
    }

    public void setOpenForCatchHurray(boolean openForCatchHurray) {
        mOpenForCatchHurray = openForCatchHurray;
    }

    public void setPlayerUpdated() {
        mPlayerUpdated = true;
    }

    public void setThrowDraw2(boolean throwDraw2) {
        mThrowDraw2 = throwDraw2;
    }

    public void setTurned() {
        mTurned = true;
    }

    void showPlayerScoresDialog() {
        mCallback.showPlayerScoresDialog();
    }

    void showPlayerStats(String playerId) {
        if (isOnline()) {
            mCallback.openPlayerStats(playerId);
        }
    }

    void showSettingsDialog() {
        mCallback.openSettingsDialog();
    }

    public boolean sound() {
        return mGameData.soundState;
    }

    public int speed() {
        return mGameData.speedState;
    }

    public boolean stackingEnabled() {
        return mGameData.stackingEnabled;
    }

    /**
     * Online, the first player comes from a Random seeded with the game seed, so a given seed
     * always yields the same choice; offline the Random is unseeded.
     */
    public void start() {
        mScreen.getSounds().playBackgroundMusic();

        Player currentPlayer;

        if (isOnline()) {
            Random r = new Random(getSeed());

            currentPlayer = getPlayer("p" + (r.nextInt(mGameData.playerCount) + 1));
        } else {
            Random r = new Random();

            currentPlayer = mPlayers.get(r.nextInt(mGameData.playerCount));
        }

        mCurrentPlayer = currentPlayer;
        mPreviousPlayer = null;

        // Reshuffles until the top card is neither Wild nor Wild Draw 4, then draws that card as
        // the opening card.
        do {
            mCurrentCard = mRemainingDeck.peekCard();
            if (mCurrentCard.getType() == CardRank.WILD_DRAW_4 || mCurrentCard.getType() == CardRank.WILD) {
                mRemainingDeck.shuffleDeck();
            }
        } while (mCurrentCard.getType() == CardRank.WILD_DRAW_4 || mCurrentCard.getType() == CardRank.WILD);

        mCurrentCard = mRemainingDeck.drawCard();

        mPlayedDeck.addCard(mCurrentCard);

        mPreviousCard = null;

        for (int i = 0; i < mGameData.playerCount; i++) {
            mPlayers.get(i).updateCardCount();
        }

        mTurn.start();

        // Only the player at index 0 has its cards staged and made visible.
        mPlayers.get(0).addCardsToStage();
        mPlayers.get(0).makeCardsVisible();
    }

    /**
     * Must follow start, which sets the mCurrentCard and mCurrentPlayer that handleCurrentCard
     * reads.
     */
    public void startGame() {
        mStarted = true;

        handleCurrentCard();
    }

    /**
     * Dispatches on the number before the first tilde: 1 draw, 2 pass, 3 throw, 4 hurray said, 5
     * challenge, 6 no challenge, 7 penalty, 8 no penalty. Other numbers are ignored, and a
     * non-numeric prefix throws NumberFormatException.
     */
    public void takeActionOnline(String command) {
        String[] data = command.split("~");
        switch (Integer.parseInt(data[0])) {
            case 1:
                drawCardOnline();
                break;
            case 2:
                passCardOnline();
                break;
            case 5:
                challengeOnline();
                break;
            case 6:
                noChallengeOnline();
                break;
            case 4:
                hurraySaidOnline();
                break;
            case 7:
                penaltyCollectOnline();
                break;
            case 8:
                noPenaltyCollectOnline();
                break;
            case 3:
                throwCardOnline(command);
                break;
        }
    }

    /**
     * Command 3 carries the card after the tilde as fields split on '#', the first being a
     * CardColor ordinal. The card is found in the current player's hand by that text and gets the
     * color whose ordinal matches, keeping its color if none does; it then leaves the hand and
     * becomes the current card on the played pile.
     */
    public void throwCardOnline(String command) {

        if (!mayBeExecuteCommand(GameState.WAITING_THROW_CARD)) {
            return;
        }

        mState = GameState.WAITING_GENERAL;

        String encoded = command.split("~")[1];

        Card c = mCurrentPlayer.getCard(encoded, null);

        String[] data = encoded.split("#");

        int color = Integer.parseInt(data[0]);

        for (CardColor cc: CardColor.values()) {
            if (cc.ordinal() == color) {
                c.setCardColor(cc);

                break;
            }
        }

        mCurrentPlayer.removeCard(c);

        setCurrentCard(c);

        getPlayedDeck().addCard(c);
    }

    /**
     * Applies the music setting to the sounds and starts or stops background music to match.
     */
    @Override
    public void updateMusicState() {
        getScreen().getSounds().setMusicEnabled(mGameData.musicState);

        if (mGameData.musicState) {
            mScreen.getSounds().playBackgroundMusic();
        } else {
            mScreen.getSounds().stopBackgroundMusic();
        }
    }

    @Override
    public void updateSoundState() {
        getScreen().getSounds().setSoundEnabled(mGameData.soundState);
    }

    /**
     * A new zero counter is made before the state changes, so the collect handlers count this
     * move's replies from zero. The watch is keyed by hand and move number.
     */
    public void waitForHurray(GameState state) {
        mHurrayCount = new AtomicInteger(0);
        mState = state;
        mCallback.watchHurrays(Integer.toString(mGameData.handsCompleted), Integer.toString(mGameData.moveNumber));
    }

    /**
     * Enters the awaited state before starting the watch for this hand and move number.
     */
    public void waitForNextMove(GameState state) {
        mState = state;

        mCallback.watchMoves(Integer.toString(mGameData.handsCompleted), Integer.toString(mGameData.moveNumber));
    }

    /**
     * A current player with one card who has not said hurray opens a penalty collection; otherwise
     * play moves on at once. For a non-human current player with no penalty pending, this client
     * also sends command 8 for the player at index 0.
     */
    public void waitForPenalty() {
        if (mCurrentPlayer.getCardCount() == 1 && !mPlayerSaidHurray) {
            if (mCurrentPlayer.isHuman()) {
                waitForHurray(GameState.WAITING_PENALTY_COLLECT);
            } else {
                waitForHurray(GameState.WAITING_PENALTY_COLLECT);
                if (!mPenalty) {
                    sendHurrayMessage("8~", mPlayers.get(0).getPlayerId());
                }
            }
        } else {
            moveToNextPlayer();
        }
    }
}

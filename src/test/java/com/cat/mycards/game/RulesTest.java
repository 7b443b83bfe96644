/*
 * Tests the card rules end to end through Table, which hosts CardGame under Robolectric and
 * advances it frame by frame. Most tests build a Table with a seat count and config flags, then
 * call start, which reaches a plain human turn, records the human, next and previous seats and
 * puts a red five on top. Each test then replaces hands with Table.hand, taps cards or dialog
 * buttons through the stage, and waits with until or waitForTurnOf. It ends by checking card
 * counts, the top card and the turn order. The waits are bounded in real milliseconds, and a
 * timeout fails the test with an AssertionError from Table.until.
 */
package com.cat.mycards.game;

import static com.cat.mycards.game.CardColor.BLUE;
import static com.cat.mycards.game.CardColor.GREEN;
import static com.cat.mycards.game.CardColor.RED;
import static com.cat.mycards.game.CardColor.YELLOW;
import static com.cat.mycards.game.CardRank.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules of the table, each set up on the human's turn and played through the stage. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private Table t;
    /**
     * Taken once in start, on the human's turn, so next and previous are the seats after and
     * before the human in the opening order and stay those Player objects after a Reverse.
     */
    private Player human, next, previous;

    private void start(Table table) throws Exception {
        t = table.start();
        // The rules are set up on a plain turn of the human: an opening Wild Draw 4 of the computer
        // is declined, and a stacked Draw 2 answered.
        t.until(() -> {
            if (t.find("NoButton") != null) {
                t.tap(t.find("NoButton"));
            } else if (t.humanTurn() && t.world.getThrowDraw2()) {
                t.tap(t.held(t.world.getCurrentPlayer(), DRAW_2));
            }
            // The loop ends only once no Draw 2 is pending, so no test begins with a stack to
            // answer.
            return t.humanTurn() && !t.world.getThrowDraw2();
        }, 30000);
        // Read only after the loop, while the current player is the human.
        human = t.world.getCurrentPlayer();
        next = t.world.getNextPlayer();
        previous = t.world.getReversePlayer();
        // A red five on top gives every test a known opening: a red card or a five matches it.
        t.world.setCurrentCard(t.card(RED, FIVE));
    }

    private void waitForTurnOf(Player p) throws Exception {
        t.until(() -> t.world.getCurrentPlayer() == p, 15000);
    }

    @Test
    public void onlyAMatchingCardOrAWildMayBePlayed() throws Exception {
        start(new Table(2));
        Card green7 = t.card(GREEN, SEVEN), blue5 = t.card(BLUE, FIVE), draw4 = t.card(BLUE, WILD_DRAW_4);
        // Against the red five, the green seven matches neither colour nor number and the blue
        // five matches by number. The Wild Draw 4 is refused because the red nine is of the
        // current colour.
        t.hand(human, green7, blue5, draw4, t.card(RED, NINE));

        t.tap(green7);
        t.driver.frames(5);
        // Still 4 cards and still the human's turn: the green seven was refused.
        assertEquals(4, human.getCardCount());
        assertTrue(human.getMyTurn());
        // Without challenges a Wild Draw 4 needs a hand without the current colour.
        t.tap(draw4);
        t.driver.frames(5);
        assertEquals(4, human.getCardCount());

        t.tap(blue5);
        t.driver.frames(5);
        assertSame(blue5, t.world.getCurrentCard());
        assertEquals(3, human.getCardCount());
    }

    @Test
    public void skipPassesOverTheNextPlayer() throws Exception {
        start(new Table(3));
        Card skip = t.card(RED, SKIP);
        t.hand(human, skip, t.card(GREEN, ONE), t.card(GREEN, TWO));
        // Next holds a red six that it could play, so an unchanged count shows it never got the
        // turn.
        t.hand(next, t.card(RED, SIX), t.card(GREEN, THREE), t.card(GREEN, FOUR));
        t.tap(skip);
        // With three seats, a Skip gives the turn to previous, the seat after next.
        waitForTurnOf(previous);
        assertSame(skip, t.world.getCurrentCard());
        assertEquals(3, next.getCardCount());
    }

    @Test
    public void reverseTurnsTheOrderAround() throws Exception {
        start(new Table(3));
        Card reverse = t.card(RED, REVERSE);
        t.hand(human, reverse, t.card(GREEN, ONE), t.card(GREEN, TWO));
        t.tap(reverse);
        waitForTurnOf(previous);
        assertSame(reverse, t.world.getCurrentCard());
        // After the Reverse the order runs human, previous, next, so from previous the next player
        // is next.
        assertSame(next, t.world.getNextPlayer());
    }

    @Test
    public void drawTwoMakesTheNextPlayerDrawAndLoseTheTurn() throws Exception {
        start(new Table(3));
        Card draw2 = t.card(RED, DRAW_2);
        t.hand(human, draw2, t.card(GREEN, ONE), t.card(GREEN, TWO));
        t.hand(next, t.card(BLUE, DRAW_2), t.card(GREEN, THREE), t.card(GREEN, FOUR));
        t.tap(draw2);
        waitForTurnOf(previous);
        assertSame(draw2, t.world.getCurrentCard());
        // 3 + 2 = 5. Without stacking, next drew two and could not answer with its Draw 2.
        assertEquals(5, next.getCardCount());
    }

    @Test
    public void stackedDrawTwosFallOnTheFirstPlayerWithout() throws Exception {
        Table table = new Table(3);
        table.config.stackingEnabled = true;
        start(table);
        Card draw2 = t.card(RED, DRAW_2), answer = t.card(BLUE, DRAW_2);
        t.hand(human, draw2, t.card(GREEN, ONE), t.card(GREEN, TWO));
        t.hand(next, answer, t.card(GREEN, THREE), t.card(GREEN, FOUR));
        t.hand(previous, t.card(YELLOW, ONE), t.card(YELLOW, TWO), t.card(YELLOW, THREE));
        t.tap(draw2);
        waitForTurnOf(previous);
        waitForTurnOf(human);
        assertSame(answer, t.world.getCurrentCard());
        // Next played its blue Draw 2 and kept 2 of its 3 cards.
        assertEquals(2, next.getCardCount());
        // Previous holds no Draw 2 and draws both stacked penalties: 3 + 2 + 2 = 7.
        assertEquals(7, previous.getCardCount());
        assertEquals(0, t.world.getRemDraw2());
    }

    @Test
    public void wildDrawFourTakesTheChosenColourAndCostsFourCards() throws Exception {
        start(new Table(2));
        Card draw4 = t.card(RED, WILD_DRAW_4);
        // Apart from the Wild Draw 4 itself, the hand holds no red card, so the throw is allowed.
        t.hand(human, draw4, t.card(GREEN, ONE), t.card(GREEN, TWO));
        t.hand(next, t.card(YELLOW, ONE), t.card(YELLOW, TWO), t.card(YELLOW, THREE));
        t.tap(draw4);
        t.driver.frames(2);
        // The first visible colour button picks blue, as the colour assertion below shows.
        t.tap(t.find("ColorButton"));
        waitForTurnOf(next);
        // Waiting for the human's turn again makes sure next has finished drawing.
        waitForTurnOf(human);
        assertSame(draw4, t.world.getCurrentCard());
        assertEquals(BLUE, draw4.getCardColor());
        // 3 + 4 = 7.
        assertEquals(7, next.getCardCount());
    }

    /**
     * The computer, holding no red and no three, answers a red three with a Wild Draw 4; the human
     * is offered the challenge. With a red card put in the thrower's hand, the throw was a bluff.
     */
    private void challengeOffered(boolean bluff) throws Exception {
        Table table = new Table(2);
        table.config.challengeEnabled = true;
        start(table);
        Card red3 = t.card(RED, THREE);
        t.hand(human, red3, t.card(GREEN, ONE), t.card(GREEN, TWO));
        // Next holds no red and no three, so its Wild Draw 4 is honest unless a red card is added.
        t.hand(next, t.card(BLUE, WILD_DRAW_4), t.card(GREEN, FOUR), t.card(GREEN, SIX), t.card(BLUE, SEVEN));
        t.tap(red3);
        t.until(() -> t.find("ChallengeDialog") != null, 15000);
        assertEquals(WILD_DRAW_4, t.world.getCurrentCard().getType());
        // The thrower's 4 cards less the Wild Draw 4 gives 3.
        assertEquals(3, next.getCardCount());
        if (bluff) {
            Card red9 = t.card(RED, NINE);
            next.addCard(red9);
            // Both sides of the link are set, as Table.hand does.
            red9.addPlayer(next);
        }
    }

    private void answer(String button) throws Exception {
        t.tap(t.find(button));
        if (button.equals("YesButton")) {
            // Yes opens a dialog with an OkButton, which is tapped to let play go on.
            t.until(() -> t.find("OkButton") != null, 5000);
            t.tap(t.find("OkButton"));
        }
    }

    @Test
    public void challengingABluffMakesTheThrowerDrawFour() throws Exception {
        challengeOffered(true);
        answer("YesButton");
        // 3 + the added red nine + 4 = 8.
        t.until(() -> next.getCardCount() == 8, 15000);
        t.until(t::humanTurn, 5000);
        // The human kept its 2 cards after the red three and drew nothing.
        assertEquals(2, human.getCardCount());
    }

    @Test
    public void challengingAnHonestThrowCostsTheChallengerSix() throws Exception {
        challengeOffered(false);
        answer("YesButton");
        waitForTurnOf(next);
        // 2 + 6 = 8 for the challenger.
        assertEquals(8, human.getCardCount());
        assertEquals(3, next.getCardCount());
    }

    @Test
    public void decliningTheChallengeCostsFour() throws Exception {
        challengeOffered(false);
        answer("NoButton");
        waitForTurnOf(next);
        // 2 + 4 = 6.
        assertEquals(6, human.getCardCount());
    }

    @Test
    public void hurraySaidBeforeTheLastButOneCardIsNotPunished() throws Exception {
        Table table = new Table(2);
        table.config.sayHurray = true;
        start(table);
        Card red1 = t.card(RED, ONE);
        t.hand(human, red1, t.card(GREEN, TWO));
        // The Hurray is tapped while the human still holds two cards, before the last but one is
        // played.
        t.tap(t.world.getHurrayButton());
        t.until(() -> t.find("HurrayBanner") != null, 5000);
        t.until(() -> t.humanTurn() && t.find("HurrayBanner") == null, 5000);
        t.tap(red1);
        waitForTurnOf(next);
        // 2 - 1 = 1: no penalty was added.
        assertEquals(1, human.getCardCount());
    }

    @Test
    public void aMissedHurrayIsCaughtAndCostsTwoCards() throws Exception {
        Table table = new Table(2);
        table.config.sayHurray = true;
        start(table);
        // The opponents catch a missed Hurray one time in two: play the last but one card
        // silently until they do.
        for (int i = 0; i < 30; i++) {
            Card red1 = t.card(RED, ONE);
            t.hand(human, red1, t.card(GREEN, TWO));
            t.hand(next, t.card(GREEN, THREE), t.card(GREEN, FOUR), t.card(GREEN, SIX), t.card(GREEN, SEVEN));
            t.tap(red1);
            waitForTurnOf(next);
            // 2 - 1 + 2 = 3 means the miss was caught.
            if (human.getCardCount() == 3) return;
            assertEquals(1, human.getCardCount());
            t.until(t::humanTurn, 30000);
            // The top card is reset so the next red one matches again.
            t.world.setCurrentCard(t.card(RED, FIVE));
        }
        throw new AssertionError("a missed Hurray was never caught");
    }

    @Test
    public void onlineALateHurrayReplyAfterTheCountIsDroppedAndPunishesNoLaterTurn() throws Exception {
        Table table = new Table(2);
        table.config.online = true;
        table.config.sayHurray = true;
        table.config.playerIds = new ArrayList<>(Arrays.asList("p1", "p2"));
        // Both seats are human and the seed is fixed.
        table.config.playerAI = new ArrayList<>(Arrays.asList(false, false));
        table.config.seed = 7;
        // start is not used here, since it waits for a human's turn; the first current player
        // becomes the silent one.
        t = table.start();
        t.driver.frames(60);
        // A player lands the last but one card without the Hurray: the table waits for the other
        // seat's reply, which passes.
        Player silent = t.world.getCurrentPlayer();
        // The silent player is left with a single card, as after playing the last but one.
        t.hand(silent, t.card(GREEN, TWO));
        t.world.waitForPenalty();
        t.world.setMatchHurray("8~");
        // A catch that comes after the count is late.
        t.world.setMatchHurray("7~p1");
        t.driver.frames(60);
        Player next = t.world.getCurrentPlayer();
        // The turn has passed from the silent player.
        assertTrue(next != silent);
        int cards = next.getCardCount();
        // The next player's card lands: the turn moves on with no penalty left over.
        t.world.waitForPenalty();
        t.driver.frames(120);
        assertEquals(cards, next.getCardCount());
        // The silent player still holds 1 card, so the late catch added no penalty.
        assertEquals(1, silent.getCardCount());
    }

    @Test
    public void theWinnerScoresTheCardsLeftInTheOtherHands() throws Exception {
        start(new Table(2));
        Card red1 = t.card(RED, ONE);
        t.hand(human, red1);
        // The points are 5 + 20 + 50 + 20 + 0 = 95, the total of the cards left in next's hand.
        t.hand(next, t.card(RED, FIVE), t.card(BLUE, SKIP), t.card(GREEN, WILD), t.card(GREEN, DRAW_2), t.card(YELLOW, ZERO));
        t.tap(red1);
        t.until(() -> t.handOver != null, 15000);
        assertEquals(95, t.handOver[0]);
        // The winner id is 1, while that player's score sits at index 0 of scores.
        assertEquals(1, t.handOver[1]);
        assertEquals(95, (int) t.config.scores.get(0));
        assertEquals(0, (int) t.config.scores.get(1));
        assertEquals(1, t.config.handsCompleted);
    }
}

package com.cat.mycards.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CardTableTest {

    /** A card of the hand that matches the current card, other than a wild one, or null. */
    private static Card matching(Player p, Card current) {
        for (CardColor color : CardColor.values()) {
            for (CardRank rank : CardRank.values()) {
                if (rank == CardRank.WILD || rank == CardRank.WILD_DRAW_4) continue;
                Card c = p.getCard(color.ordinal() + "#" + rank.ordinal(), null);
                if (c != null && (color == current.getCardColor() || rank == current.getType())) return c;
            }
        }
        return null;
    }

    /** A hand against the computer plays to its end: the human plays a matching card, or draws and passes. */
    @Test
    public void handAgainstTheComputerPlaysToItsEnd() throws Exception {
        Table t = new Table(2).start();
        Player human = t.world.getCurrentPlayer().isHuman() ? t.world.getCurrentPlayer() : t.world.getNextPlayer();
        Player computer = human == t.world.getCurrentPlayer() ? t.world.getNextPlayer() : t.world.getCurrentPlayer();
        assertEquals(7, human.getCardCount());
        assertEquals(7, computer.getCardCount());
        Card[] last = {t.world.getCurrentCard()};
        CardColor[] lastColor = {last[0].getCardColor()};
        t.until(() -> {
            Card c = t.world.getCurrentCard();
            if (c != last[0]) {
                assertTrue("played " + c.getCardColor() + " " + c.getType() + " on " + lastColor[0] + " " + last[0].getType(),
                        c.getType() == CardRank.WILD || c.getType() == CardRank.WILD_DRAW_4
                                || c.getCardColor() == lastColor[0] || c.getType() == last[0].getType());
                last[0] = c;
            }
            lastColor[0] = c.getCardColor();
            if (t.humanTurn() && t.world.getDrawCard().isVisible()) {
                Card play = t.world.getDrawCard().isDraw() ? matching(human, c) : null;
                // The left edge of a card stays uncovered where the hand overlaps.
                if (play != null) t.tap(play, 4, play.getHeight() / 2);
                else t.tap(t.world.getDrawCard());
            }
            return t.handOver != null;
        }, 300000);
        Player winner = t.handOver[1] == human.getId() ? human : computer;
        Player loser = winner == human ? computer : human;
        assertEquals(0, winner.getCardCount());
        assertTrue(loser.getCardCount() > 0);
        assertEquals(loser.getPoints(), t.handOver[0]);
        assertEquals(t.handOver[0], (int) t.config.scores.get(winner.getId() - 1));
        assertEquals(0, (int) t.config.scores.get(loser.getId() - 1));
        assertEquals(1, t.config.handsCompleted);
        assertTrue(t.scoresSaved);
        assertNotNull(t.world.getScreen().getStage());
    }
}

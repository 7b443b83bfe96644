package com.cat.mycards.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CardTableTest {

    /** A hand against the computer, the human drawing and passing, plays until the computer goes out. */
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
            if (t.humanTurn() && t.world.getDrawCard().isVisible()) t.tap(t.world.getDrawCard());
            return t.handOver != null;
        }, 120000);
        assertEquals(0, computer.getCardCount());
        assertEquals(computer.getId(), t.handOver[1]);
        assertTrue(human.getCardCount() > 7);
        assertEquals(human.getPoints(), t.handOver[0]);
        assertEquals(t.handOver[0], (int) t.config.scores.get(computer.getId() - 1));
        assertEquals(1, t.config.handsCompleted);
        assertTrue(t.scoresSaved);
        assertNotNull(t.world.getScreen().getStage());
    }
}

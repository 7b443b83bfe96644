package com.cat.mycards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.cat.mycards.game.Card;
import com.cat.mycards.game.CardColor;
import com.cat.mycards.game.CardRank;
import com.cat.mycards.game.Player;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.account.PreferenceStore;
import app.dialog.ScoreDialog;
import app.screen.FragmentNavigator;
import app.screen.GameFragment;
import app.screen.GameOverFragment;
import app.screen.GameRoomFragment;
import app.screen.HomeFragment;
import app.screen.MultiPlayerFragment;
import app.screen.SinglePlayerFragment;
import app.screen.SinglePlayerFragment2;

/** Play from home: a quick game against the computer to its scores and the level, and a quick match online to its game over. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayTest {
    private Program p;

    @Test
    public void aQuickGameAgainstThreeComputersPlaysToTheScoresAndItsExperienceRaisesTheLevelByTheConfig() throws Exception {
        p = Program.start();
        p.until(HomeFragment.class, 30000);
        p.click(R.id.computer);
        p.until(SinglePlayerFragment.class, 10000);
        p.click(R.id.startGame);
        p.until(SinglePlayerFragment2.class, 10000);
        p.click(R.id.playerCount);
        RecyclerView counts = Program.dialog().findViewById(R.id.imageGridView);
        p.click(counts.findViewHolderForAdapterPosition(2).itemView);       // three computer players
        p.click(R.id.play_singlePlayerSelector);
        p.until(GameFragment.class, 10000);

        p.until("the deal", () -> p.players().size() == 4 && p.players().stream().allMatch(player -> player.getCardCount() == 7), 60000);
        Player human = p.human();
        Set<Card> refused = new HashSet<>();
        p.until("the round's end", () -> {
            if (Program.dialog() instanceof ScoreDialog) return true;
            playAsTheHuman(p, human, refused);
            return false;
        }, 600000);

        assertEquals(1, p.players().stream().filter(player -> player.getCardCount() == 0).count());
        int points = p.players().stream().mapToInt(Player::getPoints).sum();
        Dialog scores = Program.dialog();
        assertEquals("You", text(scores, R.id.name1));
        assertEquals(PreferenceStore.getInstance().getPlayerName(3), text(scores, R.id.name4));
        // The winner gains the cards left in the other hands.
        List<String> rows = new ArrayList<>();
        for (int id : new int[]{R.id.score1, R.id.score2, R.id.score3, R.id.score4}) rows.add(text(scores, id));
        assertEquals(3, Collections.frequency(rows, "0 (0)"));
        assertTrue(rows.contains(points + " (" + points + ")"));
        assertEquals(human.getCardCount() == 0 ? points + " (" + points + ")" : "0 (0)", rows.get(0));
        // A quick game is one hand: Continue ends it.
        p.click(scores.findViewById(R.id.scores_ok));
        p.until(GameOverFragment.class, 20000);
        // Its experience is a place's worth (3 for the winner, 2 for the others' shared second place);
        // home shows the level that the server's config (Cnf's lM, experience a level) makes of it.
        int xp = PreferenceStore.getInstance().getUserStats().getXp();
        assertEquals(human.getCardCount() == 0 ? 3 : 2, xp);
        long perLevel = p.read(FirebaseDatabase.getInstance().getReference("Cnf").child("lM"), Long.class);
        assertTrue(xp / perLevel > 0);
        p.click(R.id.home_gameOver);
        HomeFragment home = p.until(HomeFragment.class, 20000);
        assertEquals(String.valueOf(xp / perLevel), ((TextView) home.requireView().findViewById(R.id.userLevel_home)).getText().toString());
        p.stop();
    }

    @Test
    public void withAMatchStoredNoStartsTheNewGameOfTheButtonThatAskedLast() throws Exception {
        p = Program.start();
        p.until(HomeFragment.class, 30000);
        PreferenceStore.getInstance().setTournament(true);
        p.click(R.id.computer);
        p.until(SinglePlayerFragment.class, 10000);
        // Quick start asks whether to resume the match; the dialog is closed without an answer.
        p.click(R.id.startGame);
        p.click(Program.dialog().findViewById(R.id.close_exitDialog));
        p.click(R.id.tournament);
        p.click(Program.dialog().findViewById(R.id.no_exitDialog));
        p.until(SinglePlayerFragment2.class, 10000);
        assertEquals("computerMatch", p.screen().getTag());
        p.stop();
    }

    @Test
    public void aGameOverWithoutItsPlayersShowsAnEmptyResult() throws Exception {
        p = Program.start();
        p.until(HomeFragment.class, 30000);
        FragmentNavigator.getInstance().showScreen(p.activity, 8, true, "gameOverScreen", "{}");
        GameOverFragment over = p.until(GameOverFragment.class, 10000);
        // Its delayed task (confetti, the review prompt) runs after 1.5 s.
        p.runFor(2000);
        assertTrue(over.requireView().findViewById(R.id.p4_gameOver).isShown());
        p.stop();
    }

    @Test
    public void aQuickMatchOnlinePlaysItsHandsToTheGameOver() throws Exception {
        p = Program.start();
        p.until(HomeFragment.class, 30000);
        p.click(R.id.multiplayer);
        MultiPlayerFragment online = p.until(MultiPlayerFragment.class, 10000);
        // The matchmaking server seats the player, with computer players in the empty seats.
        p.until("the online table", () -> room(online) instanceof GameRoomFragment, 60000);
        p.until("the deal", () -> p.players().size() == 4 && p.human() != null && p.human().getCardCount() == 7, 60000);
        assertEquals(PreferenceStore.getInstance().getUser().getN().split(" ")[0], p.human().getPlayerName());
        // The human's turn comes; a draw goes out as a move and comes back as a card.
        p.until("the human's turn", () -> p.human().getMyTurn() && p.find("DrawPassButton") != null, 60000);
        int before = p.human().getCardCount();
        p.tap(p.find("DrawPassButton"));
        p.until("the drawn card", () -> p.human().getCardCount() == before + 1, 30000);
        // Each hand plays to its score dialog (the table waits for every seat's Hurray reply when a
        // seat is down to one card); Continue deals the next, and the fifth ends the match.
        Set<Card> refused = new HashSet<>();
        for (int hand = 1; hand <= 5; hand++) {
            p.until("the end of hand " + hand, () -> {
                if (Program.dialog() instanceof ScoreDialog) return true;
                if (p.human() != null) playAsTheHuman(p, p.human(), refused);
                return false;
            }, 300000);
            assertEquals("(Round " + hand + "/5)", text(Program.dialog(), R.id.handCountTV));
            p.click(Program.dialog().findViewById(R.id.scores_ok));
            if (hand < 5) {
                p.until("the next deal", () -> p.human() != null && p.human().getCardCount() == 7, 60000);
            }
        }
        p.until(GameOverFragment.class, 30000);
        p.stop();
    }

    private static Fragment room(MultiPlayerFragment screen) {
        return screen.getChildFragmentManager().findFragmentById(R.id.gameViewHolder);
    }

    /** One move of a player who sees the table: answers a colour choice or a challenge, else tries a card, else draws or passes. */
    static void playAsTheHuman(Program p, Player human, Set<Card> refused) {
        Actor no = p.find("NoButton"), colour = p.find("ColorButton"), drawPass = p.find("DrawPassButton");
        if (no != null || colour != null) {
            Actor answer = no != null ? no : colour;
            p.tap(answer);
            // The table takes the answer on its Timer's next run; the player waits for it (a second
            // tap before that would give the answer twice).
            p.until("the answer taken", () -> !answer.isVisible(), 10000);
        } else if (!human.getMyTurn()) {
            refused.clear();
        } else if (drawPass != null && atRest(p)) {
            for (Card c : hand(human)) {
                if (refused.contains(c)) continue;
                int before = human.getCardCount();
                // The left edge of a card stays uncovered where the hand overlaps.
                p.tap(c, 4, c.getHeight() / 2);
                if (human.getCardCount() == before) refused.add(c);
                else refused.clear();
                return;
            }
            p.tap(drawPass);
            refused.clear();
        }
    }

    /** The cards in the player's hand (one of each kind). */
    private static List<Card> hand(Player player) {
        List<Card> cards = new ArrayList<>();
        for (CardColor color : CardColor.values()) {
            for (CardRank rank : CardRank.values()) {
                Card c = player.getCard(color.ordinal() + "#" + rank.ordinal(), null);
                if (c != null) cards.add(c);
            }
        }
        return cards;
    }

    /** No card is moving. */
    private static boolean atRest(Program p) {
        for (Actor a : p.stage().getActors()) {
            if (a instanceof Card && a.hasActions()) return false;
        }
        return true;
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }
}

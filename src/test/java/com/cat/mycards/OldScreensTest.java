/*
 * Tests four older screens under Robolectric, each opened through Program.open with an explicit
 * intent or none: the single-game and match setup screens, the HurrayActivity table, and the help
 * screen. The setup tests seed the PreferenceStore with saved(). They then check that the widgets
 * show those choices, that a change is written back to the store, and that Play starts
 * HurrayActivity with extras built from the choices. The table test plays a whole hand through
 * PlayTest.playAsTheHuman until the ScoreDialog appears, then checks the carried match scores and
 * the back-key exit dialog. Each test ends with p.stop().
 */
package com.cat.mycards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.cat.mycards.game.Card;
import com.cat.mycards.game.Player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import app.account.PreferenceStore;
import app.dialog.ScoreDialog;
import app.dialog.SettingsDialog;

/** The older version's screens, each opened by an explicit intent. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OldScreensTest {

    @Test
    public void playSingleShowsTheSavedChoicesSavesAChangeAndStartsASingleGame() {
        // Storing three players, photo 5 and the name Ann first means the spinners and the name
        // field must come up with these values, not defaults.
        saved(3, 5, "Ann");
        Program p = Program.open(PlaySingle.class, null);
        Spinner count = p.host.findViewById(R.id.playerCount), photo = p.host.findViewById(R.id.photo);
        // The count spinner holds strings; position 0 is "2", as the store reading 2 after
        // setSelection(0) shows.
        assertEquals("3", count.getSelectedItem());
        assertEquals(5, photo.getSelectedItem());
        assertEquals("Ann", text(p, R.id.name));
        count.setSelection(0);
        // The spinner's selection callback is posted to the main looper, so idling it lets the
        // store take the new count before the check.
        ShadowLooper.idleMainLooper();
        assertEquals(2, PreferenceStore.getInstance().getPlayerCount());
        ((EditText) p.host.findViewById(R.id.name)).setText("Bob");
        // Play stores the edited name as player 0 before it starts the game.
        p.click(R.id.play);
        assertEquals("Bob", PreferenceStore.getInstance().getPlayerName(0));
        Intent game = Shadows.shadowOf(p.host).getNextStartedActivity();
        assertEquals(HurrayActivity.class.getName(), game.getComponent().getClassName());
        assertEquals(2, game.getIntExtra("PLAYER_COUNT", 0));
        assertEquals("Bob", game.getStringExtra("PLAYER_NAME"));
        assertEquals(5, game.getIntExtra("PLAYER_IMAGE_ID", 0));
        // A single game is sent with match point -1, while a match sends the typed positive value.
        assertEquals(-1, game.getIntExtra("MATCH_POINT", 0));
        p.stop();
    }

    @Test
    public void playMatchShowsTheMatchPointAndStartsAMatchFromNoScores() {
        saved(3, 5, "Ann");
        // The stored hand count is what the match screen shows as its match point.
        PreferenceStore.getInstance().setHandCountState(10);
        Program p = Program.open(PlayMatch.class, null);
        Spinner photo = p.host.findViewById(R.id.photo);
        assertEquals("10", text(p, R.id.matchpoint));
        assertEquals("Ann", text(p, R.id.name));
        // Choosing photo position 1 stores image number 2 for player 0, so position and stored
        // number differ by one.
        photo.setSelection(1);
        ShadowLooper.idleMainLooper();
        assertEquals(2, PreferenceStore.getInstance().getImageNo(0));
        ((EditText) p.host.findViewById(R.id.matchpoint)).setText("2");
        p.click(R.id.play);
        Intent game = Shadows.shadowOf(p.host).getNextStartedActivity();
        assertEquals(HurrayActivity.class.getName(), game.getComponent().getClassName());
        assertEquals(3, game.getIntExtra("PLAYER_COUNT", 0));
        assertEquals("Ann", game.getStringExtra("PLAYER_NAME"));
        assertEquals(2, game.getIntExtra("PLAYER_IMAGE_ID", 0));
        assertEquals(2, game.getIntExtra("MATCH_POINT", 0));
        // A new match sends one zero score per player, here three.
        assertEquals(Arrays.asList(0, 0, 0), game.getSerializableExtra("PLAYER_SCORES"));
        p.stop();
    }

    @Test
    public void hurrayActivityShowsScoresAndSettingsPlaysAHandOfAMatchAndItsExitDialogReturnsToMain() {
        // Two players, match point 2 and earlier scores 10 and 20 make the table start as the
        // second part of a match already under way.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HurrayActivity.class)
                .putExtra("PLAYER_COUNT", 2).putExtra("PLAYER_NAME", "Ann Lee").putExtra("PLAYER_IMAGE_ID", 3)
                .putExtra("MATCH_POINT", 2).putExtra("PLAYER_SCORES", new ArrayList<>(Arrays.asList(10, 20)));
        // Speed 1 is stored so the settings dialog opens with the medium option checked.
        PreferenceStore.getInstance().setSpeedState(1);
        Program p = Program.open(HurrayActivity.class, intent);
        // The deal happens asynchronously, so the test waits up to 60 s for two players and a
        // seven-card human hand.
        p.until("the deal", () -> p.players().size() == 2 && p.human() != null && p.human().getCardCount() == 7, 60000);
        // Only the first word of the given name "Ann Lee" becomes the player's name.
        assertEquals("Ann", p.human().getPlayerName());
        // The table's Scores button shows the scores so far, and its close closes them.
        p.tap(p.find("ScoreButton"));
        p.until("the scores", () -> Program.dialog() instanceof ScoreDialog, 10000);
        // score2 shows the second player's carried 20 from PLAYER_SCORES.
        assertEquals("20", text(Program.dialog().findViewById(R.id.score2)));
        p.click(Program.dialog().findViewById(R.id.score_close));
        assertNull(Program.dialog());
        // Its Settings button opens the settings at the stored speed; a change is stored and the table follows it.
        p.tap(p.find("SettingsButton"));
        p.until("the settings", () -> Program.dialog() instanceof SettingsDialog, 10000);
        Dialog settings = Program.dialog();
        assertTrue(((RadioButton) settings.findViewById(R.id.medium_type)).isChecked());
        // Fast stores speed 2, and the running game view's data takes the same value at once.
        p.click(settings.findViewById(R.id.fast_type));
        assertEquals(2, PreferenceStore.getInstance().getSpeedState());
        assertEquals(2, ((HurrayActivity) p.host).gameView.getGameData().speedState);
        p.click(settings.findViewById(R.id.htp_row));
        assertFalse(settings.isShowing());
        assertEquals(HurrayHelp.class.getName(), Shadows.shadowOf(p.host).getNextStartedActivity().getComponent().getClassName());
        Player human = p.human();
        Set<Card> refused = new HashSet<>();
        // Each pass either finds the ScoreDialog and stops, or makes one human move; refused keeps
        // cards the table declined this turn so they are not tapped again.
        p.until("the hand's end", () -> {
            if (Program.dialog() instanceof ScoreDialog) return true;
            PlayTest.playAsTheHuman(p, human, refused);
            return false;
        }, 600000);
        // The match's scores go on from those given: the winner gains the cards left in the other hand.
        Player computer = p.players().get(0) == human ? p.players().get(1) : p.players().get(0);
        // The human won exactly when the human's hand is empty; the winner gains the loser's
        // remaining card points.
        boolean won = human.getCardCount() == 0;
        int points = (won ? computer : human).getPoints();
        ScoreDialog scores = (ScoreDialog) Program.dialog();
        // Rows read "total (gain)". For example, if the human wins and the computer holds 15
        // points, score1 is "25 (15)" and score2 stays "20 (0)".
        assertEquals(won ? (10 + points) + " (" + points + ")" : "10 (0)", text(scores.findViewById(R.id.score1)));
        assertEquals(won ? "20 (0)" : (20 + points) + " (" + points + ")", text(scores.findViewById(R.id.score2)));
        // Match point 2 gives two rounds, and this was the first.
        assertEquals("(Round 1/2)", text(scores.findViewById(R.id.handCountTV)));
        p.click(scores.findViewById(R.id.scores_ok));
        // The match has a second hand.
        p.until("the next deal", () -> p.human() != null && p.human() != human && p.human().getCardCount() == 7, 60000);

        back(p);
        AlertDialog exit = (AlertDialog) Program.dialog();
        assertEquals("You want to Exit this Game. Sure ?", text(exit.findViewById(android.R.id.message)));
        // The negative answer closes the dialog and leaves the activity running.
        p.click(exit.getButton(AlertDialog.BUTTON_NEGATIVE));
        assertNull(Program.dialog());
        assertFalse(p.host.isFinishing());
        back(p);
        // The positive answer starts MainActivity with exactly FLAG_ACTIVITY_CLEAR_TOP and
        // finishes the table.
        p.click(((AlertDialog) Program.dialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        Intent main = Shadows.shadowOf(p.host).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, main.getFlags());
        assertTrue(p.host.isFinishing());
        p.stop();
    }

    @Test
    public void hurrayHelpShowsTheRules() {
        Program p = Program.open(HurrayHelp.class, null);
        TextView help = p.host.findViewById(R.id.help);
        assertTrue(help.isShown());
        // The help text opens with the players section and includes the Wild Draw 4 scoring line.
        assertTrue(help.getText().toString().startsWith("PLAYERS:\n2 to 10"));
        assertTrue(help.getText().toString().contains("Wild Draw 4 = 50 points"));
        p.stop();
    }

    /** What an earlier run saved (the store is made anew: this test's application has its own preferences). */
    private static void saved(int playerCount, int photo, String name) {
        // Slot 0 is the player the setup screens read and write.
        PreferenceStore.getInstance().clearInstance();
        PreferenceStore.getInstance().setPlayerCount(playerCount);
        PreferenceStore.getInstance().setImageNo(0, photo);
        PreferenceStore.getInstance().setPlayerName(0, name);
    }

    private static String text(Program p, int id) {
        // The view is cast to TextView, so this also reads EditText fields such as the name and
        // match point fields.
        return text(p.host.findViewById(id));
    }

    private static String text(android.view.View v) {
        return ((TextView) v).getText().toString();
    }

    /** The back key, pressed and let go. */
    private static void back(Program p) {
        // A full press is down then up; idling afterwards lets the resulting dialog show or
        // activity start before the caller checks.
        p.host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        p.host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
    }
}

/*
 * Builds a three-player match state after two of five hands and opens the score table in two
 * modes. Mode 1 follows a won hand: it shows the hand's points beside each total and offers only
 * Continue. Mode 0 comes from the score button: it shows plain totals with a close button.
 * Listener calls go into a StringBuilder so each test can tell whether continue or close fired.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.cat.mycards.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;

import app.account.GameConfig;
import app.account.PreferenceStore;

/** The score table as GameFragment opens it at the end of a hand and from the score button. */
@RunWith(RobolectricTestRunner.class)
public class ScoreDialogTest {
    private final Activity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    private final GameConfig match = new GameConfig();
    private final StringBuilder heard = new StringBuilder();
    private ScoreDialog dialog;

    @Before
    public void threePlayersAfterTheSecondHand() {
        PreferenceStore.getInstance().clearInstance();
        // Player 1 is the user. Totals are 95, 0 and 120 after two completed hands of five.
        match.playerCount = 3;
        match.names = new ArrayList<>(Arrays.asList("Me", "Ann", "Bob"));
        match.avatars = new ArrayList<>(Arrays.asList("1", "2", "3"));
        match.scores = new ArrayList<>(Arrays.asList(95, 0, 120));
        match.handsCompleted = 2;
        match.handCountState = 5;
    }

    /**
     * Shared opener: the mode selects the layout, and win points and winner id describe the hand
     * just won, if any.
     */
    private void open(int mode, int winPoints, int winnerId) {
        dialog = new ScoreDialog(activity, mode);
        dialog.setScoreData(match, winPoints, winnerId, 42);
        dialog.setListener(new ScoreDialog.ScoreDialogListener() {
            public void onContinue() { heard.append("continue "); }
            public void onClose() { heard.append("close "); }
        });
        dialog.setCancelable(false);
        dialog.show();
        ShadowLooper.idleMainLooper();
    }

    private TextView text(int id) {
        return dialog.findViewById(id);
    }

    @Test
    public void listsEachPlayersPointsWithTheHandJustWon() {
        // Mode 1, with the hand won by player 1 for 95 points.
        open(1, 95, 1);
        assertEquals("You", text(R.id.name1).getText().toString());
        // Each score shows the total followed by this hand's points in brackets: 95 (95) for the
        // winner, (0) for the others. Player 1's name shows as "You", not the stored "Me".
        assertEquals("95 (95)", text(R.id.score1).getText().toString());
        assertEquals("Ann", text(R.id.name2).getText().toString());
        assertEquals("0 (0)", text(R.id.score2).getText().toString());
        assertEquals("120 (0)", text(R.id.score3).getText().toString());
        // With three players the fourth row is hidden.
        assertEquals(View.GONE, dialog.findViewById(R.id.nameLayout_PopUp4).getVisibility());
        // handsCompleted 2 and handCountState 5 give "(Round 2/5)".
        assertEquals("(Round 2/5)", text(R.id.handCountTV).getText().toString());
        // Bob's 120 is drawn in red and the user's 95 in white.
        assertEquals(ContextCompat.getColor(activity, R.color.colorRed), text(R.id.score3).getCurrentTextColor());
        assertEquals(ContextCompat.getColor(activity, R.color.white), text(R.id.score1).getCurrentTextColor());
        // Only Continue leads on.
        assertEquals(View.GONE, dialog.findViewById(R.id.score_close).getVisibility());
        assertEquals("Continue", text(R.id.scores_ok).getText().toString());
        dialog.findViewById(R.id.scores_ok).performClick();
        assertEquals("continue ", heard.toString());
    }

    @Test
    public void theScoreButtonShowsTheTotalsAndCanBeClosed() {
        // Mode 0 with no win points and winner 0: totals appear without the bracketed hand points.
        open(0, 0, 0);
        assertEquals("95", text(R.id.score1).getText().toString());
        assertEquals("120", text(R.id.score3).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.score_close).getVisibility());
        dialog.findViewById(R.id.score_close).performClick();
        assertEquals("close ", heard.toString());
        // Close fires only onClose, never onContinue.
        assertFalse(heard.toString().contains("continue"));
    }
}

/*
 * Saves a profile and stats to a fresh store, reads the stats back, and builds the profile card in
 * two ways. The first is the user's own editable card, showing name, country from the profile
 * code, level, XP and per-mode numbers. The second is another player's read-only card, given a
 * null country, which falls back to the country stored in the stats.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.cat.mycards.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.account.PreferenceStore;
import app.model.ModeStats;
import app.model.PlayerProfile;
import app.model.UserStats;

/** The profile and stats card, opened as MainActivity.showPlayerInfo opens it for its callers. */
@RunWith(RobolectricTestRunner.class)
public class PlayerInfoDialogTest {
    private FragmentActivity activity;
    private UserStats stats;

    @Before
    public void storeUserAndStats() throws Exception {
        PreferenceStore.getInstance().clearInstance();
        Countries.load();
        PlayerProfile user = new PlayerProfile("Ann", "IN");
        user.setA("3");
        PreferenceStore.getInstance().saveUser(user);
        UserStats saved = new UserStats();
        saved.setL(4);
        saved.setXp(1250);
        saved.setC("FR");
        // Only computer-mode stats are set, so the multiplayer played count is expected to show 0.
        ModeStats computer = new ModeStats();
        computer.setP(12);
        computer.setW(5);
        computer.setBs(340);
        saved.setCm(computer);
        PreferenceStore.getInstance().saveUserStats(saved);
        // The dialog gets the stats object as the store returns it after the save, not the one
        // built above.
        stats = PreferenceStore.getInstance().getUserStats();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /** HomeFragment's avatar: the own profile, editable, with the edit callback. */
    @Test
    public void showsNameCountryAndStatsAndEditCallsBack() {
        PlayerProfile user = PreferenceStore.getInstance().getUser();
        int[] edits = {0};
        // Arguments follow HomeFragment: avatar, name, country code, stats, the editable flag, two
        // further values left at 0 and false, and the edit callback.
        PlayerInfoDialog dialog = new PlayerInfoDialog(activity, user.getA(), user.getN(), user.getC(), stats,
                true, 0, false, () -> edits[0]++);
        dialog.show();
        ShadowLooper.idleMainLooper();

        assertEquals("Ann", text(dialog, R.id.name_playerInfo));
        // "IN" resolves to India through the country data loaded in setup.
        assertEquals("India", text(dialog, R.id.country_playerInfo));
        // The stored numbers get labels around them: level 4 shows as "Level 4", and 1250 XP as
        // "1250 XP".
        assertEquals("Level 4", text(dialog, R.id.level_playerInfo));
        assertEquals("1250 XP", text(dialog, R.id.xp_playerInfo));
        assertEquals("12", text(dialog, R.id.playedComputer_playerInfo));
        assertEquals("5", text(dialog, R.id.wonComputer_playerInfo));
        assertEquals("340", text(dialog, R.id.bestComputer_playerInfo));
        assertEquals("0", text(dialog, R.id.playedMulti_playerInfo));

        dialog.findViewById(R.id.edit_playerInfo).performClick();
        assertEquals(1, edits[0]);
    }

    /** FriendsListFragment's friend card: not editable, no callback, country only in the stats. */
    @Test
    public void anotherPlayersCardHasNoEditAndTakesTheCountryFromTheStats() {
        // The country code is null and the callback absent. The card shows the stats' "FR" as
        // France, and with editing off the edit button is GONE.
        PlayerInfoDialog dialog = new PlayerInfoDialog(activity, "12", "Bob", null, stats, false, 0, false, null);
        dialog.show();
        ShadowLooper.idleMainLooper();

        assertEquals("France", text(dialog, R.id.country_playerInfo));
        assertEquals(View.GONE, dialog.findViewById(R.id.edit_playerInfo).getVisibility());
    }

    private static String text(PlayerInfoDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}

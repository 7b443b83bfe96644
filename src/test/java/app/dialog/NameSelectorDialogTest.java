/*
 * Saves a profile to a fresh store and opens the name editor over the profile read back from the
 * store. It checks the name field, its character counter and the trimmed name handed to onSave.
 * The Recorder listener keeps the last saved profile and ignores the other three callbacks.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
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
import app.model.PlayerProfile;

/** The profile editor, opened as HomeFragment.showPlayerDialog opens it over the stored user. */
@RunWith(RobolectricTestRunner.class)
public class NameSelectorDialogTest {
    private NameSelectorDialog dialog;
    private final Recorder listener = new Recorder();

    @Before
    public void openOverStoredUser() throws Exception {
        PreferenceStore.getInstance().clearInstance();
        Countries.load();
        PlayerProfile user = new PlayerProfile("Ann", "IN");
        user.setA("3");
        PreferenceStore.getInstance().saveUser(user);

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        dialog = new NameSelectorDialog(activity);
        // The dialog is given the profile as returned by the store, not the local object built
        // above.
        dialog.setPlayer(PreferenceStore.getInstance().getUser());
        dialog.setListener(listener);
        dialog.show();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void capsTheNameAt25CharactersAndSavesItTrimmed() {
        assertEquals("Ann", name().getText().toString());
        // The counter shows the current length over the 25-character cap: "Ann" gives 3/25.
        assertEquals("3/25", text(R.id.limitOfCharacter));

        // 35 characters with two leading spaces. The field keeps only the first 25, so the counter
        // reads 25/25.
        String longName = "  Alexandra Maria Konstantinopoulou";
        name().setText(longName);
        assertEquals("25/25", text(R.id.limitOfCharacter));
        dialog.findViewById(R.id.call_continue).performClick();

        // The first 25 characters, "  Alexandra Maria Konstan", lose their leading spaces when
        // trimmed, giving "Alexandra Maria Konstan".
        assertEquals(longName.substring(0, 25).trim(), listener.saved.getN());
    }

    private EditText name() {
        return dialog.findViewById(R.id.nameEditText);
    }

    private String text(int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Listener stub that keeps only the most recent onSave argument. saved stays null if save
     * never fires.
     */
    private static class Recorder implements NameSelectorDialog.NameSelectorListener {
        PlayerProfile saved;

        @Override
        public void onSave(PlayerProfile playerProfile) {
            saved = playerProfile;
        }

        @Override
        public void cancel() {
        }

        @Override
        public void onCountryClick(PlayerProfile playerProfile) {
        }

        @Override
        public void onProfileClick(PlayerProfile playerProfile) {
        }
    }
}

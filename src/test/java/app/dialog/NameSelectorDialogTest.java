package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.cat.mycards.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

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
        dialog.setPlayer(PreferenceStore.getInstance().getUser());
        dialog.setListener(listener);
        dialog.show();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void savesANameOfAtMost25CharactersWithTheChosenCountryAndAvatar() {
        assertEquals("Ann", name().getText().toString());
        assertEquals("3/25", text(R.id.limitOfCharacter));
        assertEquals("India", text(R.id.countrySelector_nameSelector));

        // The country row and the avatar ask the host for a picker; what the pickers hand back
        // comes in through showPlayer (HomeFragment.onPlayerPicked and its avatar listener).
        dialog.findViewById(R.id.countryParent).performClick();
        listener.clicked.setC("FR");
        dialog.showPlayer(listener.clicked);
        listener.clicked = null;
        dialog.findViewById(R.id.profileImage).performClick();
        listener.clicked.setA("7");
        dialog.showPlayer(listener.clicked);
        assertEquals("France", text(R.id.countrySelector_nameSelector));
        ImageView avatar = dialog.findViewById(R.id.profileImage);
        assertEquals(R.drawable.avatar_7, shadowOf(avatar.getDrawable()).getCreatedFromResId());

        String longName = "  Alexandra Maria Konstantinopoulou";
        name().setText(longName);
        assertEquals("25/25", text(R.id.limitOfCharacter));
        dialog.findViewById(R.id.call_continue).performClick();

        assertSame(listener.clicked, listener.saved);
        assertEquals(longName.substring(0, 25).trim(), listener.saved.getN());
        assertEquals("FR", listener.saved.getC());
        assertEquals("7", listener.saved.getA());
    }

    @Test
    public void refusesAnEmptyName() {
        name().setText("   ");
        dialog.findViewById(R.id.call_continue).performClick();

        assertNull(listener.saved);
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.text_toast);
        assertEquals("Please enter your name", toast.getText().toString());
        assertEquals("Ann", PreferenceStore.getInstance().getUser().getN());
    }

    private EditText name() {
        return dialog.findViewById(R.id.nameEditText);
    }

    private String text(int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static class Recorder implements NameSelectorDialog.NameSelectorListener {
        PlayerProfile saved, clicked;

        @Override
        public void onSave(PlayerProfile playerProfile) {
            saved = playerProfile;
        }

        @Override
        public void cancel() {
        }

        @Override
        public void onCountryClick(PlayerProfile playerProfile) {
            clicked = playerProfile;
        }

        @Override
        public void onProfileClick(PlayerProfile playerProfile) {
            clicked = playerProfile;
        }
    }
}

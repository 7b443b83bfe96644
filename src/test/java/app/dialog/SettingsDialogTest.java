package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

import androidx.fragment.app.FragmentActivity;

import com.cat.mycards.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.account.PreferenceStore;

/** The in-game settings sheet, opened and answered as GameFragment does. */
@RunWith(RobolectricTestRunner.class)
public class SettingsDialogTest {
    private final Activity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    private SettingsDialog dialog;

    @Before
    public void freshStore() {
        PreferenceStore.getInstance().clearInstance();
    }

    /** GameFragment's listener: flip the stored value, then redraw the toggle. */
    private void open() {
        PreferenceStore store = PreferenceStore.getInstance();
        dialog = new SettingsDialog(activity, 0, 1);
        dialog.setListener(new SettingsDialog.SettingsListener() {
            public void onVisibilityClicked() { }
            public void onFriendStatusClicked() { }
            public void onHowToPlay() { }
            public void onLocalRuleClicked() { }
            public void onFeedback() { }
            public void onAboutUsClicked() { }

            public void onSoundClicked() {
                store.setSoundState(!store.isSoundState());
                dialog.updateSoundToggle();
            }

            public void onMusicClicked() {
                store.setMusicState(!store.isMusicState());
                dialog.updateMusicToggle();
            }

            public void onDragClicked() {
                store.setDragCardsState(!store.isDragCardsState());
                dialog.updateDragToggle();
            }

            public void onSpeedSelected(int speed) {
                store.setSpeedState(speed);
            }
        });
        dialog.show();
        ShadowLooper.idleMainLooper();
    }

    private boolean on(int toggleId) {
        ImageView toggle = dialog.findViewById(toggleId);
        return shadowOf(toggle.getDrawable()).getCreatedFromResId() == R.drawable.rule_activate;
    }

    @Test
    public void togglesSoundMusicDragAndSpeedAndTheyPersist() {
        PreferenceStore store = PreferenceStore.getInstance();
        store.setSoundState(true);
        store.setMusicState(false);
        store.setDragCardsState(false);
        store.setSpeedState(1);
        open();
        assertTrue(on(R.id.sound_toggleButton));
        assertFalse(on(R.id.music_toggleButton));
        assertFalse(on(R.id.drag_toggleButton));
        assertTrue(((RadioButton) dialog.findViewById(R.id.medium_type)).isChecked());
        // In game only sound, music, drag, speed and how to play are offered.
        assertEquals(View.GONE, dialog.findViewById(R.id.visibilityParent).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.local_rule).getVisibility());

        dialog.findViewById(R.id.soundParent).performClick();
        dialog.findViewById(R.id.musicParent).performClick();
        dialog.findViewById(R.id.dragParent).performClick();
        dialog.findViewById(R.id.fast_type).performClick();
        assertFalse(on(R.id.sound_toggleButton));
        assertTrue(on(R.id.music_toggleButton));
        assertTrue(on(R.id.drag_toggleButton));
        dialog.findViewById(R.id.close_settings).performClick();
        assertFalse(dialog.isShowing());

        // A new store over the same file, and a new sheet, show what was chosen.
        store.clearInstance();
        open();
        assertFalse(PreferenceStore.getInstance().isSoundState());
        assertTrue(PreferenceStore.getInstance().isMusicState());
        assertTrue(PreferenceStore.getInstance().isDragCardsState());
        assertEquals(2, PreferenceStore.getInstance().getSpeedState());
        assertFalse(on(R.id.sound_toggleButton));
        assertTrue(on(R.id.music_toggleButton));
        assertTrue(on(R.id.drag_toggleButton));
        assertTrue(((RadioButton) dialog.findViewById(R.id.fast_type)).isChecked());
    }
}

/*
 * Starts the whole app through Program, waits up to 30 seconds for the home screen, and works the
 * home dialogs as a user would. These are the settings with their local rules, the how-to-play
 * pager with a recreate, and the profile editor with its country and avatar pickers. The settings
 * and profile tests stop the app and start it again to prove the saved values survive into the
 * next start. Each test stops every Program it starts, and drawables are checked by the resource
 * they came from.
 */
package com.cat.mycards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import app.account.PreferenceStore;
import app.dialog.LocalRulesDialog;
import app.dialog.NameSelectorDialog;
import app.dialog.SettingsDialog;
import app.model.PlayerProfile;
import app.screen.HomeFragment;

/** The dialogs that home opens, acted on as the user does. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeDialogsTest {

    @Test
    public void settingsFromHomeToggleSoundAndMusicAndSaveLocalRulesForTheNextStart() throws Exception {
        Program p = Program.start();
        p.until(HomeFragment.class, 30000);
        // The stored values are read first, so the checks below are flips relative to whatever the
        // store starts with, not fixed values.
        boolean sound = PreferenceStore.getInstance().isSoundState(), music = PreferenceStore.getInstance().isMusicState();
        boolean challenge = PreferenceStore.getInstance().isChallengeEnabled();
        p.click(R.id.setting);
        Dialog settings = Program.dialog();
        assertTrue(settings instanceof SettingsDialog);
        p.click(settings.findViewById(R.id.soundParent));
        p.click(settings.findViewById(R.id.musicParent));
        // Each toggle reaches the store at once, without a separate save step.
        assertEquals(!sound, PreferenceStore.getInstance().isSoundState());
        assertEquals(!music, PreferenceStore.getInstance().isMusicState());
        // The local rules open from the settings.
        p.click(settings.findViewById(R.id.local_rule));
        // Opening the local rules closes the settings, and the next dialog fetched is the rules
        // editor.
        assertFalse(settings.isShowing());
        Dialog rules = Program.dialog();
        assertTrue(rules instanceof LocalRulesDialog);
        p.click(rules.findViewById(R.id.challengeParent));
        // Save writes the flipped challenge rule and closes the editor.
        p.click(rules.findViewById(R.id.save_localRules));
        assertFalse(rules.isShowing());
        p.stop();

        // A second start reads the same store, so all three flipped values must still be there.
        Program next = Program.start();
        next.until(HomeFragment.class, 30000);
        assertEquals(!sound, PreferenceStore.getInstance().isSoundState());
        assertEquals(!music, PreferenceStore.getInstance().isMusicState());
        assertEquals(!challenge, PreferenceStore.getInstance().isChallengeEnabled());
        next.stop();
    }

    @Test
    public void howToPlayFromHomePagesThroughItsThreeTabs() throws Exception {
        Program p = Program.start();
        p.until(HomeFragment.class, 30000);
        p.click(R.id.help);
        // The how-to-play dialog is a DialogFragment found by its tag, not a plain Dialog.
        DialogFragment help = (DialogFragment) p.activity.getSupportFragmentManager().findFragmentByTag("howToPlayDialog");
        ViewPager2 pager = help.requireView().findViewById(R.id.main_fragment);
        assertEquals(0, pager.getCurrentItem());
        p.click(help.requireView().findViewById(R.id.rules));
        assertEquals(1, pager.getCurrentItem());
        p.click(help.requireView().findViewById(R.id.buttons));
        assertEquals(2, pager.getCurrentItem());
        // The about tab brings the pager back to page 0.
        p.click(help.requireView().findViewById(R.id.about));
        assertEquals(0, pager.getCurrentItem());
        // Recreated by a configuration change, the dialog's about page shows again, alone.
        p.controller.recreate();
        MainActivity recreated = (MainActivity) p.controller.get();
        DialogFragment again = (DialogFragment) recreated.getSupportFragmentManager().findFragmentByTag("howToPlayDialog");
        // The pages live in the activity's fragment manager, under "f" + their position.
        p.until("the recreated about page", () -> recreated.getSupportFragmentManager().findFragmentByTag("f0") != null
                && recreated.getSupportFragmentManager().findFragmentByTag("f0").getView() != null, 10000);
        View about = recreated.getSupportFragmentManager().findFragmentByTag("f0").requireView();
        assertTrue(about.findViewById(R.id.about_frag).isShown());
        // The about page shows its own section and hides the rules section.
        assertEquals(View.GONE, about.findViewById(R.id.rules_frag).getVisibility());
        assertFalse(((TextView) about.findViewById(R.id.help)).getText().toString().isEmpty());
        p.click(again.requireView().findViewById(R.id.close_htp));
        // After close the tag is gone from the fragment manager, so the dialog was removed, not
        // merely hidden.
        assertNull(recreated.getSupportFragmentManager().findFragmentByTag("howToPlayDialog"));
        p.stop();
    }

    @Test
    public void profileEditFromHomeSavesTheTypedNameWithThePickedCountryAndAvatar() throws Exception {
        Program p = Program.start();
        HomeFragment home = p.until(HomeFragment.class, 30000);
        String oldName = PreferenceStore.getInstance().getUser().getN();
        p.click(R.id.userDp_home);
        p.click(Program.dialog().findViewById(R.id.edit_playerInfo));
        NameSelectorDialog editor = (NameSelectorDialog) Program.dialog();
        TextView name = editor.findViewById(R.id.nameEditText);
        // A name of only spaces counts as blank.
        name.setText("  ");
        p.click(editor.findViewById(R.id.call_continue));
        // A blank name raises a toast, stays open and leaves the stored name unchanged.
        assertEquals("Please enter your name", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text_toast)).getText().toString());
        assertTrue(editor.isShowing());
        assertEquals(oldName, PreferenceStore.getInstance().getUser().getN());

        // The name is typed first; the country and avatar pickers keep it.
        name.setText("Zoe Quinn");
        p.click(editor.findViewById(R.id.countryParent));
        RecyclerView countries = Program.dialog().findViewById(R.id.countryList);
        // Position 2 is Algeria, and the editor's country row shows it right after the tap.
        p.click(countries.findViewHolderForAdapterPosition(2).itemView);
        assertEquals("Algeria", ((TextView) editor.findViewById(R.id.countrySelector_nameSelector)).getText().toString());
        p.click(editor.findViewById(R.id.profileImage));
        Dialog avatars = Program.dialog();
        // Position 6 in the avatar grid is the seventh avatar, which is saved as "7".
        p.click(((RecyclerView) avatars.findViewById(R.id.imageGridView)).findViewHolderForAdapterPosition(6).itemView);
        p.click(avatars.findViewById(R.id.call_continue_changeAvtar));
        assertEquals("Zoe Quinn", name.getText().toString());
        p.click(editor.findViewById(R.id.call_continue));
        // Polls for up to five seconds for the new name to reach the store.
        p.until("the saved profile", () -> "Zoe Quinn".equals(PreferenceStore.getInstance().getUser().getN()), 5000);
        assertFalse(editor.isShowing());
        // Checked once in this run and again after a fresh start.
        assertHomeShows(home);
        p.stop();

        Program next = Program.start();
        assertHomeShows(next.until(HomeFragment.class, 30000));
        next.stop();
    }

    /** Home shows the edited profile: the name's first word, Algeria's flag and the seventh avatar. */
    private static void assertHomeShows(HomeFragment home) {
        PlayerProfile user = PreferenceStore.getInstance().getUser();
        assertEquals("DZ", user.getC());
        assertEquals("7", user.getA());
        // "Zoe Quinn" is shown as "Zoe".
        assertEquals("Zoe", ((TextView) home.requireView().findViewById(R.id.userName_home)).getText().toString());
        ImageView flag = home.requireView().findViewById(R.id.flag_home);
        assertEquals(View.VISIBLE, flag.getVisibility());
        // The drawable must come from flag_dz for the code "DZ", and the avatar's from avatar_7
        // for "7".
        assertEquals(R.drawable.flag_dz, shadowOf(flag.getDrawable()).getCreatedFromResId());
        ImageView avatar = home.requireView().findViewById(R.id.userDp_home);
        assertEquals(R.drawable.avatar_7, shadowOf(avatar.getDrawable()).getCreatedFromResId());
    }
}

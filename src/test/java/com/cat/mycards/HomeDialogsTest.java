package com.cat.mycards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager2.widget.ViewPager2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.account.PreferenceStore;
import app.dialog.LocalRulesDialog;
import app.dialog.SettingsDialog;
import app.screen.HomeFragment;

/** The dialogs that home opens, acted on as the user does. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeDialogsTest {

    @Test
    public void settingsFromHomeToggleSoundAndMusicAndSaveLocalRulesForTheNextStart() throws Exception {
        Program p = Program.start();
        p.until(HomeFragment.class, 30000);
        boolean sound = PreferenceStore.getInstance().isSoundState(), music = PreferenceStore.getInstance().isMusicState();
        boolean challenge = PreferenceStore.getInstance().isChallengeEnabled();
        p.click(R.id.setting);
        Dialog settings = Program.dialog();
        assertTrue(settings instanceof SettingsDialog);
        p.click(settings.findViewById(R.id.soundParent));
        p.click(settings.findViewById(R.id.musicParent));
        assertEquals(!sound, PreferenceStore.getInstance().isSoundState());
        assertEquals(!music, PreferenceStore.getInstance().isMusicState());
        // The local rules open from the settings.
        p.click(settings.findViewById(R.id.local_rule));
        assertFalse(settings.isShowing());
        Dialog rules = Program.dialog();
        assertTrue(rules instanceof LocalRulesDialog);
        p.click(rules.findViewById(R.id.challengeParent));
        p.click(rules.findViewById(R.id.save_localRules));
        assertFalse(rules.isShowing());
        p.stop();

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
        DialogFragment help = (DialogFragment) p.activity.getSupportFragmentManager().findFragmentByTag("howToPlayDialog");
        ViewPager2 pager = help.requireView().findViewById(R.id.main_fragment);
        assertEquals(0, pager.getCurrentItem());
        p.click(help.requireView().findViewById(R.id.rules));
        assertEquals(1, pager.getCurrentItem());
        p.click(help.requireView().findViewById(R.id.buttons));
        assertEquals(2, pager.getCurrentItem());
        p.click(help.requireView().findViewById(R.id.about));
        assertEquals(0, pager.getCurrentItem());
        p.click(help.requireView().findViewById(R.id.close_htp));
        assertNull(p.activity.getSupportFragmentManager().findFragmentByTag("howToPlayDialog"));
        p.stop();
    }
}

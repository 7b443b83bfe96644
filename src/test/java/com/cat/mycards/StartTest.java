/*
 * The program's start through the splash. The first test runs two starts: the first signs in
 * anonymously, stores a profile locally and under "U"/uid in the database, and shows the first
 * word of its name on home; the second, with the singletons cleared but the preferences kept, must
 * bring back the same user and name. The second test sends the activity to the background while
 * the guest sign-in runs. The third taps Facebook login on home and checks that the guest user is
 * linked, keeping its uid and taking the Facebook name.
 */
package com.cat.mycards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserInfo;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.account.LoginManager;
import app.account.PreferenceStore;
import app.model.PlayerProfile;
import app.screen.HomeFragment;
import app.screen.SplashFragment;

/**
 * The program's start: on a first start the splash signs in as a guest and leads home; the next start
 * restores the user; Facebook sign-in from home's login button.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void startsAsAGuestToHomeAndTheNextStartRestoresTheUser() throws Exception {
        Program first = Program.start();
        // Checked before any step: setup alone leaves the splash showing.
        assertTrue(first.screen() instanceof SplashFragment);
        HomeFragment home = first.until(HomeFragment.class, 30000);
        FirebaseUser guest = FirebaseAuth.getInstance().getCurrentUser();
        assertTrue(guest.isAnonymous());
        PlayerProfile profile = PreferenceStore.getInstance().getUser();
        assertNotNull(profile);
        assertEquals("f", profile.getP());
        // read waits up to 10 s through until and returns null if the read is cancelled, so a
        // failed read fails on the next line.
        PlayerProfile written = first.read(FirebaseDatabase.getInstance().getReference().child("U").child(guest.getUid()), PlayerProfile.class);
        assertEquals(profile.getN(), written.getN());
        assertEquals(profile.getA(), written.getA());
        assertEquals("f", written.getP());
        // Home shows the stored name up to its first space; a name "Cat Lover" would show as
        // "Cat".
        assertEquals(profile.getN().split(" ")[0], ((TextView) home.requireView().findViewById(R.id.userName_home)).getText().toString());
        first.stop();

        // The previous run's preferences and signed-in auth user remain, so this start must find
        // them.
        Program next = Program.start();
        assertTrue(next.screen() instanceof SplashFragment);
        // The stored guest and profile are back before any sign-in runs.
        assertEquals(4, LoginManager.getInstance().getLoginState(next.activity.getCurrentUser()));
        home = next.until(HomeFragment.class, 30000);
        assertEquals(guest.getUid(), FirebaseAuth.getInstance().getCurrentUser().getUid());
        PlayerProfile restored = PreferenceStore.getInstance().getUser();
        assertEquals(profile.getN(), restored.getN());
        assertEquals(profile.getA(), restored.getA());
        assertEquals(profile.getN().split(" ")[0], ((TextView) home.requireView().findViewById(R.id.userName_home)).getText().toString());
        next.stop();
    }

    @Test
    public void aSignInThatEndsWhileTheAppIsInTheBackgroundLeadsHomeOnItsReturn() throws Exception {
        Program p = Program.start();
        // The activity leaves the foreground right after setup, while the guest sign-in is still
        // running.
        p.controller.pause().saveInstanceState(new Bundle()).stop();
        p.until("the guest's sign-in", () -> PreferenceStore.getInstance().getUser() != null, 30000);
        // Two more seconds on the looper's clock after the sign-in ends; the splash must stay
        // while the activity is stopped.
        p.runFor(2000);
        assertTrue(p.screen() instanceof SplashFragment);
        // Restart and resume bring the activity back, and home must follow within 10 s.
        p.controller.restart().resume();
        p.until(HomeFragment.class, 10000);
        p.stop();
    }

    @Test
    public void facebookLoginFromHomeTakesTheFacebookName() throws Exception {
        Program p = Program.start();
        HomeFragment home = p.until(HomeFragment.class, 30000);
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        String guestName = PreferenceStore.getInstance().getUser().getN();
        View login = home.requireView().findViewById(R.id.fbLogIn_home);
        // Program.click first asserts that the login view is shown and enabled.
        p.click(login);
        p.until("the Facebook profile", () -> PreferenceStore.getInstance().getUser() != null
                && "fb".equals(PreferenceStore.getInstance().getUser().getP()), 20000);
        // The guest account is linked to Facebook: the same user, now with the Facebook name.
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        assertEquals(uid, user.getUid());
        String facebookName = null;
        // The last provider entry with the id "facebook.com" gives the name.
        for (UserInfo info : user.getProviderData()) {
            if (info.getProviderId().equals("facebook.com")) facebookName = info.getDisplayName();
        }
        assertNotNull(facebookName);
        // The names must differ, or the name checks below could not tell the linked profile from
        // the guest's.
        assertNotEquals(guestName, facebookName);
        PlayerProfile profile = PreferenceStore.getInstance().getUser();
        assertEquals(facebookName, profile.getN());
        PlayerProfile written = p.read(FirebaseDatabase.getInstance().getReference().child("U").child(uid), PlayerProfile.class);
        assertEquals("fb", written.getP());
        assertEquals(facebookName, written.getN());
        // The login button goes when home updates; the name text is read only after that.
        p.until("the home screen's update", () -> login.getVisibility() == View.GONE, 5000);
        assertEquals(facebookName.split(" ")[0], ((TextView) home.requireView().findViewById(R.id.userName_home)).getText().toString());
        p.stop();
    }
}

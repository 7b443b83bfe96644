package app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import app.model.ModeStats;
import app.model.PlayerProfile;
import app.model.UserStats;

@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final FirebaseAuth auth = FirebaseAuth.getInstance();
    private final DatabaseReference root = FirebaseDatabase.getInstance().getReference();

    /** The app's singletons outlive a test's application: start each test on its own. */
    @Before
    public void freshStart() {
        PreferenceStore.getInstance().clearInstance();
        LoginManager.getInstance().clearInstance();
    }

    private int state() {
        return LoginManager.getInstance().getLoginState(auth.getCurrentUser());
    }

    @Test
    public void loginStatesFollowTheTokenTheProviderAndTheStoredProfile() throws Exception {
        assertEquals(1, state());

        Flow.Result guest = new Flow.Result();
        LoginManager.getInstance().signInAnonymously(context, auth, root, guest);
        Flow.until(guest::arrived);
        assertEquals(4, state());
        PreferenceStore.getInstance().saveUser(null);
        assertEquals(6, state());

        // A Facebook login that is not yet linked to the account.
        LoginResult[] login = {null};
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoginManager.getInstance().requestPermissions(activity, CallbackManager.Factory.create(),
                Collections.singletonList("public_profile"), new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult result) {
                        login[0] = result;
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException error) {
                    }
                });
        Flow.until(() -> login[0] != null);
        assertEquals(7, state());

        Flow.Result linked = new Flow.Result();
        LoginManager.getInstance().signIn(context, auth, root,
                FacebookAuthProvider.getCredential(login[0].getAccessToken().getToken()), linked);
        Flow.until(linked::arrived);
        assertEquals(5, state());
        PreferenceStore.getInstance().saveUser(null);
        assertEquals(3, state());
        AccessToken.setCurrentAccessToken(null);
        assertEquals(2, state());
    }

    @Test
    public void profileAndStatsRoundTripThroughTheDatabase() throws Exception {
        PlayerProfile profile = new PlayerProfile("Ann", "FR");
        profile.setA("7");
        profile.setP("f");
        profile.setiId("install-1");
        Task<Void> written = root.child("U").child("ann").updateChildren(profile.toMap());
        Flow.until(written::isComplete);
        PlayerProfile read = Flow.read(root.child("U").child("ann"), PlayerProfile.class);
        assertEquals("Ann", read.getN());
        assertEquals("FR", read.getC());
        assertEquals("7", read.getA());
        assertEquals("f", read.getP());
        assertEquals("install-1", Flow.read(root.child("U").child("ann").child("iid"), String.class));

        // As MainActivity uploads the stats: level, experience and the per-mode stats.
        ModeStats vsComputer = new ModeStats();
        vsComputer.setP(12);
        vsComputer.setW(5);
        vsComputer.setBs(140);
        Map<String, Object> map = new HashMap<>();
        map.put("l", 3);
        map.put("xp", 250);
        map.put("cm", vsComputer);
        map.put("o", 1);
        Task<Void> uploaded = root.child("S").child("ann").updateChildren(map);
        Flow.until(uploaded::isComplete);
        UserStats stats = Flow.read(root.child("S").child("ann"), UserStats.class);
        assertEquals(3, stats.getL());
        assertEquals(250, stats.getXp());
        assertEquals(1, stats.getO());
        assertEquals(12, stats.getCm().getP());
        assertEquals(5, stats.getCm().getW());
        assertEquals(140, stats.getCm().getBs());
        assertEquals(null, stats.getMm());
    }

    @Test
    public void settingsProfileAndStatsPersistAcrossARestart() {
        PreferenceStore store = PreferenceStore.getInstance();
        store.setSoundState(false);
        store.setMusicState(true);
        store.setSpeedState(2);
        store.setHandCountState(10);
        store.setStackingEnabled(true);
        store.setPlayerName(0, "Ann");
        PlayerProfile profile = new PlayerProfile("Ann", "FR");
        store.saveUser(profile);
        UserStats stats = new UserStats();
        stats.setXp(90);
        store.saveUserStats(stats);

        store.clearInstance();
        PreferenceStore again = PreferenceStore.getInstance();
        assertFalse(again.isSoundState());
        assertTrue(again.isMusicState());
        assertEquals(2, again.getSpeedState());
        assertEquals(10, again.getHandCountState());
        assertTrue(again.isStackingEnabled());
        assertEquals("Ann", again.getPlayerName(0));
        assertEquals("FR", again.getUser().getC());
        assertTrue(again.isRestoredName());
        assertEquals(90, again.getUserStats().getXp());
    }
}

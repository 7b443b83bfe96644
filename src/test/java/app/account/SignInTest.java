package app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Context;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import app.model.PlayerProfile;

/** Sign-in as MainActivity drives LoginManager: as a guest, then with Facebook. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final FirebaseAuth auth = FirebaseAuth.getInstance();
    private final DatabaseReference root = FirebaseDatabase.getInstance().getReference();

    /** The app's singletons outlive a test's application: start each test on its own. */
    @Before
    public void freshStart() {
        PreferenceStore.getInstance().clearInstance();
        LoginManager.getInstance().clearInstance();
    }

    private PlayerProfile signInAsGuest() throws Exception {
        Flow.Result result = new Flow.Result();
        LoginManager.getInstance().signInAnonymously(context, auth, root, result);
        Flow.until(result::arrived);
        assertFalse(result.failed);
        return result.profile;
    }

    /** The Facebook login of the activity, then what MainActivity does with its token. */
    private PlayerProfile signInWithFacebook() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Flow.Result result = new Flow.Result();
        LoginManager.getInstance().requestPermissions(activity, CallbackManager.Factory.create(),
                Arrays.asList("public_profile", "user_friends"), new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult login) {
                        LoginManager.getInstance().signIn(context, auth, root,
                                FacebookAuthProvider.getCredential(login.getAccessToken().getToken()), result);
                    }

                    @Override
                    public void onCancel() {
                        result.failed = true;
                    }

                    @Override
                    public void onError(FacebookException error) {
                        result.failed = true;
                    }
                });
        Flow.until(result::arrived);
        assertFalse(result.failed);
        return result.profile;
    }

    @Test
    public void guestSignInWritesTheProfileAndTheNextStartRestoresIt() throws Exception {
        PlayerProfile guest = signInAsGuest();
        String uid = auth.getCurrentUser().getUid();
        assertEquals("f", guest.getP());
        assertEquals(Integer.toString(PreferenceStore.getInstance().getImageNo(0)), guest.getA());
        assertEquals(guest.getN(), Flow.read(root.child("U").child(uid), PlayerProfile.class).getN());

        // The next start: the app's singletons are built again over what was kept.
        LoginManager.getInstance().clearInstance();
        PreferenceStore.getInstance().clearInstance();
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        assertEquals(uid, user.getUid());
        assertEquals(4, LoginManager.getInstance().getLoginState(user));
        Flow.Result restored = new Flow.Result();
        LoginManager.getInstance().createUserFromAuth(context, root, user, restored);
        Flow.until(restored::arrived);
        assertEquals(guest.getN(), restored.profile.getN());
        assertEquals(guest.getA(), restored.profile.getA());
    }

    @Test
    public void facebookSignInLinksTheGuestAndTakesTheFacebookName() throws Exception {
        signInAsGuest();
        String uid = auth.getCurrentUser().getUid();
        PlayerProfile profile = signInWithFacebook();

        assertEquals(uid, auth.getCurrentUser().getUid());
        assertEquals("fb", profile.getP());
        assertEquals("fb_" + AccessToken.getCurrentAccessToken().getUserId(), profile.getA());
        assertEquals(auth.getCurrentUser().getDisplayName(), profile.getN());
        assertEquals("fb", Flow.read(root.child("U").child(uid), PlayerProfile.class).getP());
        assertEquals(5, LoginManager.getInstance().getLoginState(auth.getCurrentUser()));
    }

    @Test
    public void aFacebookAccountLinkedElsewhereSignsInAsItsOwner() throws Exception {
        signInAsGuest();
        signInWithFacebook();
        String owner = auth.getCurrentUser().getUid();

        auth.signOut();
        signInAsGuest();
        assertNotEquals(owner, auth.getCurrentUser().getUid());
        PlayerProfile profile = signInWithFacebook();

        assertEquals(owner, auth.getCurrentUser().getUid());
        assertNotNull(profile);
        assertEquals("fb", profile.getP());
    }
}

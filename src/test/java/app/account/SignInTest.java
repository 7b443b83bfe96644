/*
 * Checks that signing in with a Facebook credential already linked to another user switches the
 * current user to that owner. The test signs in as a guest and links Facebook, then signs out. It
 * starts a second guest and repeats the Facebook login, expecting the first user's uid and a
 * profile marked "fb". Flow drives each asynchronous step, and Flow.Result carries the outcome.
 */
package app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Context;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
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

import java.util.Arrays;

import app.model.PlayerProfile;

/** A Facebook account already linked to another user: LoginManager signs in as its owner. */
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
        // A reported failure fails the test at this step.
        assertFalse(result.failed);
        return result.profile;
    }

    /** The Facebook login of the activity, then what MainActivity does with its token. */
    private PlayerProfile signInWithFacebook() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Flow.Result result = new Flow.Result();
        // Cancel and error mark the result failed, so the wait below ends instead of running out
        // its rounds.
        LoginManager.getInstance().requestPermissions(activity, CallbackManager.Factory.create(),
                Arrays.asList("public_profile", "user_friends"), new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult login) {
                        // The credential is built from this login's token and passed the same
                        // Result, so the wait covers both the Facebook login and the Firebase
                        // sign-in.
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
    public void aFacebookAccountLinkedElsewhereSignsInAsItsOwner() throws Exception {
        signInAsGuest();
        signInWithFacebook();
        // The uid after the first Facebook login is kept as the owner of that Facebook account.
        String owner = auth.getCurrentUser().getUid();

        auth.signOut();
        signInAsGuest();
        // The new guest must be a distinct user, or the final uid check would prove nothing.
        assertNotEquals(owner, auth.getCurrentUser().getUid());
        PlayerProfile profile = signInWithFacebook();

        assertEquals(owner, auth.getCurrentUser().getUid());
        assertNotNull(profile);
        // The returned profile carries "fb" from getP for an account reached through Facebook.
        assertEquals("fb", profile.getP());
    }
}

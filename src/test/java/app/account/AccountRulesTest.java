/*
 * Walks one account through the login states that LoginManager.getLoginState reports for the
 * current user. The states are: no user; a guest with and without a stored profile; a Facebook
 * token not yet linked; the linked account; and that account with the profile or the token
 * dropped. Each step waits on Flow for the asynchronous result before reading the state. The
 * asserted numbers fix the code for each situation.
 */
package app.account;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;

import com.facebook.AccessToken;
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

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final FirebaseAuth auth = FirebaseAuth.getInstance();
    private final DatabaseReference root = FirebaseDatabase.getInstance().getReference();

    /** The app's singletons outlive a test's application: start each test on its own. */
    @Before
    public void freshStart() {
        // Without this, a profile or login left by an earlier test would change the state numbers
        // asserted below.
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
        // A guest with its profile saved gives 4; once the stored user is set to null, the same
        // guest gives 6.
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
        // The state becomes 7 once a Facebook token exists while the user is still the guest,
        // before any credential is linked.
        Flow.until(() -> login[0] != null);
        assertEquals(7, state());

        Flow.Result linked = new Flow.Result();
        LoginManager.getInstance().signIn(context, auth, root,
                FacebookAuthProvider.getCredential(login[0].getAccessToken().getToken()), linked);
        Flow.until(linked::arrived);
        // Signing in with the Facebook credential gives 5. Dropping the stored profile then gives
        // 3, and clearing the Facebook token as well gives 2.
        assertEquals(5, state());
        PreferenceStore.getInstance().saveUser(null);
        assertEquals(3, state());
        AccessToken.setCurrentAccessToken(null);
        assertEquals(2, state());
    }
}

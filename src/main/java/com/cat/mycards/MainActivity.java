/*
 * Runs the card game from one activity that owns the app-wide services: the AdMob banner and
 * interstitial, Play Billing for the ad-removal subscription, Firebase auth, realtime database,
 * remote config, messaging and dynamic links, and the Facebook callback manager. Screens are
 * fragments opened through FragmentNavigator. Back presses, incoming invites, friend-online
 * banners and challenge launches read the name of the top back-stack entry and look the fragment
 * up under that same tag. Invites that arrive before the user can act are parked in pendingInvite
 * or pendingParams and replayed after login or once the splash flow is done. Player stats live in
 * PreferenceStore and are pushed to the database whenever a dirty flag is set, while LoginCallback
 * resets per-user state after a login and then chains sign-ins to the extra servers listed in
 * remote config.
 */
package com.cat.mycards;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ParseException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.pm.PackageInfoCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.ChallengeAdapter;

import com.google.firebase.appindexing.FirebaseUserActions;
import com.google.firebase.appindexing.Action;

import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.BillingClientStateListener;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.cat.mycards.game.GameSnapshot;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Query;
import com.google.firebase.database.Transaction;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import app.dialog.ReviewDialog;
import app.dialog.HowToPlayFragment;
import app.dialog.LocalRulesDialog;
import app.dialog.LoginBlockedDialog;
import app.dialog.MessageDialog;
import app.dialog.PlayerInfoDialog;
import app.dialog.RatingDialog;
import app.dialog.RoomCodeDialog;
import app.dialog.SavedRoomDialog;
import app.dialog.SettingsDialog;
import app.dialog.TwoButtonDialog;

import com.badlogic.gdx.backends.android.AndroidFragmentApplication;

import com.google.firebase.appindexing.builders.Actions;

import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

import app.model.ChallengeRequest;
import app.model.GameConfig;
import app.model.ModeStats;
import app.model.PlayerProfile;
import app.model.UserStats;

import net.ResponseCallback;
import net.TokenCache;

import app.screen.ChallengeRoomFragment;
import app.screen.SinglePlayerFragment;
import app.screen.SinglePlayerFragment2;
import app.screen.ExitFragment;
import app.screen.FragmentNavigator;
import app.screen.GameFragment;
import app.screen.GameOverFragment;
import app.screen.HomeFragment;
import app.screen.MultiPlayerFragment;
import app.screen.SplashFragment;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.AccessToken;

import startup.StartupTask;

import util.ActivityHolder;
import app.account.AdClosedListener;
import app.account.AvatarLoader;
import util.ChallengeItem;
import util.ConfigListener;
import util.ConnectionMonitor;
import util.DebugLog;
import app.account.GameCallback;
import app.account.LoginListener;
import app.account.LoginManager;
import app.account.MapListener;
import app.account.PlayerInfo;
import app.account.PreferenceStore;
import app.account.ProgressCallback;
import util.SavedAccount;
import app.account.ServerTimeSync;
import app.account.ShareCallback;
import app.account.ShareUtils;
import app.account.SoundManager;
import app.account.ToastHelper;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements AndroidFragmentApplication.Callbacks so libGDX game fragments can be hosted here;
 * exit() is the callback that interface requires.
 */
public class MainActivity extends AppCompatActivity implements AndroidFragmentApplication.Callbacks {

    /**
     * Single shared progress spinner. showProgressDialog dismisses the previous one before
     * creating a new one, and dismissProgressDialog drops the reference so a second dismiss does
     * nothing.
     */
    private ProgressDialog progressDialog;
    private FirebaseAuth auth;
    private DatabaseReference database;
    private FirebaseAnalytics analytics;
    private FirebaseRemoteConfig remoteConfig;
    /**
     * Facebook SDK callback manager, created in onCreate. onActivityResult hands every result to
     * it first, which is how a login outcome reaches FacebookLoginCallback or a caller's own
     * callback.
     */
    private CallbackManager authManager;
    /**
     * Screen-level listener installed through setLoginCallback. LoginCallback forwards failures to
     * it and runs the post-login sequence only while it is set, so a login with no registered
     * screen finishes without any of that follow-up work.
     */
    private LoginListener loginCallback;
    /**
     * Receives percentages from syncServerAccounts while extra-server sign-ins progress; it may be
     * null, in which case reporting is skipped.
     */
    private ProgressCallback progressListener;
    private FrameLayout animationContainer;
    private ChallengeAdapter challengeAdapter;
    /**
     * Friend-online banner: the parent view plus the avatar, message and button that
     * showFriendChallenge fills in and hideOverlayTask hides again.
     */
    private View friendChallengeParent;
    private ImageView hostAvatar;
    private TextView challengeMessage;
    private Button acceptButton;
    /**
     * Created only when PreferenceStore reports its data is not loaded yet; onStop cancels and
     * releases it if it exists.
     */
    private StartupTask startupTask;
    /**
     * Set once the blocking update dialog is shown and written to the instance state, so a
     * recreated activity shows the dialog again instead of letting the user in.
     */
    private boolean showingAppBlockDialog;
    /**
     * confVersion from the last remote config activation. It is compared with the stored version
     * to decide whether the cached game config is stale, and stored alongside the config that
     * loadConfig fetches.
     */
    private long configVersion;
    /**
     * Room invite from a dynamic link as {roomId, roomFee}. It is parked here while the splash
     * screen is up or the user is not logged in; joinPendingInvite consumes it, and LoginCallback
     * replays it after a successful login.
     */
    private String[] pendingInvite;
    /**
     * Splash hand-off for remote config: whichever of setReadyCallback and ConfigFetchListener
     * runs second triggers onConsent, with isReady recording that the fetch finished first.
     */
    private SplashFragment.ConsentCallback readyCallback;
    private boolean isReady;
    /**
     * Single slot for a push or realtime challenge invite, keyed sName, sAvatar, entryFee (Long),
     * roomId and first_open (Boolean). A newer invite replaces an older one, and
     * showPendingChallenge casts the values back to these types.
     */
    private Map<String, Object> pendingParams;
    private TwoButtonDialog updateDialog;
    /**
     * The query currently watching the user's iid value and the user id it was registered for;
     * removeLoginStatusListener needs both before it detaches anything.
     */
    private Query loginStatusQuery;
    private String watchedUserId;
    private String blockMessage;
    private LoginBlockedDialog loginBlockedDialog;
    private MessageDialog welcomeDialog;
    private RoomCodeDialog roomCodeDialog;
    private SavedRoomDialog savedRoomDialog;
    private RatingDialog ratingDialog;
    private ReviewDialog facebookShareDialog;
    private TwoButtonDialog shareDialog;
    private HowToPlayFragment howToPlayDialog;
    private SettingsDialog settingsDialog;
    private LocalRulesDialog infoDialog;
    private PlayerInfoDialog playerInfoDialog;
    /**
     * Loaded interstitial ready to show; null while loading, after a failed load, or after a shown
     * ad was dismissed.
     */
    private InterstitialAd interstitialAd;
    private AdView adView;
    private BillingClient billingClient;

    /**
     * One shared instance, so removeCallbacks in showFriendChallenge can cancel a hide that was
     * scheduled for an earlier banner.
     */
    private final Runnable hideOverlayTask = new HideChallengeRunnable();

    /**
     * Merges a ModeStats snapshot into the locally stored UserStats through setMm, creating empty
     * stats first when none are stored; a null snapshot or a cancelled read leaves the store
     * unchanged.
     */
    private final ValueEventListener statsListener = new ValueEventListener() {
        @Override
        public void onCancelled(DatabaseError error) {
        }

        @Override
        public void onDataChange(DataSnapshot snapshot) {
            if (snapshot.getValue() != null) {
                ModeStats updated = snapshot.getValue(ModeStats.class);
                if (updated != null) {
                    UserStats currentStats = PreferenceStore.getInstance().getUserStats();
                    if (currentStats == null) currentStats = new UserStats();
                    currentStats.setMm(updated);
                    PreferenceStore.getInstance().saveUserStats(currentStats);
                }
            }
        }
    };

    /**
     * Activity-wide login listener passed to the LoginManager sign-ins started from this activity.
     */
    private final LoginListener loginResultCallback = new LoginCallback(this);
    private final PurchasesUpdatedListener purchaseListener = (result, list) -> onPurchasesUpdated(result, list);

    /** Receives invites and friend status updates. */
    private final GameCallback invitationListener = new GameCallback() {
        @Override
        public void onInviteReceived(String roomId, String senderName, String senderAvatar, String entryFee) {
            // The work goes through runOnUiThread because the handlers touch views and the
            // fragment manager.
            Log.d("###", "invited received inside activity");
            runOnUiThread(() -> handleInvite(entryFee, roomId, senderName, senderAvatar));
        }

        @Override
        public void onFriendStatusReceived(String friendId, String friendName, String friendAvatar) {
            Log.d("###", "friend's status received inside activity");
            runOnUiThread(() -> handleStatus(friendName, friendAvatar, friendId));
        }

        // A banner is shown only when the friend-status setting is on in PreferenceStore.
        private void handleStatus(String friendName, String friendAvatar, String friendId) {
            if (getBaseContext() != null && PreferenceStore.getInstance().isFriendStatus()) {
                showFriendStatus(friendName, friendAvatar, friendId);
            }
        }

        // Needs both a non-empty fee and a room id. The fee arrives as text and is parsed, so
        // "500" becomes 500. firstOpen is false, so the invite lands in the challenge list rather
        // than opening the room directly.
        private void handleInvite(String entryFee, String roomId, String senderName, String senderAvatar) {
            if (getBaseContext() == null) return;
            if (entryFee != null && !entryFee.isEmpty()) {
                if (roomId != null && !roomId.isEmpty()) {
                    handleChallengeInvite(senderName, senderAvatar, Long.parseLong(entryFee), roomId, false);
                }
            }
        }
    };

    /**
     * Watches the installation id stored under the user's U node, as registered by
     * watchLoginStatus. A present value is compared with this device's installation id; an absent
     * one makes this device write its own id.
     */
    private final ValueEventListener loginStatusListener = new ValueEventListener() {
        @Override
        public void onCancelled(DatabaseError error) {
        }

        @Override
        public void onDataChange(DataSnapshot snapshot) {
            if (snapshot.getValue() != null) {
                String checkId = snapshot.getValue(String.class);
                if (checkId == null) return;
                FirebaseInstallations.getInstance().getId().addOnCompleteListener(task -> checkInstallation(checkId, task));
            } else if (getCurrentUserId() != null && !getCurrentUserId().isEmpty()) {
                syncInstallationId();
            }
        }

        // A failed installation-id lookup leaves the blocked dialog as it is. Matching ids mean
        // this device is the registered one, so an open blocked dialog is closed; different ids
        // show the non-cancelable blocked dialog.
        private void checkInstallation(String checkId, Task<String> task) {
            if (!task.isSuccessful()) {
                return;
            }

            // Another installation signed in with this account when the ids differ
            if (checkId.equals(task.getResult())) {
                dismissLoginBlockedDialog();
            } else {
                showLoginBlockedDialog();
            }
        }
    };

    /**
     * Set from the Play Billing purchase query; when true, displayInterstitial skips the ad and
     * hideAdsIfRemoved tears down the banner.
     */
    private boolean adsRemoved = false;

    /**
     * Passed to queryPurchasesAsync once the billing connection set up in onCreate reports
     * success.
     */
    PurchasesResponseListener purchaseUpdateListener = (result, list) -> onPurchasesQueried(result, list);

    /**
     * Dismisses the dialog only if it is showing but drops the reference either way, so the next
     * showRoomCodeDialog builds a fresh instance; several other dismiss methods here follow the
     * same pattern.
     */
    private void dismissRoomCodeDialog(){
        if(roomCodeDialog!=null) {
            if (roomCodeDialog.isShowing()) {
                roomCodeDialog.dismiss();
            }
            roomCodeDialog = null;
        }
    }

    /**
     * Signs in to the extra server identified by userId using the token JSON from
     * requestServerLogin; onServerLogin records the account and continues the chain.
     */
    private void loginWithServer(JSONObject jsonData, String userId, LoginListener callback) {
        Log.e("###","current userId : "+getCurrentUserId());
        ShareUtils.signInWithToken(this, jsonData, userId,
                task -> onServerLogin(userId, jsonData, callback, task));
    }

    /**
     * Loads asynchronously. The field is filled on success and cleared on failure, so
     * ensureInterstitialLoaded tries again the next time an ad is dismissed.
     */
    private void loadInterstitialAd() {
        InterstitialAd.load(
                this,
                "ca-app-pub-0000000000000000/0000000000",
                new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd ad) {
                        interstitialAd = ad;
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        interstitialAd = null;
                    }
                }
        );
    }

    /**
     * Applies an online status that was requested while nobody was signed in. The pending flag is
     * cleared only once a user id exists, so the request survives until LoginCallback calls this
     * again after login.
     */
    private void updateOnlineStatusIfLogged(){
        if(PreferenceStore.getInstance().isOnlineStatusPending()){

            if(getCurrentUserId()!=null) {
                PreferenceStore.getInstance().setOnlineStatusPending(false);
                setOnlineStatus(1);
            }
        }
    }

    /**
     * Called from onStop. A multiplayer screen on top is switched to its result view; for any
     * other top screen, or an empty stack, onNavigateBack is called with 3.
     */
    private void onBackStackExit(){
        FragmentManager fragmentManager = getSupportFragmentManager();
        if(fragmentManager.getBackStackEntryCount() >0)
        {
            String name = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount()-1).getName();
            if(name.equals("multiPlayerScreen")){
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(name);
                if (fragment instanceof MultiPlayerFragment){
                    ((MultiPlayerFragment) fragment).showResultScreen();
                }
            }else{
                onNavigateBack(3,true);
            }
        }else{
            onNavigateBack(3,true);
        }
    }

    private void dismissLoginBlockedDialog(){
        if(loginBlockedDialog!=null) {
            if (loginBlockedDialog.isShowing()) {
                loginBlockedDialog.dismiss();
            }
            loginBlockedDialog=null;
        }
    }

    /**
     * The progress dialog is closed before the stats check so the spinner does not stay up when
     * the room cannot be opened; without stored stats the code is ignored.
     */
    private void openRoomFromCode(String roomCode){

        dismissProgressDialog();

        if(PreferenceStore.getInstance().getUserStats() == null){
            return; // Won't work if there is no stats
        }

        openChallengeRoom(roomCode);
    }

    /**
     * The user id is captured before the asynchronous installation-id lookup, so the write goes to
     * the account that asked even if auth changes meanwhile. If the lookup fails the map stays
     * empty and the update writes nothing.
     */
    private void syncInstallationId(){

        if(getCurrentUserId() != null && !getCurrentUserId().isEmpty()) {

            Map<String,Object> updatePropertyMap = new HashMap<>();

            String userId = getCurrentUserId();
            FirebaseInstallations.getInstance().getId().addOnCompleteListener(task -> {
                putInstallationId(updatePropertyMap, task);
                database.child("U").child(userId).updateChildren(updatePropertyMap);
            });
        }
    }

    /**
     * Failures are only printed; a successful lookup with no link arrives as null data and is
     * handled in onDynamicLinkFound.
     */
    private void handleDynamicLink(Intent intent) {
        FirebaseDynamicLinks.getInstance().getDynamicLink(intent)
                .addOnSuccessListener(this, pendingDynamicLinkData -> onDynamicLinkFound(pendingDynamicLinkData))
                .addOnFailureListener(this, Throwable::printStackTrace);
    }

    /**
     * Run from onStart and after login: a multiplayer screen on top switches back to its game
     * view, while any other state calls onNavigateBack with 1.
     */
    public void refreshCurrentScreen(){

        FragmentManager fragmentManager = getSupportFragmentManager();
        if(fragmentManager.getBackStackEntryCount() >0)
        {
            String name = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount()-1).getName();
            if(name.equals("multiPlayerScreen")){
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(name);

                if (fragment instanceof MultiPlayerFragment){
                    ((MultiPlayerFragment) fragment).showGameScreen();
                }

            }else{
                onNavigateBack(1,true);
            }
        }else{
            onNavigateBack(1,true);
        }

    }

    /**
     * These defaults apply until a fetch is activated: confVersion 1, an empty asi so
     * syncServerAccounts finds no extra servers, and an empty min_supported_version, which
     * ConfigFetchListener skips.
     */
    private void setRemoteConfigDefaults() {
        Map<String, Object> defaults = new HashMap<>();
        defaults.put("confVersion", 1L);
        defaults.put("asi", "");
        defaults.put("min_supported_version", "");
        defaults.put("use_old_card_v42",true);
        remoteConfig.setDefaultsAsync(defaults);
    }

    private void dismissSavedRoomDialog() {
        if (savedRoomDialog != null) {
            if (savedRoomDialog.isShowing()) {
                savedRoomDialog.dismiss();
            }
            savedRoomDialog = null;
        }
    }

    /**
     * The top fragment is found by using the top entry's name as its tag, so it is reached only
     * when the screen was added under that same tag; the home screen then marks the friend as
     * invited.
     */
    private void notifyHomeOfChallenge(String friendId) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            Fragment fragment = fragmentManager.findFragmentByTag(fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName());
            if (fragment instanceof HomeFragment) {
                ((HomeFragment) fragment).setInviteStatus(friendId);
            }
        }
    }

    /**
     * Overwrites any invite saved earlier; entryFee and firstOpen are autoboxed to Long and
     * Boolean, matching the casts in showPendingChallenge.
     */
    private void savePendingParams(String senderName, String senderAvatar, long entryFee, String roomId, boolean firstOpen) {
        (pendingParams = new HashMap<>()).put("sName", senderName);
        pendingParams.put("sAvatar", senderAvatar);
        pendingParams.put("entryFee", entryFee);
        pendingParams.put("roomId", roomId);
        pendingParams.put("first_open", firstOpen);
    }

    /**
     * Uploads only when the dirty flag is set. onStatsUploaded clears the flag only after a
     * successful write, so a failed upload is repeated on the next call from onCreate, onStop or
     * updateMultiplayerStats.
     */
    private void uploadStats() {
        if (PreferenceStore.getInstance().isStatsUpdateAvailable()) {
            UserStats stats = PreferenceStore.getInstance().getUserStats();
            if (stats != null && getCurrentUserId() != null && getDatabase() != null) {
                Map<String, Object> map = new HashMap<>();
                map.put("l", stats.getL());
                map.put("xp", stats.getXp());
                map.put("cm", stats.getCm());
                map.put("mm", stats.getMm());
                getDatabase().child("S").child(getCurrentUserId()).updateChildren(map).addOnCompleteListener(task -> onStatsUploaded(task));
            }
        }
    }

    private void dismissUpdateDialog() {
        if (updateDialog != null) {
            if (updateDialog.isShowing()) {
                updateDialog.dismiss();
            }
            updateDialog = null;
        }
    }

    /**
     * The version name is stored locally in UserStats before the server write, creating empty
     * stats if none exist; a failed write is only logged.
     */
    private void uploadAppVersion() {
        if (getCurrentUserId() != null && getDatabase() != null) {
            String version = ShareUtils.getVersionName(this);
            if (version != null && !version.isEmpty()) {
                Map<String, Object> map = new HashMap<>();
                map.put("v", version);
                UserStats stats = PreferenceStore.getInstance().getUserStats();
                if (stats == null) {
                    stats = new UserStats();
                }
                stats.setV(version);
                PreferenceStore.getInstance().saveUserStats(stats);
                getDatabase().child("S").child(getCurrentUserId()).updateChildren(map).addOnCompleteListener(task -> onVersionUploaded(task));
            }
        }
    }

    /**
     * Decides what to do with a dynamic-link invite from the top of the back stack. Empty stack or
     * splash screen: the invite is parked for later. Multiplayer screen: it is joined only when it
     * names a different room than the one open, so a link to the current room is ignored. Any
     * other screen: it is parked and joined at once. A null room id or fee drops it.
     */
    private void queueInvite(String roomId, String roomFee) {
        if (roomId != null && roomFee != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            if (fragmentManager.getBackStackEntryCount() > 0) {
                String name = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName();
                if ("splashScreen".equals(name)) {
                    pendingInvite = new String[]{roomId, roomFee};
                    return;
                }
                if (getApplication() != null && getBaseContext() != null) {
                    if (name.equals("multiPlayerScreen")) {
                        Fragment fragment = fragmentManager.findFragmentByTag("multiPlayerScreen");
                        if (fragment instanceof MultiPlayerFragment && !roomId.equals(((MultiPlayerFragment) fragment).getRoomCode())) {
                            pendingInvite = new String[]{roomId, roomFee};
                            joinPendingInvite();
                        }
                        return;
                    }
                    pendingInvite = new String[]{roomId, roomFee};
                    joinPendingInvite();
                }
                return;
            }
            pendingInvite = new String[]{roomId, roomFee};
        }
    }

    /**
     * One-shot read of the user's S node. A non-null result replaces the local stats wholesale,
     * while an empty node or a cancelled read keeps what is stored.
     */
    private void loadStats() {
        if (getCurrentUserId() != null && !getCurrentUserId().isEmpty()) {
            getDatabase().child("S").child(getCurrentUserId()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onCancelled(DatabaseError error) {
                }

                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    if (snapshot.getValue() != null) {
                        UserStats stats = snapshot.getValue(UserStats.class);
                        if (stats != null) {
                            PreferenceStore.getInstance().saveUserStats(stats);
                        }
                    }
                }
            });
        }
    }

    /**
     * Requests a new interstitial only when none is held, so an ad that is already loaded is not
     * replaced.
     */
    private void ensureInterstitialLoaded() {
        if (interstitialAd == null) {
            loadInterstitialAd();
        }
    }

    /**
     * Clears the stored info of each saved extra-server account and then the id list itself. Ids
     * are trimmed, so "a, b" clears "a" and "b". Used when a new login resets per-user state.
     */
    private void clearSavedAccounts() {
        String ids = PreferenceStore.getInstance().getSavedApps();
        if (ids != null && !ids.isEmpty()) {
            String[] parts = ids.split(",");
            if (parts.length > 0) {
                for (String id : parts) {
                    if (!id.trim().isEmpty() && PreferenceStore.getInstance().getAppInfo(id.trim()) != null) {
                        PreferenceStore.getInstance().setAppInfo(id.trim(), null);
                    }
                }
                PreferenceStore.getInstance().setSavedApps(null);
            }
        }
    }

    private Activity getHostActivity() {
        return this;
    }

    /**
     * Builds key=value pairs joined by & and then URL-encodes the whole string, separators
     * included: roomId=abc and roomFee=50 become roomId%3Dabc%26roomFee%3D50, with pair order
     * following the HashMap. onDynamicLinkFound decodes the full link before parsing, which undoes
     * this. API 33 and up use the Charset overload; older releases use the charset-name overload
     * that declares the checked exception.
     */
    private String buildQuery(HashMap<String, Object> params) throws UnsupportedEncodingException {
        StringBuilder builder = new StringBuilder();
        if (!params.isEmpty()) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (builder.length() > 0) {
                    builder.append("&");
                }
                builder.append(String.format("%1s=%2s", entry.getKey(), entry.getValue().toString()));
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return URLEncoder.encode(builder.toString(), StandardCharsets.UTF_8);
        }
        return URLEncoder.encode(builder.toString(), "UTF-8");
    }

    private void loadConfigIfMissing() {
        if (PreferenceStore.getInstance().getConfig() == null) {
            loadConfig(null);
        }
    }

    /**
     * Splits the URL query on & into an ordered map from key to all of its values. Keys and values
     * are URL-decoded; a pair with no = (or starting with =) keeps its raw text as the key with a
     * null value. For example roomId=abc&x&roomId=def&f= gives {roomId=[abc, def], x=[null],
     * f=[null]}.
     */
    public static Map<String, List<String>> parseQuery(URL url) throws UnsupportedEncodingException {
        Map<String, List<String>> params = new LinkedHashMap<>();
        for (String pair : url.getQuery().split("&")) {
            int index = pair.indexOf("=");
            String key;
            if (index > 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    key = URLDecoder.decode(pair.substring(0, index), StandardCharsets.UTF_8);
                } else {
                    key = URLDecoder.decode(pair.substring(0, index), "UTF-8");
                }
            } else {
                key = pair;
            }
            if (!params.containsKey(key)) {
                params.put(key, new LinkedList<>());
            }
            String value;
            // ++index moves past the = before the length test, so a pair ending in = has no value:
            // for "f=", index becomes 2 and 2 > 2 is false.
            if (index > 0 && pair.length() > ++index) {
                String encoded = pair.substring(index);
                value = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                        ? URLDecoder.decode(encoded, StandardCharsets.UTF_8)
                        : URLDecoder.decode(encoded, "UTF-8");
            } else {
                value = null;
            }
            List<String> values = params.get(key);
            Objects.requireNonNull(values);
            values.add(value);
        }
        return params;
    }

    /**
     * The registered flag is cleared before the write and set again only by onTokenSaved, so a
     * failed or skipped write (no user or database yet) leaves it false and onCreate sends the
     * token again on the next launch. The token is written as T/<uid> through updateChildren on T.
     */
    private void saveFcmToken(String token) {
        if (token != null && !token.isEmpty()) {
            PreferenceStore.getInstance().setGcmIdRegistered(false);
            PreferenceStore.getInstance().setFcmId(token);
            if (getCurrentUserId() != null && database != null) {
                Map<String, Object> map = new HashMap<>();
                map.put(getCurrentUserId(), token);
                DebugLog.write(getBaseContext(), "Sending:\n" + new Gson().toJson(map) + "\n\n", false);
                database.child("T").updateChildren(map).addOnCompleteListener(task -> onTokenSaved(task));
            }
        }
    }

    /**
     * Banners are suppressed while the multiplayer or splash screen is on top, while the activity
     * is finishing, and when the back stack is empty.
     */
    private void showFriendStatus(String friendName, String friendAvatar, String friendId) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            String name = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName();
            if (getApplication() != null && getBaseContext() != null && !isFinishing()
                    && !name.equals("multiPlayerScreen") && !name.equals("splashScreen")) {
                showFriendChallenge(friendName, friendAvatar, friendId);
            }
        }
    }

    /**
     * The type extra defaults to 2, so only an explicit type 1 is treated as a challenge invite.
     * Dynamic links are checked for every non-null intent, with or without that extra.
     */
    private void handleIntent(Intent intent, boolean firstOpen) {
        if (intent != null) {
            if (intent.hasExtra("type")) {
                int type = intent.getIntExtra("type", 2);
                String senderName = intent.getStringExtra("sName");
                String senderAvatar = intent.getStringExtra("sAvatar");
                long entryFee = intent.getLongExtra("entryFee", 0L);
                String roomId = intent.getStringExtra("roomId");
                Log.d("###", "on new intent \nreceived name: " + senderName + ", avatar: " + senderAvatar);
                if (type == 1) {
                    handleChallengeInvite(senderName, senderAvatar, entryFee, roomId, firstOpen);
                }
            }
            handleDynamicLink(intent);
        }
    }

    private void openAboutUs() {
        FragmentNavigator.getInstance().showScreen(this, 9, true, "aboutUsScreen", null);
    }

    /**
     * Routing by top screen: the splash screen only saves the invite; any other screen except
     * multiplayer saves it and adds it to the challenge list at once; a multiplayer screen,
     * missing context or an empty stack only saves it.
     */
    private void handleChallengeInvite(String senderName, String senderAvatar, long entryFee, String roomId, boolean firstOpen) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            String name = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName();
            if (name.equals("splashScreen")) {
                savePendingParams(senderName, senderAvatar, entryFee, roomId, firstOpen);
                return;
            }
            if (getApplication() != null && getBaseContext() != null && !name.equals("multiPlayerScreen")) {
                savePendingParams(senderName, senderAvatar, entryFee, roomId, firstOpen);
                showPendingChallenge();
                return;
            }
        }
        savePendingParams(senderName, senderAvatar, entryFee, roomId, firstOpen);
    }

    /**
     * Cancels any pending hide and hides the banner before refilling it, then shows it for 5000
     * ms. The friend name is HTML-escaped before going into Html.fromHtml, so markup in a name is
     * shown as text. The accept button starts a challenge with betRoomId 0.
     */
    private void showFriendChallenge(String friendName, String friendAvatar, String friendId) {
        friendChallengeParent.removeCallbacks(hideOverlayTask);
        friendChallengeParent.setVisibility(View.GONE);
        AvatarLoader.loadAvatar(getBaseContext(), hostAvatar, friendAvatar);
        challengeMessage.setText(Html.fromHtml("<font color='#f9c61d'>" + TextUtils.htmlEncode(friendName) + "</font> " + getString(R.string.friendOnlineChallenge)));
        acceptButton.setText(R.string.challenge);
        acceptButton.setOnClickListener(view -> onAcceptChallenge(friendId, view));
        friendChallengeParent.setVisibility(View.VISIBLE);
        friendChallengeParent.postDelayed(hideOverlayTask, 5000L);
        notifyHomeOfChallenge(friendId);
    }

    /**
     * Flips 0 to 1 and any other value to 0, then refreshes the toggle in an open settings dialog;
     * without stored stats nothing changes.
     */
    private void toggleOnlineStatus() {
        UserStats stats = PreferenceStore.getInstance().getUserStats();
        if (stats != null) {
            setOnlineStatus(stats.getO() == 0 ? 1 : 0);
            SettingsDialog dialog = this.settingsDialog;
            if (dialog != null) {
                dialog.updateVisibilityToggle();
            }
        }
    }

    /**
     * Replaces any open room-code dialog. Join closes it and opens the entered code; the fee
     * handed to onJoin is not passed on.
     */
    private void showRoomCodeDialog(String roomId, String roomFee) {
        if (getApplication() != null && !isFinishing()) {
            dismissRoomCodeDialog();
            (roomCodeDialog = new RoomCodeDialog(this)).setRoomId(roomId);
            roomCodeDialog.setRoomFee(roomFee);
            roomCodeDialog.setListener(new RoomCodeDialog.Listener() {
                @Override
                public void onCopy(String code) {
                    if (getBaseContext() != null) {
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        if (clipboard != null) {
                            clipboard.setPrimaryClip(ClipData.newPlainText("Room", code));
                            ToastHelper.getInstance().showMessage("Copied successfully on clip board.", false);
                        }
                    }
                }

                @Override
                public void onClose() {
                    dismissRoomCodeDialog();
                }

                @Override
                public void onJoin(String code, String fee) {
                    dismissRoomCodeDialog();
                    openRoomFromCode(code);
                }
            });
            roomCodeDialog.show();
        }
    }

    /**
     * Compares the room's getC value with the signed-in user id; used inside leaveActiveRoom's
     * transaction.
     */
    private boolean isOwnRoom(GameSnapshot room) {
        return room != null && room.getC().equals(getCurrentUserId());
    }

    /**
     * A null callback ends quietly in both branches; a successful task without a short link is
     * reported as a failure with an "Empty uri" exception.
     */
    private static void onShareLinkCreated(ShareCallback callback, Task task) {
        Exception error;
        if (task.isSuccessful()) {
            Uri uri = ((ShortDynamicLink) task.getResult()).getShortLink();
            if (callback == null) {
                return;
            }
            if (uri != null) {
                callback.onSuccess(uri.toString());
                return;
            }
            error = new Exception("Empty uri");
        } else {
            if (callback == null) {
                return;
            }
            error = task.getException();
        }
        callback.onFailure(error);
    }

    private static void onPurchasesUpdated(BillingResult result, List list) {
    }

    /**
     * Response code 0 is BillingResponseCode.OK. Each purchase holding remove_ads overwrites
     * adsRemoved, so with several such purchases the last one in the list decides; the banner is
     * then removed if ads are off.
     */
    private void onPurchasesQueried(BillingResult result, List list) {
        if (result.getResponseCode() == 0) {
            for (Purchase purchase : (List<Purchase>) list) {
                for (String product : purchase.getProducts()) {
                    if (product.equals("remove_ads")) {
                        adsRemoved = isAdsRemovedPurchase(purchase);
                    }
                }
            }
            hideAdsIfRemoved();
        }
    }

    /**
     * Opens the purchase of "remove_ads", the subscription that onPurchasesQueried looks for.
     */
    public void purchaseRemoveAds() {
        // The product-details callback is posted to the UI thread before the billing flow is
        // launched from it.
        billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(Collections.singletonList(
                QueryProductDetailsParams.Product.newBuilder().setProductId("remove_ads").setProductType("subs").build())).build(),
                (result, list) -> runOnUiThread(() -> onProductDetails(result, list)));
    }

    /**
     * Launches only on an OK response with at least one product and a live activity, using the
     * first product and its first subscription offer token.
     */
    private void onProductDetails(BillingResult result, List<ProductDetails> list) {
        if (result.getResponseCode() == 0 && !list.isEmpty() && !isFinishing()) {
            ProductDetails product = list.get(0);
            billingClient.launchBillingFlow(this, BillingFlowParams.newBuilder().setProductDetailsParamsList(Collections.singletonList(
                    BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(product)
                            .setOfferToken(product.getSubscriptionOfferDetails().get(0).getOfferToken()).build())).build());
        }
    }

    /**
     * The dialog cannot be cancelled, so the user stays blocked until a retry makes this
     * installation the registered one: onRetryLogin rewrites the installation id, the iid listener
     * then sees matching ids and dismisses the dialog.
     */
    private void showLoginBlockedDialog() {
        dismissLoginBlockedDialog();
        (loginBlockedDialog = new LoginBlockedDialog(this)).setCancelable(false);
        loginBlockedDialog.setListener(() -> onRetryLogin());
        loginBlockedDialog.show();
    }

    /**
     * Runs as the interstitial's close callback, so the game-over screen moves on only after the
     * ad is gone.
     */
    private static void closeGameOver(Fragment fragment) {
        ((GameOverFragment) fragment).openNextScreen();
    }

    /**
     * Clears the back stack down to a base screen, closes open dialogs and then shows the
     * multiplayer screen joining roomId with challenge_mode true and challenge_action 1.
     */
    private void openChallengeRoom(String roomId) {
        if (!isFinishing()) {
            JSONObject data = new JSONObject();
            try {
                FragmentManager fragmentManager = getSupportFragmentManager();
                // Walk down the back stack to the deepest named screen, stopping early at home or splash
                String target = null;
                // target ends as the last named entry seen while scanning from the top. With home
                // or splash present the scan stops there, so for the stack splashScreen, home,
                // computer, game the target is home; a deeper screen becomes the target only when
                // neither is on the stack.
                for (int i = fragmentManager.getBackStackEntryCount() - 1; i >= 0; i--) {
                    String name = fragmentManager.getBackStackEntryAt(i).getName();
                    if (name == null || name.isEmpty()) {
                        continue;
                    }
                    target = name;
                    if (name.equals("home") || name.equals("splashScreen")) {
                        break;
                    }
                }
                if (target != null) {
                    Fragment fragment = fragmentManager.findFragmentByTag(target);
                    // home and splashScreen are popped back to but kept (flag 0); any other target
                    // is popped together with itself (POP_BACK_STACK_INCLUSIVE) after its own
                    // dialogs are closed.
                    switch (target) {
                        case "splashScreen":
                            getSupportFragmentManager().popBackStack(target, 0);
                            break;
                        case "home":
                            if (fragment instanceof HomeFragment) {
                                ((HomeFragment) fragment).resetScreen();
                            }
                            getSupportFragmentManager().popBackStack(target, 0);
                            break;
                        case "game":
                            if (fragment instanceof GameFragment) {
                                ((GameFragment) fragment).dismissAllDialogs();
                            }
                            getSupportFragmentManager().popBackStack(target, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                            break;
                        case "gameOverScreen":
                            if (fragment instanceof GameOverFragment) {
                                ((GameOverFragment) fragment).dismissDialogs();
                            }
                            getSupportFragmentManager().popBackStack(target, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                            break;
                        case "challengeModeScreen":
                            if (fragment instanceof ChallengeRoomFragment) {
                                ((ChallengeRoomFragment) fragment).closeDialog();
                            }
                            getSupportFragmentManager().popBackStack(target, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                            break;
                        case "multiPlayerScreen":
                            if (fragment instanceof MultiPlayerFragment) {
                                ((MultiPlayerFragment) fragment).clearDialogs();
                            }
                            getSupportFragmentManager().popBackStack(target, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                            break;
                        case "computer":
                            if (fragment instanceof SinglePlayerFragment) {
                                ((SinglePlayerFragment) fragment).resetMenuScreens();
                            }
                            getSupportFragmentManager().popBackStack(target, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                            break;
                        case "computerQuickGame":
                        case "computerMatch":
                            if (fragment instanceof SinglePlayerFragment2) {
                                ((SinglePlayerFragment2) fragment).dismissDialogs();
                            }
                            getSupportFragmentManager().popBackStack(target, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                            break;
                        default:
                            getSupportFragmentManager().popBackStack(target, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                            break;
                    }
                    // The activity's own dialogs are closed as well, so none stays open over the
                    // new screen.
                    dismissAllDialogs();
                }
                data.put("roomId", roomId);
                data.put("challenge_mode", true);
                data.put("challenge_action", 1);
                // Screen 4 is opened under the tag multiPlayerScreen, the name the other methods
                // here look for. A JSONException skips the navigation entirely.
                FragmentNavigator.getInstance().showScreen(this, 4, true, "multiPlayerScreen", data.toString());
                return;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void onChallengeSelected(ChallengeItem item) {
        openRoomAndClearParams(item.getRoomId());
    }

    /**
     * Same back-stack clearing as openChallengeRoom, then opens the multiplayer screen for a
     * friend challenge: challenge_action 1 rejoins the saved roomId, 0 starts fresh with
     * betRoomId, and cPId names the friend.
     */
    private void openFriendChallenge(String friendId, ChallengeRequest request, int betRoomId, String roomId, boolean rejoin) {
        if (getBaseContext() != null && !isFinishing()) {
            JSONObject data = new JSONObject();
            try {
                FragmentManager fragmentManager = getSupportFragmentManager();
                // Walk down the back stack to the deepest named screen, stopping early at home or splash
                String target = null;
                for (int i = fragmentManager.getBackStackEntryCount() - 1; i >= 0; i--) {
                    String name = fragmentManager.getBackStackEntryAt(i).getName();
                    if (name == null || name.isEmpty()) {
                        continue;
                    }
                    target = name;
                    if (name.equals("home") || name.equals("splashScreen")) {
                        break;
                    }
                }
                if (target != null) {
                    Fragment fragment = fragmentManager.findFragmentByTag(target);
                    switch (target) {
                        case "splashScreen":
                            getSupportFragmentManager().popBackStack(target, 0);
                            break;
                        case "home":
                            if (fragment instanceof HomeFragment) {
                                ((HomeFragment) fragment).resetScreen();
                            }
                            getSupportFragmentManager().popBackStack(target, 0);
                            break;
                        case "game":
                            if (fragment instanceof GameFragment) {
                                ((GameFragment) fragment).dismissAllDialogs();
                            }
                            getSupportFragmentManager().popBackStack(target, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                            break;
                        case "gameOverScreen":
                            if (fragment instanceof GameOverFragment) {
                                ((GameOverFragment) fragment).dismissDialogs();
                            }
                            getSupportFragmentManager().popBackStack(target, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                            break;
                        case "challengeModeScreen":
                            if (fragment instanceof ChallengeRoomFragment) {
                                ((ChallengeRoomFragment) fragment).closeDialog();
                            }
                            getSupportFragmentManager().popBackStack(target, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                            break;
                        case "multiPlayerScreen":
                            if (fragment instanceof MultiPlayerFragment) {
                                ((MultiPlayerFragment) fragment).clearDialogs();
                            }
                            getSupportFragmentManager().popBackStack(target, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                            break;
                        case "computer":
                            if (fragment instanceof SinglePlayerFragment) {
                                ((SinglePlayerFragment) fragment).resetMenuScreens();
                            }
                            getSupportFragmentManager().popBackStack(target, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                            break;
                        case "computerQuickGame":
                        case "computerMatch":
                            if (fragment instanceof SinglePlayerFragment2) {
                                ((SinglePlayerFragment2) fragment).dismissDialogs();
                            }
                            getSupportFragmentManager().popBackStack(target, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                            break;
                        default:
                            getSupportFragmentManager().popBackStack(target, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                            break;
                    }
                    dismissAllDialogs();
                }
                // roomId is added only when rejoining with a non-empty id; a fresh challenge
                // carries betRoomId and cPId.
                data.put("betRoomId", betRoomId);
                data.put("challenge_mode", true);
                if (rejoin && roomId != null && !roomId.isEmpty()) {
                    data.put("roomId", roomId);
                }
                data.put("challenge_action", rejoin ? 1 : 0);
                data.put("cPId", friendId);
                FragmentNavigator.getInstance().showScreen(this, 4, true, "multiPlayerScreen", data.toString());
                return;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void onTokenReceived(Task task) {
        if (!task.isSuccessful()) {
            return;
        }
        saveFcmToken((String) task.getResult());
    }

    /**
     * The full link is URL-decoded before parsing, reversing buildQuery's encoding of the whole
     * query. Both roomFee and roomId must be present, and only the first value of each is used.
     * Any exception is printed and the link ignored.
     */
    private void onDynamicLinkFound(PendingDynamicLinkData linkData) {
        Uri uri;
        if (linkData != null) {
            uri = linkData.getLink();
        } else {
            uri = null;
        }
        Log.d("###", "getInvitation: deep link found." + uri);
        if (uri != null) {
            try {
                // If the decoded URL has no query, parseQuery fails on it, and that is caught
                // below like any other failure.
                Map<String, List<String>> params = parseQuery(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                        ? new URL(URLDecoder.decode(uri.toString(), StandardCharsets.UTF_8))
                        : new URL(URLDecoder.decode(uri.toString(), "UTF-8")));
                Log.d("###", "received params : " + new Gson().toJson(params));
                if (params.containsKey("roomFee") && params.containsKey("roomId")) {
                    List<String> roomIds = params.get("roomId");
                    Objects.requireNonNull(roomIds);
                    String roomId = roomIds.get(0);
                    List<String> roomFees = params.get("roomFee");
                    Objects.requireNonNull(roomFees);
                    queueInvite(roomId, roomFees.get(0));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The profile is stored locally only after the server write succeeds, and the home screen is
     * refreshed only when it is on top.
     */
    private void onProfileSaved(PlayerProfile profile, Task task) {
        if (task.isSuccessful()) {
            PreferenceStore.getInstance().saveUser(profile);
            FragmentManager fragmentManager = getSupportFragmentManager();
            if (fragmentManager.getBackStackEntryCount() > 0) {
                String name = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName();
                if (name.equals("home")) {
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag(name);
                    if (fragment instanceof HomeFragment) {
                        ((HomeFragment) fragment).updateProfile(profile);
                    }
                }
            }
        }
    }

    /**
     * Parked invite params are cleared even when the room is not opened (no stats or no room id),
     * so the same invite is not shown again.
     */
    private void openRoomAndClearParams(String roomId) {
        if (PreferenceStore.getInstance().getUserStats() != null && roomId != null && !roomId.isEmpty()) {
            openChallengeRoom(roomId);
        }
        Map<String, Object> params = pendingParams;
        if (params != null) {
            params.clear();
            pendingParams = null;
        }
    }

    private static void onTokenSaved(Task task) {
        if (task.isSuccessful()) {
            PreferenceStore.getInstance().setGcmIdRegistered(true);
        }
    }

    /**
     * betRoomId 0 keeps the fresh-challenge path open in startChallenge, which needs a value above
     * -1.
     */
    private void onAcceptChallenge(String friendId, View view) {
        if (getBaseContext() != null) {
            startChallenge(friendId, new ChallengeRequest(), 0);
        }
    }

    /**
     * Yes rejoins the saved room. No leaves the saved room first and then starts a fresh
     * challenge, but only when betRoomId is above -1; the callers here pass 0 or 1.
     */
    private void showSavedRoomDialog(String friendId, String roomId, long roomFee, int betRoomId, ChallengeRequest request) {
        dismissSavedRoomDialog();
        (savedRoomDialog = new SavedRoomDialog(this)).setRoomId(roomId);
        savedRoomDialog.setEntryFee(roomFee);
        savedRoomDialog.setListener(new SavedRoomDialog.SavedRoomListener() {
            @Override
            public void onYes() {
                if (getBaseContext() != null) {
                    dismissSavedRoomDialog();
                    openFriendChallenge(friendId, request, betRoomId, roomId, true);
                }
            }

            @Override
            public void onNo() {
                if (getBaseContext() != null) {
                    dismissSavedRoomDialog();
                    if (betRoomId > -1) {
                        leaveActiveRoom();
                        openFriendChallenge(friendId, request, betRoomId, roomId, false);
                    }
                }
            }
        });
        savedRoomDialog.show();
    }

    /**
     * With no loaded ad, or ads removed, the listener is called at once so the caller's next step
     * still happens. The dismissal callback is attached only when there is a listener to notify.
     */
    private void displayInterstitial(AdClosedListener listener, boolean userInitiated) {
        InterstitialAd ad = this.interstitialAd;
        if (ad != null && !adsRemoved) {
            if (listener != null) {
                ad.setFullScreenContentCallback(new InterstitialDismissCallback(this, userInitiated, listener));
            }
            this.interstitialAd.show(getHostActivity());
            return;
        }
        if (listener != null) {
            listener.onAdClosed();
        }
    }

    /**
     * fetch(1800) reuses cached values younger than 30 minutes. ConfigFetchListener runs on
     * completion whether or not the fetch succeeded.
     */
    private void fetchRemoteConfig() {
        FirebaseRemoteConfig config = remoteConfig;
        if (config != null) {
            config.fetch(1800L).addOnCompleteListener(new ConfigFetchListener(this));
        }
    }

    private void onRetryTokenReceived(Task task) {
        if (!task.isSuccessful()) {
            return;
        }
        saveFcmToken((String) task.getResult());
    }

    /**
     * Retry from the blocked dialog: writes this installation's id, reloads stats and re-sends the
     * messaging token, provided a user is signed in.
     */
    private void onRetryLogin() {
        if (!isFinishing() && getBaseContext() != null && getCurrentUserId() != null && !getCurrentUserId().isEmpty()) {
            syncInstallationId();
            loadStats();
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> onRetryTokenReceived(task));
        }
    }

    /**
     * On success the account JSON is stored under serverId and serverId is appended to the comma
     * list if missing: "a,b" plus c gives "a,b,c", while "a,b" plus b stays "a,b".
     * syncServerAccounts then picks the next server without stored info, so this method and
     * requestServerLogin repeat until no listed server lacks info or a step fails. On failure the
     * login finishes with the current profile and no info is stored, so that server is tried again
     * on the next sync.
     */
    private void onServerLogin(String serverId, JSONObject jsonData, LoginListener callback, Task task) {
        if (task.isSuccessful()) {
            FirebaseUser user = ((AuthResult) task.getResult()).getUser();
            Objects.requireNonNull(user);
            Log.e("###", "current userId on new server : " + user.getUid());
            PreferenceStore.getInstance().setAppInfo(serverId, new Gson().toJson(jsonData));
            String savedIds = PreferenceStore.getInstance().getSavedApps();
            String updatedIds = serverId;
            if (savedIds != null && !savedIds.isEmpty()) {
                boolean found = false;
                for (String id : savedIds.split(",")) {
                    if (serverId.equals(id)) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    updatedIds = savedIds + "," + serverId;
                } else {
                    updatedIds = savedIds;
                }
            }
            PreferenceStore.getInstance().setSavedApps(updatedIds);
            syncServerAccounts(callback);
        } else if (callback != null) {
            callback.onLoginSuccess(PreferenceStore.getInstance().getUser());
        }
    }

    /**
     * State 1 is the optional update: Later and close are visible. State 2 hides both and the
     * dialog cannot be cancelled, leaving Update as the only choice. Update opens the store
     * without closing the dialog.
     */
    private void showUpdateDialog(int updateState) {
        if (getBaseContext() != null) {
            dismissUpdateDialog();
            (updateDialog = new TwoButtonDialog(this)).setTitleText(getString(R.string.upDateAvailable));
            updateDialog.setMessage(getString(R.string.upDateAvailableMessage));
            updateDialog.setYesText(getString(R.string.update));
            updateDialog.setNoText(getString(R.string.later));
            updateDialog.setNoBackground(ContextCompat.getDrawable(this, R.drawable.red_button_bg));
            updateDialog.setYesBackground(ContextCompat.getDrawable(this, R.drawable.green_button_bg));
            updateDialog.setCancelable(false);
            updateDialog.setNoVisible(updateState == 1);
            updateDialog.setCloseVisible(updateState == 1);
            updateDialog.setListener(new UpdateDialogListener(this));
            updateDialog.show();
        }
    }

    /**
     * A failed lookup leaves the map unchanged, so the caller's update writes nothing.
     */
    private static void putInstallationId(Map<String, Object> map, Task task) {
        if (!task.isSuccessful()) {
            return;
        }
        map.put("iid", (String) task.getResult());
    }

    /**
     * Shown when the app is disabled; it cannot be cancelled or closed, and its button opens the
     * store page.
     */
    private void showAppBlockedDialog() {
        showingAppBlockDialog = true;
        blockMessage = "New update of the app available.\nPlease update to continue";
        MessageDialog dialog = new MessageDialog(this, -1);
        dialog.setTitleText("Update Needed");
        dialog.setButtonText(getString(R.string.update));
        dialog.setCloseVisible(false);
        dialog.setCancelable(false);
        dialog.setListener(new MessageDialog.MessageListener() {
            @Override
            public void onDismiss() {
            }

            @Override
            public void onConfirm() {
                if (!MainActivity.this.isFinishing()) {
                    ShareUtils.openStorePage(MainActivity.this);
                }
            }
        });
        dialog.setMessage(blockMessage);
        dialog.show();
    }

    /**
     * A room saved from an earlier session takes precedence, and the user is asked whether to
     * rejoin it; otherwise a challenge starts only when betRoomId is above -1.
     */
    private void startChallenge(String friendId, ChallengeRequest request, int betRoomId) {
        String roomId = PreferenceStore.getInstance().getSavedRoom();
        long roomFee = PreferenceStore.getInstance().getSavedRoomFee();
        if (roomId != null && !roomId.isEmpty()) {
            showSavedRoomDialog(friendId, roomId, roomFee, betRoomId, request);
        } else if (betRoomId > -1) {
            openFriendChallenge(friendId, request, betRoomId, null, false);
        }
    }

    private static void onStatusSaved(Task task) {
    }

    /**
     * Returns 0 when no update is needed or the package info is unavailable, 1 for an optional
     * update and 2 when hard stop is set. With a minimum of "42", version code 40 gives 1 (or 2
     * with hard stop) and 42 gives 0.
     */
    private int getUpdateState() {
        String version = PreferenceStore.getInstance().getMinSupportedAppVersion();
        long versionCode;
        try {
            versionCode = PackageInfoCompat.getLongVersionCode(getPackageManager().getPackageInfo(getPackageName(), 0));
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
        // An update is asked for only while this version is below the minimum supported one.
        if (version != null && !version.isEmpty() && versionCode < Long.parseLong(version)) {
            if (PreferenceStore.getInstance().isHardAppStop()) {
                return 2;
            }
            return 1;
        }
        return 0;
    }

    /**
     * Clears the dirty flag only on success, so a failed upload is retried by a later uploadStats.
     */
    private static void onStatsUploaded(Task task) {
        if (task.isSuccessful() && MainApplication.getInstance() != null) {
            PreferenceStore.getInstance().setStatsUpdateAvailable(false);
        }
    }

    private static void onVersionUploaded(Task task) {
        if (!task.isSuccessful()) {
            Log.d("###", "failed to update app version. " + task.getException());
        }
    }

    /**
     * Asks for a token for serverId. A JSON reply with status true continues to loginWithServer;
     * status false, a JSON parse error or a request error ends the chain by reporting success with
     * the current profile.
     */
    private void requestServerLogin(Context context, String userId, String serverId, LoginListener callback) {
        if (userId != null && !userId.isEmpty()) {
            ShareUtils.requestServerToken(ShareUtils.getVersionName(context), userId, serverId, new ResponseCallback() {
                @Override
                public void onSuccess(Object response) {
                    JSONObject jsonData = (JSONObject) response;
                    if (jsonData != null) {
                        try {
                            if (jsonData.getBoolean("status")) {
                                loginWithServer(jsonData, serverId, callback);
                            } else if (callback != null) {
                                callback.onLoginSuccess(PreferenceStore.getInstance().getUser());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (callback != null) {
                                callback.onLoginSuccess(PreferenceStore.getInstance().getUser());
                            }
                        }
                    }
                }

                @Override
                public void onError(String message) {
                    if (callback != null) {
                        callback.onLoginSuccess(PreferenceStore.getInstance().getUser());
                    }
                }
            });
        }
    }

    /**
     * A null token or no network fails the login at once without showing a progress dialog;
     * otherwise the dialog stays up until LoginCallback dismisses it.
     */
    public void loginWithFacebookToken(AccessToken token) {
        boolean online = ShareUtils.isNetworkAvailable(this);
        if (token != null && online) {
            showProgressDialog("Please Wait...", false);
            LoginManager.getInstance().signIn(getBaseContext(), getAuth(), getDatabase(),
                    com.google.firebase.auth.FacebookAuthProvider.getCredential(token.getToken()), loginResultCallback);
        } else {
            loginResultCallback.onLoginFailed();
        }
    }

    /**
     * Closes eight activity dialogs, from player info through how-to-play; the settings, info,
     * welcome and login-blocked dialogs are not touched.
     */
    public void dismissAllDialogs() {
        dismissPlayerInfoDialog();
        dismissRoomCodeDialog();
        dismissSavedRoomDialog();
        dismissUpdateDialog();
        dismissRatingDialog();
        dismissFacebookShareDialog();
        dismissShareDialog();
        dismissHowToPlayDialog();
    }

    /**
     * A DialogFragment has no Dialog until it is created, so getDialog is checked before
     * isShowing.
     */
    public void dismissHowToPlayDialog() {
        DialogFragment dialog = this.howToPlayDialog;
        if (dialog != null) {
            if (dialog.getDialog() != null && this.howToPlayDialog.getDialog().isShowing()) {
                this.howToPlayDialog.dismiss();
            }
            this.howToPlayDialog = null;
        }
    }

    /**
     * Analytics stays null if its creation failed in onCreate, and events are then dropped.
     */
    public void logEvent(String name, Bundle bundle) {
        FirebaseAnalytics firebaseAnalytics = analytics;
        if (firebaseAnalytics != null) {
            firebaseAnalytics.logEvent(name, bundle);
        }
    }

    /**
     * Runs only for login state 5. Writes Mapping/<facebook id> = current user id and then shows
     * the welcome dialog; when no access token is held, the whole step, welcome included, is
     * skipped.
     */
    public void saveFacebookMapping(PlayerProfile profile) {
        if (LoginManager.getInstance().getLoginState(getCurrentUser()) == 5) {
            String facebookId;
            try {
                AccessToken token = AccessToken.getCurrentAccessToken();
                Objects.requireNonNull(token);
                facebookId = token.getUserId();
            } catch (NullPointerException e) {
                return;
            }
            Map<String, Object> map = new HashMap<>();
            map.put(facebookId, getCurrentUserId());
            database.child("Mapping").updateChildren(map);
            showWelcomeDialog(profile);
        }
    }

    public void dismissInfoDialog() {
        if (infoDialog != null) {
            if (infoDialog.isShowing()) {
                infoDialog.dismiss();
            }
            infoDialog = null;
        }
    }

    /**
     * Adds points minus rank to xp (points 10 at rank 2 gives +8), counts a play in the getCm
     * stats, and for rank 1 adds a win and keeps the higher best score. The result is saved and
     * flagged dirty; unlike updateMultiplayerStats it is not uploaded here but by the next
     * uploadStats.
     */
    public void updateChallengeStats(int rank, int score, int points) {
        if (getCurrentUserId() != null && !getCurrentUserId().isEmpty()) {
            UserStats stats = PreferenceStore.getInstance().getUserStats();
            if (stats == null) {
                stats = new UserStats();
            }
            if (stats.getCm() == null) {
                stats.setCm(new ModeStats());
            }
            stats.setXp(stats.getXp() + points - rank);
            stats.getCm().setP(stats.getCm().getP() + 1);
            if (rank == 1) {
                stats.getCm().setW(stats.getCm().getW() + 1);
                if (stats.getCm().getBs() < score) {
                    stats.getCm().setBs(score);
                }
            }
            PreferenceStore.getInstance().saveUserStats(stats);
            updateLevel(stats);
            PreferenceStore.getInstance().setStatsUpdateAvailable(true);
        }
    }

    public void dismissPlayerInfoDialog() {
        if (playerInfoDialog != null) {
            if (playerInfoDialog.isShowing()) {
                playerInfoDialog.dismiss();
            }
            playerInfoDialog = null;
        }
    }

    /**
     * Login states 4 and 5 can join: the invite is taken out of pendingInvite and shown in the
     * room-code dialog. Other states get a toast and a login attempt (state 7 through the current
     * Facebook token, 3 and 6 by restoring, the rest anonymously); the invite stays parked and
     * LoginCallback replays it after success.
     */
    public void joinPendingInvite() {
        int loginType = LoginManager.getInstance().getLoginState(getCurrentUser());
        if (loginType != 5 && loginType != 4) {
            ToastHelper.getInstance().showMessage("You must login to play multiplayer.", false);
            if (loginType != 3 && loginType != 6) {
                if (loginType == 7) {
                    loginWithFacebookToken(AccessToken.getCurrentAccessToken());
                } else {
                    startLogin();
                }
            } else {
                restoreLogin();
            }
            return;
        }
        String[] invite = this.pendingInvite;
        String roomId = invite[0];
        String roomFee = invite[1];
        clearPendingInvite();
        showRoomCodeDialog(roomId, roomFee);
    }

    /**
     * xp grows by 4 minus rank, so first place adds 3 and fourth adds 0; plays, wins and best
     * score in the getMm stats follow the same rules as updateChallengeStats. The stats are
     * uploaded right away.
     */
    public void updateMultiplayerStats(int rank, int score, int points) {
        if (getCurrentUserId() != null && !getCurrentUserId().isEmpty()) {
            UserStats stats = PreferenceStore.getInstance().getUserStats();
            if (stats == null) {
                stats = new UserStats();
            }
            if (stats.getMm() == null) {
                stats.setMm(new ModeStats());
            }
            stats.setXp(stats.getXp() + 4 - rank);
            stats.getMm().setP(stats.getMm().getP() + 1);
            if (rank == 1) {
                stats.getMm().setW(stats.getMm().getW() + 1);
                if (stats.getMm().getBs() < score) {
                    stats.getMm().setBs(score);
                }
            }
            PreferenceStore.getInstance().saveUserStats(stats);
            updateLevel(stats);
            PreferenceStore.getInstance().setStatsUpdateAvailable(true);
            uploadStats();
        }
    }

    /**
     * Exceptions are swallowed so a dismiss after the window is gone does not crash; if dismiss
     * throws, the reference is kept.
     */
    public void dismissProgressDialog() {
        try {
            ProgressDialog dialog = progressDialog;
            if (dialog != null) {
                dialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
        }
    }

    public void dismissRatingDialog() {
        if (ratingDialog != null) {
            if (ratingDialog.isShowing()) {
                ratingDialog.dismiss();
            }
            ratingDialog = null;
        }
    }

    public void onNavigateBack(int screen, boolean animate) {
    }

    public void dismissFacebookShareDialog() {
        if (facebookShareDialog != null) {
            if (facebookShareDialog.isShowing()) {
                facebookShareDialog.dismiss();
            }
            facebookShareDialog = null;
        }
    }

    /**
     * Serves from the friend cache when it holds at least name, avatar and timestamp; otherwise
     * reads the user's U node, caches the result with the current time and returns a map with keys
     * n and a. A missing profile or a cancelled read gives null.
     */
    public void loadUserProfile(String userId, MapListener listener) {
        String[] cached = LoginManager.getInstance().getFriendData(userId);
        if (cached != null && cached.length >= 3) {
            Map<String, Object> map = new HashMap<>();
            map.put("n", cached[0]);
            map.put("a", cached[1]);
            if (listener != null) {
                listener.onResult(map);
            }
            return;
        }
        database.child("U").child(userId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot.getValue() != null) {
                    PlayerProfile profile = snapshot.getValue(PlayerProfile.class);
                    if (profile != null) {
                        Map<String, Object> result = new HashMap<>();
                        result.put("n", profile.getN());
                        result.put("a", profile.getA());
                        LoginManager.getInstance().putFriendData(userId,
                                new String[]{profile.getN(), profile.getA(),
                                        String.valueOf(Calendar.getInstance().getTimeInMillis())});
                        if (listener != null) {
                            listener.onResult(result);
                        }
                        return;
                    }
                }
                if (listener != null) {
                    listener.onResult(null);
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                if (listener != null) {
                    listener.onResult(null);
                }
            }
        });
    }

    /**
     * Status 0 also writes s=3 and status 1 writes s=1; any other value writes only o. The local
     * copy is updated before the server write and kept even if that write fails. Nothing happens
     * without a signed-in user and stored stats.
     */
    public void setOnlineStatus(int status) {
        UserStats stats = PreferenceStore.getInstance().getUserStats();
        if (getCurrentUserId() != null && stats != null) {
            Map<String, Object> map = new HashMap<>();
            map.put("o", status);
            if (status == 0) {
                map.put("s", 3);
            } else if (status == 1) {
                map.put("s", 1);
            }
            stats.setO(status);
            PreferenceStore.getInstance().saveUserStats(stats);
            database.child("S").child(getCurrentUserId()).updateChildren(map).addOnCompleteListener(task -> onStatusSaved(task));
        }
    }

    /**
     * Walks the comma list of extra server ids from remote config and stops at the first one with
     * no stored account info. Progress is done * 100 / total: for "a,b,c,d" with a and b stored, c
     * is next and 50 is reported. When no server is missing the chain ends with onLoginSuccess,
     * and without a signed-in user 100 is reported.
     */
    public void syncServerAccounts(LoginListener callback) {
        String userId = getCurrentUserId();
        int progress = 100;
        String nextServer = null;
        if (userId != null && !userId.isEmpty()) {
            String serverIds = PreferenceStore.getInstance().getAvailableServerIds();
            int total = 0;
            int done = 0;
            if (serverIds != null && !serverIds.isEmpty()) {
                String[] ids = serverIds.split(",");
                total = ids.length;
                for (String id : ids) {
                    if (!id.trim().isEmpty()) {
                        if (PreferenceStore.getInstance().getAppInfo(id.trim()) == null) {
                            nextServer = id.trim();
                            break;
                        }
                        done++;
                    }
                }
            }
            ProgressCallback listener = progressListener;
            if (listener != null) {
                if (total > 0) {
                    progress = done * 100 / total;
                }
                listener.onProgress(progress);
            }
        } else {
            ProgressCallback listener = progressListener;
            if (listener != null) {
                listener.onProgress(progress);
            }
        }
        if (nextServer != null && !nextServer.isEmpty()) {
            requestServerLogin(this, userId, nextServer, callback);
        } else if (callback != null) {
            callback.onLoginSuccess(PreferenceStore.getInstance().getUser());
        }
    }

    public void dismissSettingsDialog() {
        if (settingsDialog != null) {
            if (settingsDialog.isShowing()) {
                settingsDialog.dismiss();
            }
            settingsDialog = null;
        }
    }

    public void dismissShareDialog() {
        if (shareDialog != null) {
            if (shareDialog.isShowing()) {
                shareDialog.dismiss();
            }
            shareDialog = null;
        }
    }

    /**
     * Rebuilds the app profile from the current Firebase user; does nothing when nobody is signed
     * in.
     */
    public void restoreLogin() {
        if (getCurrentUser() != null) {
            LoginManager.getInstance().createUserFromAuth(this, database, getCurrentUser(), loginResultCallback);
        }
    }

    /**
     * The banner is destroyed, hidden and dropped, so onPause, onResume and onDestroy skip it
     * afterwards.
     */
    public void hideAdsIfRemoved() {
        if (adsRemoved) {
            BaseAdView view = this.adView;
            if (view != null) {
                view.destroy();
                this.adView.setVisibility(View.GONE);
                this.adView = null;
            }
        }
    }

    /**
     * Writes name, avatar and the getC value to the user's U node; onProfileSaved stores the
     * profile locally only after that succeeds.
     */
    public void saveProfile(PlayerProfile profile) {
        if (getCurrentUserId() != null && !getCurrentUserId().isEmpty()) {
            Map<String, Object> map = new HashMap<>();
            map.put("a", profile.getA());
            map.put("n", profile.getN());
            map.put("c", profile.getC());
            database.child("U").child(getCurrentUserId()).updateChildren(map).addOnCompleteListener(task -> onProfileSaved(profile, task));
        }
    }

    /**
     * This method never lowers the level: a computed level at or below the stored one is ignored.
     * Without a loaded game config the level is left as is, but the stats are still saved and
     * flagged for upload.
     */
    public void updateLevel(UserStats stats) {
        if (getCurrentUserId() != null && !getCurrentUserId().isEmpty()) {
            GameConfig config = PreferenceStore.getInstance().getConfig();
            if (config != null) {
                int level = ShareUtils.computeLevel(stats.getXp(), config.getlM());
                if (level > stats.getL()) {
                    stats.setL(level);
                }
            }
            PreferenceStore.getInstance().saveUserStats(stats);
            PreferenceStore.getInstance().setStatsUpdateAvailable(true);
        }
    }

    public void dismissWelcomeDialog() {
        if (welcomeDialog != null) {
            if (welcomeDialog.isShowing()) {
                welcomeDialog.dismiss();
            }
            welcomeDialog = null;
        }
    }

    /**
     * Serves cached stats when present; otherwise reads the S node, caches it and returns a map
     * under key S. Missing data or a cancelled read gives null.
     */
    public void loadUserStats(String userId, MapListener listener) {
        UserStats cached = LoginManager.getInstance().getFriendStats(userId);
        if (cached == null) {
            database.child("S").child(userId).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    if (snapshot.getValue() != null) {
                        Log.d("###", "user stats : " + snapshot);
                        UserStats stats = snapshot.getValue(UserStats.class);
                        if (stats != null) {
                            Map<String, Object> result = new HashMap<>();
                            result.put("S", stats);
                            LoginManager.getInstance().putFriendStats(userId, stats);
                            if (listener != null) {
                                listener.onResult(result);
                            }
                            return;
                        }
                    }
                    if (listener != null) {
                        listener.onResult(null);
                    }
                }

                @Override
                public void onCancelled(DatabaseError error) {
                    if (listener != null) {
                        listener.onResult(null);
                    }
                }
            });
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("S", cached);
        if (listener != null) {
            listener.onResult(map);
        }
    }

    boolean isAdsRemovedPurchase(Purchase purchase) {
        return purchase.getDeveloperPayload().equals("hgjkdshkjhfgkjghekgfkegkqjfhkcfjuiwvuybflqsddhtwtvngiuhiuwrqphcghuihnrcuigh");
    }

    /**
     * Ends the indexing action, stops the connection monitor and detaches the login-status
     * listener before finishing.
     */
    public void exitApp() {
        FirebaseUserActions.getInstance(this).end(getViewAction());
        ConnectionMonitor.getInstance().stop();
        removeLoginStatusListener();
        finish();
    }

    /**
     * The result goes to FacebookLoginCallback, which signs in to Firebase with the token or fails
     * the login.
     */
    public void loginWithFacebook(List<String> permissions) {
        LoginManager.getInstance().requestPermissions(this, authManager, permissions, new FacebookLoginCallback(this));
    }

    /**
     * The encoded query from buildQuery goes into the deep link; if encoding fails the link is
     * built without one. The short link comes back through onShareLinkCreated, and campaign is
     * sent as the analytics content.
     */
    public void createShareLink(String title, String description, String imageUrl, HashMap<String, Object> params,
                                String campaign, ShareCallback callback) {
        String packageName = getPackageName();
        String query;
        try {
            query = buildQuery(params);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            query = "";
        }
        String link = !TextUtils.isEmpty(query) ? "https://cards.example/?" + query
                : "https://cards.example/?";
        FirebaseDynamicLinks.getInstance().createDynamicLink().setLink(Uri.parse(link)).setDomainUriPrefix("https://links.example")
                .setSocialMetaTagParameters(new DynamicLink.SocialMetaTagParameters.Builder().setDescription(description).setTitle(title).build())
                .setAndroidParameters(new DynamicLink.AndroidParameters.Builder(packageName).build())
                .setGoogleAnalyticsParameters(new DynamicLink.GoogleAnalyticsParameters.Builder().setMedium("ingameshare").setContent(campaign).setSource("cards").build())
                .buildShortDynamicLink()
                .addOnCompleteListener(this, task -> onShareLinkCreated(callback, task));
    }

    public void requestFacebookLogin(List<String> permissions, FacebookCallback<LoginResult> callback) {
        LoginManager.getInstance().requestPermissions(this, authManager, permissions, callback);
    }

    /**
     * Built the same way in onStart and in onStop or exitApp, so the start and end calls describe
     * the same action.
     */
    public Action getViewAction() {
        return Actions.newView("cards.example: card game", "https://cards.example/");
    }

    public void clearAnimations() {
        animationContainer.removeAllViews();
    }

    public FirebaseUser getCurrentUser() {
        return auth.getCurrentUser();
    }

    /**
     * Does nothing unless both a watched user id and an active query exist; the user id itself is
     * kept for a later watchLoginStatus.
     */
    public void removeLoginStatusListener() {
        String userId = this.watchedUserId;
        if (userId != null && !userId.isEmpty()) {
            Query query = this.loginStatusQuery;
            if (query != null) {
                query.removeEventListener(loginStatusListener);
                this.loginStatusQuery = null;
            }
        }
    }

    public DatabaseReference getDatabase() {
        return database;
    }

    public FirebaseAuth getAuth() {
        return auth;
    }

    public void clearPendingInvite() {
        pendingInvite = null;
    }

    public Map<String, Object> getPendingParams() {
        return pendingParams;
    }

    public String[] getPendingInvite() {
        return pendingInvite;
    }

    /**
     * Runs a transaction on the saved room's R node. A room whose getS value is below 2 is deleted
     * when it is the user's own and all four player slots are empty, otherwise written back
     * unchanged; other rooms and missing nodes are left alone. Afterwards the local saved room is
     * cleared only if the node is now gone and the saved room is still the same one, so a room
     * saved meanwhile is kept.
     */
    public void leaveActiveRoom() {
        if (database != null) {
            String roomId = PreferenceStore.getInstance().getSavedRoom();
            if (roomId != null && !roomId.isEmpty()) {
                database.child("R").child(roomId).runTransaction(new Transaction.Handler() {
                    @Override
                    public void onComplete(DatabaseError error, boolean committed, DataSnapshot snapshot) {
                        if (getBaseContext() != null && error == null && snapshot != null && snapshot.getValue() == null
                                && roomId.equals(PreferenceStore.getInstance().getSavedRoom())) {
                            PreferenceStore.getInstance().setSavedRoom(null);
                            PreferenceStore.getInstance().setSavedRoomFee(-1L);
                        }
                    }

                    @Override
                    public Transaction.Result doTransaction(MutableData data) {
                        GameSnapshot room = data.getValue(GameSnapshot.class);
                        if (room != null && room.getS() < 2) {
                            // An own room without other players is removed, otherwise it is kept as is
                            data.setValue(isOwnRoom(room) && room.getP1() == null && room.getP2() == null
                                    && room.getP3() == null && room.getP4() == null ? null : room);
                        }
                        return Transaction.success(data);
                    }
                });
            }
        }
    }

    /**
     * Looks up the friend's messaging token under T first; only if one exists is a message pushed
     * under SM/<friend> with keys s, n, a, t, r, f and rc. Without a token, or on a cancelled
     * read, nothing is sent.
     */
    public void sendChallenge(String friendId, int type, String roomId, long roomFee) {
        database.child("T").child(friendId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError error) {
            }

            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot.getValue() != null) {
                    String token = snapshot.getValue(String.class);
                    if (token != null && !token.isEmpty() && database != null
                            && getBaseContext() != null) {
                        Map<String, Object> map = new HashMap<>();
                        PlayerProfile profile = PreferenceStore.getInstance().getUser();
                        map.put("s", getCurrentUserId());
                        map.put("n", profile.getN());
                        map.put("a", profile.getA());
                        map.put("t", type);
                        map.put("r", roomId);
                        map.put("f", roomFee);
                        map.put("rc", token);
                        database.child("SM").child(friendId).push().updateChildren(map).addOnCompleteListener(new EmptyCompleteListener());
                    }
                }
            }

            class EmptyCompleteListener implements OnCompleteListener<Void> {
                @Override
                public void onComplete(Task<Void> task) {
                }
            }
        });
    }

    public String getCurrentUserId() {
        return getCurrentUser() != null ? getCurrentUser().getUid() : null;
    }

    public void setLoginCallback(LoginListener callback) {
        loginCallback = callback;
    }

    @Override
    public void exit() {
    }

    /**
     * Sends a screen_view event with the given name; it is dropped when analytics was not created.
     */
    public void logScreenView(String screenName) {
        if (analytics != null) {
            Bundle bundle = new Bundle();
            bundle.putString("screen_name", screenName);
            bundle.putString("screen_class", null);
            analytics.logEvent("screen_view", bundle);
        }
    }

    /**
     * Anonymous sign-in; with no network the login fails at once through the same callback.
     */
    public void startLogin() {
        if (ShareUtils.isNetworkAvailable(this)) {
            LoginManager.getInstance().signInAnonymously(getBaseContext(), auth, database, loginResultCallback);
        } else {
            LoginListener callback = loginResultCallback;
            if (callback != null) {
                callback.onLoginFailed();
            }
        }
    }

    public void setProgressListener(ProgressCallback listener) {
        progressListener = listener;
    }

    /**
     * If remote config finished before the splash registered, onConsent fires immediately;
     * otherwise ConfigFetchListener calls it later.
     */
    public void setReadyCallback(SplashFragment.ConsentCallback readyCallback) {
        this.readyCallback = readyCallback;
        if (isReady) {
            readyCallback.onConsent();
        }
    }

    /**
     * Builds the player list for an offline game: the user in seat 0 (name falling back to the
     * default string, avatar to default_avatar), then AI players from stored seats 1 to 5 up to
     * playerCount. Seat 1 is added in every case, so playerCount 4 gives seats 0 to 3 and anything
     * below 2 still gives two players. Login states 4 and 5 also resume the extra-server sync.
     */
    public void startOfflineGame(boolean isTutorial, boolean isMatch) {
        PlayerProfile profile = PreferenceStore.getInstance().getUser();
        String name;
        String avatar;
        if (profile != null) {
            name = profile.getN();
            avatar = profile.getA();
        } else {
            avatar = null;
            name = null;
        }
        if (name == null || name.isEmpty()) {
            name = getString(R.string.defaultName_P1);
        }
        if (avatar == null) {
            avatar = "";
        }
        String avatarName = avatar.isEmpty() ? "default_avatar" : avatar;
        int playerCount = PreferenceStore.getInstance().getPlayerCount();
        ArrayList<PlayerInfo> players = new ArrayList<>();
        players.add(new PlayerInfo(PlayerInfo.Type.NORMAL, name, avatarName, PreferenceStore.getInstance().getPlayerScore(0)));
        PlayerInfo.Type aiType = PlayerInfo.Type.AI;
        players.add(new PlayerInfo(aiType, PreferenceStore.getInstance().getPlayerName(1),
                Integer.toString(PreferenceStore.getInstance().getImageNo(1)), PreferenceStore.getInstance().getPlayerScore(1)));
        if (playerCount > 2) {
            players.add(new PlayerInfo(aiType, PreferenceStore.getInstance().getPlayerName(2),
                    Integer.toString(PreferenceStore.getInstance().getImageNo(2)), PreferenceStore.getInstance().getPlayerScore(2)));
        }
        if (playerCount > 3) {
            players.add(new PlayerInfo(aiType, PreferenceStore.getInstance().getPlayerName(3),
                    Integer.toString(PreferenceStore.getInstance().getImageNo(3)), PreferenceStore.getInstance().getPlayerScore(3)));
        }
        if (playerCount > 4) {
            players.add(new PlayerInfo(aiType, PreferenceStore.getInstance().getPlayerName(4),
                    Integer.toString(PreferenceStore.getInstance().getImageNo(4)), PreferenceStore.getInstance().getPlayerScore(4)));
        }
        if (playerCount > 5) {
            players.add(new PlayerInfo(aiType, PreferenceStore.getInstance().getPlayerName(5),
                    Integer.toString(PreferenceStore.getInstance().getImageNo(5)), PreferenceStore.getInstance().getPlayerScore(5)));
        }
        int loginType = LoginManager.getInstance().getLoginState(getCurrentUser());
        if (loginType == 5 || loginType == 4) {
            syncServerAccounts(null);
        }
        // Players are serialized with Gson into a string inside the JSON passed to screen 3 under
        // the tag game.
        JSONObject data = new JSONObject();
        try {
            data.put("players", new Gson().toJson(players));
            data.put("isTutorial", isTutorial);
            data.put("isMatch", isMatch);
            FragmentNavigator.getInstance().showScreen(this, 3, true, "game", data.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * API 22 and up defer to the platform. Older releases try the EXTRA_REFERRER extra, then
     * EXTRA_REFERRER_NAME, and otherwise return null.
     */
    @Override
    public Uri getReferrer() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            return super.getReferrer();
        }
        Intent intent = getIntent();
        Uri uri;
        if (intent != null && intent.getExtras() != null) {
            uri = Uri.parse(intent.getExtras().getString(Intent.EXTRA_REFERRER));
        } else {
            uri = null;
        }
        if (uri != null) {
            return uri;
        }
        String referrerName;
        if (intent != null) {
            referrerName = intent.getStringExtra(Intent.EXTRA_REFERRER_NAME);
        } else {
            referrerName = null;
        }
        if (referrerName != null) {
            try {
                return Uri.parse(referrerName);
            } catch (ParseException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * Replaces any open tutorial with one starting at the given tab.
     */
    public void showHowToPlay(int page) {
        dismissHowToPlayDialog();
        (howToPlayDialog = new HowToPlayFragment()).setStartTab(page);
        howToPlayDialog.show(getSupportFragmentManager(), "howToPlayDialog");
    }

    /**
     * Posted to the UI thread so callers on other threads can request an ad.
     */
    public void showInterstitial(boolean userInitiated, AdClosedListener listener) {
        runOnUiThread(() -> displayInterstitial(listener, userInitiated));
    }

    public void showInfoDialog(int type) {
        dismissInfoDialog();
        (infoDialog = new LocalRulesDialog(this, type)).show();
    }

    /**
     * Like the other show methods here, an already open instance of the same dialog is dismissed
     * before the new one is shown.
     */
    public void showPlayerInfo(String playerAvatar, String playerName, String countryCode, UserStats stats, boolean editable,
                               int position, boolean isOnline, PlayerInfoDialog.GameStartCallback listener) {
        dismissPlayerInfoDialog();
        (playerInfoDialog = new PlayerInfoDialog(this, playerAvatar, playerName, countryCode, stats, editable, position, isOnline, listener)).show();
    }

    /**
     * Replaces any existing spinner; exceptions while showing it are swallowed.
     */
    public void showProgressDialog(String message, boolean cancelable) {
        try {
            dismissProgressDialog();
            (progressDialog = new ProgressDialog(this)).setCancelable(cancelable);
            progressDialog.setMessage(message);
            progressDialog.setOnCancelListener(new ProgressCancelListener(this));
            progressDialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * The Facebook manager sees the result before the framework does, so the login flow can
     * complete.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        authManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back is routed to the top screen's own handler; only screen names not listed reach the
     * default behaviour. With an empty back stack the press is consumed.
     */
    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        clearAnimations();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            String name = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName();
            switch (name) {
                case "splashScreen": {
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag(name);
                    if (fragment instanceof SplashFragment) {
                        ((SplashFragment) fragment).onLoginCancelled();
                    }
                    break;
                }
                case "game": {
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag(name);
                    if (fragment instanceof GameFragment) {
                        ((GameFragment) fragment).showMenuDialog();
                    }
                    break;
                }
                case "home": {
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag(name);
                    if (fragment instanceof HomeFragment) {
                        ((HomeFragment) fragment).showExitScreen();
                    }
                    break;
                }
                case "exitScreen": {
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag(name);
                    if (fragment instanceof ExitFragment) {
                        ((ExitFragment) fragment).onStayClicked(null);
                    }
                    break;
                }
                case "gameOverScreen": {
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag(name);
                    if (fragment instanceof GameOverFragment) {
                        // The interstitial is offered first and the game-over screen moves on in
                        // its close callback, which also runs at once when no ad is shown.
                        showInterstitial(true, () -> closeGameOver(fragment));
                    }
                    break;
                }
                case "challengeModeScreen": {
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag(name);
                    if (fragment instanceof ChallengeRoomFragment) {
                        ((ChallengeRoomFragment) fragment).onBackPressed();
                    }
                    break;
                }
                case "multiPlayerScreen": {
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag(name);
                    if (fragment instanceof MultiPlayerFragment) {
                        ((MultiPlayerFragment) fragment).onStay();
                    }
                    break;
                }
                default:
                    super.onBackPressed();
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Window features must be requested before setContentView, which comes a few steps later.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        setContentView(R.layout.activity_main);
        loadInterstitialAd();
        adView = findViewById(R.id.ad_layout);
        AdRequest request = new AdRequest.Builder().build();
        adView.loadAd(request);
        // Built here with the purchase listener; it is connected at the end of onCreate, where
        // owned subscriptions are queried.
        billingClient = BillingClient.newBuilder(this).setListener(purchaseListener).enablePendingPurchases().build();
        friendChallengeParent = findViewById(R.id.friendChallengeParent);
        hostAvatar = findViewById(R.id.hostDp_friendChallenge);
        challengeMessage = findViewById(R.id.message_friendChallenge);
        acceptButton = findViewById(R.id.accept_friendChallenge);
        animationContainer = findViewById(R.id.animationParent);
        authManager = CallbackManager.Factory.create();
        auth = FirebaseAuth.getInstance();
        try {
            analytics = FirebaseAnalytics.getInstance(getBaseContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        RecyclerView challengeList = findViewById(R.id.challengeList);
        // reverseLayout is true, so adapter item 0 sits at the bottom of the list.
        challengeList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, true));
        (challengeAdapter = new ChallengeAdapter(this)).setOnItemClick(item -> onChallengeSelected(item));
        challengeList.setAdapter(challengeAdapter);
        // Left swipes remove a challenge; dragging is disabled by returning false from onMove.
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder holder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder holder, int direction) {
                if (ItemTouchHelper.LEFT == direction) {
                    // The bound adapter position identifies the swiped row.
                    challengeAdapter.remove(holder.getBindingAdapterPosition());
                }
            }
        }).attachToRecyclerView(challengeList);
        (database = FirebaseDatabase.getInstance().getReference()).getDatabase().goOnline();
        remoteConfig = FirebaseRemoteConfig.getInstance();
        setRemoteConfigDefaults();
        fetchRemoteConfig();
        // The activity is registered with ActivityHolder and the invite listener with
        // LoginManager; onDestroy detaches the holder.
        ActivityHolder.getInstance().attach(this);
        LoginManager.getInstance().setCallback(invitationListener);
        ConnectionMonitor.getInstance().start(database.getDatabase());
        // A null bundle means a fresh start rather than recreation. Invites from the launch intent
        // are parked rather than shown, because the stack is still empty here or the splash screen
        // is on top when the dynamic link resolves.
        if (bundle == null) {
            Intent intent = getIntent();
            if (intent != null) {
                handleIntent(intent, true);
            }
            if (PreferenceStore.getInstance().isDataLoaded()) {
                loadConfigIfMissing();
            } else {
                (startupTask = new StartupTask(this)).execute(new String[0]);
            }
            // The session counter is read before it is incremented, so the first launch keeps
            // firstTimeUser and later launches clear it.
            if (PreferenceStore.getInstance().getAppSessions() > 0) {
                PreferenceStore.getInstance().setFirstTimeUser(false);
            }
            PreferenceStore.getInstance().setAppSessions(PreferenceStore.getInstance().getAppSessions() + 1);
            FragmentNavigator.getInstance().showScreen(this, 0, true, "splashScreen", null);
            if (PreferenceStore.getInstance().isAppDisabled()) {
                showAppBlockedDialog();
            }
            uploadStats();
        } else if (showingAppBlockDialog = bundle.getBoolean("isShowingAppBlockDialog", false)) {
            showAppBlockedDialog();
        }
        // An unregistered token is re-sent from storage when one is saved, otherwise fetched fresh
        // from Firebase Messaging.
        if (!PreferenceStore.getInstance().isGcmIdRegistered()) {
            String token = PreferenceStore.getInstance().getFcmId();
            if (token != null && !token.isEmpty()) {
                saveFcmToken(token);
            } else {
                FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> onTokenReceived(task));
            }
        }
        updateOnlineStatusIfLogged();
        uploadAppVersion();
        // Once connected, owned subscriptions are queried so adsRemoved reflects the purchase.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                if (result.getResponseCode() == 0) {
                    billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("subs").build(), purchaseUpdateListener);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * Releases the banner and tears down the app-wide singletons and the activity holder.
     */
    @Override
    protected void onDestroy() {
        BaseAdView view = this.adView;
        if (view != null) {
            view.destroy();
        }
        super.onDestroy();
        ConnectionMonitor.getInstance().stop();
        ServerTimeSync.getInstance().stopSync();
        PreferenceStore.getInstance().clearInstance();
        LoginManager.getInstance().clearInstance();
        SoundManager.getInstance().destroy();
        ActivityHolder.getInstance().detach();
    }

    /**
     * firstOpen is false, so a challenge from a notification tap while the app runs goes to the
     * challenge list instead of straight into the room.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent, false);
    }

    @Override
    protected void onPause() {
        BaseAdView view = this.adView;
        if (view != null) {
            view.pause();
        }
        super.onPause();
    }

    /**
     * Missing local stats for a signed-in user are reloaded. Login state 2 signs out and deletes
     * the Firebase installation.
     */
    @Override
    protected void onResume() {
        super.onResume();
        BaseAdView view = this.adView;
        if (view != null) {
            view.resume();
        }
        UserStats stats = PreferenceStore.getInstance().getUserStats();
        if (getCurrentUser() != null && stats == null) {
            loadStats();
        }
        if (LoginManager.getInstance().getLoginState(getCurrentUser()) == 2) {
            auth.signOut();
            try {
                FirebaseInstallations.getInstance().delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putBoolean("isShowingAppBlockDialog", showingAppBlockDialog);
        bundle.putString("blockMessage", blockMessage);
        bundle.putLong("configVersion", configVersion);
    }

    /**
     * Login state 2 signs out and clears the stored profile and stats; otherwise a signed-in
     * user's installation id is watched. Server-time sync then starts and the current screen is
     * refreshed.
     */
    @Override
    protected void onStart() {
        super.onStart();
        FirebaseUserActions.getInstance(this).start(getViewAction());
        if (LoginManager.getInstance().getLoginState(getCurrentUser()) == 2) {
            auth.signOut();
            PreferenceStore.getInstance().saveUserStats(null);
            PreferenceStore.getInstance().saveUser(null);
        } else if (getCurrentUserId() != null && !getCurrentUserId().isEmpty()) {
            watchLoginStatus(getCurrentUserId());
        }
        ServerTimeSync.getInstance().startSync(FirebaseDatabase.getInstance());
        refreshCurrentScreen();
    }

    /**
     * Mirrors onStart: detaches the login watcher, lets the top screen react, uploads dirty stats
     * and stops the startup task.
     */
    @Override
    protected void onStop() {
        super.onStop();
        FirebaseUserActions.getInstance(this).end(getViewAction());
        removeLoginStatusListener();
        onBackStackExit();
        uploadStats();
        AsyncTask task = startupTask;
        if (task != null) {
            task.cancel(true);
            startupTask.release();
        }
    }

    /**
     * Fullscreen system UI is reapplied each time the window regains focus.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    /**
     * The rating choices are handled in RatingListener.
     */
    public void showRatingDialog() {
        dismissRatingDialog();
        (ratingDialog = new RatingDialog(this)).setListener(new RatingListener());
        ratingDialog.show();
    }

    /**
     * The current share counter is stored as the last one when the dialog appears.
     */
    public void showFacebookShareDialog() {
        dismissFacebookShareDialog();
        PreferenceStore.getInstance().setLastShareCounter(PreferenceStore.getInstance().getShareCounter());
        (facebookShareDialog = new ReviewDialog(this)).setListener(new FacebookShareListener());
        facebookShareDialog.show();
    }

    /**
     * Returns the app user id for a Facebook id under key uId, from the LoginManager cache or the
     * Mapping node. A database hit is not added to the cache here, and missing data or a cancelled
     * read gives null.
     */
    public void lookupUserId(String facebookId, MapListener listener) {
        String cached = LoginManager.getInstance().getAppInfo(facebookId);
        if (cached != null && !cached.isEmpty()) {
            if (listener != null) {
                Map<String, Object> map = new HashMap<>();
                map.put("uId", cached);
                listener.onResult(map);
            }
        } else {
            database.child("Mapping").child(facebookId).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onCancelled(DatabaseError error) {
                    if (listener != null) {
                        listener.onResult(null);
                    }
                }

                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    if (snapshot.getValue() != null) {
                        String userId = snapshot.getValue(String.class);
                        if (userId != null && !userId.isEmpty()) {
                            if (listener != null) {
                                Map<String, Object> result = new HashMap<>();
                                result.put("uId", userId);
                                listener.onResult(result);
                            }
                            return;
                        }
                    }
                    if (listener != null) {
                        listener.onResult(null);
                    }
                }
            });
        }
    }

    /**
     * Records any non-empty user id but attaches the iid listener only for login state 5,
     * detaching a previous one first so just one listener is active.
     */
    public void watchLoginStatus(String userId) {
        if (userId != null && !userId.isEmpty()) {
            this.watchedUserId = userId;
            if (LoginManager.getInstance().getLoginState(getCurrentUser()) == 5) {
                removeLoginStatusListener();
                (loginStatusQuery = getDatabase().child("U").child(userId).child("iid")).addValueEventListener(loginStatusListener);
            }
        }
    }

    /**
     * The dialog is built with the current login state; its actions come back through
     * SettingsListener.
     */
    public void showSettingsDialog() {
        dismissSettingsDialog();
        (settingsDialog = new SettingsDialog(this, LoginManager.getInstance().getLoginState(getCurrentUser()), 0)).setListener(new SettingsListener());
        settingsDialog.show();
    }

    /**
     * Only the share and close buttons are shown; ShareListener handles them.
     */
    public void showShareDialog() {
        dismissShareDialog();
        (shareDialog = new TwoButtonDialog(this)).setListener(new ShareListener());
        shareDialog.setTitleText(getString(R.string.shareAppTitle));
        shareDialog.setMessage(getString(R.string.shareAppMessage));
        shareDialog.setYesText(getString(R.string.share));
        shareDialog.setNoVisible(false);
        shareDialog.setCloseVisible(true);
        shareDialog.show();
    }

    /**
     * Reads the Cnf node once and stores it with the confVersion of the latest remote config
     * activation, 0 before any. Requires a signed-in user.
     */
    public void loadConfig(ConfigListener listener) {
        if (getCurrentUserId() != null) {
            database.child("Cnf").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onCancelled(DatabaseError error) {
                }

                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    if (snapshot.getValue() != null) {
                        Log.d("###", snapshot.getValue().toString());
                        GameConfig config = snapshot.getValue(GameConfig.class);
                        if (config != null) {
                            PreferenceStore.getInstance().setConfigVersion(configVersion);
                            PreferenceStore.getInstance().saveConfig(config);
                        }
                    }
                }
            });
        }
    }

    public void openTermsOfService() {
        ShareUtils.openLink(this, "https://policy.example/termsofservice/");
    }

    /**
     * Missing entryFee or first_open values unbox as null and throw NullPointerException, which is
     * caught so they default to 0 and false. A first-open invite opens its room directly and
     * clears the params; others are added to the challenge list stamped with the current time.
     */
    public void showPendingChallenge() {
        Map<String, Object> params = pendingParams;
        if (params != null && !params.isEmpty()) {
            String senderAvatar = (String) pendingParams.get("sAvatar");
            String senderName = (String) pendingParams.get("sName");
            long entryFee = 0L;
            try {
                entryFee = (Long) pendingParams.get("entryFee");
            } catch (NullPointerException e) {
            }
            String roomId = (String) pendingParams.get("roomId");
            boolean firstOpen = false;
            try {
                firstOpen = (Boolean) pendingParams.get("first_open");
            } catch (NullPointerException e) {
            }
            if (firstOpen) {
                openRoomAndClearParams(roomId);
                return;
            }
            ChallengeItem item = new ChallengeItem();
            item.setEntryFee(entryFee);
            item.setTime(Calendar.getInstance().getTimeInMillis());
            item.setRoomId(roomId);
            item.setAvatar(senderAvatar);
            item.setName(senderName);
            challengeAdapter.add(item);
        }
    }

    /**
     * betRoomId 1 lets startChallenge open a fresh challenge when no room is saved.
     */
    public void challengeFriend(String friendId) {
        startChallenge(friendId, new ChallengeRequest(), 1);
    }

    /**
     * Greets with the text before the first space of the profile name; an open welcome dialog is
     * replaced, and both close and OK only dismiss it.
     */
    public void showWelcomeDialog(PlayerProfile profile) {
        if (getBaseContext() != null && !isFinishing()) {
            String title = getString(R.string.welcome);
            String message = getString(R.string.fbWelcomeMsg, profile.getN().split(" ")[0]);
            dismissWelcomeDialog();
            (welcomeDialog = new MessageDialog(this, -1)).setMessage(message);
            welcomeDialog.setTitleText(title);
            welcomeDialog.setCloseVisible(true);
            welcomeDialog.setButtonText(getString(R.string.ok));
            welcomeDialog.setListener(new MessageDialog.MessageListener() {
                @Override
                public void onDismiss() {
                    if (!MainActivity.this.isFinishing()) {
                        dismissWelcomeDialog();
                    }
                }

                @Override
                public void onConfirm() {
                    if (!MainActivity.this.isFinishing()) {
                        dismissWelcomeDialog();
                    }
                }
            });
            welcomeDialog.show();
        }
    }

    /**
     * Rebuilds the saved-account list, keeping ids whose stored account is signed in as the
     * current user and removing the info of the others. For "a,b" with a matching and b signed in
     * as another user, the list becomes "a". An empty result stores null.
     */
    public void cleanSavedAccounts() {
        String ids = PreferenceStore.getInstance().getSavedApps();
        if (ids != null && !ids.trim().isEmpty()) {
            String[] parts = ids.split(",");
            StringBuilder builder = new StringBuilder();
            for (String id : parts) {
                String json = PreferenceStore.getInstance().getAppInfo(id);
                if (json != null && !json.isEmpty()) {
                    SavedAccount account = ShareUtils.parseAccount(this, new Gson().fromJson(json, JSONObject.class), id);
                    if (account != null && account.getAuth() != null) {
                        String userId = getCurrentUserId();
                        if (userId != null) {
                            // Drop accounts that belong to a different user
                            if (account.getAuth().getCurrentUser() == null || !userId.equals(account.getAuth().getCurrentUser().getUid())) {
                                PreferenceStore.getInstance().setAppInfo(id, null);
                            } else {
                                if (!builder.toString().trim().isEmpty()) {
                                    builder.append(",");
                                }
                                builder.append(id);
                            }
                        }
                    }
                }
            }
            PreferenceStore.getInstance().setSavedApps(!builder.toString().trim().isEmpty() ? builder.toString().trim() : null);
        }
    }

    public void clearChallenges() {
        ChallengeAdapter adapter = challengeAdapter;
        if (adapter != null) {
            adapter.clear();
        }
    }

    /**
     * Runs 5 seconds after a banner appears; it also drops pendingParams, so an invite parked by
     * handleChallengeInvite is discarded when this fires.
     */
    class HideChallengeRunnable implements Runnable {
        @Override
        public void run() {
            pendingParams = null;
            if (friendChallengeParent != null && getBaseContext() != null) {
                friendChallengeParent.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Static class holding an explicit activity reference; the activity uses it as
     * loginResultCallback.
     */
    static class LoginCallback implements LoginListener {
        final MainActivity activity;

        LoginCallback(MainActivity activity) {
            this.activity = activity;
        }

        private void saveToken(Task task) {
            if (!task.isSuccessful()) {
                return;
            }
            activity.saveFcmToken((String) task.getResult());
        }

        /**
         * The spinner closes in every case; the screen listener hears of the failure only while
         * the activity is alive.
         */
        @Override
        public void onLoginFailed() {
            activity.dismissProgressDialog();
            if (!activity.isFinishing() && activity.loginCallback != null) {
                activity.loginCallback.onLoginFailed();
            }
        }

        /**
         * Resets state tied to the previous user first (watcher, stats, saved room, friend cache,
         * saved accounts), then reloads for the new one: config, stats, iid watcher, version,
         * Facebook mapping and messaging token. The screen is refreshed, extra-server sync resumes
         * with the screen listener as its final callback, a deferred online status is applied and
         * a parked dynamic-link invite is replayed.
         */
        @Override
        public void onLoginSuccess(PlayerProfile profile) {
            activity.dismissProgressDialog();
            if (!activity.isFinishing() && activity.loginCallback != null) {
                activity.removeLoginStatusListener();
                PreferenceStore.getInstance().saveUserStats(null);
                PreferenceStore.getInstance().setSavedRoom(null);
                PreferenceStore.getInstance().setSavedRoomFee(-1L);
                LoginManager.getInstance().clearFriendsCache();
                activity.clearSavedAccounts();
                activity.loadConfigIfMissing();
                activity.loadStats();
                activity.watchLoginStatus(activity.getCurrentUserId());
                activity.uploadAppVersion();
                activity.saveFacebookMapping(profile);
                FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> saveToken(task));
                activity.refreshCurrentScreen();
                TokenCache.remove("custom_tkn");
                activity.syncServerAccounts(activity.loginCallback);
                activity.updateOnlineStatusIfLogged();
                if (activity.pendingInvite != null && activity.pendingInvite.length > 1) {
                    activity.queueInvite(activity.pendingInvite[0], activity.pendingInvite[1]);
                }
            }
        }
    }

    /**
     * Runs after each fetch started by fetchRemoteConfig, successful or not, and activates
     * whatever was fetched.
     */
    static class ConfigFetchListener implements OnCompleteListener<Void> {
        final MainActivity activity;

        ConfigFetchListener(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onComplete(Task<Void> task) {
            activity.remoteConfig.activate();
            activity.configVersion = activity.remoteConfig.getLong("confVersion");
            // A newer confVersion than the stored one discards the cached game config and reloads
            // it.
            if (activity.configVersion > PreferenceStore.getInstance().getConfigVersion()) {
                PreferenceStore.getInstance().saveConfig(null);
                activity.loadConfig(null);
            }
            PreferenceStore.getInstance().setAvailableServerIds(activity.remoteConfig.getString("asi"));
            PreferenceStore.getInstance().setFlag("show_ads", activity.remoteConfig.getBoolean("show_ads"));
            // The remote key use_old_card_v42 is stored under the local flag name
            // use_old_card_v40.
            PreferenceStore.getInstance().setFlag("use_old_card_v40", activity.remoteConfig.getBoolean("use_old_card_v42"));
            String minVersion = activity.remoteConfig.getString("min_supported_version");
            if (!minVersion.isEmpty()) {
                // Format: "<version>[,<force flag>]"
                String[] parts = minVersion.split(",");
                // "42,1" sets minimum 42 with hard stop, and "42" sets 42 without it; an empty
                // value leaves the stored settings untouched.
                if (parts.length > 0) {
                    PreferenceStore.getInstance().setMinSupportedAppVersion(parts[0].trim());
                    if (parts.length > 1) {
                        PreferenceStore.getInstance().setHardAppStop(Integer.parseInt(parts[1].trim()) == 1);
                    } else {
                        PreferenceStore.getInstance().setHardAppStop(false);
                    }
                }
            }
            // States 0 and 1 let the splash continue, now or when it registers, and state 1 also
            // offers the update; state 2 shows the forced dialog without signalling the splash.
            int updateState = activity.getUpdateState();
            if (updateState < 2) {
                if (activity.readyCallback != null) {
                    activity.readyCallback.onConsent();
                } else {
                    activity.isReady = true;
                }
                if (updateState == 1) {
                    activity.showUpdateDialog(1);
                }
            } else {
                activity.showUpdateDialog(2);
            }
        }
    }

    /**
     * Later and close dismiss the dialog; Update opens the store and leaves the dialog up.
     */
    static class UpdateDialogListener implements TwoButtonDialog.TwoButtonListener {
        final MainActivity activity;

        UpdateDialogListener(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onNo() {
            if (activity.getBaseContext() != null) {
                activity.dismissUpdateDialog();
            }
        }

        @Override
        public void onYes() {
            if (activity.getBaseContext() != null) {
                ShareUtils.openStorePage(activity.getBaseContext());
            }
        }

        @Override
        public void onCancel() {
            if (activity.getBaseContext() != null) {
                activity.dismissUpdateDialog();
            }
        }
    }

    /**
     * Success exchanges the Facebook token for a Firebase sign-in; cancel and error both report a
     * failed login.
     */
    static class FacebookLoginCallback implements FacebookCallback<LoginResult> {
        final MainActivity activity;

        FacebookLoginCallback(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(LoginResult result) {
            activity.loginWithFacebookToken(result.getAccessToken());
        }

        @Override
        public void onCancel() {
            activity.loginResultCallback.onLoginFailed();
        }

        @Override
        public void onError(FacebookException error) {
            activity.loginResultCallback.onLoginFailed();
        }
    }

    /**
     * After a shown interstitial (or one that failed to show): the used ad is dropped, the next one
     * loaded, and the listener told.
     */
    static class InterstitialDismissCallback extends FullScreenContentCallback {
        final MainActivity activity;
        final AdClosedListener listener;

        InterstitialDismissCallback(MainActivity activity, boolean userInitiated, AdClosedListener listener) {
            this.activity = activity;
            this.listener = listener;
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            // Cleared first because ensureInterstitialLoaded loads only when no ad is held.
            activity.interstitialAd = null;
            activity.ensureInterstitialLoaded();
            listener.onAdClosed();
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            // A failed show is handled like a dismissal, so the listener still runs and a new ad
            // is requested.
            onAdDismissedFullScreenContent();
        }
    }

    static class ProgressCancelListener implements DialogInterface.OnCancelListener {
        final MainActivity activity;

        ProgressCancelListener(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
        }
    }

    /**
     * Love it also marks the app as shared and sends feedback; Later only closes.
     */
    class FacebookShareListener implements ReviewDialog.ReviewListener {
        @Override
        public void onLater() {
            dismissFacebookShareDialog();
        }

        @Override
        public void onLoveIt() {
            dismissFacebookShareDialog();
            ToastHelper.getInstance().showMessage(getResources().getString(R.string.share_fb), false);
            PreferenceStore.getInstance().markShared();
            ShareUtils.sendFeedback(MainActivity.this, "0", 1);
        }
    }

    class RatingListener implements RatingDialog.RatingListener {
        @Override
        public void onLater() {
            dismissRatingDialog();
        }

        /**
         * Ratings below 1 are ignored and keep the dialog open; from 1 up to below 4 it just
         * closes, so 3.5 only closes; 4 and above also mark the app rated and open the store page.
         */
        @Override
        public void onRate(float rating) {
            if (rating < 1.0) {
                return;
            }
            dismissRatingDialog();
            if (rating >= 4.0) {
                PreferenceStore.getInstance().markRated();
                ShareUtils.openStorePage(MainActivity.this);
            }
        }
    }

    class ShareListener implements TwoButtonDialog.TwoButtonListener {
        @Override
        public void onCancel() {
            dismissShareDialog();
        }

        @Override
        public void onNo() {
            dismissShareDialog();
        }

        /**
         * The share count is raised before the chooser opens; a missing string resource is printed
         * and no share sheet appears.
         */
        @Override
        public void onYes() {
            dismissShareDialog();
            PreferenceStore.getInstance().incrementShareCount();
            try {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_SUBJECT,
                        getResources().getString(R.string.genric_share_subject));
                intent.putExtra(Intent.EXTRA_TEXT,
                        getResources().getString(R.string.genric_share_message)
                                + " https://links.example/mVFa\n\n");
                intent.setType("text/plain");
                startActivity(Intent.createChooser(intent, getResources().getText(R.string.share)));
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Toggle actions flip a stored setting and refresh that toggle in the open dialog; navigation
     * actions close settings before opening the next screen or dialog.
     */
    class SettingsListener implements SettingsDialog.SettingsListener {
        @Override
        public void onHowToPlay() {
            dismissSettingsDialog();
            showHowToPlay(0);
        }

        @Override
        public void onFriendStatusClicked() {
            PreferenceStore.getInstance().setFriendStatus(!PreferenceStore.getInstance().isFriendStatus());
            if (settingsDialog != null) {
                settingsDialog.updateFriendStatusToggle();
            }
        }

        @Override
        public void onFeedback() {
            dismissSettingsDialog();
            showFacebookShareDialog();
        }

        @Override
        public void onMusicClicked() {
            PreferenceStore.getInstance().setMusicState(!PreferenceStore.getInstance().isMusicState());
            if (settingsDialog != null) {
                settingsDialog.updateMusicToggle();
            }
        }

        @Override
        public void onSpeedSelected(int speed) {
            PreferenceStore.getInstance().setSpeedState(speed);
        }

        @Override
        public void onSoundClicked() {
            PreferenceStore.getInstance().setSoundState(!PreferenceStore.getInstance().isSoundState());
            if (settingsDialog != null) {
                settingsDialog.updateSoundToggle();
            }
        }

        @Override
        public void onLocalRuleClicked() {
            dismissSettingsDialog();
            showInfoDialog(0);
        }

        @Override
        public void onAboutUsClicked() {
            dismissSettingsDialog();
            openAboutUs();
        }

        @Override
        public void onVisibilityClicked() {
            toggleOnlineStatus();
        }

        @Override
        public void onDragClicked() {
            PreferenceStore.getInstance().setDragCardsState(!PreferenceStore.getInstance().isDragCardsState());
            if (settingsDialog != null) {
                settingsDialog.updateDragToggle();
            }
        }
    }
}

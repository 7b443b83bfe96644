/*
 * Runs the app's home screen: it shows the stored player's name, avatar, flag and level, and
 * routes each button to the hosting MainActivity, to FragmentNavigator, or to one of the dialogs
 * it owns. Each dialog it owns lives in a field, and each show method first dismisses any earlier
 * instance, so at most one of each kind is open. The resumed flag gates navigation: onViewCreated
 * and onResume set it, and onSaveInstanceState clears it. A multiplayer request that needs sign-in
 * is recorded in signInRequired or challengeRequested, signIn starts a login with loginCallback,
 * and that callback finishes the request when the login reports back.
 */
package app.screen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.account.AvatarLoader;
import app.account.LoginListener;
import app.account.LoginManager;
import app.account.PreferenceStore;
import app.account.ShareUtils;
import com.facebook.AccessToken;
import app.dialog.AvatarSelectorDialog;
import app.dialog.PlayerInfoDialog;
import app.dialog.FriendListDialog;
import app.dialog.MatchDialog;
import app.dialog.MessageDialog;
import app.dialog.NameSelectorDialog;
import app.model.GameConfig;
import app.model.PlayerProfile;
import app.model.UserStats;

import com.cat.mycards.MainActivity;
import com.cat.mycards.R;

import java.util.Arrays;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment {
    private ImageView flagView, avatarView;
    private TextView levelView, nameView;
    private FriendListDialog inviteDialog;
    private NameSelectorDialog playerDialog;
    private AvatarSelectorDialog avatarDialog;
    private MessageDialog alertDialog;
    private Button fbLoginButton;
    private MatchDialog matchDialog;
    /**
     * resumed is checked before navigating or opening activity dialogs; signInRequired and
     * challengeRequested remember which multiplayer request is waiting for loginCallback, and
     * resetPendingActions clears both.
     */
    private boolean resumed, signInRequired, challengeRequested;
    /**
     * Opens the invite list at page 0; showInviteDialog itself also refuses while the fragment is
     * not resumed.
     */
    private void onFriendListToggleClick(View view) {
        if (getContext() != null)
            showInviteDialog(0);
    }
    /**
     * The callback routes the profile dialog's edit action back to this fragment, which then opens
     * the name editor.
     */
    private void onAvatarClick(View view) {
        showPlayerProfile(true, new GameStartEditCallback(asHomeFragment()));
    }
    private void onRateClick(View view) {
        // This handler and the four like it below drop the click unless the fragment is attached
        // and resumed, so nothing is started after the state has been saved.
        if (getContext() != null && isAdded() && resumed)
            ((MainActivity)requireActivity()).showRatingDialog();
    }
    private void onRemoveAdClick(View view) {
        if (getContext() != null && isAdded() && resumed)
            ((MainActivity)requireActivity()).purchaseRemoveAds();
    }
    private void onMailClick(View view) {
        if (getContext() != null && isAdded() && resumed)
            ((MainActivity)requireActivity()).showShareDialog();
    }
    private void onHelpClick(View view) {
        if (getContext() != null && isAdded() && resumed)
            ((MainActivity)requireActivity()).showHowToPlay(0);
    }
    private void onShareClick(View view) {
        if (getContext() != null && isAdded() && resumed)
            ((MainActivity)requireActivity()).showFacebookShareDialog();
    }
    private void onSettingClick(View view) {
        if (getContext() != null && isAdded() && resumed)
            ((MainActivity)requireActivity()).showSettingsDialog();
    }
    private void onStatsClick(View view) {
        // Opens the profile read-only; with no callback there is no edit action.
        showPlayerProfile(false, null);
    }

    private void onComputerClick(View view) {
        openComputerGame();
    }

    private void onMultiplayerClick(View view) {
        // Connectivity is checked before any login or navigation, so offline users get the alert
        // and no pending flag is set.
        if (getActivity() != null && ShareUtils.isNetworkAvailable(requireContext()))
            startMultiplayer(false);
        else
            showAlertDialog(R.string.noInternetMultiplayerMessage, R.string.noInternetTitle);
    }
    private void onFriendsClick(View view) {
        // Same as the multiplayer button, except that true takes the challenge path.
        if (getActivity() != null && ShareUtils.isNetworkAvailable(requireContext()))
            startMultiplayer(true);
        else
            showAlertDialog(R.string.noInternetMultiplayerMessage, R.string.noInternetTitle);
    }
    private void onFbLoginClick(View view) {
        loginWithFacebook();
    }
    /**
     * Example: in state 4 with isChallenge false, this opens room 1 at once; in state 3 with
     * isChallenge true, it sets challengeRequested and signIn(3) restores the login, and
     * loginCallback then opens the challenge screen.
     */
    private void startMultiplayer(boolean isChallenge) {
        if (getActivity() == null) {
            return;
        }
        // Only states 4 and 5 go straight to the requested mode; every other state goes through
        // signIn first.
        int loginState = LoginManager.getInstance().getLoginState(
                ((MainActivity)getActivity()).getCurrentUser());
        // sign in first and continue once the login callback reports back
        if (loginState != 5 && loginState != 4) {
            // The other flag is left as it is, so if an earlier request is still pending both can
            // be set; loginCallback then gives signInRequired precedence.
            if (isChallenge)
                challengeRequested = true;
            else
                signInRequired = true;

            signIn(loginState);
        } else {
            if (isChallenge) {
                // Keep this call in step with the one in loginCallback.onLoginSuccess, which opens
                // the same screen after sign-in.
                FragmentNavigator.getInstance().showScreen(getActivity(), 13,
                        true, "challengeModeScreen", null);
            } else {
                openMultiplayerRoom(1);
            }
        }
    }
    /**
     * Runs after loginCallback has handled a result, so a later login result does not replay an
     * old request.
     */
    private void resetPendingActions() {
        signInRequired = false;
        challengeRequested = false;
    }

    /**
     * The level only ever rises: it is derived from XP and the config's lM, and is stored only
     * when it exceeds the saved L. Example: saved 3 and computed 5 saves 5, raises the
     * stats-update flag and shows 5; computed 2 shows 3 and saves nothing. With no config the
     * computed level is 0, so the saved value is shown unchanged.
     */
    private void updateLevel() {
        if (levelView != null) {
            int level = 0;
            UserStats userStats = PreferenceStore.getInstance().getUserStats();
            if (userStats == null)
                userStats = new UserStats();
            GameConfig config = PreferenceStore.getInstance().getConfig();
            if (config != null)
                level = ShareUtils.computeLevel(userStats.getXp(), config.getlM());
            if (level > userStats.getL()) {
                userStats.setL(level);
                PreferenceStore.getInstance().saveUserStats(userStats);
                PreferenceStore.getInstance().setStatsUpdateAvailable(true);
            }
            levelView.setText(String.valueOf(userStats.getL()));
        }
    }

    /**
     * Pushes the picked player into the open name editor, then closes the match dialog.
     */
    private void onPlayerPicked(PlayerProfile newPlayer) {
        if (getContext() != null && isAdded()) {
            if (playerDialog != null && playerDialog.isShowing())
                playerDialog.updatePlayer(newPlayer);
            dismissMatchDialog();
        }
    }
    /**
     * index is the page the list opens on; closing it refreshes the header through
     * InviteDialogListener.
     */
    private void showInviteDialog(int index) {
        if (getContext() == null || !resumed) {
            return;
        }
        // remove existing invite dialog if any
        dismissInviteDialog();
        inviteDialog = new FriendListDialog();
        inviteDialog.setStartPage(index);
        inviteDialog.setClosedListener(new InviteDialogListener(this));
        // show dialog fragment
        inviteDialog.show(getChildFragmentManager(), "homeInviteDialog");
    }
    /**
     * message and title are string resource ids. Unlike the navigation methods, this does not
     * check resumed, and both dialog buttons only dismiss it.
     */
    private void showAlertDialog(final int message, int title) {
        // remove existing alert dialog if any
        dismissAlertDialog();
        alertDialog = new MessageDialog(getContext(), message);
        alertDialog.setTitleText(getString(title));
        alertDialog.setButtonText(getString(R.string.ok));
        alertDialog.setCloseVisible(true);
        alertDialog.setListener(new DialogCloseListener(this));
        alertDialog.show();
    }
    /**
     * JSONObject.put with a null value leaves the key out, so id 1 gives
     * {"challenge_mode":false,"betRoomId":1}; the string is handed to screen 4.
     */
    private void openMultiplayerRoom(int id) {
        if (getContext() == null || !isAdded() || !resumed) {
            return;
        }
        try {
            JSONObject params = new JSONObject();
            params.put("challenge_mode", false);
            params.put("betRoom", null);
            params.put("betRoomId", id);
            FragmentNavigator.getInstance().showScreen(getActivity(), 4,
                    true, "multiPlayerScreen", params.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * editable true opens the profile for editing with an edit callback, used by the avatar.
     * Nothing is shown when no user is stored.
     */
    private void showPlayerProfile(boolean editable, PlayerInfoDialog.GameStartCallback callback) {
        // A missing stats object is passed on as null; only a missing user stops the dialog.
        if (getActivity() != null) {
            PlayerProfile player = PreferenceStore.getInstance().getUser();
            UserStats stats = PreferenceStore.getInstance().getUserStats();
            if (player != null)
                ((MainActivity)getActivity()).showPlayerInfo(player.getA(),
                        player.getN(), player.getC(), stats, editable, 0, false,
                        callback);
        }
    }

    private void openComputerGame() {
        if (getContext() == null || !isAdded() || !resumed) {
            return;
        }
        FragmentNavigator.getInstance().showScreen(getActivity(), 2,
                true, "computer", null);
    }

    /**
     * Uses profileCallback, so a success only refreshes the header and hides the login button,
     * with no pending navigation. States 4, 7, 6 and 1 start a full login asking for
     * public_profile and user_friends, state 3 restores the earlier login, and any other state
     * does nothing.
     */
    private void loginWithFacebook() {
        if (getActivity() == null) {
            return;
        }
        int loginState = LoginManager.getInstance().getLoginState(
                ((MainActivity)getActivity()).getCurrentUser());
        if (loginState == 4 ||
                loginState == 7 ||
                loginState == 6 ||
                loginState == 1) {
            ((MainActivity)getActivity()).setLoginCallback(profileCallback);
            ((MainActivity)getActivity()).loginWithFacebook(Arrays.asList("public_profile",
                    "user_friends"));
        } else if (loginState == 3) {
            ((MainActivity)getActivity()).setLoginCallback(profileCallback);
            ((MainActivity)getActivity()).restoreLogin();
        }
    }

    /**
     * The callback is installed before the login starts, so the result reaches loginCallback.
     * State 6 restores here, while loginWithFacebook starts a full login for it; state 7 reuses
     * the current access token.
     */
    private void signIn(final int loginState) {
        if (getActivity() == null) {
            return;
        }
        ((MainActivity)getActivity()).setLoginCallback(loginCallback);
        if (loginState == 3 ||
                loginState == 6) {
            ((MainActivity)getActivity()).restoreLogin();
        } else if (loginState == 7) {
            AccessToken token = AccessToken.getCurrentAccessToken();
            ((MainActivity)getActivity()).loginWithFacebookToken(token);
        } else {
            ((MainActivity)getActivity()).startLogin();
        }
    }

    /**
     * Does nothing when no invite list is open.
     */
    public void setInviteStatus(String notice) {
        if (getContext() == null) {
            return;
        }
        if (inviteDialog != null)
            inviteDialog.updateChildList(notice);
    }

    /**
     * Requires the views bound in onViewCreated. The name shows only the first space-separated
     * word, so "Ana Maria Lopez" shows "Ana"; the flag is shown only for a resource id above 0.
     * Both branches end by refreshing the level.
     */
    public void updateProfile(PlayerProfile profile) {
        if (profile == null) {
            nameView.setText(getString(R.string.player));
            AvatarLoader.loadAvatar(getContext(), avatarView, "default_avatar");
            flagView.setVisibility(View.GONE);
            updateLevel();
            return;
        }
        nameView.setText(profile.getN().split(" ")[0]);
        AvatarLoader.loadAvatar(getContext(), avatarView, profile.getA());
        // load flag
        int resId;
        if (profile.getC() != null) {
            resId = AvatarLoader.getFlagResource(getContext(), profile.getC());
            if (resId > 0) {
                flagView.setVisibility(View.VISIBLE);
                flagView.setImageResource(resId);
            } else
                flagView.setVisibility(View.GONE);
        } else
            flagView.setVisibility(View.GONE);
        updateLevel();
    }

    /**
     * The chosen avatar is written into the given profile object itself, which is then pushed into
     * the open name editor; a null or empty choice leaves the avatar unchanged but still closes
     * the dialog.
     */
    public void showAvatarDialog(final PlayerProfile profile) {
        dismissAvatarDialog();

        avatarDialog = new AvatarSelectorDialog(getContext());
        avatarDialog.setSelectedAvatar(profile.getA());
        // The extra avatar is offered only in login state 5; requireNonNull throws there if no
        // current access token exists.
        if (getActivity() != null && LoginManager.getInstance().getLoginState(
                ((MainActivity)getActivity()).getCurrentUser()) == 5)
            avatarDialog.setExtraAvatar("fb_" + Objects.requireNonNull(AccessToken.getCurrentAccessToken()).getUserId());
        avatarDialog.setListener(new AvatarSelectorDialog.AvatarSelectorListener() {
            @Override
            public void onAvatarSelected(String avatar) {
                if (avatar != null && !avatar.isEmpty())
                    profile.setA(avatar);
                if (getContext() != null && isAdded()) {
                    if (playerDialog != null && playerDialog.isShowing())
                        playerDialog.updatePlayer(profile);
                    dismissAvatarDialog();
                }
            }

            @Override
            public void onCloseRequested() {
                if (getContext() != null && isAdded())
                    dismissAvatarDialog();
            }
        });
        avatarDialog.show();
    }

    /**
     * The picked player comes back through onPlayerPicked, which also closes this dialog.
     */
    public void showMatchDialog(PlayerProfile profile) {
        dismissMatchDialog();
        matchDialog = new MatchDialog(getContext());
        matchDialog.setProfile(profile);
        matchDialog.setOnPlayerPicked(player -> onPlayerPicked(player));
        matchDialog.show();
    }

    public void showExitScreen() {
        if (getContext() == null || !isAdded() || !resumed) {
            return;
        }
        FragmentNavigator.getInstance().showScreen(getActivity(), 7,
                true, "exitScreen", null);
    }

    /**
     * Starts from the stored user; PlayerDialogListener routes country and avatar clicks to the
     * match and avatar dialogs.
     */
    public void showPlayerDialog() {
        dismissPlayerDialog();
        playerDialog = new NameSelectorDialog(getContext());
        playerDialog.setPlayer(PreferenceStore.getInstance().getUser());
        playerDialog.setListener(new PlayerDialogListener(this));
        playerDialog.show();
    }

    /**
     * The field is nulled even when the dialog was already hidden, so a repeated call does
     * nothing. The other dismiss methods follow the same pattern.
     */
    public void dismissAvatarDialog() {
        if (avatarDialog != null) {
            if (avatarDialog.isShowing())
                avatarDialog.dismiss();
            avatarDialog = null;
        }
    }

    /**
     * Closes this fragment's own dialogs, then those the activity hosts; getActivity is checked
     * again before each activity call.
     */
    public void resetScreen() {
        if (getContext() == null) {
            return;
        }
        dismissAvatarDialog();
        dismissMatchDialog();
        dismissAlertDialog();
        dismissPlayerDialog();
        dismissInviteDialog();
        if (getActivity() != null)
            ((MainActivity)getActivity()).dismissPlayerInfoDialog();
        if (getActivity() != null)
            ((MainActivity)getActivity()).dismissHowToPlayDialog();
        if (getActivity() != null)
            ((MainActivity)getActivity()).dismissFacebookShareDialog();
        if (getActivity() != null)
            ((MainActivity)getActivity()).dismissRatingDialog();
        if (getActivity() != null)
            ((MainActivity)getActivity()).dismissShareDialog();
        if (getActivity() != null)
            ((MainActivity)getActivity()).dismissSettingsDialog();
        if (getActivity() != null)
            ((MainActivity)getActivity()).dismissInfoDialog();
    }

    public void dismissPlayerDialog() {
        if (playerDialog != null) {
            if (playerDialog.isShowing())
                playerDialog.dismiss();
            playerDialog = null;
        }
    }
    private void dismissMatchDialog() {
        if (matchDialog != null) {
            if (matchDialog.isShowing())
                matchDialog.dismiss();
            matchDialog = null;
        }
    }
    private void dismissInviteDialog() {
        if (inviteDialog != null) {
            // getDialog() is null until the dialog fragment has built its dialog, so it is checked
            // before isShowing.
            if (inviteDialog.getDialog() != null && inviteDialog.getDialog().isShowing())
                inviteDialog.dismiss();
            inviteDialog = null;
        }
    }
    private void dismissAlertDialog() {
        if (alertDialog != null) {
            if (alertDialog.isShowing())
                alertDialog.dismiss();
            alertDialog = null;
        }
    }

    private HomeFragment asHomeFragment() { return this; }

    /**
     * Refreshes the header from the stored user once the invite list closes.
     */
    static class InviteDialogListener implements FriendListDialog.ClosedListener {
        final HomeFragment home;

        InviteDialogListener(HomeFragment home) {
            this.home = home;
        }

        @Override
        public void onClosed() {
            if (home.getContext() != null)
                home.updateProfile(PreferenceStore.getInstance().getUser());
        }
    }

    static class DialogCloseListener implements MessageDialog.MessageListener {
        final HomeFragment home;

        DialogCloseListener(HomeFragment home) {
            this.home = home;
        }

        @Override
        public void onDismiss() {
            if (home.getContext() != null)
                home.dismissAlertDialog();
        }

        @Override
        public void onConfirm() {
            if (home.getContext() != null)
                home.dismissAlertDialog();
        }
    }

    /**
     * Closes the profile dialog before opening the name editor, and opens it only if a user is
     * stored.
     */
    static class GameStartEditCallback implements PlayerInfoDialog.GameStartCallback {
        final HomeFragment home;

        GameStartEditCallback(HomeFragment home) {
            this.home = home;
        }

        @Override
        public void edit() {
            if (home.getActivity() != null && home.getContext() != null) {
                ((MainActivity) home.getActivity()).dismissPlayerInfoDialog();
                if (PreferenceStore.getInstance().getUser() != null)
                    home.showPlayerDialog();
            }
        }
    }

    static class PlayerDialogListener implements NameSelectorDialog.NameSelectorListener {
        final HomeFragment home;

        PlayerDialogListener(HomeFragment home) {
            this.home = home;
        }

        @Override
        public void onCountryClick(final PlayerProfile profile) {
            if (home.getContext() != null && home.isAdded())
                home.showMatchDialog(profile);
        }

        @Override
        public void onProfileClick(final PlayerProfile profile) {
            if (home.getContext() != null && home.isAdded())
                home.showAvatarDialog(profile);
        }

        /**
         * The profile goes to the activity to be saved before the editor is closed; cancel closes
         * it with no attachment check.
         */
        @Override
        public void onSave(final PlayerProfile profile) {
            if (home.getActivity() != null && home.isAdded()) {
                ((MainActivity) home.getActivity()).saveProfile(profile);
                home.dismissPlayerDialog();
            }
        }

        @Override
        public void cancel() {
            home.dismissPlayerDialog();
        }
    }

    /**
     * Only signIn installs this listener. A failure shows the sign-in alert only for a plain
     * multiplayer request, not a challenge, and clears both flags.
     */
    private final LoginListener loginCallback = new LoginListener() {
        @Override
        public void onLoginFailed() {
            if(getContext() != null) {
                if (signInRequired) {
                    showAlertDialog(R.string.mustSignInMessage, R.string.oops);
                }
                resetPendingActions();
            }
        }

        @Override
        public void onLoginSuccess(PlayerProfile profile) {
            // An early return here skips resetPendingActions, so the flags stay set while the
            // fragment is detached.
            if (getContext() == null || !isAdded()) {
                return;
            }
            // update name, avatar, flag and level
            updateProfile(PreferenceStore.getInstance().getUser());

            // continue to the requested page
            if (signInRequired) {
                openMultiplayerRoom(1);
            } else {
                // With neither flag set, the login needs no follow-up; both flags are already
                // false, so skipping the reset changes nothing.
                if (!challengeRequested) {
                    return;
                }
                FragmentNavigator.getInstance().showScreen(getActivity(), 13,
                        true, "challengeModeScreen", null);
            }
            resetPendingActions();
        }
    };

    /**
     * Installed by loginWithFacebook; a failure is ignored and the button stays visible.
     */
    private final LoginListener profileCallback = new LoginListener() {
        @Override
        public void onLoginFailed() {

        }

        @Override
        public void onLoginSuccess(PlayerProfile profile) {
            if (getContext() == null || !isAdded()) {
                return;
            }
            // update name, avatar, flag and level
            updateProfile(PreferenceStore.getInstance().getUser());
            // Once logged in, the login button is no longer offered.
            fbLoginButton.setVisibility(View.GONE);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Together with onSaveInstanceState, this lets the guarded handlers run again only after
        // the fragment resumes.
        resumed = true;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        resumed = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The button pulses while the fragment is started, and onStop clears the animation.
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.button_emphasis);
        fbLoginButton.startAnimation(animation);
    }

    @Override
    public void onStop() {
        super.onStop();
        fbLoginButton.clearAnimation();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // mark fragment as active
        resumed = true;

        // initialize UI elements
        avatarView = view.findViewById(R.id.userDp_home);
        nameView = view.findViewById(R.id.userName_home);
        flagView = view.findViewById(R.id.flag_home);
        levelView = view.findViewById(R.id.userLevel_home);
        View childButton = view.findViewById(R.id.friendListToggle_home);

        childButton.setOnClickListener(this::onFriendListToggleClick);
        avatarView.setOnClickListener(this::onAvatarClick);
        view.findViewById(R.id.computer).setOnClickListener(this::onComputerClick);
        view.findViewById(R.id.multiplayer).setOnClickListener(this::onMultiplayerClick);
        view.findViewById(R.id.friends).setOnClickListener(this::onFriendsClick);
        view.findViewById(R.id.help).setOnClickListener(this::onHelpClick);
        view.findViewById(R.id.setting).setOnClickListener(this::onSettingClick);
        view.findViewById(R.id.rate).setOnClickListener(this::onRateClick);
        view.findViewById(R.id.share).setOnClickListener(this::onShareClick);
        view.findViewById(R.id.mail).setOnClickListener(this::onMailClick);
        view.findViewById(R.id.stats).setOnClickListener(this::onStatsClick);
        view.findViewById(R.id.removeAd).setOnClickListener(this::onRemoveAdClick);
        fbLoginButton = view.findViewById(R.id.fbLogIn_home);
        fbLoginButton.setOnClickListener(this::onFbLoginClick);
        // The login button is hidden only in state 5, the same state in which showAvatarDialog
        // offers the extra avatar.
        if (LoginManager.getInstance().getLoginState(
                ((MainActivity)requireActivity()).getCurrentUser()) == 5)
            fbLoginButton.setVisibility(View.GONE);
        else
            fbLoginButton.setVisibility(View.VISIBLE);

        // set player names and avatar
        updateProfile(PreferenceStore.getInstance().getUser());
        childButton.setVisibility(View.VISIBLE);

        // log screen view
        if (savedInstanceState == null) {
            if (getActivity() != null)
                ((MainActivity)getActivity()).logScreenView("Home");
            String[] invite = ((MainActivity)getActivity()).getPendingInvite();
            if (invite == null || invite.length < 2) {
                Map<String, Object> params = ((MainActivity)getActivity()).getPendingParams();
                if (params != null && !params.isEmpty())
                    ((MainActivity) getActivity()).showPendingChallenge();
            }
        }
        // Unlike the block above, this runs on every view creation, recreated ones included,
        // whenever the pending invite has at least two entries.
        String[] invite = ((MainActivity)requireActivity()).getPendingInvite();
        if (invite != null && invite.length > 1) {
            ((MainActivity)requireActivity()).joinPendingInvite();
        }
    }
}

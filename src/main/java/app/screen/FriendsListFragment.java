/*
 * Shows the user's Facebook friends so one can be challenged or picked, or else a log-in prompt, a
 * friends-permission prompt or invite and share buttons. showCurrentState chooses the panel; when
 * it decides to load, LoginManager.getFriends sends friend ids through FriendsResultHandler to
 * showFriendList, which fills the adapter. Each row bind then resolves a friend's Facebook id to
 * an app user id, and loads the name, avatar and stats asynchronously, caching them on the row's
 * CardInfo so later binds and clicks reuse them. The async callbacks check that the fragment is
 * still attached before touching views, and tagged views keep late results out of recycled rows.
 */
package app.screen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cat.mycards.MainActivity;
import com.cat.mycards.R;

import app.model.PlayerProfile;
import app.model.UserStats;

import app.account.AvatarLoader;
import app.account.CardInfo;
import app.account.LoginListener;
import app.account.LoginManager;
import app.account.MapListener;
import app.account.ShareUtils;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;
import com.facebook.FacebookException;

import adapter.FriendsAdapter;
import adapter.FriendsAdapter.FriendsAdapterListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class FriendsListFragment extends Fragment {

    private RecyclerView recyclerView;
    private FriendsAdapter adapter;
    private View inviteView;
    /**
     * Panels that showCurrentState hides together before revealing at most one of them;
     * inGameInviteParentView is also shown by showFriendList when no friends come back.
     */
    private View logInParentView;
    private View fetchPermissionView;
    private ProgressBar progressBar;
    private View inGameInviteParentView;
    /**
     * Optional host callback; every use checks it for null. In game mode a picked friend's user id
     * is passed here instead of to MainActivity.challengeFriend.
     */
    private FriendsListener listener;

    /**
     * A state of 0 selects the friends-list flow (log in, grant the permission, load); any other
     * value makes showCurrentState show the invite panel. forGame shows the title and routes a
     * picked friend to the listener.
     */
    public static FriendsListFragment newInstance(int state, boolean forGame) {
        FriendsListFragment fragment = new FriendsListFragment();
        Bundle args = new Bundle();
        args.putInt("state", state);
        args.putBoolean("inGame", forGame);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Registered on MainActivity before each log-in request so the activity can report the result
     * back here, where SessionListener redraws the panels.
     */
    private final LoginListener loginCallback = new SessionListener(this);

    private void requestFacebookLogIn() {
        if(getActivity() == null) {
            return;
        }

        int provider = LoginManager.getInstance().getLoginState(((MainActivity)getActivity()).getCurrentUser());
        // these login states go through the login with the friends permission
        if(provider == 4 || provider == 7
                || provider == 6 || provider == 1) {
            ((MainActivity)getActivity()).setLoginCallback(loginCallback);
            List<String> permissions = Arrays.asList("public_profile", "user_friends");
            ((MainActivity)getActivity()).loginWithFacebook(permissions);
        } else {
            ((MainActivity)getActivity()).setLoginCallback(loginCallback);
            if(provider == 3) {
                ((MainActivity) getActivity()).restoreLogin();
            }
        }
    }

    /**
     * Asks for user_friends on its own, on top of the current login. On success showCurrentState
     * runs again, so a token that now holds the permission loads the list; cancel and error change
     * nothing, leaving the permission panel up.
     */
    private void requestFriendsPermission() {
        if(getActivity() == null) {
            return;
        }

        ((MainActivity)getActivity()).requestFacebookLogin(Collections.singletonList("user_friends"),
                new FacebookCallback<LoginResult>(){
                    @Override
                    public void onSuccess(LoginResult result) {
                        if (getContext() != null) {
                            showCurrentState();
                        }
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException error) {
                    }
                });
    }

    /**
     * The spinner stays visible only on the load path. Example: state argument 0, login state 5
     * and a token listing user_friends call fetchFriendsList and return, and the result later
     * replaces the spinner; the same case without the permission shows fetchPermissionView. A
     * nonzero state argument always ends on inviteView.
     */
    private void showCurrentState() {
        recyclerView.setVisibility(View.GONE);
        logInParentView.setVisibility(View.GONE);
        inGameInviteParentView.setVisibility(View.GONE);
        fetchPermissionView.setVisibility(View.GONE);
        inviteView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        int state = 0;
        if (getArguments() != null)
            state = getArguments().getInt("state", 0);

        View toShow;
        // login state 5 means the user is logged in and the friends list can be loaded
        if(getActivity() == null || LoginManager.getInstance().getLoginState(((MainActivity)getActivity()).getCurrentUser()) != 5) {
            if(state == 0) {
                progressBar.setVisibility(View.GONE);
                toShow = logInParentView;
            } else {
                progressBar.setVisibility(View.GONE);
                toShow = inviteView;
            }
        } else {
            //try to load
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            if(state == 0) {
                if(accessToken == null)
                    return;

                if(accessToken.getPermissions().contains("user_friends")) {
                    fetchFriendsList();
                    return;
                }else {
                    progressBar.setVisibility(View.GONE);
                    toShow = fetchPermissionView;
                }
            }else {
                progressBar.setVisibility(View.GONE);
                toShow = inviteView;
            }
        }

        toShow.setVisibility(View.VISIBLE);
    }

    /**
     * Title holds the friend's Facebook id set by showFriendList and description the resolved app
     * user id, so a null description means a lookup must finish before the friend can be
     * challenged or returned.
     */
    private void onFriendClicked(CardInfo cardInfo, int position) {
        if(getActivity() == null) {
            return;
        }

        // ********** The FB friend id is not set yet
        if(cardInfo.getTitle() == null || cardInfo.getTitle().isEmpty()) {
            return;
        }

        if(cardInfo.getDescription() == null) {
            ((MainActivity)getActivity()).lookupUserId(cardInfo.getTitle(), map -> onUserIdFetched(cardInfo, position, map));
        } else {
            // Missing arguments fall through to the listener branch, the same as in-game mode.
            if(getArguments() != null && !getArguments().getBoolean("inGame", false)) {
                ((MainActivity)getActivity()).challengeFriend(cardInfo.getDescription());
            } else {
                if(listener != null) {
                    listener.onFriendSelected(cardInfo.getDescription());
                }
            }
        }
    }

    /**
     * Caches the id in LoginManager, on the CardInfo and in the adapter at this position, so the
     * next click on this row skips the lookup. A map with no uId entry yields null, and the next
     * click looks it up again.
     */
    private void onUserIdFetched(CardInfo cardInfo, int position, Map<String, Object> map) {
        if(getContext() != null && getActivity() != null && map != null) {
            String userId = (String)map.get("uId");
            // ************ Add (fb_app, uId) to map
            LoginManager.getInstance().putAppInfo(cardInfo.getTitle(), userId);

            cardInfo.setDescription(userId);
            adapter.setUserId(userId, position);

            if(getArguments() != null && !getArguments().getBoolean("inGame", false)) {
                ((MainActivity)getActivity()).challengeFriend(userId);
            } else {
                if(listener != null) {
                    listener.onFriendSelected(userId);
                }
            }
        }
    }

    private void onLogInClick(View v) {
        requestFacebookLogIn();
    }

    private void onFetchFriendsClick(View v) {
        requestFriendsPermission();
    }

    private void onMessengerShareClick(View v) {
        if(getActivity() == null) {
            return;
        }

        // The three share handlers pass the same link and differ only in the ShareUtils method
        // called.
        ShareUtils.shareToMessenger(getActivity(), "https://cardgame.example/mVFa");
    }

    private void onWhatsAppShareClick(View v) {
        if(getActivity() == null) {
            return;
        }

        ShareUtils.shareToWhatsApp(getActivity(), "https://cardgame.example/mVFa");
    }

    private void onGenericShareClick(View v) {
        if(getActivity() == null) {
            return;
        }

        ShareUtils.shareGeneric(getActivity(), "https://cardgame.example/mVFa");
    }

    /**
     * Forwards to the host; without a listener the click does nothing.
     */
    private void onInviteClick(View v) {
        if(getContext() != null) {
            if(listener != null) {
                listener.onInviteRequested();
            }
        }
    }

    /**
     * Runs on each row bind. Name and avatar arrive asynchronously through loadFriendInfo. The row's
     * name view is tagged with its friend, so info that arrives after the row was recycled for
     * another friend is not shown in it.
     */
    private void bindFriendHeader(CardInfo cardInfo, TextView nameView, ImageView avatarView) {
        // The tag is set before any early return, so a recycled row whose new friend has no id
        // still rejects results meant for the friend it showed before.
        nameView.setTag(cardInfo);
        if(getActivity() == null) {
            return;
        }

        // ********** The FB friend id is not set yet
        if(cardInfo.getTitle() == null || cardInfo.getTitle().isEmpty()) {
            return;
        }

        // The header and status binds each start their own lookup while the description is null,
        // so one row can trigger two lookups for the same friend.
        if(cardInfo.getDescription() == null) {
            ((MainActivity)getActivity()).lookupUserId(cardInfo.getTitle(),
                    map -> onUserIdFetchedForRow(cardInfo, nameView, avatarView, map));
        } else {
            loadFriendInfo(cardInfo, cardInfo.getDescription(), nameView, avatarView);
        }
    }

    /**
     * Same caching as onUserIdFetched, except the adapter is not told the id, since no click
     * position is known here.
     */
    private void onUserIdFetchedForRow(CardInfo cardInfo, TextView nameView, ImageView avatarView, Map<String, Object> map) {
        if(getContext() != null && getActivity() != null && map != null) {
            String userId = (String)map.get("uId");
            // ************ Add (fb_app, uId) to map
            LoginManager.getInstance().putAppInfo(cardInfo.getTitle(), userId);

            cardInfo.setDescription(userId);
            loadFriendInfo(cardInfo, userId, nameView, avatarView);
        }
    }

    /**
     * A null or empty user id ends the chain, leaving the row's name and avatar as they were.
     */
    private void loadFriendInfo(CardInfo cardInfo, String userId, TextView nameView, ImageView avatarView) {
        if(getActivity() == null || userId == null || userId.isEmpty()) {
            return;
        }

        ((MainActivity)getActivity()).loadUserProfile(userId, map -> onFriendInfoLoaded(cardInfo, nameView, avatarView, map));
    }

    private void onFriendInfoLoaded(CardInfo cardInfo, TextView nameView, ImageView avatarView, Map<String, Object> map) {
        if(getContext() == null || getActivity() == null || map == null) {
            return;
        }

        String image = (String)map.get("a");
        String name = (String)map.get("n");
        // Name and avatar are stored before the tag check, so data fetched for a row that has
        // since been recycled is kept for the player dialog in AdapterListener.onInviteClick.
        cardInfo.setCode(name);
        cardInfo.setImagePath(image);
        // Identity comparison: the row is updated only if it still shows this same CardInfo
        // object.
        if(nameView == null || nameView.getTag() != cardInfo)
            return;
        nameView.setText(name);
        if(avatarView != null)
            AvatarLoader.loadAvatar(getContext(), avatarView, image);
    }

    private void fetchFriendsList() {
        LoginManager.getInstance().getFriends(new FriendsResultHandler(this));
    }

    /**
     * getS() picks the label: 1 is Online, 2 is Busy, anything else Offline. A zero getO() hides
     * the label too. Example: getS() 2 with getO() 3 shows the progress view and the text Busy;
     * getS() 1 with getO() 0 hides both.
     */
    private void applyStatusView(UserStats userStats, TextView onlineView, TextView statusView, View progress, View onlineDot) {
        if(userStats == null || statusView == null) {
            return;
        }

        statusView.setVisibility(View.GONE);
        String status;
        switch (userStats.getS()) {
            case 1: {
                status = "Online";
                break;
            }
            case 2: {
                status = "Busy";
                break;
            }
            default: {
                status = "Offline";
                break;
            }
        }

        if(status.equals("Offline") || userStats.getO() == 0) {
            statusView.setVisibility(View.GONE);
            progress.setVisibility(View.GONE);
        } else {
            progress.setVisibility(View.VISIBLE);
            statusView.setVisibility(View.VISIBLE);
            statusView.setText(status);
            if(status.equals("Online"))
                onlineDot.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Mirrors bindFriendHeader, but loads stats instead of the profile and finishes in
     * applyStatusView.
     */
    private void bindFriendStatus(CardInfo cardInfo, TextView onlineView, TextView statusView, View progress, View onlineDot) {
        // Tagged as the name view is in bindFriendHeader, for the same reason.
        statusView.setTag(cardInfo);
        if(getActivity() == null) {
            return;
        }

        // ********** The FB friend id is not set yet
        if(cardInfo.getTitle() == null || cardInfo.getTitle().isEmpty()) {
            return;
        }

        if(cardInfo.getDescription() == null) {
            ((MainActivity)getActivity()).lookupUserId(cardInfo.getTitle(),
                    map -> onUserIdFetchedForStatus(cardInfo, onlineView, statusView, progress, onlineDot, map));
        } else {
            loadFriendStatus(cardInfo, cardInfo.getDescription(), onlineView, statusView, progress, onlineDot);
        }
    }

    /**
     * Writes the same id cache as the other lookup callbacks, so whichever finishes first spares
     * later binds a lookup.
     */
    private void onUserIdFetchedForStatus(CardInfo cardInfo, TextView onlineView, TextView statusView, View progress, View onlineDot, Map<String, Object> map) {
        if(getContext() != null && getActivity() != null && map != null) {
            String userId = (String)map.get("uId");
            // ************ Add (fb_app, uId) to map
            LoginManager.getInstance().putAppInfo(cardInfo.getTitle(), userId);

            cardInfo.setDescription(userId);
            loadFriendStatus(cardInfo, userId, onlineView, statusView, progress, onlineDot);
        }
    }

    private void loadFriendStatus(CardInfo cardInfo, String userId, TextView onlineView, TextView statusView, View progress, View onlineDot) {
        if(getActivity() == null || userId == null || userId.isEmpty()) {
            return;
        }

        ((MainActivity)getActivity()).loadUserStats(userId, map -> onFriendStatusLoaded(cardInfo, onlineView, statusView, progress, onlineDot, map));
    }

    /**
     * Stats are stored with setStats. Until this has run for a row, onInviteClick returns without
     * a dialog.
     */
    private void onFriendStatusLoaded(CardInfo cardInfo, TextView onlineView, TextView statusView, View progress, View onlineDot, Map<String, Object> map) {
        if (map == null || getContext() == null) {
            return;
        }

        // The S entry is cast to UserStats and saved even when the row has moved on, so the dialog
        // can still open for this friend.
        UserStats userStats = (UserStats)map.get("S");
        cardInfo.setStats(userStats);
        if (statusView != null && statusView.getTag() == cardInfo) {
            applyStatusView(userStats, onlineView, statusView, progress, onlineDot);
        }
    }

    /**
     * Ignored before onViewCreated has built the adapter and after the fragment is detached.
     */
    public void filterFriends(String keyword) {
        if(getContext() == null || adapter == null) {
            return;
        }

        adapter.filter(keyword);
    }

    /**
     * A null or empty array counts as no friends and shows inGameInviteParentView instead of the
     * list.
     */
    private void showFriendList(String[] fbFriendsArray) {
        if(fbFriendsArray == null || fbFriendsArray.length < 1) {
            progressBar.setVisibility(View.GONE);
            inGameInviteParentView.setVisibility(View.VISIBLE);
            return;
        }

        List<CardInfo> friendsInfo = new ArrayList<>();
        // Each id becomes one CardInfo with only its title set; the row binds fill in the rest
        // later.
        for(String id : fbFriendsArray) {
            CardInfo cardInfo = new CardInfo();
            cardInfo.setTitle(id);
            friendsInfo.add(cardInfo);
        }

        adapter.setItems(friendsInfo);
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_friends_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = view.findViewById(R.id.friendListView);
        logInParentView = view.findViewById(R.id.logInParent_friendList);
        fetchPermissionView = view.findViewById(R.id.fetchFriendsPermissionParent);
        progressBar = view.findViewById(R.id.loading_friendsList);
        inviteView = view.findViewById(R.id.invite_friendsList);
        inGameInviteParentView = view.findViewById(R.id.inGameInviteParent);

        TextView titleView = view.findViewById(R.id.title_friendList);
        if(getArguments() != null) {
            if(getArguments().getBoolean("inGame", false)) {
                titleView.setVisibility(View.VISIBLE);
            } else {
                titleView.setVisibility(View.GONE);
            }
        }

        view.findViewById(R.id.fbLogIn_friendList).setOnClickListener(this::onLogInClick);
        view.findViewById(R.id.fetchFriends_friendList).setOnClickListener(this::onFetchFriendsClick);
        view.findViewById(R.id.messengerShare).setOnClickListener(this::onMessengerShareClick);
        view.findViewById(R.id.whatsAppShare).setOnClickListener(this::onWhatsAppShareClick);
        view.findViewById(R.id.genericShare).setOnClickListener(this::onGenericShareClick);
        view.findViewById(R.id.fbInvite_friendList).setOnClickListener(this::onInviteClick);

        // Starts empty; showFriendList supplies the rows once the friends result arrives.
        adapter = new FriendsAdapter(getContext(), new ArrayList<>());
        adapter.setListener(new AdapterListener(this));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        // The first panel choice runs only on a fresh creation, not when the view is rebuilt from
        // saved state.
        if(savedInstanceState == null) {
            showCurrentState();
        }
    }

    public void setListener(FriendsListener listener) {
        this.listener = listener;
    }

    /**
     * Holds the fragment and, on success, tells the host it logged in before redrawing; a failed
     * login redraws too, so the log-in panel comes back.
     */
    static class SessionListener implements LoginListener {

        final FriendsListFragment fragment;

        SessionListener(FriendsListFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onLoginSuccess(PlayerProfile playerProfile) {
            if (fragment.getContext() == null) {
                return;
            }

            if (fragment.listener != null) {
                fragment.listener.onLoggedIn();
            }

            fragment.showCurrentState();
        }

        @Override
        public void onLoginFailed() {
            if(fragment.getContext() != null) {
                fragment.showCurrentState();
            }
        }
    }

    /**
     * Receives the getFriends result, which is read from the fbf entry as a String array.
     */
    static class FriendsResultHandler implements MapListener {

        final FriendsListFragment fragment;

        FriendsResultHandler(FriendsListFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onResult(Map<String, Object> map) {
            if(fragment.getContext() == null) {
                return;
            }

            // A null map is passed on as a null array, which showFriendList treats as an empty
            // list.
            String[] fbFriendsArray = map == null ? null : (String[])map.get("fbf");
            fragment.showFriendList(fbFriendsArray);
        }
    }

    /**
     * Bridges adapter events to the fragment; both bind calls go straight through, while the click
     * handlers first check that the fragment is attached.
     */
    static class AdapterListener implements FriendsAdapterListener {

        final FriendsListFragment fragment;
        AdapterListener(FriendsListFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onHeaderBind(CardInfo cardInfo, TextView nameView, ImageView imageView) {
            fragment.bindFriendHeader(cardInfo, nameView, imageView);
        }

        @Override
        public void onStatusBind(CardInfo cardInfo, TextView onlineView, TextView statusView, View progress, View onlineDot) {
            fragment.bindFriendStatus(cardInfo, onlineView, statusView, progress, onlineDot);
        }

        @Override
        public void onInviteClick(CardInfo cardInfo) {
            if(fragment.getContext() == null || fragment.getActivity() == null) {
                return;
            }

            UserStats userStats = cardInfo.getStats();
            if(userStats == null)
                return;

            ((MainActivity)fragment.getActivity()).showPlayerInfo(cardInfo.getImagePath(), cardInfo.getCode(),
                    null, userStats, false, 0, false, null);
        }

        @Override
        public void onItemClick(CardInfo cardInfo, int position) {
            if(fragment.getContext() == null) {
                return;
            }

            fragment.onFriendClicked(cardInfo, position);
        }
    }

    /**
     * Host callbacks: onFriendSelected gets an app user id, onInviteRequested comes from the
     * invite panel button, and onLoggedIn fires after a successful log-in, before the panels are
     * redrawn.
     */
    public interface FriendsListener {
        void onFriendSelected(String userId);
        void onInviteRequested();
        void onLoggedIn();
    }
}

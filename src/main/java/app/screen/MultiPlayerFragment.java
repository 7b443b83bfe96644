/*
 * Runs one online card match screen. onViewCreated reads a JSON "data" argument, builds a
 * MatchRoom and either shows a QuickMatchFragment while searching or connects to a private room,
 * and later swaps a GameRoomFragment into R.id.gameViewHolder. MatchRoom reports events through
 * FriendsModeCallbacks, and the game fragment calls back through GameCallbacks; most of these
 * reach private methods through the static one-line helpers at the end. The resumed flag gates
 * back-stack navigation and fragment attachment, and pendingResume defers an error dialog until
 * onResume. Each dialog lives in a field and is dismissed and nulled before a replacement is
 * shown.
 */
package app.screen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.account.MatchCallback;
import app.account.MatchRoom;
import app.account.PreferenceStore;
import app.account.RoomController;
import app.account.ServerTimeSync;
import app.account.ShareUtils;
import app.dialog.GameExitDialog;
import app.dialog.MessageDialog;
import app.dialog.MultiPlayerErrorDialog;
import app.dialog.WaitDialog;
import app.model.ChallengeRequest;
import app.model.UserStats;

import com.cat.mycards.MainActivity;
import com.cat.mycards.R;
import com.cat.mycards.game.GameOverData;
import com.cat.mycards.game.GameSnapshot;
import com.cat.mycards.game.PlayerSlots;
import com.cat.mycards.game.RoomData;
import com.google.gson.Gson;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class MultiPlayerFragment extends Fragment {

    /**
     * Search screen child. attachGameFragment nulls this field and attachWaitingFragment nulls
     * gameFragment, so the attach methods clear each other's reference.
     */
    private QuickMatchFragment waitingFragment;
    /**
     * Created in every branch of onViewCreated and null before that or if parsing throws first,
     * which is why most methods test it for null.
     */
    private MatchRoom matchManager;
    private GameRoomFragment gameFragment;
    /**
     * resumed is true from onResume until onSaveInstanceState. pendingResume is set by onRoomError
     * while not resumed. wasStopped is set by onStop while a game id exists. privateMode comes
     * from "challenge_mode". started becomes true on match status 1 and false on every create or
     * join.
     */
    private boolean pendingResume, resumed, wasStopped, privateMode, started;
    private ProgressDialog progressDialog;
    private GameExitDialog matchDialog;
    private WaitDialog waitDialog;
    private MultiPlayerErrorDialog errorDialog;
    private MessageDialog alertDialog;
    /**
     * Starts from the "betRoomId" argument with a default of 1, and onRoomJoined overwrites it
     * with matchManager.getBet().
     */
    private int betRoomId;
    private ChallengeRequest selectedRoom;
    /**
     * -1 means no seed has arrived yet; attachGameFragment passes the seed on only when it differs
     * from -1.
     */
    private long startTime = -1;
    /**
     * The "cPId" argument in private mode and null in random mode; publishMatchInfo receives it as
     * its roomId parameter.
     */
    private String challengeId;
    /**
     * 0 makes startConnecting create a room; any other value joins matchManager.getRoomId().
     */
    private int challengeAction;
    /**
     * Latest snapshot from onRoomUpdated; attachGameFragment hands it to the game fragment and,
     * when its getS() is 2, also calls dismissAllDialogs.
     */
    private GameSnapshot opponent;

    /**
     * gameCallbacks is given to each new GameRoomFragment, and friendCallbacks is registered on
     * each MatchRoom built in onViewCreated.
     */
    private final RoomController gameCallbacks = new GameCallbacks(this);
    private final MatchCallback friendCallbacks = new FriendsModeCallbacks(this);

    public MultiPlayerFragment() { }

    /**
     * Linear scan of ShareUtils.getRooms(false, 1) in random mode or getRooms(false, 2) in private
     * mode that returns the first entry whose id equals betId. For example, betId 3 with no room
     * of id 3 gives null, and then computeEntryFee returns 0 and publishMatchInfo sends nothing.
     */
    private ChallengeRequest findRoom(int betId) {
        for (ChallengeRequest cr : ShareUtils.getRooms(false, !privateMode ? 1 : 2)) {
            if (betId == cr.getId()) {
                return cr;
            }
        }
        return null;
    }

    private void joinRoom(String roomId) {
        // Resetting started makes the delayed timeout and retry tasks treat this attempt as not
        // yet started.
        started = false;
        matchManager.joinRoom(roomId);
    }

    private void returnToMultiPlayerScreen() {
        // A pop is skipped when the screen is not resumed; onRoomError relies on pendingResume to
        // show an error dialog later instead.
        if (getActivity() == null || getContext() == null ||
                !isAdded() || !resumed) {
            return;
        }
        // POP_BACK_STACK_INCLUSIVE removes the entry named multiPlayerScreen together with
        // everything above it.
        getActivity().getSupportFragmentManager().popBackStack("multiPlayerScreen", FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    private void scheduleTimeout() {
        // new Handler() binds to the calling thread's Looper. Every call posts another task and
        // none are cancelled here, so the task itself checks getContext and started.
        final Handler handler = new Handler();
        // After 20000 ms MoveTimeoutTask sends a ready command if the match has still not started.
        handler.postDelayed(new MoveTimeoutTask(this), 20000);
    }

    private void scheduleReconnect() {
        final Handler handler = new Handler();
        // After 60000 ms ReconnectTask shows the retry WaitDialog if the match has still not
        // started.
        handler.postDelayed(new ReconnectTask(this), 60000);
    }

    private void sendHurray(String hurray) {
        // Hurrays and moves that arrive before a game fragment exists are dropped.
        if (gameFragment == null) return;
        gameFragment.setMatchHurray(hurray);
    }

    private void sendMove(String msg) {
        if (gameFragment == null) return;
        gameFragment.setMatchMove(msg);
    }

    private void setStartTime(long startTime) {
        // The value is kept so that a game fragment attached later still gets the seed, and it is
        // also pushed at once to a fragment that is already attached.
        this.startTime = startTime;
        if (gameFragment != null) {
            gameFragment.setSeed(startTime);
        }
    }

    private void showMatchDialog() {
        dismissMatchDialog();
        // Confirmation dialog for leaving a running match: MatchDialogCallback's onStay only
        // closes it, and onExit shows an interstitial and then calls onExit(true).
        matchDialog = new GameExitDialog(getContext());
        matchDialog.setListener(new MatchDialogCallback(this));
        matchDialog.show();
    }

    private void onGameOver(GameOverData gameResult) {
        // The search flag, all dialogs and the game fragment are cleared before any lifecycle
        // check, so they close even when navigation is skipped below.
        PreferenceStore.getInstance().setRandomSearched(null);
        dismissMatchDialog();
        dismissErrorDialog();
        dismissWaitDialogNow();
        dismissConnectingDialogNow();
        pauseGameFragment();
        if (matchManager == null) return;
        if (getActivity() != null) {
            ((MainActivity)getActivity()).onNavigateBack(1, false);
        }
        // Navigation to the result screen happens only while resumed; otherwise the method stops
        // after the cleanup and onNavigateBack above.
        if (getContext() == null || !isAdded() || !resumed) {
            return;
        }
        final JSONObject data = new JSONObject();
        try {
            final Gson gson = new Gson();
            // "players" holds the Gson JSON text of the result as a string value, so the data
            // string nests JSON inside JSON.
            data.put("players", gson.toJson(gameResult));
            data.put("gameMode", 1);
            // Player status and game id are cleared and the database is put back online before
            // switchServer, then screen 8 opens with the built data string.
            matchManager.clearPlayerStatus();
            matchManager.clearGameId();
            ((MainActivity)getActivity()).getDatabase().getDatabase().goOnline();
            matchManager.switchServer(((MainActivity) getActivity()).getDatabase());
            FragmentNavigator.getInstance().showScreen(getActivity(), 8, true,
                    "gameOverScreen", data.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showErrorDialog() {
        dismissErrorDialog();
        // Its OK button goes through ErrorDialogCallback, which pops back to multiPlayerScreen
        // when resumed.
        errorDialog = new MultiPlayerErrorDialog(getContext());
        errorDialog.setListener(new ErrorDialogCallback(this));
        errorDialog.show();
    }

    private void onMatchStatus(int status) {
        // Events that arrive while the screen is not resumed are ignored. Callers pass 0 from room
        // joined, created or updated, and onMatchStatusChanged passes 1 when MatchRoom reports
        // status 2. For status 2: started turns true, the connecting and wait dialogs close, and
        // attachGameFragment(true) calls startGameSetup.
        if (getContext() != null && isAdded() && resumed) {
            if (status == 1) {
                started = true;
                dismissConnectingDialogNow();
                dismissWaitDialogNow();
            }
            attachGameFragment(status == 1);
        }
    }

    private void attachGameFragment(boolean start) {
        // The first call builds and configures the fragment before committing it. Later calls only
        // push the opponent snapshot and optionally start the setup.
        if (getContext() != null && isAdded() && resumed && gameFragment == null) {
            gameFragment = new GameRoomFragment();
            try {
                gameFragment.setRoomController(gameCallbacks);
                // The fragment receives the seed only if onSeedReceived already ran; a seed
                // arriving later goes through setStartTime.
                if (startTime != -1) {
                    gameFragment.setSeed(startTime);
                }
                gameFragment.onRoomInfoUpdated(selectedRoom);
                // In private mode the fragment starts on view creation and gets the opponent
                // snapshot now. In random mode it gets neither here, only on later status calls
                // through the else branch.
                if (privateMode) {
                    gameFragment.setStartOnViewCreated(true);
                    gameFragment.onRoomStateChanged(opponent);
                } else {
                    gameFragment.setStartOnViewCreated(false);
                }
                // commit() is asynchronous, so the calls below reach a fragment whose view may not
                // have been created yet.
                getChildFragmentManager().beginTransaction()
                        .replace(R.id.gameViewHolder, gameFragment)
                        .commit();
                waitingFragment = null;
                if (getActivity() != null) {
                    ((MainActivity)getActivity()).onNavigateBack(2, true);
                }
                if (start) {
                    gameFragment.startGameSetup();
                }
                if (opponent != null && opponent.getS() == 2) {
                    gameFragment.dismissAllDialogs();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (getContext() != null && isAdded() && resumed) {
            if (gameFragment != null) {
                gameFragment.onRoomStateChanged(opponent);
                if (start) {
                    gameFragment.startGameSetup();
                }
                if (opponent != null && opponent.getS() == 2) {
                    gameFragment.dismissAllDialogs();
                }
            }
        }
    }

    private void attachWaitingFragment() {
        // The waiting fragment is attached only once; the replace in attachGameFragment later
        // removes it from the container.
        if (waitingFragment == null) {
            waitingFragment = new QuickMatchFragment();
            try {
                getChildFragmentManager().beginTransaction()
                        .replace(R.id.gameViewHolder, waitingFragment)
                        .commit();
                // Clearing gameFragment makes the next attachGameFragment build a fresh game
                // fragment.
                gameFragment = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void showConnectingDialog(int type) {
        dismissConnectingDialogNow();
        progressDialog = new ProgressDialog(getContext());
        // Type 5 is used when resuming an existing match by matchId and shows sync_game_msg; every
        // other type shows connecting.
        progressDialog.setMessage(getString(type == 5 ?
                R.string.sync_game_msg : R.string.connecting));
        progressDialog.setIndeterminate(true);
        // Not cancelable, so the dialog closes only through the dismiss methods in this class.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void showWaitingDialog() {
        dismissWaitDialogNow();
        waitDialog = new WaitDialog(getContext());
        // The dialog cannot be cancelled by the user; RetryCallback.onDismiss leaves the match and
        // returns to the lobby when resumed.
        waitDialog.setListener(new RetryCallback(this));
        waitDialog.setCancelable(false);
        waitDialog.show();
    }

    private void exitMatch() {
        if (getActivity() == null) return;
        // Listeners are detached first so MatchRoom stops delivering callbacks during the teardown
        // that follows.
        if (matchManager != null) {
            matchManager.detachListeners();
            matchManager.clearPlayerStatus();
            matchManager.clearGameId();
            if (getActivity() != null) {
                ((MainActivity)getActivity()).getDatabase().getDatabase().goOnline();
                matchManager.switchServer(((MainActivity)getActivity()).getDatabase());
            }
        }
        // returnToLobby still runs without a manager, but it does nothing when not resumed.
        returnToLobby();
    }

    private void createNewRoom() {
        // Both request methods reset started and use betRoomId: createWithBet opens a room at that
        // bet and joinWithBet joins one.
        started = false;
        matchManager.createWithBet(betRoomId);
    }

    private void joinRandomRoom() {
        started = false;
        matchManager.joinWithBet(betRoomId);
    }

    /**
     * Returns 0 when there is no manager, no bet, or no matching room. Otherwise it returns that
     * room's entry fee (getE()).
     */
    private long computeEntryFee() {
        if (matchManager == null) return 0;
        final ChallengeRequest roomRef = currentRoom();
        // A manager without a bet or a bet with no listed room both give 0.
        if (roomRef != null) {
            return roomRef.getE();
        }
        return 0;
    }

    private ChallengeRequest currentRoom() {
        if (matchManager != null) {
            // Only a bet above 0 is looked up; 0 or a negative bet returns null.
            if (matchManager.getBet() > 0) {
                return findRoom(matchManager.getBet());
            }
        }
        return null;
    }

    private void joinWaitingRoom() {
        // The search screen is attached before the request, so onCommandSent can find
        // waitingFragment and call onSearchRequested.
        attachWaitingFragment();
        joinRandomRoom();
    }

    /**
     * Same pattern as the four dismiss methods below: dismiss only if showing, then drop the
     * reference, so a second call does nothing.
     */
    private void dismissMatchDialog() {
        if (matchDialog != null) {
            if (matchDialog.isShowing()) {
                matchDialog.dismiss();
            }
            matchDialog = null;
        }
    }

    private void dismissErrorDialog() {
        if (errorDialog != null) {
            if (errorDialog.isShowing()) {
                errorDialog.dismiss();
            }
            errorDialog = null;
        }
    }

    private void dismissWaitDialogNow() {
        if (waitDialog != null) {
            if (waitDialog.isShowing()) {
                waitDialog.dismiss();
            }
            waitDialog = null;
        }
    }

    private void dismissConnectingDialogNow() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }

    private void dismissAlertDialogNow() {
        if (alertDialog != null) {
            if (alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
            alertDialog = null;
        }
    }

    private void pauseGameFragment() {
        // The game is reset only while its fragment is visible.
        if (gameFragment != null && gameFragment.isVisible()) {
            gameFragment.resetGame();
        }
    }

    private void returnToLobby() {
        if (getActivity() == null || getContext() == null ||
                !isAdded() || !resumed) {
            return;
        }
        if (getActivity() != null) {
            ((MainActivity)getActivity()).onNavigateBack(1, false);
        }
        dismissConnectingDialogNow();
        dismissWaitDialogNow();
        dismissMatchDialog();
        dismissErrorDialog();
        pauseGameFragment();

        // If any back-stack entry is named challengeModeScreen, that entry and everything above it
        // are popped. For example, a stack of multiPlayerScreen, challengeModeScreen and then this
        // screen leaves only multiPlayerScreen; without such an entry multiPlayerScreen itself is
        // popped.
        for (int i = 0; i < getActivity().getSupportFragmentManager().getBackStackEntryCount(); i++) {
            if (Objects.equals(getActivity().getSupportFragmentManager().getBackStackEntryAt(i).getName(),
                    "challengeModeScreen")) {
                getActivity().getSupportFragmentManager().popBackStack("challengeModeScreen", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                return;
            }
        }
        getActivity().getSupportFragmentManager().popBackStack("multiPlayerScreen", FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    private void startConnecting() {
        // Private mode only. The connecting dialog stays up until onMatchStatus(1), onRoomError or
        // a dismiss path closes it.
        final int action = challengeAction;
        showConnectingDialog(0);
        if (action == 0) {
            createNewRoom();
        } else {
            // The room id was set in onViewCreated from the "roomId" argument.
            joinRoom(matchManager.getRoomId());
        }
    }

    /**
     * Both branches show a non-cancelable connecting dialog. It is dismissed in onLeftRoom,
     * onExitResult(false) or clearDialogs.
     */
    private void cancelMatchBeforeStart() {
        // Both requests report back through MatchRoom callbacks; the dialog shown here stays open
        // until one of them arrives.
        if (privateMode) {
            Log.d("###", "private mode, exit before match");
            showConnectingDialog(0);
            matchManager.leaveBeforeStart();
        } else {
            Log.d("###", "random mode, exit before match");
            showConnectingDialog(0);
            matchManager.leaveRandomMatch();
        }
    }

    private void publishMatchInfo(String roomId) {
        // Both the given id and the manager's room id must be non-empty. In random mode
        // challengeId is null, so nothing is sent for random matches.
        if (roomId == null || roomId.isEmpty() ||
                matchManager.getRoomId() == null || matchManager.getRoomId().isEmpty()) {
            return;
        }
        final ChallengeRequest refData = currentRoom();
        if (refData != null) {
            final long mt = refData.getE();
            // A room with an entry fee of 0 or less sends no challenge.
            if (mt <= 0 || getActivity() == null) return;
            ((MainActivity)getActivity()).sendChallenge(roomId,
                    1, matchManager.getRoomId(), mt);
        }
    }

    public String getRoomCode() {
        // Returns null without a manager, whereas GameCallbacks.getRoomId returns "" in that case.
        return matchManager != null ? matchManager.getRoomId() : null;
    }

    public void showGameScreen() {
        // Both methods only forward a screen number to MainActivity.onNavigateBack: 2 here and 3
        // for the result screen.
        if (getActivity() != null) {
            ((MainActivity)getActivity()).onNavigateBack(2, true);
        }
    }

    public void showResultScreen() {
        if (getActivity() != null) {
            ((MainActivity)getActivity()).onNavigateBack(3, true);
        }
    }

    public void showPlayerLeftDialog(String leftPlayer) {
        dismissAlertDialogNow();
        // An unknown slot or missing room data gives "", so the message then shows an empty name.
        final String name = gameCallbacks.getPlayerName(leftPlayer);
        final String title = getString(R.string.playerLeft);
        final String content = getString(R.string.playerLeftMsg,
                name.split(" ")[0]);
        alertDialog = new MessageDialog(getContext(), -1);
        alertDialog.setMessage(content);
        alertDialog.setTitleText(title);
        alertDialog.setButtonText(getString(R.string.ok));
        alertDialog.setCloseVisible(true);
        // Closing the dialog and confirming it both leave the match locally through onExit(false),
        // which sends no exit-game request.
        alertDialog.setListener(new MessageDialog.MessageListener() {
            @Override
            public void onDismiss() {
                dismissAlertDialog(MultiPlayerFragment.this);
                onExit(false);
            }

            @Override
            public void onConfirm() {
                dismissAlertDialog(MultiPlayerFragment.this);
                onExit(false);
            }
        });
        alertDialog.show();
    }

    public void onStay() {
        // Three outcomes: with a game id it asks for confirmation; in private mode with a room
        // created or joined it cancels before start; in random mode it shows the wait message on
        // the search screen. Otherwise nothing happens.
        if (getContext() == null) {
            return;
        }
        if (matchManager != null && matchManager.getGameId() != null) {
            Log.d("###", "match created at Id:" + matchManager.getGameId() + ", exit via dialog");
            showMatchDialog();
            return;
        }
        if (matchManager != null) {
            if (privateMode) {
                if (matchManager.isRoomCreated() || matchManager.isJoined()) {
                    cancelMatchBeforeStart();
                }
            } else {
                if (waitingFragment != null) {
                    waitingFragment.showWaitMessage();
                }
            }
        }
    }

    public void clearDialogs() {
        // Besides closing every dialog and resetting the game, this can cancel a private room that
        // has been created or joined.
        if (privateMode) {
            if (matchManager != null) {
                if (matchManager.isRoomCreated() || matchManager.isJoined()) {
                    // Skipped while pendingResume is true, because onResume calls clearDialogs
                    // just before it shows the error dialog and must not cancel the room it is
                    // about to offer.
                    if (!pendingResume) {
                        cancelMatchBeforeStart();
                    }
                }
            }
        }
        dismissErrorDialog();
        pauseGameFragment();
        dismissConnectingDialogNow();
        dismissWaitDialogNow();
        dismissMatchDialog();
        dismissAlertDialogNow();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                                     ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the FragmentManager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_multi_player,
                container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unlike exitMatch, this does not clear player status or switch servers.
        if (matchManager != null) {
            matchManager.detachListeners();
            matchManager.clearGameId();
            if (getActivity() != null) {
                ((MainActivity)getActivity()).getDatabase()
                        .getDatabase().goOnline();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set before the pending error is handled, so the error dialog's OK button can pop the
        // back stack.
        resumed = true;
        // pendingResume is set by onRoomError when the room failed while this screen was not
        // resumed. The error dialog is shown here instead, because navigation was skipped at
        // that point.
        if (pendingResume) {
            clearDialogs();
            showErrorDialog();
            pendingResume = false;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Cleared here rather than in onPause, so resumed reports whether the instance state is
        // still unsaved.
        resumed = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        ((MainActivity)requireActivity()).clearChallenges();
        if (wasStopped) {
            // wasStopped is cleared only when a game id still exists.
            if (matchManager != null && matchManager.getGameId() != null) {
                wasStopped = false;
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The time sync goes offline only while a game id exists, and wasStopped records that.
        if (matchManager != null && matchManager.getGameId() != null) {
            ServerTimeSync.getInstance().goOffline();
            wasStopped = true;
        }
    }

    @Override
    public void onViewCreated(View view,
                              final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // requireArguments throws when there are no arguments, and JSONObject throws on
            // malformed text; both land in the catch below.
            final JSONObject firstData = new JSONObject(requireArguments().getString("data"));
            final String matchId = firstData.optString("matchId", "");
            // A non-empty matchId resumes an existing match: it shows the sync dialog, watches
            // player status and attaches no child fragment until a status event arrives.
            if (!matchId.isEmpty()) {
                challengeId = null;
                challengeAction = 0;
                privateMode = false;
                matchManager = new MatchRoom(getContext(),
                        ((MainActivity)requireActivity()).getDatabase(),
                        ((MainActivity)requireActivity()).getAuth());
                matchManager.setCallback(friendCallbacks);
                showConnectingDialog(5);
                matchManager.watchPlayerStatus();
                wasStopped = false;
                return;
            }
            privateMode = firstData.optBoolean("challenge_mode", false);
            // Random mode: look up the bet room, show the search screen and join at that bet.
            if (!privateMode) {
                challengeId = null;
                challengeAction = 0;
                matchManager = new MatchRoom(getContext(),
                        ((MainActivity)requireActivity()).getDatabase(),
                        ((MainActivity)requireActivity()).getAuth());
                matchManager.setCallback(friendCallbacks);
                betRoomId = firstData.optInt("betRoomId", 1);
                selectedRoom = findRoom(betRoomId);
                joinWaitingRoom();
            } else {
                // Private mode with a "cPId": the room to join comes from "roomId", and
                // challenge_action decides create or join.
                challengeId = firstData.optString("cPId", "");
                if (!challengeId.isEmpty()) {
                    challengeAction = firstData.optInt("challenge_action", 0);
                    betRoomId = firstData.optInt("betRoomId", 1);
                    selectedRoom = findRoom(betRoomId);
                    matchManager = new MatchRoom(getContext(),
                            ((MainActivity)requireActivity()).getDatabase(),
                            ((MainActivity)requireActivity()).getAuth());
                    matchManager.setCallback(friendCallbacks);
                    final String roomId = firstData.optString("roomId", "");
                    matchManager.setRoomId(roomId);
                } else {
                    // Private mode without a "cPId": action 0 creates a room. For example,
                    // {"challenge_mode":true,"challenge_action":1,"roomId":"R"} stores "R" and
                    // startConnecting then joins it, while challengeId stays "", so
                    // publishMatchInfo later sends nothing.
                    challengeAction = firstData.optInt("challenge_action", 0);
                    if (challengeAction == 0) {
                        betRoomId = firstData.optInt("betRoomId", 1);
                        selectedRoom = findRoom(betRoomId);
                        matchManager = new MatchRoom(getContext(),
                                ((MainActivity)requireActivity()).getDatabase(),
                                ((MainActivity)requireActivity()).getAuth());
                        matchManager.setCallback(friendCallbacks);
                    } else {
                        betRoomId = firstData.optInt("betRoomId", 1);
                        selectedRoom = findRoom(betRoomId);
                        matchManager = new MatchRoom(getContext(),
                                ((MainActivity)requireActivity()).getDatabase(),
                                ((MainActivity)requireActivity()).getAuth());
                        matchManager.setCallback(friendCallbacks);
                        final String roomId = firstData.optString("roomId", "");
                        matchManager.setRoomId(roomId);
                    }
                }
                startConnecting();
            }
        } catch (Exception e1) {
            // Errors are printed and otherwise ignored, which is why most methods test
            // matchManager for null.
            e1.printStackTrace();
        }
    }

    public void onExit(boolean quitting) {
        // false tears down locally and returns to the lobby. true keeps the listeners, shows a
        // connecting dialog and asks the server to exit, with the outcome arriving in
        // onExitResult.
        if (!quitting) {
            if (matchManager != null) {
                matchManager.detachListeners();
                matchManager.clearPlayerStatus();
                matchManager.clearGameId();
                if (getActivity() != null) {
                    ((MainActivity)getActivity()).getDatabase()
                            .getDatabase().goOnline();
                    matchManager.switchServer(((MainActivity)getActivity()).getDatabase());
                }
            }
            returnToLobby();
        } else {
            if (getActivity() == null) return;
            if (matchManager == null) return;
            final com.google.firebase.database.DatabaseReference ref = ((MainActivity)getActivity()).getDatabase();
            // Without a database reference nothing happens, not even the connecting dialog.
            if (ref != null) {
                ref.getDatabase().goOnline();
                showConnectingDialog(0);
                matchManager.exitGame();
            }
        }
    }

    /**
     * Controller handed to GameRoomFragment. Each call reads the fragment's current matchManager,
     * so calls before one exists do nothing or return null or "".
     */
    static class GameCallbacks implements RoomController {

        final MultiPlayerFragment outer;

        GameCallbacks(MultiPlayerFragment outer) {
            this.outer = outer;
        }

        @Override
        public void onStay() {
            if (outer.getContext() == null || !outer.isAdded()) {
                return;
            }
            // Forwarded only while the screen is resumed.
            if (isResumed(outer)) {
                outer.onStay();
            }
        }

        @Override
        public void onExitRoom() {
            if (getMatchManager(outer) != null) {
                // The non-cancelable connecting dialog covers the removal request until a
                // MatchRoom callback closes it.
                showConnecting(outer, 0);
                getMatchManager(outer).removeMeFromRoom();
            }
        }

        @Override
        public void writeMatchData(String move, String hand, String moveNumber) {
            if (getMatchManager(outer) != null) {
                getMatchManager(outer)
                        .writeMatchData(move, hand, moveNumber);
            }
        }

        @Override
        public void watchHurrays(String hand, String moveNumber) {
            if (getMatchManager(outer) != null) {
                getMatchManager(outer)
                        .watchHurrays(hand, moveNumber);
            }
        }

        @Override
        public void watchMoves(String hand, String moveNumber) {
            if (getMatchManager(outer) != null) {
                getMatchManager(outer)
                        .watchMoves(hand, moveNumber);
            }
        }

        @Override
        public void sendMatchMove(String move, String playerId, String hand, String moveNumber) {
            if (getMatchManager(outer) != null) {
                getMatchManager(outer)
                        .sendMatchMove(move, playerId, hand, moveNumber);
            }
        }

        @Override
        public String getPlayerName(String player) {
            final RoomData table = getRoomData();
            if (table != null) {
                // Maps slot keys to names: for example "p3" gives getN3(). Any other key, or
                // missing room data, gives "".
                switch (player) {
                    case "p1":
                        return table.getN1();
                    case "p2":
                        return table.getN2();
                    case "p3":
                        return table.getN3();
                    case "p4":
                        return table.getN4();
                    default:
                        return "";
                }
            }
            return "";
        }

        @Override
        public RoomData getRoomData() {
            return getMatchManager(outer) != null ?
                    getMatchManager(outer)
                            .getServerStatus() : null;
        }

        @Override
        public void publishMatchLink(String roomId) {
            if (outer.getContext() != null) {
                // Forwarded only while a context is attached.
                outer.publishMatchInfo(roomId);
            }
        }

        @Override
        public String getCreatedRoomId() {
            return getMatchManager(outer) != null ?
                    getMatchManager(outer).getGameId() : null;
        }

        @Override
        public String[] getPlayerInfo(String id) {
            return getMatchManager(outer) != null ?
                    getMatchManager(outer)
                            .getPlayerInfo(id):null;
        }

        @Override
        public UserStats getPlayerData(String uid) {
            return getMatchManager(outer) != null ?
                    getMatchManager(outer)
                            .getPlayerData(uid) : null;
        }

        @Override
        public String getRoomId() {
            // Returns "" rather than null when there is no manager.
            return getMatchManager(outer) == null ? "" :
                    getMatchManager(outer).getRoomId();
        }

        @Override
        public ChallengeRequest getSelectedRoom() {
            return MultiPlayerFragment.getSelectedRoom(outer);
        }

        @Override
        public void onGameOver(GameOverData game) {
            // Stricter than the other callbacks: the fragment must also be visible and the
            // activity not finishing, and onGameOver itself navigates only when resumed.
            if (outer.getContext() != null && outer.isAdded() &&
                    outer.isVisible() && outer.getActivity() != null &&
                    !outer.getActivity().isFinishing()) {
                onGameOvered(outer, game);
            }
        }

        @Override
        public long getEntryFee() {
            return MultiPlayerFragment.getEntryFee(outer);
        }
    }

    /**
     * Posted 60 s after each sent command. Together with MoveTimeoutTask it gives this timeline:
     * command at 0 s, ready command at 20 s if not started, retry dialog at 60 s if still not
     * started; a status 2 at 10 s makes both do nothing.
     */
    static class ReconnectTask implements Runnable {
        final MultiPlayerFragment outer;
        ReconnectTask(MultiPlayerFragment outer) {
            this.outer = outer;
        }
        @Override
        public void run() {
            if (outer.getContext() == null) {
                return;
            }
            if (!isStarted(outer)) {
                showRetryDialog(outer);
            }
        }
    }

    /**
     * Posted 20 s after each sent command; it holds a strong reference to the fragment until it
     * runs.
     */
    static class MoveTimeoutTask implements Runnable {
        final MultiPlayerFragment outer;
        MoveTimeoutTask(MultiPlayerFragment outer) {
            this.outer = outer;
        }
        @Override
        public void run() {
            if (outer.getContext() == null) {
                return;
            }
            if (getMatchManager(outer) == null) return;
            if (!isStarted(outer)) {
                getMatchManager(outer).sendReadyCommand();
            }
        }
    }

    /**
     * MatchRoom listener registered in every onViewCreated branch; it turns room events into
     * fragment state changes and navigation.
     */
    static class FriendsModeCallbacks implements MatchCallback {

        final MultiPlayerFragment outer;

        FriendsModeCallbacks(MultiPlayerFragment outer) {
            this.outer = outer;
        }

        /**
         * If the screen is resumed, it returns to multiPlayerScreen at once. Otherwise
         * pendingResume makes onResume show the error dialog.
         */
        @Override
        public void onRoomError() {
            if (outer.getContext() != null) {
                // Dialogs close whether or not the screen is resumed.
                dismissConnectingDialog(outer);
                dismissWaitDialog(outer);
            }
            if (outer.getActivity() != null && outer.getContext() != null && outer.isAdded()) {
                if (isResumed(outer)) {
                    returnIfResumed(outer);
                    return;
                }
            }
            // Also reached when the screen is resumed but detached, so the error dialog waits for
            // the next onResume.
            setPendingResume(outer, true);
        }

        @Override
        public void onRoomJoined(String roomId) {
            Log.e("friendsMode", "joined roomId : "+roomId);
            // setRoomId writes betRoomId from the manager's bet, and the selected room is then
            // looked up from that same bet.
            setRoomId(outer, getMatchManager(outer).getBet());
            setSelectedRoom(outer, getSelectedRoom(outer));
            // Status 0 attaches the game fragment without starting it, and then the challenge is
            // published with challengeId.
            setStatus(outer, 0);
            publishMatchLink(outer, getChallengeId(outer));
        }

        @Override
        public void onCommandFailed() {
            // The retry dialog is shown only while resumed.
            if (outer.getContext() == null || !isResumed(outer)) {
                return;
            }
            showRetryDialog(outer);
        }

        @Override
        public void onRoomUpdated(GameSnapshot opponent) {
            // The snapshot is stored before status 0 so that an attached game fragment receives it
            // through onRoomStateChanged.
            setOpponent(outer, opponent);
            setStatus(outer, 0);
        }

        @Override
        public void onPlayersChanged(PlayerSlots userNode) {
            if (outer.getContext() == null || !outer.isAdded() || userNode == null) {
                return;
            }
            // Slots are checked in p1 to p4 order and only the first with getS() equal to 3 is
            // reported. For example, if p2 and p4 both have 3, only "p2" gets a dialog.
            String leftPlayer = null;
            if (userNode.getP1() != null && userNode.getP1().getS() == 3) {
                leftPlayer = "p1";
            } else if (userNode.getP2() != null && userNode.getP2().getS() == 3) {
                leftPlayer = "p2";
            } else if (userNode.getP3() != null && userNode.getP3().getS() == 3) {
                leftPlayer = "p3";
            } else if (userNode.getP4() != null && userNode.getP4().getS() == 3) {
                leftPlayer = "p4";
            }
            if (leftPlayer != null) {
                outer.showPlayerLeftDialog(leftPlayer);
            }
        }

        @Override
        public void onSeedReceived(long startTimeInMilli) {
            if (outer.getContext() == null || !outer.isAdded()) {
                return;
            }
            updateRoomTime(outer, startTimeInMilli);
        }

        @Override
        public void onCommandSent() {
            if (outer.getContext() != null) {
                // Every sent command schedules another pair of delayed tasks.
                scheduleTimeoutOf(outer);
                scheduleReconnectOf(outer);
                if (getWaitingFragment(outer) != null) {
                    getWaitingFragment(outer).onSearchRequested();
                }
            }
        }

        @Override
        public void onRoomCreated(String roomId) {
            Log.e("friendsMode", "created roomId : "+roomId);
            // The challenge is published before status 0 attaches the game fragment.
            publishMatchLink(outer, getChallengeId(outer));
            setStatus(outer, 0);
        }

        @Override
        public void onLeftRoom() {
            if (outer.getContext() == null || !outer.isAdded()) {
                return;
            }
            // Only handled while resumed; otherwise the connecting dialog stays up.
            if (isResumed(outer)) {
                dismissConnectingDialog(outer);
                PreferenceStore.getInstance().setRandomSearched(null);
                leaveAndReturn(outer);
            }
        }

        @Override
        public Activity getActivity() {
            return outer.getActivity();
        }

        @Override
        public void onMatchStatusChanged(int status) {
            if (outer.getContext() != null && outer.isAdded()) {
                // clearIfCurrentRoom runs for every status while attached, but only status 2 is
                // acted on and becomes onMatchStatus(1).
                getMatchManager(outer).clearIfCurrentRoom();
                if (status == 2) {
                    setStatus(outer, 1);
                }
            }
        }

        @Override
        public void onExitResult(boolean ongoing) {
            // true completes the exit with a local cleanup and a return to the lobby. false only
            // closes the connecting dialog, so the match continues.
            if (ongoing) {
                PreferenceStore.getInstance().setRandomSearched(null);
                if (outer.getContext() != null) {
                    if (getMatchManager(outer) != null) {
                        getMatchManager(outer).clearGameId();
                        if (outer.getActivity() != null) {
                            ((MainActivity)outer.getActivity()).getDatabase()
                                    .getDatabase().goOnline();
                            getMatchManager(outer).switchServer(((MainActivity) outer.getActivity()).getDatabase());
                        }
                    }
                    returnToScreen(outer);
                }
            } else {
                if (outer.getContext() != null) {
                    dismissConnectingDialog(outer);
                }
            }
        }

        @Override
        public void setMatchHurray(String hurray) {
            if (outer.getContext() != null && outer.isAdded()) {
                forwardHurray(outer, hurray);
            }
        }

        @Override
        public void setMatchMove(String move) {
            if (outer.getContext() != null && outer.isAdded()) {
                forwardMove(outer, move);
            }
        }
    }

    /**
     * Created by showErrorDialog.
     */
    static class ErrorDialogCallback implements MultiPlayerErrorDialog.MultiPlayerErrorListener {

        private final MultiPlayerFragment outer;

        ErrorDialogCallback(MultiPlayerFragment outer) {
            this.outer = outer;
        }

        /**
         * Dismissing the error dialog returns to multiPlayerScreen when resumed. Otherwise it
         * just closes.
         */
        @Override
        public void onOkClicked() {
            dismissErrorDialogOf(outer);
            returnIfResumed(outer);
        }
    }

    static class RetryCallback implements WaitDialog.Listener {

        final MultiPlayerFragment outer;

        RetryCallback(MultiPlayerFragment outer) {
            this.outer = outer;
        }

        @Override
        public void onDismiss() {
            // The context is checked again after the dialog closes. When resumed, the match is
            // torn down through exitMatch and the lobby is shown.
            if (outer.getContext() != null) {
                dismissWaitDialog(outer);
                if (outer.getContext() == null || !outer.isAdded()) {
                    return;
                }
                if (isResumed(outer)) {
                    dismissConnectingDialog(outer);
                    PreferenceStore.getInstance().setRandomSearched(null);
                    leaveAndReturn(outer);
                }
            }
        }
    }

    /**
     * A non-static inner class, so the bare getActivity(), isAdded() and requireActivity() calls
     * refer to the enclosing fragment.
     */
    class MatchDialogCallback implements GameExitDialog.GameExitListener {

        final MultiPlayerFragment outer;

        MatchDialogCallback(MultiPlayerFragment outer) {
            this.outer = outer;
        }

        private void quitMatch() {
            outer.onExit(true);
        }

        @Override
        public void onStay() {
            if (getActivity() == null) return;
            dismissMatchDialogOf(outer);
        }

        @Override
        public void onExit() {
            if (getActivity() == null || !isAdded()) return;
            // The dialog closes first, and quitMatch runs only from the interstitial's completion
            // callback.
            dismissMatchDialogOf(outer);
            ((MainActivity) requireActivity()).showInterstitial(true,
                    () -> quitMatch());
        }
    }

    /**
     * Static one-line accessors through which the nested callback classes read and drive the
     * fragment's private state.
     */
    private static ChallengeRequest getSelectedRoom(MultiPlayerFragment fragment) {
        return fragment.currentRoom();
    }

    private static long getEntryFee(MultiPlayerFragment fragment) {
        return fragment.computeEntryFee();
    }

    private static void onGameOvered(MultiPlayerFragment fragment, GameOverData game) {
        fragment.onGameOver(game);
    }

    private static boolean isResumed(MultiPlayerFragment fragment) {
        return fragment.resumed;
    }

    private static MatchRoom getMatchManager(MultiPlayerFragment fragment) {
        return fragment.matchManager;
    }

    private static QuickMatchFragment getWaitingFragment(MultiPlayerFragment fragment) {
        return fragment.waitingFragment;
    }

    private static boolean isStarted(MultiPlayerFragment fragment) {
        return fragment.started;
    }

    private static String getChallengeId(MultiPlayerFragment fragment) {
        return fragment.challengeId;
    }

    private static void returnToScreen(MultiPlayerFragment fragment) {
        fragment.returnToLobby();
    }

    private static void dismissMatchDialogOf(MultiPlayerFragment fragment) {
        fragment.dismissMatchDialog();
    }

    private static void dismissErrorDialogOf(MultiPlayerFragment fragment) {
        fragment.dismissErrorDialog();
    }

    private static void returnIfResumed(MultiPlayerFragment fragment) {
        fragment.returnToMultiPlayerScreen();
    }

    private static void dismissConnectingDialog(MultiPlayerFragment fragment) {
        fragment.dismissConnectingDialogNow();
    }

    private static void leaveAndReturn(MultiPlayerFragment fragment) {
        fragment.exitMatch();
    }

    /**
     * Writes betRoomId despite its name.
     */
    private static void setRoomId(MultiPlayerFragment fragment, int roomId) {
        fragment.betRoomId = roomId;
    }

    private static void setSelectedRoom(MultiPlayerFragment fragment, ChallengeRequest selectedRoom) {
        fragment.selectedRoom = selectedRoom;
    }

    /**
     * Routes to onMatchStatus, which attaches or updates the game fragment.
     */
    private static void setStatus(MultiPlayerFragment fragment, int status) {
        fragment.onMatchStatus(status);
    }

    private static void publishMatchLink(MultiPlayerFragment fragment, String cid) {
        fragment.publishMatchInfo(cid);
    }

    private static void setOpponent(MultiPlayerFragment fragment, GameSnapshot opponent) {
        fragment.opponent = opponent;
    }

    private static void setPendingResume(MultiPlayerFragment fragment, boolean resume) {
        fragment.pendingResume = resume;
    }

    private static void dismissWaitDialog(MultiPlayerFragment fragment) {
        fragment.dismissWaitDialogNow();
    }

    private static void showRetryDialog(MultiPlayerFragment fragment) {
        fragment.showWaitingDialog();
    }

    private static void showConnecting(MultiPlayerFragment fragment, int type) {
        fragment.showConnectingDialog(type);
    }

    private static void scheduleTimeoutOf(MultiPlayerFragment fragment) {
        fragment.scheduleTimeout();
    }

    private static void scheduleReconnectOf(MultiPlayerFragment fragment) {
        fragment.scheduleReconnect();
    }

    private static void forwardHurray(MultiPlayerFragment fragment, String hurray) {
        fragment.sendHurray(hurray);
    }

    private static void forwardMove(MultiPlayerFragment fragment, String move) {
        fragment.sendMove(move);
    }

    private static void updateRoomTime(MultiPlayerFragment fragment, long time) {
        fragment.setStartTime(time);
    }

    private static void dismissAlertDialog(MultiPlayerFragment fragment) {
        fragment.dismissAlertDialogNow();
    }
}

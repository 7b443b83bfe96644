/*
 * Runs an online room card game inside a libGDX fragment and connects it to a RoomController.
 * onCreateView builds the GameConfig from stored preferences and creates the CardGame. Once
 * startGameSetup has run and the fragment is resumed, loadPlayerSlots fills the seat lists and
 * loads the avatar bitmaps. The game starts only after every bitmap has loaded and setSeed has
 * supplied a seed, and these two can happen in either order. As the game's GameView, the fragment
 * passes moves and hurrays to the controller and forwards setMatchMove and setMatchHurray to the
 * registered GameEventListener. Room snapshots drive the invite and waiting dialogs, and the
 * round-end dialog either starts the next round or reports the final results.
 */
package app.screen;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.badlogic.gdx.backends.android.AndroidFragmentApplication;
import app.dialog.FriendListFragment;
import app.dialog.HostRoomDialog;
import app.dialog.HowToPlayFragment;
import app.dialog.MessageDialog;
import app.dialog.ScoreDialog;
import app.dialog.SettingsDialog;
import app.account.AvatarLoader;
import app.account.GameConfig;
import app.account.GameEventListener;
import app.account.GameView;
import app.account.PlayerInfo;
import app.account.PreferenceStore;
import app.account.RoomController;
import app.account.ShareCallback;
import app.account.ShareUtils;
import app.account.SoundManager;
import app.account.ToastHelper;
import app.model.ChallengeRequest;
import app.model.UserStats;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.cat.mycards.MainActivity;
import com.cat.mycards.R;
import com.cat.mycards.game.CardGame;
import com.cat.mycards.game.GameOverData;
import com.cat.mycards.game.GameSnapshot;
import com.cat.mycards.game.RoomData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hosts a CardGame for an online room and acts as its GameView. It forwards moves, hurrays and
 * their watches to the RoomController and manages the room's invite, waiting, score and settings
 * dialogs.
 */
public class GameRoomFragment extends AndroidFragmentApplication implements GameView {
    /**
     * When true, a fresh view creation and each room snapshot run the invite or waiting dialog
     * check; it is set through setStartOnViewCreated.
     */
    private boolean startOnViewCreated;
    private GameConfig gameConfig;

    private MessageDialog inviteeDialog;
    /**
     * Set in onResume and onViewCreated and cleared in onSaveInstanceState. While it is false, the
     * waiting and invite dialogs, dismissEndDialog and resetGame do nothing.
     */
    private boolean isResumed;
    /**
     * Recomputed in onRoomStateChanged by comparing the snapshot's getC value with the current
     * user id.
     */
    private boolean isCreator;
    private GameEventListener matchListener;
    /**
     * Null until loadPlayerSlots runs, so it also marks whether the slots were loaded; onResume
     * and setSeed test it.
     */
    private AtomicInteger loadedCount;
    /**
     * Avatar bitmaps at the same indexes as gameConfig.names; getSprite reads them.
     */
    private ArrayList<Bitmap> bitmaps;
    private ScoreDialog gameDialog;
    private SettingsDialog settingsDialog;
    /**
     * The last room snapshot. onRoomStateChanged compares the next snapshot with it to spot newly
     * filled seats, and checkInviteState counts its players.
     */
    private GameSnapshot roomState;

    private RoomController roomController;
    private FriendListFragment friendInviteDialog;
    private HostRoomDialog shareDialog;
    private HowToPlayFragment howToPlayDialog;
    /**
     * Set once by startGameSetup; any later call returns at once.
     */
    private boolean initialized = false;
    /**
     * Stays -1 until a snapshot arrives through onRoomStateChanged. checkInviteState acts only on
     * seat 0, so no dialog appears before then.
     */
    private int seatIndex = -1;
    private CardGame game;
    private ScoreDialog endDialog;
    /**
     * Friend ids recorded in onMessageSent; only these ids trigger a joined toast.
     */
    private List<String> invitedIds;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fresh GameConfig is built on every view creation. It combines stored preferences with
        // fixed room settings: five hands, online multiplayer, not against the computer.
        gameConfig = new GameConfig();
        gameConfig.dragCardsState = PreferenceStore.getInstance().isDragCardsState();
        gameConfig.speedState = PreferenceStore.getInstance().getSpeedState();
        gameConfig.soundState = PreferenceStore.getInstance().isSoundState();
        gameConfig.musicState = PreferenceStore.getInstance().isMusicState();
        gameConfig.handCountState = 5;
        gameConfig.vsComputer = false;
        gameConfig.multiplayer = true;
        gameConfig.online = true;
        gameConfig.useOldCard = PreferenceStore.getInstance().getFlag("use_old_card_v40");
        gameConfig.sortState = PreferenceStore.getInstance().getSortState();
        gameConfig.handsCompleted = 0;
        gameConfig.roomGame = true;
        // -1 marks that no seed has arrived yet, so onBitmapLoaded does not start the game until
        // setSeed replaces it.
        gameConfig.seed = -1L;
        gameConfig.botLevel = 0;

        // The game keeps this fragment as its callback, so the GameView methods below are how it
        // reaches the room.
        game = new CardGame(gameConfig);
        game.setCallback(this);

        return initializeForView(game);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("###", "paused");

    }

    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
        // A setup that came while not resumed, with the view already there, loads the slots now.
        if (initialized && loadedCount == null) {
            loadPlayerSlots();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle b) {
        super.onSaveInstanceState(b);
        // Once state is saved, the dialog methods that check isResumed stop opening dialogs until
        // onResume sets the flag again.
        isResumed = false;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Covers a setup requested before the view existed, since startGameSetup loads the slots
        // only when the fragment is resumed.
        if (initialized) {
            loadPlayerSlots();
        }
        isResumed = true;

        // A null bundle means a fresh creation rather than a restore. Only then is the invite
        // state checked here; later checks come from onRoomStateChanged.
        if (bundle == null && startOnViewCreated) {
            checkInviteState();
        }
    }

    /**
     * Fills the gameConfig player lists from the controller's RoomData and starts one avatar load
     * per player. The getC value sizes the lists and the load loop, and the getW value picks the
     * first seat.
     */
    private void loadPlayerSlots() {
        RoomData roomData = roomController.getRoomData();
        int playerCount = roomData.getC();
        ArrayList<String> playerNames = new ArrayList<>(playerCount);
        ArrayList<String> playerAvatars = new ArrayList<>(playerCount);
        ArrayList<String> playerIds = new ArrayList<>(playerCount);
        ArrayList<Boolean> turnStates = new ArrayList<>(playerCount);
        // The first seat is added without a name check; the rest follow in cyclic order and must
        // have a non-empty name. For example, start p3 with names in p1, p2 and p3 and none in p4
        // gives p3, then p4 skipped, then p1 and p2, so the lists read p3, p1, p2.
        String startSeat = roomData.getW();
        // Seats are listed from the given seat onwards, skipping empty ones
        switch (startSeat) {
            case "p1":
                playerNames.add(roomData.getN1());
                playerAvatars.add(roomData.getAv1());
                playerIds.add("p1");
                turnStates.add(roomData.getT1());

                if (roomData.getN2() != null && !roomData.getN2().isEmpty()) {
                    playerNames.add(roomData.getN2());
                    playerAvatars.add(roomData.getAv2());
                    playerIds.add("p2");
                    turnStates.add(roomData.getT2());
                }

                if (roomData.getN3() != null && !roomData.getN3().isEmpty()) {
                    playerNames.add(roomData.getN3());
                    playerAvatars.add(roomData.getAv3());
                    playerIds.add("p3");
                    turnStates.add(roomData.getT3());
                }
                if (roomData.getN4() != null && !roomData.getN4().isEmpty()) {
                    playerNames.add(roomData.getN4());
                    playerAvatars.add(roomData.getAv4());
                    playerIds.add("p4");
                    turnStates.add(roomData.getT4());
                }
                break;
            case "p2":
                playerNames.add(roomData.getN2());
                playerAvatars.add(roomData.getAv2());
                playerIds.add("p2");
                turnStates.add(roomData.getT2());

                if (roomData.getN3() != null && !roomData.getN3().isEmpty()) {
                    playerNames.add(roomData.getN3());
                    playerAvatars.add(roomData.getAv3());
                    playerIds.add("p3");
                    turnStates.add(roomData.getT3());
                }
                if (roomData.getN4() != null && !roomData.getN4().isEmpty()) {
                    playerNames.add(roomData.getN4());
                    playerAvatars.add(roomData.getAv4());
                    playerIds.add("p4");
                    turnStates.add(roomData.getT4());
                }

                if (roomData.getN1() != null && !roomData.getN1().isEmpty()) {
                    playerNames.add(roomData.getN1());
                    playerAvatars.add(roomData.getAv1());
                    playerIds.add("p1");
                    turnStates.add(roomData.getT1());
                }
                break;
            case "p3":
                playerNames.add(roomData.getN3());
                playerAvatars.add(roomData.getAv3());
                playerIds.add("p3");
                turnStates.add(roomData.getT3());

                if (roomData.getN4() != null && !roomData.getN4().isEmpty()) {
                    playerNames.add(roomData.getN4());
                    playerAvatars.add(roomData.getAv4());
                    playerIds.add("p4");
                    turnStates.add(roomData.getT4());
                }

                if (roomData.getN1() != null && !roomData.getN1().isEmpty()) {
                    playerNames.add(roomData.getN1());
                    playerAvatars.add(roomData.getAv1());
                    playerIds.add("p1");
                    turnStates.add(roomData.getT1());
                }
                if (roomData.getN2() != null && !roomData.getN2().isEmpty()) {
                    playerNames.add(roomData.getN2());
                    playerAvatars.add(roomData.getAv2());
                    playerIds.add("p2");
                    turnStates.add(roomData.getT2());
                }
                break;
            case "p4":
                playerNames.add(roomData.getN4());
                playerAvatars.add(roomData.getAv4());
                playerIds.add("p4");
                turnStates.add(roomData.getT4());

                if (roomData.getN1() != null && !roomData.getN1().isEmpty()) {
                    playerNames.add(roomData.getN1());
                    playerAvatars.add(roomData.getAv1());
                    playerIds.add("p1");
                    turnStates.add(roomData.getT1());
                }
                if (roomData.getN2() != null && !roomData.getN2().isEmpty()) {
                    playerNames.add(roomData.getN2());
                    playerAvatars.add(roomData.getAv2());
                    playerIds.add("p2");
                    turnStates.add(roomData.getT2());
                }

                if (roomData.getN3() != null && !roomData.getN3().isEmpty()) {
                    playerNames.add(roomData.getN3());
                    playerAvatars.add(roomData.getAv3());
                    playerIds.add("p3");
                    turnStates.add(roomData.getT3());
                }
                break;
        }
        // Every player starts the room at zero points, one entry per counted player.
        ArrayList<Integer> scores = new ArrayList<>(playerCount);
        for (int i = 0; i < playerCount; i++) {
            scores.add(0);
        }
        gameConfig.names = playerNames;
        gameConfig.avatars = playerAvatars;
        gameConfig.scores = scores;
        gameConfig.playerIds = playerIds;
        gameConfig.playerAI = turnStates;
        gameConfig.playerCount = playerCount;
        // The counter and bitmap list are replaced before any load is issued. bitmaps is
        // filled with nulls first so set(index) works whatever order the loads finish in.
        loadedCount = new AtomicInteger(0);
        bitmaps = new ArrayList<>(playerCount);

        for (int i = 0; i < playerCount; i++) {
            bitmaps.add(null);
            // Each load reports its own index, so a result lands in its own slot whatever order
            // the loads finish in.
            AvatarLoader.loadBitmap(getContext(), gameConfig.avatars.get(i), i,
                    (bitmap, index) -> onBitmapLoaded(bitmap, index));
        }
    }

    /**
     * Stores a loaded avatar and counts arrivals. The callback that brings the count to
     * playerCount starts the game, but only if setSeed has already stored a seed. With three
     * players, the third callback to arrive is the one that can start it. If the seed comes later,
     * setSeed starts the game instead.
     */
    private void onBitmapLoaded(Bitmap bitmap, int index) {
        bitmaps.set(index, bitmap);
        int loaded = loadedCount.incrementAndGet();
        if (loaded == gameConfig.playerCount) {
            if (gameConfig.seed != -1)
                game.startGame();
        }
    }


    /**
     * Closes every dialog this fragment holds, plus the activity's own, but only while resumed and
     * attached; otherwise nothing is dismissed.
     */
    public void resetGame() {
        if (isResumed && isAdded() && getContext() != null) {
            dismissWaitingDialog();
            dismissShareDialog();
            dismissFriendInvite();
            dismissSettingsDialog();
            dismissGameDialog();
            dismissEndDialog();
            dismissHowToPlay();
            if (getActivity() != null)
                ((MainActivity) getActivity()).dismissAllDialogs();
        }
    }

    @Override
    public int getScore() {
        return 0;
    }

    /**
     * Plays the win sound when winnerIndex is 1 and the loss sound for any other value. It then
     * replaces any open end dialog with a ScoreDialog in mode 1, whose continue action goes to
     * endDialogListener. Without a context it returns at once.
     */
    private void showRoundEndDialog(int points, int winnerIndex, int roundCount) {
        if (getContext() == null) {
            return;
        }
        SoundManager sm = SoundManager.getInstance();
        Context ctx = getContext();
        if (winnerIndex == 1) {
            sm.playWon(ctx);
        } else {
            sm.playLost(ctx);
        }
        dismissEndDialog();

        endDialog = new ScoreDialog(getContext(), 1);
        endDialog.setScoreData(gameConfig, points, winnerIndex, roundCount);
        endDialog.setListener(endDialogListener);
        // The dialog cannot be cancelled, so it is left only through the listener's actions.
        endDialog.setCancelable(false);
        endDialog.show();
    }

    /**
     * Hurrays go to the controller's sendMatchMove with the player id; with no controller set, the
     * message is dropped.
     */
    @Override
    public void sendHurrayMessage(String move, String playerId, String hand, String moveNumber) {
        if (roomController != null) {
            roomController.sendMatchMove(move, playerId, hand, moveNumber);
        }
    }

    @Override
    public void saveScores() {

    }


    /**
     * Asks the controller to watch hurrays for the given hand and move number; does nothing before
     * setRoomController.
     */
    @Override
    public void watchHurrays(String hand, String moveNumber) {
        if (roomController != null) {
            roomController.watchHurrays(hand, moveNumber);
        }
    }

    /**
     * This listener receives setMatchHurray and setMatchMove, plus the sound and music updates
     * from the settings dialog.
     */
    @Override
    public void setListener(GameEventListener listener) {
        this.matchListener = listener;
    }

    /**
     * Dialogs are built on the UI thread, so this posts showSettingsDialog there. requireActivity
     * throws if the fragment is detached.
     */
    @Override
    public void openSettingsDialog() {
        requireActivity().runOnUiThread(this::showSettingsDialog);
    }

    /**
     * Posts showGameDialog (the scores) to the UI thread.
     */
    @Override
    public void showPlayerScoresDialog() {
        requireActivity().runOnUiThread(this::showGameDialog);
    }

    @Override
    public void watchMoves(String hand, String moveNumber) {
        if (roomController != null) {
            roomController.watchMoves(hand, moveNumber);
        }
    }

    /**
     * Moves are written with writeMatchData, while hurrays use sendMatchMove; both are dropped
     * when no controller is set.
     */
    @Override
    public void sendMoveMessage(String move, String hand, String moveNumber) {
        if (roomController != null) {
            roomController.writeMatchData(move, hand, moveNumber);
        }
    }

    /**
     * Closes only the share and waiting dialogs, with no lifecycle check, unlike resetGame.
     */
    public void dismissAllDialogs() {
        dismissShareDialog();
        dismissWaitingDialog();

    }

    public void setStartOnViewCreated(boolean startOnViewCreated) {
        this.startOnViewCreated = startOnViewCreated;
    }

    public void setRoomController(RoomController roomController) {
        this.roomController = roomController;
    }

    /**
     * Marks setup as requested, once only. It loads the slots now if resumed; otherwise onResume
     * or onViewCreated loads them later because initialized is already set.
     */
    public void startGameSetup() {
        if (initialized) {
            return;
        } else {
            initialized = true;
        }
        if (isResumed) {
            loadPlayerSlots();

        }
    }

    /**
     * Forwarded to the registered listener; dropped if none is set.
     */
    public void setMatchHurray(String playerId) {
        if (matchListener != null) {
            matchListener.setMatchHurray(playerId);
        }
    }

    public void setMatchMove(String playerId) {
        if (matchListener != null) {
            matchListener.setMatchMove(playerId);
        }
    }

    /**
     * Stores the seed and starts the game right away when every avatar is loaded; otherwise
     * onBitmapLoaded starts it when the last bitmap arrives. Before loadPlayerSlots has run,
     * loadedCount is null, so this only stores the seed.
     */
    public void setSeed(long seed) {
        gameConfig.seed = seed;
        if (loadedCount != null && loadedCount.get() == gameConfig.playerCount) {
            game.startGame();
        }
    }

    /**
     * Mode 0 with zero points, winner and round shows the running scores; both listener actions
     * just close it.
     */
    private void showGameDialog() {
        dismissGameDialog();
        gameDialog = new ScoreDialog(getContext(), 0);
        gameDialog.setScoreData(gameConfig, 0, 0, 0);
        gameDialog.setListener(gameDialogListener);
        gameDialog.show();
    }

    public void onRoomInfoUpdated(ChallengeRequest room) {

    }

    /**
     * Ignores snapshots once the game has started or the fragment is detached. For the creator,
     * each seat id is compared with the previous snapshot. A changed seat whose new id is in
     * invitedIds produces a joined toast with that seat's name.
     */
    public void onRoomStateChanged(GameSnapshot room) {
        if (game != null && game.isStarted()) {
            return;
        }
        if (getActivity() == null) {
            return;
        }

        // isCreator here still holds the value from the previous snapshot, because it is
        // recomputed only further down.
        if (roomState != null && isCreator) {
            if (room != null) {
                if (room.getP1() != null && !room.getP1().equals(roomState.getP1())) {
                    if (invitedIds != null && invitedIds.contains(room.getP1()))
                        ToastHelper.getInstance().showMessage(room.getP1n() + " joined", false);

                }
                if (room.getP2() != null && !room.getP2().equals(roomState.getP2())) {
                    if (invitedIds != null && invitedIds.contains(room.getP2()))
                        ToastHelper.getInstance().showMessage(room.getP2n() + " joined", false);
                }
                if (room.getP3() != null && !room.getP3().equals(roomState.getP3())) {
                    if (invitedIds != null && invitedIds.contains(room.getP3()))
                        ToastHelper.getInstance().showMessage(room.getP3n() + " joined", false);
                }
                if (room.getP4() != null && !room.getP4().equals(roomState.getP4())) {
                    if (invitedIds != null && invitedIds.contains(room.getP4()))
                        ToastHelper.getInstance().showMessage(room.getP4n() + " joined", false);
                }

            }


        }
        // Stored before the seat and creator fields are read, so checkInviteState counts players
        // in this snapshot.
        roomState = room;
        if (startOnViewCreated && room != null) {
            seatIndex = room.getS();
            // The activity must be a MainActivity for this cast.
            isCreator = room.getC().equals(((MainActivity) getActivity()).getCurrentUserId());
            checkInviteState();
        }
    }

    /**
     * Only seat 0 gets a dialog. The creator sees the invite dialog with status 2 when at least
     * two seats are filled and status 1 otherwise. Anyone else sees the waiting dialog with status
     * 1 when enough seats are filled and status 2 otherwise. For example, the creator at seat 0
     * with three filled seats gets showInviteDialog(2, 3).
     */
    private void checkInviteState() {
        if (getContext() == null) {
            return;
        }
        if (seatIndex == 0 && isCreator && hasEnoughPlayers(roomState)) {
            showInviteDialog(2, countPlayers(roomState));
        } else if (seatIndex == 0 && isCreator && !hasEnoughPlayers(roomState)) {
            showInviteDialog(1, countPlayers(roomState));
        } else if (seatIndex == 0 && !isCreator && !hasEnoughPlayers(roomState)) {
            showWaitingDialog(2);
        } else if (seatIndex == 0 && !isCreator && hasEnoughPlayers(roomState)) {
            showWaitingDialog(1);
        }
    }

    @Override
    public void openPlayerStats(String playerId) {
        requireActivity().runOnUiThread(() -> showPlayerStats(playerId));
    }

    /**
     * Creates a texture of the avatar's size, uploads the bitmap into it with GLUtils, then
     * unbinds it. The GL calls need the GL thread's current context. The bitmap at index must
     * already be loaded; when the game is started from this class, every load has finished first.
     */
    @Override
    public Texture getSprite(int index) {
        Bitmap bitmap = bitmaps.get(index);
        Texture texture = new Texture(
                bitmap.getWidth(),
                bitmap.getHeight(),
                Pixmap.Format.RGBA8888
        );

        // Upload the loaded avatar bitmap into the texture
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.getTextureObjectHandle());
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

        return texture;
    }

    @Override
    public void showHandOverDialog(int points, int winnerId, int seconds) {
        // Runs on the UI thread because the round-end dialog is built there.
        requireActivity().runOnUiThread(() -> {
            showRoundEndDialog(points, winnerId, seconds);
        });
    }

    /**
     * Counts seats whose id is non-null and non-empty, giving 0 to 4; a null snapshot counts as 0.
     */
    private int countPlayers(GameSnapshot room) {
        if (room == null) return 0;

        int count = 0;

        if (room.getP1() != null && !room.getP1().isEmpty()) {
            count++;
        }
        if (room.getP2() != null && !room.getP2().isEmpty()) {
            count++;
        }
        if (room.getP3() != null && !room.getP3().isEmpty()) {
            count++;
        }
        if (room.getP4() != null && !room.getP4().isEmpty()) {
            count++;
        }

        return count;
    }


    /**
     * Two filled seats is the threshold that switches the invite and waiting status.
     */
    private boolean hasEnoughPlayers(GameSnapshot room) {
        return countPlayers(room) >= 2;
    }

    /**
     * Shows or refreshes the non-cancelable waiting dialog, and is skipped unless the fragment is
     * attached and resumed. Both its confirm and dismiss actions close it and call onStay. Status
     * 2 shows the empty-room message; any other status shows the waiting-to-start message.
     */
    private void showWaitingDialog(int status) {
        if (getContext() == null || !isAdded()) {
            return;
        } else if (!isResumed) {
            return;
        }

        if (inviteeDialog == null) {
            inviteeDialog = new MessageDialog(getContext(), -1);
            inviteeDialog.setTitleText(getString(R.string.inviteeDialogTitle));
            inviteeDialog.setButtonText(getString(R.string.leave));
            inviteeDialog.setButtonHidden(true);
            inviteeDialog.setCloseVisible(false);
            if (status == 2) {
                inviteeDialog.setMessage(getString(R.string.emptyInvitedRoomMsg));
            } else {
                inviteeDialog.setMessage(getString(R.string.waitingToStartMsg));
            }
            inviteeDialog.setListener(new MessageDialog.MessageListener() {
                @Override
                public void onConfirm() {
                    if (getContext() != null) {
                        dismissWaitingDialog();
                        roomController.onStay();
                    }
                }

                @Override
                public void onDismiss() {
                    if (getContext() != null) {
                        dismissWaitingDialog();
                        roomController.onStay();
                    }

                }
            });
            inviteeDialog.setCancelable(false);
            inviteeDialog.show();
        } else {
            // A dialog that exists but is no longer showing is dropped and rebuilt.
            // dismissWaitingDialog nulls the field, so the recursive call takes the build branch
            // and recurses only once.
            if (!inviteeDialog.isShowing()) {
                dismissWaitingDialog();
                showWaitingDialog(status);
            } else {
                // While the dialog is showing only its message changes, so the same dialog stays
                // up across snapshots.
                if (status == 2) {
                    inviteeDialog.setMessage(getString(R.string.emptyInvitedRoomMsg));
                } else {
                    inviteeDialog.setMessage(getString(R.string.waitingToStartMsg));
                }
            }
        }
    }


    /**
     * Dismisses any earlier guide first; index picks the tab it opens on.
     */
    private void showHowToPlay(int index) {
        dismissHowToPlay();
        howToPlayDialog = new HowToPlayFragment();
        howToPlayDialog.setStartTab(index);
        howToPlayDialog.show(getChildFragmentManager(), "howToPlayDialog");
    }

    /**
     * Uses the same build-or-refresh pattern as showWaitingDialog, for the creator's room dialog.
     * The dialog carries the entry fee, player count and room id from the controller.
     */
    private void showInviteDialog(int status, int players) {
        if (getContext() != null && isAdded() && isResumed) {

            if (shareDialog == null) {
                shareDialog = new HostRoomDialog(getActivity(), status);
                shareDialog.setBet(roomController.getEntryFee());
                shareDialog.setPlayerCount(players);
                shareDialog.setRoomId(roomController.getRoomId());
                shareDialog.setListener(new HostRoomDialog.HostDialogListener() {
                    @Override
                    public void onStartGame() {
                        leaveRoom();
                    }

                    @Override
                    public void onShare(String roomId) {
                        // The activity creates the share link; the sender posts the result only if
                        // the activity is still present, and failures are ignored.
                        if (getContext() != null && isAdded() && getActivity() != null) {
                            shareRoomInvite(roomId, "GenericShare", new GenericShareSender());
                        }
                    }

                    class GenericShareSender implements ShareCallback {
                        @Override
                        public void onFailure(Exception e) {

                        }

                        @Override
                        public void onSuccess(String content) {
                            if (getActivity() != null)
                                ShareUtils.shareGeneric(getActivity(), content);
                        }
                    }

                    @Override
                    public void cancel() {
                        // Cancelling closes the dialog and keeps the user in the room through
                        // onStay.
                        if (getContext() != null) {
                            dismissShareDialog();
                            roomController.onStay();
                        }
                    }

                    @Override
                    public void onCopy(String id) {
                        // Copies the room id as plain text labelled Room. A null clipboard service
                        // skips both the copy and the toast.
                        if (getContext() != null) {
                            ClipboardManager clipboard = (ClipboardManager) requireActivity()
                                    .getSystemService(Context.CLIPBOARD_SERVICE);
                            if (clipboard != null) {
                                ClipData clip = ClipData.newPlainText("Room", id);
                                clipboard.setPrimaryClip(clip);
                                ToastHelper.getInstance().showMessage("Copied successfully on clip board.", false);
                            }
                        }
                    }

                    @Override
                    public void onWhatsApp(String roomId) {
                        if (getContext() != null && isAdded() && getActivity() != null) {
                            shareRoomInvite(roomId, "WhatsApp", new WhatsAppSender());
                        }
                    }

                    class WhatsAppSender implements ShareCallback {
                        @Override
                        public void onFailure(Exception e) {
                        }

                        @Override
                        public void onSuccess(String content) {
                            if (getActivity() != null)
                                ShareUtils.shareToWhatsApp(getActivity(), content);
                        }
                    }

                    @Override
                    public void onFacebookInvite(String roomId) {
                        if (getContext() != null && isAdded() && getActivity() != null) {
                            // Opens the friend list; the actual share happens when that list
                            // closes, in showFriendInvite.
                            showFriendInvite(roomId);
                        }
                    }
                });
                shareDialog.setCancelable(false);
                shareDialog.show();
            } else {
                if (!shareDialog.isShowing()) {
                    dismissShareDialog();
                    showInviteDialog(status, players);
                } else {
                    shareDialog.setPlayerCount(players);
                    shareDialog.setStatus(status);
                }
            }
        }
    }


    /**
     * Builds the link payload from the room id and the selected room's getE value under roomFee,
     * then lets MainActivity create the share link and report to the callback. requireActivity
     * throws if the fragment is detached.
     */
    private void shareRoomInvite(String roomId, String mode, ShareCallback callback) {
        ChallengeRequest request = roomController.getSelectedRoom();
        HashMap<String, Object> data = new HashMap<>();
        data.put("roomId", roomId);
        data.put("roomFee", request.getE());
        ((MainActivity) requireActivity()).createShareLink("Play Hurray Uno", "Invitation",
                "", data, mode, callback);
    }

    /**
     * Needs both the stats and the info array from the controller; if either is null, nothing is
     * shown.
     */
    private void showPlayerStats(String playerId) {
        if (getContext() == null || getActivity() == null || roomController == null) {
            return;
        }
        UserStats stats = roomController.getPlayerData(playerId);
        // playerInfo must hold at least three entries, passed as the first three profile arguments.
        String[] playerInfo = roomController.getPlayerInfo(playerId);
        if (stats != null && playerInfo != null) {
            ((MainActivity) getActivity()).showPlayerInfo(playerInfo[0], playerInfo[1],playerInfo[2],
                    stats, false, 0, false, null);
        }


    }

    /**
     * Closes the share and waiting dialogs, then exits through the controller; without a
     * controller nothing happens, and the dialogs stay open.
     */
    private void leaveRoom() {
        if (roomController != null) {
            dismissShareDialog();
            dismissWaitingDialog();
            roomController.onExitRoom();
        }
    }

    /**
     * Each dismiss helper closes its dialog if it is showing and clears the field, so the next
     * show builds a new one. With nothing open it does nothing.
     */
    public void dismissShareDialog() {

        if (shareDialog != null) {
            if (shareDialog.isShowing()) {
                shareDialog.dismiss();
            }
            shareDialog = null;
        }
    }

    public void dismissWaitingDialog() {
        if (inviteeDialog != null) {
            if (inviteeDialog.isShowing()) {
                inviteeDialog.dismiss();
            }
            inviteeDialog = null;
        }
    }

    /**
     * Unlike the other helpers, this one does nothing unless the fragment is attached and resumed,
     * and leaves endDialog as it is.
     */
    private void dismissEndDialog() {
        if (getContext() == null || !isAdded() || !isResumed) {
            return;
        }
        if (endDialog != null) {
            if (endDialog.isShowing()) {
                endDialog.dismiss();
            }
            endDialog = null;
        }
    }

    private void dismissHowToPlay() {
        if (howToPlayDialog != null) {
            // A DialogFragment's dialog is null before it is created, hence the null check before
            // isShowing.
            if (howToPlayDialog.getDialog() != null && howToPlayDialog.getDialog().isShowing()) {
                howToPlayDialog.dismiss();
            }
            howToPlayDialog = null;
        }
    }

    private void dismissFriendInvite() {
        if (friendInviteDialog != null) {
            // A fragment's visibility is checked here, because this dialog is shown through the
            // child fragment manager.
            if (friendInviteDialog.isVisible()) {
                friendInviteDialog.dismiss();
            }
            friendInviteDialog = null;
        }
    }

    private void dismissGameDialog() {
        if (gameDialog != null) {
            if (gameDialog.isShowing()) {
                gameDialog.dismiss();
            }
            gameDialog = null;
        }
    }

    private void dismissSettingsDialog() {
        if (settingsDialog != null) {
            if (settingsDialog.isShowing()) {
                settingsDialog.dismiss();
            }
            settingsDialog = null;
        }
    }

    /**
     * Replaces any open settings dialog; SettingsCallback handles its actions.
     */
    private void showSettingsDialog() {
        dismissSettingsDialog();
        settingsDialog = new SettingsDialog(getContext(), 0, 1);
        settingsDialog.setListener(new SettingsCallback(this));
        settingsDialog.show();
    }

    /**
     * Opens the friend list. Each sent message records the friend id in invitedIds, which lets
     * onRoomStateChanged toast that friend's join, and publishes the match link. Closing the list
     * creates a share link for the messenger share.
     */
    private void showFriendInvite(String roomId) {
        if (getContext() != null) {
            dismissFriendInvite();
            friendInviteDialog = new FriendListFragment();
            friendInviteDialog.setListener(new FriendListFragment.FriendListListener() {
                @Override
                public void onClosed() {
                    if (getActivity() != null)
                        shareRoomInvite(roomId, "facebookMessenger",
                                new FacebookMessengerSender());
                }

                class FacebookMessengerSender implements ShareCallback {
                    @Override
                    public void onFailure(Exception e) {

                    }

                    @Override
                    public void onSuccess(String content) {
                        if (getActivity() != null)
                            ShareUtils.shareToMessenger(getActivity(), content);
                    }
                }

                @Override
                public void onMessageSent(String id) {
                    if (getContext() != null && getActivity() != null && roomController != null) {
                        if (invitedIds == null) {
                            invitedIds = new ArrayList<>();
                        }
                        invitedIds.add(id);
                        roomController.publishMatchLink(id);
                    }
                }
            });
            friendInviteDialog.show(getChildFragmentManager(), "inviteDialog");
        }
    }

    /**
     * Created once with the fragment and reused by every scores dialog.
     */
    private final DialogCallback gameDialogListener = new DialogCallback();

    private final EndDialogCallback endDialogListener = new EndDialogCallback();

    /**
     * A static nested class that holds the fragment explicitly, so each toggle can update the
     * fragment's dialog, config and listener.
     */
    static class SettingsCallback implements SettingsDialog.SettingsListener {
        final GameRoomFragment outer;

        SettingsCallback(GameRoomFragment outer) {
            this.outer = outer;
        }

        @Override
        public void onHowToPlay() {
            if (outer.getContext() != null) {
                outer.dismissSettingsDialog();
                outer.showHowToPlay(0);
            }
        }

        @Override
        public void onFeedback() {

        }

        /**
         * Each toggle reads the stored value, saves its negation, refreshes the dialog switch,
         * then copies the stored value into gameConfig. For example, sound on becomes off in the
         * store, the switch and gameConfig.soundState, and the listener is told through
         * updateSoundState.
         */
        @Override
        public void onSoundClicked() {
            if (outer.getContext() != null) {
                boolean isSoundOn = PreferenceStore.getInstance().isSoundState();
                PreferenceStore.getInstance().setSoundState(!isSoundOn);
                if (outer.settingsDialog != null) {
                    outer.settingsDialog.updateSoundToggle();
                }

                if (outer.gameConfig != null) {
                    outer.gameConfig.soundState = PreferenceStore.getInstance().isSoundState();
                }
                if (outer.matchListener != null) {
                    outer.matchListener.updateSoundState();
                }
            }
        }

        @Override
        public void onMusicClicked() {
            if (outer.getContext() != null) {
                boolean isMusicOn = PreferenceStore.getInstance().isMusicState();
                PreferenceStore.getInstance().setMusicState(!isMusicOn);
                if (outer.settingsDialog != null) {
                    outer.settingsDialog.updateMusicToggle();
                }

                if (outer.gameConfig != null) {
                    outer.gameConfig.musicState = PreferenceStore.getInstance().isMusicState();
                }
                if (outer.matchListener != null) {
                    outer.matchListener.updateMusicState();
                }
            }

        }

        /**
         * Drag changes reach the store, the switch and gameConfig only; no listener is called.
         */
        @Override
        public void onDragClicked() {
            if (outer.getContext() != null) {
                boolean isDragOn = PreferenceStore.getInstance().isDragCardsState();
                PreferenceStore.getInstance().setDragCardsState(!isDragOn);
                if (outer.settingsDialog != null) {
                    outer.settingsDialog.updateDragToggle();
                }

                if (outer.gameConfig != null) {
                    outer.gameConfig.dragCardsState = PreferenceStore.getInstance().isDragCardsState();
                }
            }

        }

        @Override
        public void onAboutUsClicked() {

        }

        @Override
        public void onVisibilityClicked() {

        }

        @Override
        public void onFriendStatusClicked() {

        }

        @Override
        public void onLocalRuleClicked() {

        }

        /**
         * The level is stored and then read back, so gameConfig holds whatever the store returns.
         */
        @Override
        public void onSpeedSelected(int level) {
            if (outer.getContext() != null) {
                PreferenceStore.getInstance().setSpeedState(level);
                if (outer.gameConfig != null) {
                    outer.gameConfig.speedState = PreferenceStore.getInstance().getSpeedState();
                }
            }
        }
    }

    /**
     * Handles the round-end dialog; compareScores orders higher scores first.
     */
    class EndDialogCallback implements ScoreDialog.ScoreDialogListener {
        private static int compareScores(PlayerInfo p1, PlayerInfo p2) {
            return Integer.compare(p2.getScore(), p1.getScore());
        }

        @Override
        public void onContinue() {
            // handsCompleted is compared with handCountState (5, set in onCreateView) by equality. On
            // the final round, results are submitted and passed to the room controller; otherwise
            // the next round begins.
            if (gameConfig.handsCompleted == gameConfig.handCountState) {
                // The local player is at index 0; its place is one more than the number of higher scores
                int place = 1;
                // Example: with scores 10, 15, 8 and 15 and the local player at index 0, two
                // scores exceed 10, so place is 3. Ties do not lower the place, because only
                // strictly greater scores count.
                for (int i = 1; i < gameConfig.playerCount; i++) {
                    if (gameConfig.scores.get(i) > gameConfig.scores.get(0)) {
                        place++;
                    }
                }
                // Stats are updated only for a signed-in user, and the activity must be a
                // MainActivity.
                if (PreferenceStore.getInstance().getUser() != null) {
                    if (getActivity() != null)
                        ((MainActivity) getActivity()).updateMultiplayerStats(place, gameConfig.scores.get(0),
                                (int) roomController.getEntryFee());
                }
                // The game-over report below needs the fragment attached; the stats update above
                // runs either way.
                if (!isAdded()) {
                    return;
                }
                // Ids are seat indexes as strings, so the local player can still be found as 0
                // after sorting.
                PlayerInfo[] players = new PlayerInfo[gameConfig.playerCount];
                for (int i = 0; i < gameConfig.playerCount; i++) {
                    players[i] = new PlayerInfo(Integer.toString(i),
                            gameConfig.names.get(i), gameConfig.avatars.get(i), gameConfig.scores.get(i));
                }

                // Arrays.sort on objects is stable, so tied scores keep their seat order.
                Arrays.sort(players, (p1, p2) -> compareScores(p1, p2));

                // The sorted order fills the first two GameOverData slots, and the third and
                // fourth only when that many players exist.
                GameOverData data = new GameOverData();
                data.setAv1(players[0].getAvatar());
                data.setN1(players[0].getName());
                data.setAv2(players[1].getAvatar());
                data.setN2(players[1].getName());
                if (gameConfig.playerCount > 2) {
                    data.setAv3(players[2].getAvatar());
                    data.setN3(players[2].getName());
                }
                if (gameConfig.playerCount > 3) {
                    data.setAv4(players[3].getAvatar());
                    data.setN4(players[3].getName());
                }

                // myIndex becomes the local player's 1-based position in the sorted array. With
                // sorted ids 1, 0, 2 the loop stops on its second pass, giving p2.
                int myIndex = 0;
                for (int i = 0; i < gameConfig.playerCount; i++) {
                    myIndex++;
                    if (players[i].getId().equals("0")) {
                        break;
                    }
                }
                data.setMyId("p" + myIndex);
                data.setMatchId(roomController.getCreatedRoomId());
                roomController.onGameOver(data);
            } else {
                // Derive the next round's seed from the current one
                Random random = new Random(gameConfig.seed);
                // java.util.Random gives the same sequence for a given seed, so every client
                // holding the same seed derives the same next seed. The long sum wraps on
                // overflow.
                int seed = random.nextInt();
                gameConfig.seed += seed;
                // The next round starts before the dialog closes; dismissEndDialog does nothing
                // while the fragment is not resumed.
                game.nextRound();
                dismissEndDialog();
            }
        }

        @Override
        public void onClose() {

        }
    }

    /**
     * Handles the scores dialog from showGameDialog; continue and close both just close it.
     */
    class DialogCallback implements ScoreDialog.ScoreDialogListener {
        @Override
        public void onContinue() {
            dismissGameDialog();
        }

        @Override
        public void onClose() {
            dismissGameDialog();
        }
    }
}

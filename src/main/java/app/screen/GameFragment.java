/*
 * Hosts a libGDX card game inside a fragment and serves as the game's GameView callback.
 * onCreateView decodes the "data" argument into players and mode flags, builds a GameConfig from
 * stored preferences, creates the CardGame and starts one avatar load per seat. The game starts
 * only after every avatar has arrived. Game callbacks are posted to the UI thread, where they open
 * score, settings and round-end dialogs; each dialog is kept in a field and closed before it is
 * replaced. The resumed flag runs from onResume to onSaveInstanceState and gates navigation and
 * round-end dismissal.
 */
package app.screen;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;

import app.account.AvatarLoader;
import app.account.GameConfig;
import app.account.GameEventListener;
import app.account.GameView;
import app.account.PlayerInfo;
import app.account.PreferenceStore;
import app.account.SoundManager;

import com.badlogic.gdx.backends.android.AndroidFragmentApplication;

import app.dialog.GameExitDialog;
import app.dialog.HowToPlayFragment;
import app.dialog.ScoreDialog;
import app.dialog.SettingsDialog;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.cat.mycards.MainActivity;
import com.cat.mycards.game.CardGame;
import com.cat.mycards.game.GameOverData;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class GameFragment extends AndroidFragmentApplication implements GameView {

    /**
     * The same object is handed to CardGame, so the settings listeners update the running game's
     * config in place.
     */
    private GameConfig gameSettings;
    /**
     * Decoded from the "players" JSON array in the arguments; only the first playerCount entries
     * are copied into gameSettings.
     */
    private ArrayList<PlayerInfo> players;
    private ScoreDialog roundEndDialog;
    private ScoreDialog gameOverDialog;
    private GameExitDialog menuDialog;
    private SettingsDialog settingsDialog;
    private HowToPlayFragment howToPlayDialog;
    private boolean tutorial;
    private boolean matchMode;
    private GameEventListener soundCallback;

    private final GameOverListener gameOverListener = new GameOverListener();
    private final RoundEndListener roundEndListener = new RoundEndListener();

    private CardGame game;
    /**
     * True between onResume and onSaveInstanceState. While it is false, returnToMenu and
     * dismissRoundEndDialog do nothing.
     */
    private boolean resumed;
    /**
     * One slot per seat, filled by seat index as avatar loads finish in any order; getSprite reads
     * a slot by player id.
     */
    private ArrayList<Bitmap> bitmaps;
    /**
     * Counts finished avatar loads. incrementAndGet gives each completion its own value, so only
     * the completion that reaches playerCount starts the game.
     */
    private AtomicInteger loadedCount;

    /**
     * Closes the dialog only if it is showing, but always clears the field so the next show builds
     * a fresh one. The other dismiss helpers follow the same pattern.
     */
    private void dismissMenuDialog() {
        if (menuDialog != null) {
            if (menuDialog.isShowing()) {
                menuDialog.dismiss();
            }
            menuDialog = null;
        }
    }

    /**
     * Unlike the other helpers, this one does nothing and keeps the field when the fragment has no
     * context, is not added, or is not resumed.
     */
    private void dismissRoundEndDialog() {
        if (getContext() == null || !isAdded() || !resumed) {
            return;
        }
        if (roundEndDialog != null) {
            if (roundEndDialog.isShowing()) {
                roundEndDialog.dismiss();
            }
            roundEndDialog = null;
        }
    }

    private void dismissHowToPlayDialog() {
        if (howToPlayDialog != null) {
            // The hosted dialog is checked for null before isShowing, because the fragment can
            // exist without a dialog.
            if (howToPlayDialog.getDialog() != null && howToPlayDialog.getDialog().isShowing()) {
                howToPlayDialog.dismiss();
            }
            howToPlayDialog = null;
        }
    }

    private void dismissGameOverDialog() {
        if (gameOverDialog != null) {
            if (gameOverDialog.isShowing()) {
                gameOverDialog.dismiss();
            }
            gameOverDialog = null;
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
     * Handles the in-game exit menu. Stay only closes it. Exit closes it, asks the activity to
     * show an interstitial, and passes returnToMenu as the follow-up callback.
     */
    class MenuListener implements GameExitDialog.GameExitListener {
        final GameFragment owner;

        MenuListener(GameFragment owner) {
            this.owner = owner;
        }

        @Override
        public void onStay() {
            if (owner.getContext() == null) {
                return;
            }
            owner.dismissMenuDialog();
        }

        @Override
        public void onExit() {
            if (owner.getContext() == null) {
                return;
            }

            owner.dismissMenuDialog();
            ((MainActivity) requireActivity()).showInterstitial(true, owner::returnToMenu);
        }
    }

    /**
     * Each toggle flips the stored preference, refreshes the matching switch in the open settings
     * dialog, and copies the stored value into gameSettings. The sound and music toggles also
     * notify soundCallback. Handlers with empty bodies have no effect on this screen.
     */
    static class SettingsListener implements SettingsDialog.SettingsListener {
        final GameFragment owner;

        SettingsListener(GameFragment owner) {
            this.owner = owner;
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
        public void onSpeedSelected(int speed) {
            if (owner.getContext() == null) {
                return;
            }

            PreferenceStore.getInstance().setSpeedState(speed);
            if (owner.gameSettings != null) {
                // gameSettings takes the value read back from the store rather than the argument,
                // so it matches what was persisted.
                owner.gameSettings.speedState = PreferenceStore.getInstance().getSpeedState();
            }
        }

        @Override
        public void onHowToPlay() {
            if (owner.getContext() == null) {
                return;
            }

            // The settings dialog closes before the how-to-play screen opens on tab 0.
            owner.dismissSettingsDialog();
            owner.showHowToPlay(0);
        }

        @Override
        public void onSoundClicked() {
            if (owner.getContext() == null) {
                return;
            }

            // Toggles by writing the negation of the stored flag. The dialog switch is refreshed
            // afterwards so it shows the new stored value.
            PreferenceStore.getInstance().setSoundState(!PreferenceStore.getInstance().isSoundState());
            if (owner.settingsDialog != null) {
                owner.settingsDialog.updateSoundToggle();
            }
            if (owner.gameSettings != null) {
                owner.gameSettings.soundState = PreferenceStore.getInstance().isSoundState();
            }

            if (owner.soundCallback != null) {
                owner.soundCallback.updateSoundState();
            }
        }

        @Override
        public void onDragClicked() {
            if (owner.getContext() == null) {
                return;
            }

            PreferenceStore.getInstance().setDragCardsState(!PreferenceStore.getInstance().isDragCardsState());
            if (owner.settingsDialog != null) {
                owner.settingsDialog.updateDragToggle();
            }
            if (owner.gameSettings != null) {
                owner.gameSettings.dragCardsState = PreferenceStore.getInstance().isDragCardsState();
            }
        }

        @Override
        public void onMusicClicked() {
            if (owner.getContext() == null) {
                return;
            }

            PreferenceStore.getInstance().setMusicState(!PreferenceStore.getInstance().isMusicState());
            if (owner.settingsDialog != null) {
                owner.settingsDialog.updateMusicToggle();
            }
            if (owner.gameSettings != null) {
                owner.gameSettings.musicState = PreferenceStore.getInstance().isMusicState();
            }

            if (owner.soundCallback != null) {
                owner.soundCallback.updateMusicState();
            }
        }

        @Override
        public void onLocalRuleClicked() {
        }

        @Override
        public void onFeedback() {
        }
    }

    /**
     * Handles the round-end score dialog. After the final hand it ranks the players, reports the
     * local player's place, clears the stored tournament flag and opens the game-over screen.
     * Otherwise it moves to the next round after an interstitial.
     */
    class RoundEndListener implements ScoreDialog.ScoreDialogListener {

        /**
         * Sorts by score in descending order. For scores a=5 and b=9, Integer.compare(9, 5) is
         * positive, so 9 sorts first.
         */
        private static int compareByScore(PlayerInfo a, PlayerInfo b) {
            return Integer.compare(b.getScore(), a.getScore());
        }

        @Override
        public void onContinue() {
            // The match ends when completed hands equal handCountState. Outside match mode
            // handCountState is 1, so the game ends after one hand.
            if (gameSettings.handsCompleted == gameSettings.handCountState) {
                // Rank of the local player: one plus everyone who scored higher
                int pos = 1;
                // Example: scores [10, 15, 8, 15] give pos 3, because two seats beat seat 0 and
                // the seat scoring 8 does not.
                for (int i = 1; i < gameSettings.playerCount; i++) {
                    if (gameSettings.scores.get(i) > gameSettings.scores.get(0)) {
                        pos++;
                    }
                }
                // Challenge stats are reported only when user stats exist and the fragment still
                // has an activity.
                if (PreferenceStore.getInstance().getUserStats() != null) {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).updateChallengeStats(pos, gameSettings.scores.get(0), gameSettings.playerCount);
                    }
                }
                PreferenceStore.getInstance().setTournament(false);

                // Stops here if the fragment was removed in the meantime. The tournament flag has
                // already been cleared by this point.
                if (!isAdded()) return;
                JSONObject dataLink = new JSONObject();
                try {
                    // Seat numbers become the ids "0" to "n-1", so seat 0 can be found again after
                    // sorting.
                    PlayerInfo[] playersInfo = new PlayerInfo[gameSettings.playerCount];
                    for (int i = 0; i < gameSettings.playerCount; i++) {
                        playersInfo[i] = new PlayerInfo(Integer.toString(i), gameSettings.names.get(i), gameSettings.avatars.get(i), gameSettings.scores.get(i));
                    }
                    // Arrays.sort on objects is stable, so players with equal scores keep their
                    // seat order.
                    Arrays.sort(playersInfo, RoundEndListener::compareByScore);

                    GameOverData gameOverData = new GameOverData();
                    gameOverData.setAv1(playersInfo[0].getAvatar());
                    gameOverData.setN1(playersInfo[0].getName());
                    // The first two places are always filled. The third and fourth are filled only
                    // when playerCount is above 2 or 3.
                    gameOverData.setAv2(playersInfo[1].getAvatar());
                    gameOverData.setN2(playersInfo[1].getName());
                    if (gameSettings.playerCount > 2) {
                        gameOverData.setAv3(playersInfo[2].getAvatar());
                        gameOverData.setN3(playersInfo[2].getName());
                    }
                    if (gameSettings.playerCount > 3) {
                        gameOverData.setAv4(playersInfo[3].getAvatar());
                        gameOverData.setN4(playersInfo[3].getName());
                    }

                    // myIndex becomes the 1-based place of seat 0 in sorted order. If seat 0 sorts
                    // second, the id is "p2".
                    int myIndex = 0;
                    for (int i = 0; i < gameSettings.playerCount; i++) {
                        myIndex++;
                        if (playersInfo[i].getId().equals("0"))
                            break;
                    }
                    gameOverData.setMyId("p" + myIndex);

                    // The game-over data is serialized by Gson and nested as a string inside the
                    // link object, alongside gameMode 0.
                    dataLink.put("players", new Gson().toJson(gameOverData));
                    dataLink.put("gameMode", 0);

                    // Opens screen 8 under the tag "gameOverScreen" with this payload, then closes
                    // the round-end dialog. A JSON error is only logged.
                    FragmentNavigator.getInstance().showScreen(getActivity(), 8, true, "gameOverScreen", dataLink.toString());

                    dismissRoundEndDialog();
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            } else {
                // For a non-final hand the dialog closes first; then the activity shows an
                // interstitial with advanceRound as its follow-up.
                dismissRoundEndDialog();
                ((MainActivity) requireActivity()).showInterstitial(true, this::advanceRound);
            }
        }

        private void advanceRound() {
            game.nextRound();
        }

        @Override
        public void onClose() {
        }
    }

    /**
     * Both buttons of the overall score dialog only close it.
     */
    class GameOverListener implements ScoreDialog.ScoreDialogListener {

        @Override
        public void onContinue() {
            dismissGameOverDialog();
        }

        @Override
        public void onClose() {
            dismissGameOverDialog();
        }
    }

    /**
     * Runs once per avatar load. set(index) keeps seat order whatever the completion order. The
     * game starts when the count reaches playerCount, for example on the third of three loads.
     */
    private void onBitmapLoaded(Bitmap bitmap, int index) {
        bitmaps.set(index, bitmap);
        if (loadedCount.incrementAndGet() == gameSettings.playerCount) {
            game.startGame();
        }
    }

    /**
     * showHandOverDialog passes its seconds argument in as roundCount.
     */
    private void showRoundEndDialog(int winnerIndex, int points, int roundCount) {
        if (getContext() == null) {
            return;
        }

        SoundManager soundManager = SoundManager.getInstance();
        Context context = getContext();
        // Only winnerIndex 1 gets the win sound; every other index gets the loss sound.
        if (winnerIndex == 1) {
            soundManager.playWon(context);
        } else {
            soundManager.playLost(context);
        }

        // Any earlier round-end dialog is closed first. The new one is not cancelable, so its
        // buttons are the only way on.
        dismissRoundEndDialog();
        roundEndDialog = new ScoreDialog(getContext(), 1);
        roundEndDialog.setScoreData(gameSettings, points, winnerIndex, roundCount);
        roundEndDialog.setListener(roundEndListener);
        roundEndDialog.setCancelable(false);
        roundEndDialog.show();
    }

    private void showGameOverDialog() {
        dismissGameOverDialog();
        // Type 0 with zero points, winner and round shows the overall scores. This dialog stays
        // cancelable.
        gameOverDialog = new ScoreDialog(getContext(), 0);
        gameOverDialog.setScoreData(gameSettings, 0, 0, 0);
        gameOverDialog.setListener(gameOverListener);
        gameOverDialog.show();
    }

    private void showSettingsDialog() {
        dismissSettingsDialog();
        settingsDialog = new SettingsDialog(getContext(), 0, 1);
        settingsDialog.setListener(new SettingsListener(this));
        settingsDialog.show();
    }

    private void loadBitmaps() {
        // Resets the counter and adds a null slot for each seat before that seat's load starts.
        // This lets onBitmapLoaded set any index, even when a load finishes immediately.
        loadedCount = new AtomicInteger(0);
        bitmaps = new ArrayList<>(gameSettings.playerCount);
        for (int i = 0; i < gameSettings.playerCount; i++) {
            bitmaps.add(null);
            AvatarLoader.loadBitmap(getContext(), gameSettings.avatars.get(i), i, (bitmap, index) ->
                    onBitmapLoaded(bitmap, index)
            );
        }
    }

    private void showHowToPlay(int index) {
        dismissHowToPlayDialog();
        howToPlayDialog = new HowToPlayFragment();
        howToPlayDialog.setStartTab(index);
        howToPlayDialog.show(getChildFragmentManager(), "howToPlayDialog");
    }

    @Override
    public int getScore() {
        return 0;
    }

    @Override
    public void sendMoveMessage(String move, String hand, String moveNumber) {
    }

    @Override
    public void sendHurrayMessage(String move, String playerId, String hand, String moveNumber) {
    }

    @Override
    public void showPlayerScoresDialog() {
        // The game can call from its own thread, so dialog work is posted to the UI thread; the
        // other dialog callbacks do the same.
        requireActivity().runOnUiThread(() -> showGameOverDialog());
    }

    @Override
    public void watchMoves(String hand, String moveNumber) {
    }

    @Override
    public void openSettingsDialog() {
        requireActivity().runOnUiThread(() -> showSettingsDialog());
    }

    @Override
    public void watchHurrays(String hand, String moveNumber) {
    }

    @Override
    public void openPlayerStats(String playerId) {
    }

    /**
     * Closes every dialog this fragment holds. The round-end dialog is kept while the fragment is
     * not resumed.
     */
    public void dismissAllDialogs() {
        dismissMenuDialog();
        dismissSettingsDialog();
        dismissGameOverDialog();
        dismissRoundEndDialog();
        dismissHowToPlayDialog();
    }

    /**
     * Builds a new texture on every call, sized to the seat's bitmap, uploads the pixels with
     * GLUtils and then unbinds. It needs the GL context's thread and a bitmap already loaded for
     * playerId.
     */
    @Override
    public Texture getSprite(int playerId) {
        Bitmap bitmap = bitmaps.get(playerId);
        // Upload the avatar bitmap into a fresh texture
        Texture texture = new Texture(bitmap.getWidth(), bitmap.getHeight(), Pixmap.Format.RGBA8888);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.getTextureObjectHandle());
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return texture;
    }

    @Override
    public void showHandOverDialog(int points, int winnerId, int seconds) {
        // Arguments are reordered for showRoundEndDialog: winnerId first, and seconds becomes the
        // round count.
        requireActivity().runOnUiThread(() -> showRoundEndDialog(winnerId, points, seconds));
    }

    public void returnToMenu() {
        if (getActivity() == null || !isAdded() || !resumed) return;
        // The game is exited and the field dropped before the back stack is popped.
        if (game != null) {
            game.exit();
            game = null;
        }

        // If a "computer" entry is on the back stack, it is popped; otherwise "game" is popped.
        // Either way the named entry is removed too.
        for (int i = 0; i < getActivity().getSupportFragmentManager().getBackStackEntryCount(); i++) {
            if (Objects.equals(getActivity().getSupportFragmentManager().getBackStackEntryAt(i).getName(), "computer")) {
                getActivity().getSupportFragmentManager().popBackStack("computer", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                return;
            }
        }
        getActivity().getSupportFragmentManager().popBackStack("game", FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    public void saveScores() {
        // Writes completed hands and each seat's score by seat index. onCreateView later reads
        // handsCompleted back from the same store.
        PreferenceStore.getInstance().setHandsCompleted(gameSettings.handsCompleted);
        for (int i = 0; i < gameSettings.playerCount; i++) {
            PreferenceStore.getInstance().setPlayerScore(i, gameSettings.scores.get(i));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The arguments must hold a "data" JSON string. A JSON parse error is only logged, and the
        // mode flags keep their false defaults.
        try {
            String dataFromLink = getArguments().getString("data");
            JSONObject dataLink = new JSONObject(dataFromLink);
            tutorial = dataLink.optBoolean("isTutorial", false);
            matchMode = dataLink.optBoolean("isMatch", false);

            Gson gson = new Gson();
            String playersString = dataLink.optString("players", "");
            PlayerInfo[] playersInfo = gson.fromJson(playersString, PlayerInfo[].class);
            players = new ArrayList<>(Arrays.asList(playersInfo));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        gameSettings = new GameConfig();
        gameSettings.dragCardsState = PreferenceStore.getInstance().isDragCardsState();
        gameSettings.speedState = PreferenceStore.getInstance().getSpeedState();
        gameSettings.soundState = PreferenceStore.getInstance().isSoundState();
        gameSettings.musicState = PreferenceStore.getInstance().isMusicState();
        gameSettings.useOldCard = PreferenceStore.getInstance().getFlag("use_old_card_v40");
        // A quick game plays one hand. Match mode uses the stored hand count, or 2 in the
        // tutorial.
        gameSettings.handCountState = 1;
        if (matchMode) {
            gameSettings.handCountState = tutorial ? 2 : PreferenceStore.getInstance().getHandCountState();
        }
        gameSettings.stackingEnabled = PreferenceStore.getInstance().isStackingEnabled();
        gameSettings.challengeEnabled = PreferenceStore.getInstance().isChallengeEnabled();
        gameSettings.sayHurray = PreferenceStore.getInstance().isSayHurray();
        gameSettings.sortState = PreferenceStore.getInstance().getSortState();
        gameSettings.handsCompleted = PreferenceStore.getInstance().getHandsCompleted();
        gameSettings.autoStart = false;
        gameSettings.lastServerId = -1L;
        gameSettings.roundNumber = 0;
        gameSettings.roomCode = null;
        gameSettings.roomName = null;
        // playerCount comes from preferences, not from the players array, and the loop below reads
        // that many entries from players.
        gameSettings.playerCount = PreferenceStore.getInstance().getPlayerCount();

        gameSettings.names = new ArrayList<>(gameSettings.playerCount);
        gameSettings.avatars = new ArrayList<>(gameSettings.playerCount);
        gameSettings.scores = new ArrayList<>(gameSettings.playerCount);
        for (int i = 0; i < gameSettings.playerCount; i++) {
            gameSettings.names.add(players.get(i).getName());
            gameSettings.avatars.add(players.get(i).getAvatar());
            gameSettings.scores.add(players.get(i).getScore());
        }

        // The game must exist before loadBitmaps, because the last finished load calls
        // game.startGame.
        game = new CardGame(gameSettings);
        game.setCallback(this);
        loadBitmaps();
        // initializeForView returns the libGDX view that becomes this fragment's content.
        return initializeForView(game);
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Cleared once state is saved, so later navigation and round-end dismissal are skipped.
        resumed = false;
    }

    @Override
    public void setListener(GameEventListener callback) {
        // This listener is notified when the sound and music toggles change.
        this.soundCallback = callback;
    }

    /**
     * Opens the in-game exit menu and replaces any earlier one.
     */
    public void showMenuDialog() {
        dismissMenuDialog();
        menuDialog = new GameExitDialog(getContext());
        menuDialog.setListener(new MenuListener(this));
        menuDialog.show();
    }
}

package com.cat.mycards;

import android.content.Intent;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.StreamUtils;

import java.io.IOException;
import java.io.InputStream;

import app.account.GameConfig;
import app.account.GameEventListener;
import app.account.PreferenceStore;
import app.dialog.ScoreDialog;
import app.dialog.SettingsDialog;
import util.AvatarUtils;

/**
 * HurrayActivity's side of the card table: what the game calls on its host (GameFragment is the
 * host of the current screens), as far as a game against the computer needs it. The avatars are
 * read when the table asks for them; at a hand's end the scores show, and Continue deals the next
 * hand of a match or, after the last, returns to MainActivity. The table's Scores and Settings
 * buttons open the score and settings dialogs, as on GameFragment.
 */
public class GameBoard implements app.account.GameView {
    private final HurrayActivity activity;
    private SettingsDialog settingsDialog;
    private GameEventListener soundCallback;

    public GameBoard(HurrayActivity activity) {
        this.activity = activity;
    }

    /**
     * Called on the game's thread, which owns the GL context.
     */
    @Override
    public Texture getSprite(int playerId) {
        String avatar = activity.gameView.getGameData().avatars.get(playerId);
        try (InputStream in = activity.getResources().openRawResource(AvatarUtils.getAvatarResId(avatar))) {
            byte[] png = StreamUtils.copyStreamToByteArray(in);
            Pixmap pixmap = new Pixmap(png, 0, png.length);
            Texture texture = new Texture(pixmap);
            pixmap.dispose();
            return texture;
        } catch (IOException e) {
            throw new GdxRuntimeException("avatar " + avatar, e);
        }
    }

    @Override
    public void showHandOverDialog(int points, int winnerId, int seconds) {
        activity.runOnUiThread(() -> showScores(points, winnerId, seconds));
    }

    private void showScores(int points, int winner, int multiplier) {
        GameConfig config = activity.gameView.getGameData();
        ScoreDialog scores = new ScoreDialog(activity, 1);
        scores.setScoreData(config, points, winner, multiplier);
        scores.setListener(new ScoreDialog.ScoreDialogListener() {
            @Override
            public void onContinue() {
                scores.dismiss();
                if (config.handsCompleted < config.handCountState) {
                    activity.gameView.nextRound();
                } else {
                    activity.returnToMain();
                }
            }

            @Override
            public void onClose() {
            }
        });
        scores.setCancelable(false);
        scores.show();
    }

    private void showPlayerScores() {
        ScoreDialog scores = new ScoreDialog(activity, 0);
        scores.setScoreData(activity.gameView.getGameData(), 0, 0, 0);
        scores.setListener(new ScoreDialog.ScoreDialogListener() {
            @Override
            public void onContinue() {
                scores.dismiss();
            }

            @Override
            public void onClose() {
                scores.dismiss();
            }
        });
        scores.show();
    }

    private void showSettings() {
        if (settingsDialog != null) {
            settingsDialog.dismiss();
        }
        settingsDialog = new SettingsDialog(activity, 0, 1);
        settingsDialog.setListener(new SettingsListener());
        settingsDialog.show();
    }

    /**
     * What GameFragment.SettingsListener does for the same entries: the store is written first,
     * then the dialog's toggle and the running table's config follow the stored value.
     */
    private class SettingsListener implements SettingsDialog.SettingsListener {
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
            PreferenceStore.getInstance().setSpeedState(speed);
            activity.gameView.getGameData().speedState = PreferenceStore.getInstance().getSpeedState();
        }

        @Override
        public void onHowToPlay() {
            settingsDialog.dismiss();
            activity.startActivity(new Intent(activity, HurrayHelp.class));
        }

        @Override
        public void onSoundClicked() {
            PreferenceStore.getInstance().setSoundState(!PreferenceStore.getInstance().isSoundState());
            settingsDialog.updateSoundToggle();
            activity.gameView.getGameData().soundState = PreferenceStore.getInstance().isSoundState();
            if (soundCallback != null) {
                soundCallback.updateSoundState();
            }
        }

        @Override
        public void onDragClicked() {
            PreferenceStore.getInstance().setDragCardsState(!PreferenceStore.getInstance().isDragCardsState());
            settingsDialog.updateDragToggle();
            activity.gameView.getGameData().dragCardsState = PreferenceStore.getInstance().isDragCardsState();
        }

        @Override
        public void onMusicClicked() {
            PreferenceStore.getInstance().setMusicState(!PreferenceStore.getInstance().isMusicState());
            settingsDialog.updateMusicToggle();
            activity.gameView.getGameData().musicState = PreferenceStore.getInstance().isMusicState();
            if (soundCallback != null) {
                soundCallback.updateMusicState();
            }
        }

        @Override
        public void onLocalRuleClicked() {
        }

        @Override
        public void onFeedback() {
        }
    }

    @Override
    public void setListener(GameEventListener gameEventListener) {
        soundCallback = gameEventListener;
    }

    @Override
    public void sendHurrayMessage(String move, String playerId, String hand, String moveNumber) {
    }

    @Override
    public void saveScores() {
    }

    @Override
    public void watchHurrays(String hand, String moveNumber) {
    }

    @Override
    public void watchMoves(String hand, String moveNumber) {
    }

    @Override
    public int getScore() {
        return 0;
    }

    /**
     * The table's Scores button, called off the UI thread.
     */
    @Override
    public void showPlayerScoresDialog() {
        activity.runOnUiThread(this::showPlayerScores);
    }

    /**
     * The table's Settings button, called off the UI thread.
     */
    @Override
    public void openSettingsDialog() {
        activity.runOnUiThread(this::showSettings);
    }

    @Override
    public void sendMoveMessage(String move, String hand, String moveNumber) {
    }

    @Override
    public void openPlayerStats(String playerId) {
    }
}

package com.cat.mycards;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.StreamUtils;

import java.io.IOException;
import java.io.InputStream;

import app.account.GameConfig;
import app.account.GameEventListener;
import app.dialog.ScoreDialog;
import util.AvatarUtils;

/**
 * HurrayActivity's side of the card table: what the game calls on its host (GameFragment is the
 * host of the current screens), as far as a game against the computer needs it. The avatars are
 * read when the table asks for them; at a hand's end the scores show, and Continue deals the next
 * hand of a match or, after the last, returns to MainActivity.
 */
public class GameBoard implements app.account.GameView {
    private final HurrayActivity activity;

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
    public void animateMove(int info, int playerId, int multiplier) {
        activity.runOnUiThread(() -> showScores(info, playerId, multiplier));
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

    @Override
    public void setListener(GameEventListener gameEventListener) {
    }

    @Override
    public void showDialog(String str, String str2, String str3, String str4) {
    }

    @Override
    public void hideDialog() {
    }

    @Override
    public void showMessage(String str, String str2) {
    }

    @Override
    public void updateLabel(String str, String str2) {
    }

    @Override
    public int getScore() {
        return 0;
    }

    @Override
    public void clearBoard() {
    }

    @Override
    public void showResult() {
    }

    @Override
    public void showCard(String str, String str2, String str3) {
    }

    @Override
    public void playSound(String str) {
    }
}

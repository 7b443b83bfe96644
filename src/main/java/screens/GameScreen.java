/*
 * Builds the stage and sends input to it, then creates the asset helpers from the game's shared
 * AssetManager with the saved card style and sound settings, and deals the first hand. GameWorld
 * receives this screen and reaches the stage, assets, fonts, strings, sounds, config and host
 * callback through its getters. Each frame clears to black, then acts and draws the stage. On
 * resize, the viewport and LayoutMetrics are updated before the world's onResize.
 */
package screens;

import app.account.GameConfig;
import app.account.GameView;
import app.account.LayoutMetrics;
import app.assets.CardAssets;
import app.assets.FontAssets;
import app.assets.SoundPlayer;
import app.assets.TextBundle;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.cat.mycards.game.CardGame;
import com.cat.mycards.game.GameWorld;

/**
 * The card table: one stage in screen pixels, the asset facades that the actors draw with, and the
 * GameWorld of the current hand. Built on the game thread once the assets are loaded.
 */
public class GameScreen extends ScreenAdapter {
    private final CardGame mGame;
    private final Stage mStage;
    private final CardAssets mAssets;
    private final FontAssets mFonts;
    private final TextBundle mStrings;
    private final SoundPlayer mSounds;
    private GameWorld mWorld;

    public GameScreen(CardGame game) {
        mGame = game;
        mStage = new Stage(new ScreenViewport());
        // From here on, all touch input goes to the stage.
        Gdx.input.setInputProcessor(mStage);

        mAssets = new CardAssets(game.getAssetManager(), getGameData().useOldCard);
        mFonts = new FontAssets();
        mStrings = new TextBundle();
        mSounds = new SoundPlayer(game.getAssetManager());
        mSounds.setSoundEnabled(getGameData().soundState);
        mSounds.setMusicEnabled(getGameData().musicState);

        // Dealt last, after every field is set, because the world is given this screen and its
        // getters.
        startHand();
    }

    private void startHand() {
        mWorld = new GameWorld(this);
        mWorld.start();
    }

    /**
     * Called from the Android UI thread: the next hand is dealt on the game thread.
     */
    public void nextRound() {
        // postRunnable moves the work onto the render thread, where the stage may be changed. The
        // old hand's actors are cleared before the new world is made.
        Gdx.app.postRunnable(() -> {
            mStage.clear();
            startHand();
        });
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        mStage.act(delta);
        mStage.draw();
    }

    @Override
    public void resize(int width, int height) {
        // true centres the camera, so stage coordinates run from (0, 0) at the bottom left to the
        // new size in pixels.
        mStage.getViewport().update(width, height, true);
        LayoutMetrics.getInstance().refresh();
        mWorld.onResize();
    }

    @Override
    public void dispose() {
        mSounds.stopBackgroundMusic();
        mStage.dispose();
        mFonts.dispose();
        mAssets.dispose();
    }

    public Stage getStage() {
        return mStage;
    }

    /**
     * Read through the game on every call, not cached.
     */
    public GameConfig getGameData() {
        return mGame.getGameData();
    }

    public GameView getCallback() {
        return mGame.getCallback();
    }

    public CardAssets getAssets() {
        return mAssets;
    }

    public FontAssets getFonts() {
        return mFonts;
    }

    public TextBundle getStrings() {
        return mStrings;
    }

    public SoundPlayer getSounds() {
        return mSounds;
    }
}

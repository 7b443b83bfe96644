package screens;

import app.account.LayoutMetrics;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.graphics.GL20;
import com.cat.mycards.game.CardGame;

/**
 * Loading screen: lays out the table for the current size, queues every asset and, once they are
 * loaded and the host has called CardGame.startGame(), moves on to the GameScreen.
 */
public class StartScreen extends ScreenAdapter {
    private final CardGame mGame;

    public StartScreen(CardGame game) {
        mGame = game;
        LayoutMetrics.getInstance().refresh();
        mGame.getAssetManager().loadAssets();
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        // The host starts the game only when every avatar has loaded, so the world can use them.
        if (mGame.getAssetManager().update() && mGame.isStarted()) {
            mGame.setScreen(new GameScreen(mGame));
        }
    }
}

package com.cat.mycards.game;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import app.account.GameConfig;
import app.account.GameEventListener;
import app.account.GameView;

import com.badlogic.gdx.backends.android.AndroidFragmentApplication;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.math.Vector2;
import com.cat.mycards.dev.GdxDriver;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * Test host of the card table: an activity with a libGDX fragment that runs CardGame, as the game
 * screens host it, driven frame by frame by GdxDriver; it records what the game reports through
 * GameView.
 */
public class Table implements GameView {
    public static class HostActivity extends FragmentActivity implements AndroidFragmentApplication.Callbacks {
        @Override public void exit() {}
    }

    public static class HostFragment extends AndroidFragmentApplication {
        CardGame game;
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            return initializeForView(game);
        }
    }

    public final GameConfig config = new GameConfig();
    public final CardGame game;
    public GdxDriver driver;
    public GameWorld world;
    public int[] handOver;    // points, winner id, seconds
    public boolean scoresSaved;

    public Table(int players) {
        config.playerCount = players;
        config.names = new ArrayList<>();
        config.scores = new ArrayList<>();
        for (int i = 1; i <= players; i++) {
            config.names.add("Player " + i);
            config.scores.add(0);
        }
        config.speedState = 2;
        config.handCountState = 1;
        game = new CardGame(config);
        game.setCallback(this);
    }

    /** Hosts the game and runs it until the host's startGame() has dealt the hand. */
    public Table start() throws Exception {
        // The device plays no media here: every audio file is taken as a short clip.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        RuntimeEnvironment.setQualifiers("w640dp-h360dp-xhdpi");
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        HostFragment fragment = new HostFragment();
        fragment.game = game;
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ShadowLooper.idleMainLooper();
        driver = GdxDriver.attach(activity);
        driver.start();
        game.startGame();
        until(() -> world != null && world.getStarted(), 5000);
        return this;
    }

    /** Runs frames until the condition holds; the libGDX Timer of the AI runs on real time. */
    public void until(BooleanSupplier done, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("the game did not get there in " + timeoutMs + " ms");
            driver.frames(1);
            Thread.sleep(2);
        }
    }

    public boolean humanTurn() {
        Player p = world.getCurrentPlayer();
        return p.isHuman() && p.getMyTurn();
    }

    /** A tap on the centre of an actor, through the stage's input. */
    public void tap(Actor a) {
        tap(a, a.getWidth() / 2, a.getHeight() / 2);
    }

    /** A tap on a point of an actor, through the stage's input. */
    public void tap(Actor a, float x, float y) {
        Vector2 v = a.localToStageCoordinates(new Vector2(x, y));
        v = a.getStage().stageToScreenCoordinates(v);
        driver.tap((int) v.x, (int) v.y);
    }

    public Card card(CardColor color, CardRank rank) {
        return new Card(color, rank, world);
    }

    /** A card of this rank in the player's hand, or null. */
    public Card held(Player p, CardRank rank) {
        for (CardColor color : CardColor.values()) {
            Card c = p.getCard(color.ordinal() + "#" + rank.ordinal(), null);
            if (c != null) return c;
        }
        return null;
    }

    /** Replaces a player's hand with the given cards. */
    public void hand(Player p, Card... cards) {
        for (CardColor color : CardColor.values()) {
            for (CardRank rank : CardRank.values()) {
                Card c;
                while ((c = p.getCard(color.ordinal() + "#" + rank.ordinal(), null)) != null) {
                    p.removeCard(c);
                    c.remove();
                }
            }
        }
        for (Card c : cards) {
            p.addCard(c);
            c.addPlayer(p);
        }
        p.updateCardCount();
        if (p.isHuman()) p.addCardsToStage();
    }

    /** The first visible actor of the stage whose class has this simple name, or null. */
    public Actor find(String simpleName) {
        for (Actor a : world.getScreen().getStage().getActors()) {
            if (a.isVisible() && a.getClass().getSimpleName().equals(simpleName)) return a;
        }
        return null;
    }

    @Override public void setListener(GameEventListener listener) { world = (GameWorld) listener; }
    @Override public void showHandOverDialog(int points, int winner, int seconds) { handOver = new int[] {points, winner, seconds}; }
    @Override public void saveScores() { scoresSaved = true; }
    @Override public Texture getSprite(int i) { return new Texture(64, 64, Pixmap.Format.RGBA8888); }
    @Override public void sendHurrayMessage(String move, String playerId, String hand, String moveNumber) {}
    @Override public void watchHurrays(String hand, String moveNumber) {}
    @Override public void watchMoves(String hand, String moveNumber) {}
    @Override public int getScore() { return 0; }
    @Override public void showPlayerScoresDialog() {}
    @Override public void openSettingsDialog() {}
    @Override public void sendMoveMessage(String move, String hand, String moveNumber) {}
    @Override public void openPlayerStats(String playerId) {}
}

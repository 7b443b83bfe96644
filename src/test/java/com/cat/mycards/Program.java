package com.cat.mycards;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.cat.mycards.dev.GdxDriver;
import com.cat.mycards.game.Player;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.account.LoginManager;
import app.account.PreferenceStore;
import screens.GameScreen;

/**
 * The program as the user starts it: MainActivity built by Robolectric, as the launcher (dev.AppSession)
 * builds it, run on its main looper, with the libGDX table's frames run (GdxDriver) once a screen shows it.
 */
public final class Program {
    public final ActivityController<? extends Activity> controller;
    /** The activity that the program started with; MainActivity, unless opened at another. */
    public final Activity host;
    public final MainActivity activity;
    public GdxDriver table;

    private Program(ActivityController<? extends Activity> controller) {
        this.controller = controller;
        this.host = controller.get();
        this.activity = host instanceof MainActivity ? (MainActivity) host : null;
    }

    /** A start of the program (a new MainActivity; the app's stores stay as the last run left them). */
    public static Program start() {
        return open(MainActivity.class, null);
    }

    /** A start of the program at one of its activities, by an explicit intent (null: the plain one). */
    public static Program open(Class<? extends Activity> activity, Intent intent) {
        // A start is a new process: the app's singletons hold nothing of an earlier run.
        PreferenceStore.getInstance().clearInstance();
        LoginManager.getInstance().clearInstance();
        RuntimeEnvironment.setQualifiers("w640dp-h360dp-land-xhdpi");
        // The device plays no media here: every audio file is taken as a clip of an hour. (Robolectric's
        // MediaPlayer schedules two playback events each time a looping clip restarts: the table's
        // looping music, as a short clip, would flood the main looper while the clock runs.)
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
        return new Program(Robolectric.buildActivity(activity, intent).setup());
    }

    /** The screen that FragmentNavigator shows now. */
    public Fragment screen() {
        return activity == null ? null : activity.getSupportFragmentManager().findFragmentById(R.id.screenHolder);
    }

    /** Runs the program until this screen shows and is resumed. */
    public <T extends Fragment> T until(Class<T> screen, long timeoutMs) {
        until(screen.getSimpleName(), () -> screen.isInstance(screen()) && screen().isResumed(), timeoutMs);
        return screen.cast(screen());
    }

    /**
     * Runs the program until the condition holds: its main looper on the clock, and the libGDX table's
     * frames at a real-time pace (libGDX loads assets and runs its Timer on real time).
     */
    public void until(String what, BooleanSupplier done, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError(what + " not reached in " + timeoutMs + " ms; the screen is " + screen());
            }
            step();
        }
    }

    /** Runs the program for this long on its main looper's clock. */
    public void runFor(long ms) {
        long end = SystemClock.uptimeMillis() + ms;
        until("a run of " + ms + " ms", () -> SystemClock.uptimeMillis() > end, ms * 10);
    }

    /**
     * One step: 16 ms of the main looper and the services started in it, then one frame of the table
     * if a screen shows it.
     */
    public void step() {
        ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        runStartedServices();
        if (table == null && (table = GdxDriver.attach(host)) != null) {
            try {
                table.start();
            } catch (Exception e) {
                throw new AssertionError("the table did not start", e);
            }
        }
        if (table != null && table.shown()) {
            table.frames(1);
            sleep(4);
        } else {
            sleep(2);
        }
    }

    /** The device's part: each service that the app or a stand-in started runs its command. */
    public static void runStartedServices() {
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            try {
                Robolectric.buildService(Class.forName(i.getComponent().getClassName()).asSubclass(Service.class), i)
                        .create().startCommand(0, 1).destroy();
            } catch (ClassNotFoundException e) {
                throw new AssertionError("no service " + i.getComponent(), e);
            }
        }
    }

    /** The stage of the table that a screen shows, once its hand is laid out, or null. */
    public Stage stage() {
        Object screen = table == null ? null : ((Game) table.listener).getScreen();
        return screen instanceof GameScreen ? ((GameScreen) screen).getStage() : null;
    }

    /** The players at the table, in their seats' order. */
    public List<Player> players() {
        List<Player> players = new ArrayList<>();
        if (stage() != null) {
            for (Actor a : stage().getActors()) {
                if (a instanceof Player) players.add((Player) a);
            }
        }
        return players;
    }

    /** The player at this device. */
    public Player human() {
        for (Player player : players()) {
            if (player.isHuman()) return player;
        }
        return null;
    }

    /** The first visible actor of the table whose class has this simple name, or null. */
    public Actor find(String simpleName) {
        if (stage() == null) return null;
        for (Actor a : stage().getActors()) {
            if (a.isVisible() && a.getClass().getSimpleName().equals(simpleName)) return a;
        }
        return null;
    }

    /** A tap on the centre of an actor of the table. */
    public void tap(Actor a) {
        tap(a, a.getWidth() / 2, a.getHeight() / 2);
    }

    /** A tap on a point of an actor of the table, through the stage's input. */
    public void tap(Actor a, float x, float y) {
        Vector2 v = a.getStage().stageToScreenCoordinates(a.localToStageCoordinates(new Vector2(x, y)));
        table.tap((int) v.x, (int) v.y);
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError("interrupted", e);
        }
    }

    /** A click on a view, as the user's tap would give it: the view must be on screen and enabled. */
    public void click(View v) {
        assertTrue("not on screen: " + v, v != null && v.isShown() && v.isEnabled());
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** A click on a view of the activity's window. */
    public void click(int id) {
        click(host.findViewById(id));
    }

    /** The dialog that was shown last, while it shows, or null. */
    public static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** The program's end: the activity leaves the screen and is destroyed, as when the user closes the app. */
    public void stop() {
        if (table != null && table.shown()) {
            table.stop();
        }
        controller.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
    }

    /** One read of a database node, as the app's data class. */
    public <T> T read(DatabaseReference ref, Class<T> type) {
        Object[] value = {null};
        boolean[] done = {false};
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue(type);
                done[0] = true;
            }

            @Override
            public void onCancelled(DatabaseError error) {
                done[0] = true;
            }
        });
        until("a read of " + ref, () -> done[0], 10000);
        return type.cast(value[0]);
    }
}

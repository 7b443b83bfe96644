package com.cat.mycards.dev;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationBase;
import com.badlogic.gdx.backends.android.AndroidFragmentApplication;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.cat.mycards.FixedStepGraphics;
import com.cat.mycards.StubGL;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL;

import java.lang.reflect.Constructor;
import java.nio.ByteBuffer;

/**
 * Drives the ApplicationListener of an AndroidFragmentApplication (or of an AndroidApplication activity) under Robolectric, where no GL thread runs:
 * create/resize/render are called here, on the test thread. With a DISPLAY (xvfb-run) the GL is real
 * (Mesa llvmpipe in a hidden GLFW window, libGDX's own Lwjgl3GL20) and frames can be read back; without one, StubGL.
 */
public final class GdxDriver {
    public final AndroidApplicationBase app;
    public final ApplicationListener listener;
    public final FixedStepGraphics graphics = new FixedStepGraphics();
    public final View view;
    private long window;
    public boolean realGl;

    private GdxDriver(AndroidApplicationBase app, View view) {
        this.app = app;
        this.listener = app.getApplicationListener();
        this.view = view;
    }

    /**
     * The activity itself when it hosts libGDX (an AndroidApplication), else the first AndroidFragmentApplication
     * of the activity with its view made (also inside a screen: the online table), or null.
     */
    public static GdxDriver attach(Activity a) {
        if (a instanceof AndroidApplication) {
            AndroidApplication host = (AndroidApplication) a;
            return host.getApplicationListener() == null ? null : new GdxDriver(host, ((AndroidGraphics) host.getGraphics()).getView());
        }
        AndroidFragmentApplication app = a instanceof FragmentActivity ? find(((FragmentActivity) a).getSupportFragmentManager().getFragments()) : null;
        return app == null ? null : new GdxDriver(app, app.getView());
    }

    /** The table is still on screen: its fragment is added, or its activity is not finishing. */
    public boolean shown() {
        return app instanceof Fragment ? ((Fragment) app).isAdded() : !((Activity) app).isFinishing();
    }

    private static AndroidFragmentApplication find(java.util.List<Fragment> fragments) {
        for (Fragment f : fragments) {
            if (f instanceof AndroidFragmentApplication && f.getView() != null) return (AndroidFragmentApplication) f;
            AndroidFragmentApplication inner = f.isAdded() ? find(f.getChildFragmentManager().getFragments()) : null;
            if (inner != null) return inner;
        }
        return null;
    }

    public void start() throws Exception {
        int w = Math.max(1, view.getWidth()), h = Math.max(1, view.getHeight());
        graphics.width = w;
        graphics.height = h;
        Gdx.graphics = graphics;
        String display = System.getenv("DISPLAY");
        if (display != null && !display.isEmpty() && GLFW.glfwInit()) {
            GLFW.glfwDefaultWindowHints();
            GLFW.glfwWindowHint(GLFW.GLFW_VISIBLE, GLFW.GLFW_FALSE);
            window = GLFW.glfwCreateWindow(w, h, "game", 0, 0);
            GLFW.glfwMakeContextCurrent(window);
            GL.createCapabilities();
            Constructor<?> c = Class.forName("com.badlogic.gdx.backends.lwjgl3.Lwjgl3GL20").getDeclaredConstructor();
            c.setAccessible(true);
            Gdx.gl = Gdx.gl20 = (GL20) c.newInstance();
            realGl = true;
        } else {
            Gdx.gl = Gdx.gl20 = StubGL.create();
        }
        listener.create();
        listener.resize(w, h);
        frames(1);
    }

    /** n frames as AndroidGraphics.onDrawFrame runs them: first what was posted (libGDX Timer tasks), then render(). */
    public void frames(int n) {
        for (int i = 0; i < n; i++) {
            Runnable[] posted;
            synchronized (app.getRunnables()) {
                posted = app.getRunnables().toArray(Runnable.class);
                app.getRunnables().clear();
            }
            for (Runnable r : posted) r.run();
            listener.render();
        }
    }

    /** A tap at view pixel (x, y), y down, as Android's input would deliver it to the listener's InputProcessor. */
    public void tap(int x, int y) {
        InputProcessor ip = Gdx.input.getInputProcessor();
        if (ip == null) throw new IllegalStateException("the game set no InputProcessor");
        ip.touchDown(x, y, 0, Input.Buttons.LEFT);
        frames(1);
        ip.touchUp(x, y, 0, Input.Buttons.LEFT);
        frames(1);
    }

    /** The last frame as an Android Bitmap, or null without a real GL. */
    public Bitmap capture() {
        if (!realGl) return null;
        int w = graphics.width, h = graphics.height;
        Pixmap p = Pixmap.createFromFrameBuffer(0, 0, w, h);
        ByteBuffer px = p.getPixels();
        int[] argb = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int i = ((h - 1 - y) * w + x) * 4;           // GL rows go bottom-up
                int r = px.get(i) & 0xff, g = px.get(i + 1) & 0xff, b = px.get(i + 2) & 0xff;
                argb[y * w + x] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        p.dispose();
        return Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888);
    }

    public void stop() {
        listener.pause();
        listener.dispose();
        if (window != 0) {
            GLFW.glfwDestroyWindow(window);
            GLFW.glfwTerminate();
        }
    }
}

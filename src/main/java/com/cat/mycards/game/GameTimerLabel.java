/*
 * Shows elapsed game time as HH:MM:SS in the top-right corner, counting only while the world
 * reports the game as started. act adds each frame's delta to a fractional accumulator and moves
 * whole seconds into an integer count. It then rebuilds the text layout that draw renders. getTime
 * exposes that whole-second count, and onResize re-anchors the text.
 */
package com.cat.mycards.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class GameTimerLabel extends Actor {
    private GameWorld mWorld;
    private BitmapFont mFont;
    private GlyphLayout mLayout;
    private float mTempTime;
    private int mTime;

    /*************************************************
     ** CONSTRUCTOR                                 **
     *************************************************/
    public GameTimerLabel(GameWorld world) {
        mWorld = world;
        mFont = mWorld.getScreen().getFonts().getSmallFont();
        mLayout = new GlyphLayout();
        // Measured once with a sample string so init has a text width to place against before the
        // first tick.
        mLayout.setText(mFont, "00:00:00");
        mTempTime = 0;
        mTime = 0;
        init();
        mWorld.getScreen().getStage().addActor(this);
    }
    /*************************************************
     ** PRIVATE                                     **
     *************************************************/
    private void init() {
        // Right-aligns the text with a margin of 1% of the width and sets y 2% of the height below
        // the top. It uses the current layout width, so the anchor depends on the text shown when
        // init runs.
        setPosition(Gdx.graphics.getWidth() - mLayout.width - Gdx.graphics.getWidth()/100.0f, Gdx.graphics.getHeight() - Gdx.graphics.getHeight()/50.0f);
    }

    /*************************************************
     ** PUBLIC                                      **
     *************************************************/
    @Override
    public void act(float delta) {
        super.act(delta);
        // While not started, neither the count nor the text changes.
        if (mWorld.getStarted()) {
            mTempTime += delta;
            // Only whole seconds move into mTime and the fraction is kept, so no time is lost. The
            // strict > means exactly 1.0 waits a frame. For example, 0.7 then 0.5 gives 1.2, adds
            // 1 second and keeps 0.2.
            if (mTempTime > 1.0f) {
                mTime += (int)mTempTime;
                mTempTime -= (int)mTempTime;
            }
            // For example, 3725 s is 1 h 2 min 5 s, shown as 01:02:05. Hours never wrap, and %02d
            // only pads, so 100 hours prints as 100.
            int seconds = mTime % 60;
            int minutes = (mTime / 60) % 60;
            int hours = (mTime / 60) / 60;
            String hours_string = String.format("%02d", hours);
            String minutes_string = String.format("%02d", minutes);
            String seconds_string = String.format("%02d", seconds);
            mLayout.setText(mFont, hours_string + ":" + minutes_string + ":" + seconds_string);
        }
    }

    /**
     * Whole started seconds; the fraction still held in mTempTime is left out.
     */
    public int getTime() {
        return mTime;
    }

    public void onResize() {
        init();
    }

    /*************************************************
     ** DRAW                                        **
     *************************************************/
    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        mFont.draw(batch, mLayout, getX(), getY());
    }
}

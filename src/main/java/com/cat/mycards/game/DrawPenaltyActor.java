/*
 * Shows a centered window image with a large label as a penalty banner, then makes the current
 * player draw two cards. The constructor adds the actor and then its label to the world's stage,
 * both hidden, and init sizes and centers them from the screen size. onResize reruns init. update
 * shows both, plays a sound while a speed-dependent delay runs, and a closing action hides them
 * and starts the draw.
 */
package com.cat.mycards.game;

public class DrawPenaltyActor extends com.badlogic.gdx.scenes.scene2d.Actor {
    private GameWorld mWorld;
    private com.badlogic.gdx.graphics.g2d.TextureRegion mTexture;
    private com.badlogic.gdx.scenes.scene2d.ui.Label mLabel;

    /**
     * mLabel must exist before init() runs, because init centers the label using its width and
     * height.
     */
    public DrawPenaltyActor(GameWorld world) {
        this.mWorld = world;
        mTexture = mWorld.getScreen().getAssets().getWindowImage();
        setVisible(false);
        mWorld.getScreen().getStage().addActor(this);

        mLabel = new com.badlogic.gdx.scenes.scene2d.ui.Label(mWorld.getScreen().getStrings().getMissedHurray(), mWorld.getScreen().getFonts().getLargeStyle());
        mLabel.setVisible(false);
        init();

        mWorld.getScreen().getStage().addActor(mLabel);
    }

    private void init() {
        // The window is half the screen height wide and half that tall. On a 1920x1080 screen that
        // gives 540x270, placed at (690, 405).
        setWidth(com.badlogic.gdx.Gdx.graphics.getHeight() / 2.0f);
        setHeight(getWidth() / 2.0f);
        setPosition(com.badlogic.gdx.Gdx.graphics.getWidth() / 2.0f - getWidth() / 2.0f,
                com.badlogic.gdx.Gdx.graphics.getHeight() / 2.0f - getHeight() / 2.0f);
        // The origin is the center, so scale and rotation in draw pivot around the middle of the
        // window.
        setOrigin(getWidth() / 2.0f, getHeight() / 2.0f);

        mLabel.setPosition(com.badlogic.gdx.Gdx.graphics.getWidth() / 2.0f - mLabel.getWidth() / 2.0f,
                com.badlogic.gdx.Gdx.graphics.getHeight() / 2.0f - mLabel.getHeight() / 2.0f);
    }

    @Override
    public void draw(com.badlogic.gdx.graphics.g2d.Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        batch.draw(mTexture,
                getX(), getY(),
                getOriginX(),
                getOriginY(),
                getWidth(),
                getHeight(),
                getScaleX(),
                getScaleY(),
                getRotation());
    }

    public void onResize() {
        init();
    }

    @Override
    public void toFront() {
        super.toFront();
        mLabel.toFront();
    }

    public void update() {
        setVisible(true);
        mLabel.setVisible(true);

        toFront();
        // The value passed to Actions.delay depends on speed(): 1 gives 0.4f, 2 gives 0.3f, and any
        // other value gives 0.80f.
        addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(com.badlogic.gdx.scenes
                        .scene2d.actions.Actions.parallel(com.badlogic.gdx.scenes.scene2d.actions.Actions.delay(mWorld.speed() == 1 ? 0.4f : mWorld.speed() == 2 ? 0.3f : 0.80f),
                                com.badlogic.gdx.scenes.scene2d.actions.Actions.run(mPlayHurrayMissedSound)),
                mAction));
    }

    /**
     * This runs as soon as the parallel block starts, so the sound plays at once while the delay
     * alone holds back the hide-and-draw step.
     */
    Runnable mPlayHurrayMissedSound = new Runnable() {
        @Override
        public void run() {
            mWorld.getScreen().getSounds().playHurrayMissed();
        }
    };
    /**
     * Returns true on its first act call, so the sequence ends right after hiding both actors and
     * making the current player draw two cards.
     */
    private com.badlogic.gdx.scenes.scene2d.Action mAction = new com.badlogic.gdx.scenes.scene2d.Action() {
        @Override
        public boolean act(float delta) {
            setVisible(false);
            mLabel.setVisible(false);

            mWorld.getCurrentPlayer().drawCard(2, false, true);
            return true;
        }
    };
}

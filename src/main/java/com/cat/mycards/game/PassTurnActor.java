/*
 * Shows a centered "passed" banner over a window image for half a second, plays the pass sound,
 * then hands the turn to the next player. The actor and its label go onto the stage hidden. init
 * sizes the window from the screen height and centers both, and onResize repeats this after a size
 * change.
 */
package com.cat.mycards.game;

public class PassTurnActor extends com.badlogic.gdx.scenes.scene2d.Actor {
    private GameWorld mWorld;
    private com.badlogic.gdx.graphics.g2d.TextureRegion mTexture;
    private com.badlogic.gdx.scenes.scene2d.ui.Label mLabel;

    public PassTurnActor(GameWorld world) {
        this.mWorld = world;
        mTexture = mWorld.getScreen().getAssets().getWindowImage();
        setVisible(false);
        mWorld.getScreen().getStage().addActor(this);

        mLabel = new com.badlogic.gdx.scenes.scene2d.ui.Label(mWorld.getScreen().getStrings().getPassed(), mWorld.getScreen().getFonts().getLargeStyle());
        mLabel.setVisible(false);
        // init is called only after mLabel is built, since it reads the label's size to center it.
        init();

        mWorld.getScreen().getStage().addActor(mLabel);
    }

    private void init() {
        // On a 1280x720 screen the window is 360x180, placed at (460, 270).
        setWidth(com.badlogic.gdx.Gdx.graphics.getHeight() / 2.0f);
        setHeight(getWidth() / 2.0f);
        setPosition(com.badlogic.gdx.Gdx.graphics.getWidth() / 2.0f - getWidth() / 2.0f,
                com.badlogic.gdx.Gdx.graphics.getHeight() / 2.0f - getHeight() / 2.0f);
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
        // Keeps the label above the window image whenever the banner is raised.
        super.toFront();
        mLabel.toFront();
    }

    public void update() {
        setVisible(true);
        mLabel.setVisible(true);

        toFront();
        // The sound starts with the parallel block, and the 0.5 second delay holds the sequence
        // before mAction fires.
        addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(com.badlogic.gdx.scenes.scene2d.actions
                        .Actions.parallel(com.badlogic.gdx.scenes.scene2d.actions.Actions.delay(0.5f),
                                com.badlogic.gdx.scenes.scene2d.actions.Actions.run(mPlayPassSoundRunnable)),
                mAction));
    }

    Runnable mPlayPassSoundRunnable = new Runnable() {
        @Override
        public void run() {
            mWorld.getScreen().getSounds().playPass();
        }
    };

    /**
     * Finishes on its first call: it hides both actors, then advances the turn through the world,
     * so the next player starts only after the banner is gone.
     */
    private com.badlogic.gdx.scenes.scene2d.Action mAction = new com.badlogic.gdx.scenes.scene2d.Action() {
        @Override
        public boolean act(float delta) {
            setVisible(false);
            mLabel.setVisible(false);

            mWorld.moveToNextPlayer();
            return true;
        }
    };
}

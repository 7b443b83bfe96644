/*
 * Shows an OK image with a large hurray label centred on it, right of the screen centre. Clicking
 * either one calls the world's catchHurrayClicked. Both are put on the stage only if hurray is
 * enabled when the button is built. onResize repeats the same layout.
 */
package com.cat.mycards.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;

public class HurrayButton extends Actor {
        private TextureRegion mTexture;
        private com.badlogic.gdx.scenes.scene2d.ui.Label mLabel;
        private GameWorld mWorld;

        public HurrayButton(GameWorld world) {
                this.mWorld = world;
                this.mTexture = world.getScreen().getAssets().getOkImage();
                this.setVisible(true);

                // clicking the button catches the hurray
                this.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                                super.clicked(event, x, y);
                                HurrayButton.this.mWorld.catchHurrayClicked();
                        }
                        });

                // The actor is still fully built when hurray is off, so onResize and draw keep
                // working even though it never reaches the stage.
                if (this.mWorld.hurrayEnabled()) {
                        this.mWorld.getScreen().getStage().addActor(this);
                }

                this.mLabel = new com.badlogic.gdx.scenes.scene2d.ui.Label(this.mWorld.getScreen().getStrings().getHurray(),
                                                                            this.mWorld.getScreen().getFonts().getLargeStyle());
                this.mLabel.setVisible(true);

                // init positions the label as well, so it must run after mLabel is created.
                this.init();

                if (this.mWorld.hurrayEnabled()) {
                        this.mWorld.getScreen().getStage().addActor(this.mLabel);
                }

                // The label sits over the button, so it gets the same handler; otherwise clicks on
                // the text would not reach catchHurrayClicked.
                this.mLabel.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                                super.clicked(event, x, y);
                                HurrayButton.this.mWorld.catchHurrayClicked();
                        }
                        });
        }

        private void init() {
                this.setHeight(Gdx.graphics.getHeight() / 5.0f);
                this.setWidth(this.getHeight());
                this.setOrigin(this.getWidth() / 2.0f, this.getHeight() / 2.0f);
                // Centre point shared by button and label: on 1920 by 1080, x is 1440 minus 80,
                // that is 1360, and y is 540 plus 67.5, that is 607.5. The 216-pixel square is
                // then placed at 1252, 499.5.
                float x = Gdx.graphics.getWidth() * 3.0f / 4.0f -
                          Gdx.graphics.getWidth() / 24.0f;
                float y = Gdx.graphics.getHeight() / 2.0f +
                          Gdx.graphics.getHeight() / 16.0f;
                this.setPosition(x - this.getWidth() / 2.0f,
                                 y - this.getHeight() / 2.0f);
                // Centred with the label's current size, which comes from its text and style.
                this.mLabel.setPosition(x - this.mLabel.getWidth() / 2.0f,
                                        y - this.mLabel.getHeight() / 2.0f);
        }

        public void onResize() {
                this.init();
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
                super.draw(batch, parentAlpha);
                batch.draw(this.mTexture, this.getX(), this.getY(),
                          this.getOriginX(), this.getOriginY(),
                          this.getWidth(), this.getHeight(), this.getScaleX(), this.getScaleY(), this.getRotation());
        }
}

/*
 * Extends the libGDX AssetManager with one method that queues every sound, music track, texture
 * and card atlas the game uses, each keyed by its internal path. Queuing does not load anything.
 * The caller must drive the manager with update() or finishLoading() before CardAssets or
 * SoundPlayer call get() on these paths, because get() on an asset not yet loaded fails.
 */
package app.assets;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;

import com.badlogic.gdx.graphics.Texture;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;

public class AssetLoader extends AssetManager
{
    /**
     * The path strings here are the keys later passed to get() in CardAssets and SoundPlayer, so a
     * renamed file must be changed in both places. The type given with each path chooses which
     * libGDX loader reads it.
     */
    public void loadAssets()
    {

        //load sound files
        load("data/sound/throw.mp3", Sound.class);
        load("data/sound/pick.mp3", Sound.class);
        load("data/sound/skip.mp3", Sound.class);
        load("data/sound/pass.mp3", Sound.class);
        load("data/sound/challengewon.mp3", Sound.class);
        load("data/sound/challengelost.mp3", Sound.class);
        load("data/sound/ac.mp3", Sound.class);
        load("data/sound/c.mp3", Sound.class);
        load("data/sound/hurray.mp3", Sound.class);
        load("data/sound/hurraymissed.mp3", Sound.class);
        // Queued as Music rather than Sound so it is streamed and can loop, as SoundPlayer's
        // background playback does.
        load("data/sound/background.mp3", Music.class);

        //load textures
        load("data/images/ok.png", Texture.class);
        load("data/images/window1.png", Texture.class);
        load("data/images/drawpass.png", Texture.class);
        load("data/images/sortd.png", Texture.class);
        load("data/images/sortc.png", Texture.class);
        load("data/images/setting.png", Texture.class);
        load("data/images/oldscore.png", Texture.class);
        load("data/images/music.png", Texture.class);
        load("data/images/yes.png", Texture.class);
        load("data/images/hand.png", Texture.class);
        load("data/images/border.png", Texture.class);
        load("data/images/border_highlighted.png", Texture.class);
        load("data/images/blue.png", Texture.class);
        load("data/images/green.png", Texture.class);
        load("data/images/red.png", Texture.class);
        load("data/images/yellow.png", Texture.class);
        load("data/images/white.png", Texture.class);
        load("data/images/no.png", Texture.class);
        load("data/images/clock.png", Texture.class);
        load("data/images/anticlock.png", Texture.class);
        load("data/images/background1.png", Texture.class);
        // Both card atlases are queued. CardAssets reads only the one its useSecondPack flag
        // selects.
        load("data/images/cards.pack", TextureAtlas.class);
        load("data/images/cards1.pack", TextureAtlas.class);

    }

}

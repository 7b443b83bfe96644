/*
 * Plays the game's sound effects and looping background music, taking the clips from an
 * AssetLoader that has already loaded them. Two flags gate playback, and both start false, so
 * nothing plays until setSoundEnabled or setMusicEnabled is called with true. Each play method
 * also skips a clip that stayed null because fetching it failed.
 */
package app.assets;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;

public class SoundPlayer
{
    /**
     * Both default to false. Effects check soundEnabled and the music checks musicEnabled,
     * independently of each other.
     */
    private boolean soundEnabled, musicEnabled;
    //sounds
    private Sound throwSound, pickSound, skipSound, passSound, challengeLostSound,
            challengeWonSound, cSound, acSound, hurraySound, hurrayMissedSound;
    private Music backgroundMusic;
    private AssetLoader loader;
    
    public SoundPlayer(AssetLoader loader)
    {
        this.loader = loader;
        loadSounds();

    }

    public void dispose() {
    
    }

    /**
     * Any exception, such as from a path the loader has not loaded, is swallowed. Clips assigned
     * before the failure keep their values and the rest stay null, which the play methods test
     * for.
     */
    public void loadSounds()
    {
        try
        {
            throwSound = loader.get("data/sound/throw.mp3");
            pickSound = loader.get("data/sound/pick.mp3");
            skipSound = loader.get("data/sound/skip.mp3");
            passSound = loader.get("data/sound/pass.mp3");
            challengeWonSound = loader.get("data/sound/challengewon.mp3");
            challengeLostSound = loader.get("data/sound/challengelost.mp3");
            acSound = loader.get("data/sound/ac.mp3");
            cSound = loader.get("data/sound/c.mp3");
            hurraySound = loader.get("data/sound/hurray.mp3");
            hurrayMissedSound = loader.get("data/sound/hurraymissed.mp3");
            backgroundMusic = loader.get("data/sound/background.mp3");
        }
        catch(Exception ex)
        {

        }
    }


	public void playAnticlockwise() {

		if(soundEnabled && acSound != null)
			acSound.play();

	}


	public void playChallengeLost() {

		if(soundEnabled && challengeLostSound != null)
			challengeLostSound.play();

	}


	public void playChallengeWon() {

		if(soundEnabled && challengeWonSound != null)
			challengeWonSound.play();

	}


	public void playClockwise() {

		if(soundEnabled && cSound != null)
			cSound.play();

	}


	public void playHurrayMissed() {

		if(soundEnabled && hurrayMissedSound != null)
			hurrayMissedSound.play();

	}


	public void playHurray() {

		if(soundEnabled && hurraySound != null)
			hurraySound.play();

	}


	public void playBackgroundMusic() {

		if(musicEnabled && backgroundMusic != null)
		{
			// The isPlaying check keeps repeated calls from restarting the track. Looping is then
			// set, so it repeats until stopped.
			if(!backgroundMusic.isPlaying())
			{
                backgroundMusic.play();
                backgroundMusic.setLooping(true);
			}
		}

	}


	public void playPass() {

		if(soundEnabled && passSound != null)
			passSound.play();

	}


	public void playPick() {

		if(soundEnabled && pickSound != null)
			pickSound.play();

	}


	public void playSkip() {

		if(soundEnabled && skipSound != null)
			skipSound.play();

	}


	public void playThrow() {

		if(soundEnabled && throwSound != null)
			throwSound.play();

	}


	/**
	 * Turning music off does not stop a track already playing. stopBackgroundMusic does that.
	 */
	public void setMusicEnabled(boolean enable) {

		musicEnabled = enable;

	}


	public void setSoundEnabled(boolean enable) {

		soundEnabled = enable;

	}


	public void stopBackgroundMusic() {

		// Not gated by musicEnabled, so it can stop the track after music has been switched off.
		if(backgroundMusic != null && backgroundMusic.isPlaying())
		{
			backgroundMusic.stop();
		}
	}
}

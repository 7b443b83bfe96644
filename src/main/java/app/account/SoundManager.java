/*
 * Plays short game sound effects through one shared SoundPool. The constructor builds the pool,
 * and init loads five raw sounds and marks the manager ready. Each play method plays its sound
 * once, and only when PreferenceStore reports sound as on. destroy releases the pool and clears
 * the singleton, so a later getInstance starts over with a fresh pool.
 */
package app.account;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import com.cat.mycards.MainApplication;
import com.cat.mycards.R;

public class SoundManager {
    private static SoundManager instance = null;
    private SoundPool pool;
    private int playerWinsId;
    private int youLoseId;
    private int wonId;
    private int lostId;
    private int coinId;
    private boolean ready;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private SoundPool buildPool() {
        // Tags the streams as game sonification and lets at most nine play at once. Used on
        // Lollipop and later.
        AudioAttributes audioAttributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build();
        return new SoundPool.Builder().setAudioAttributes(audioAttributes).setMaxStreams(9).build();
    }

    private SoundManager() {
        this.pool = createPool();
    }

    public static SoundManager getInstance() {
        if (instance == null) {
            instance = new SoundManager();
        }
        return instance;
    }

    private SoundPool createPool() {
        // Returns an existing pool unchanged. In the constructor pool is still null, so a new pool
        // is always built there.
        SoundPool soundPool = this.pool;
        if (soundPool != null) {
            return soundPool;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return buildPool();
        }
        return buildLegacyPool();
    }

    private void loadSounds() {
        // Each load returns a sample id at once while decoding continues in the background, so a
        // sound played right after init may not be ready yet.
        this.playerWinsId = this.pool.load(MainApplication.getAppContext(), R.raw.player_wins, 1);
        this.youLoseId = this.pool.load(MainApplication.getAppContext(), R.raw.you_lose, 1);
        this.wonId = this.pool.load(MainApplication.getAppContext(), R.raw.won, 1);
        this.lostId = this.pool.load(MainApplication.getAppContext(), R.raw.lost, 1);
        this.coinId = this.pool.load(MainApplication.getAppContext(), R.raw.sound_coin, 1);
        this.pool.setOnLoadCompleteListener(new LoadListener(this));
    }

    @SuppressWarnings("deprecation")
    private SoundPool buildLegacyPool() {
        try {
            // Nine streams, source quality 0.
            return new SoundPool(9, AudioManager.STREAM_MUSIC, 0);
        } catch (Exception exc) {
            exc.printStackTrace();
            return null;
        }
    }

    private int play(int soundId, int loop) {
        try {
            // Sets left and right volume to 0.7, priority 1 and normal rate 1.0; loop 0 plays the
            // sound once. Returns the stream id, or 0 if the call throws, for example when the
            // pool is null.
            return this.pool.play(soundId, 0.7f, 0.7f, 1, loop, 1.0f);
        } catch (Exception exc) {
            exc.printStackTrace();
            return 0;
        }
    }

    private void releasePool() {
        try {
            this.pool.release();
            // Cleared only when release succeeds.
            this.pool = null;
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    public void destroy() {
        releasePool();
        instance = null;
    }

    public boolean isReady() {
        return this.ready;
    }

    public void init() {
        try {
            loadSounds();
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        // Set even when loadSounds threw, so isReady means loading was attempted, not that every
        // sound loaded.
        this.ready = true;
    }

    public void playPlayerWin(Context context) {
        if (PreferenceStore.getInstance().isSoundState()) {
            play(this.playerWinsId, 0);
        }
    }

    public void playWon(Context context) {
        if (PreferenceStore.getInstance().isSoundState()) {
            play(this.wonId, 0);
        }
    }

    public void playYouLose(Context context) {
        if (PreferenceStore.getInstance().isSoundState()) {
            play(this.youLoseId, 0);
        }
    }

    public void playLost(Context context) {
        if (PreferenceStore.getInstance().isSoundState()) {
            play(this.lostId, 0);
        }
    }

    static class LoadListener implements SoundPool.OnLoadCompleteListener {
        final SoundManager manager;

        LoadListener(SoundManager soundManager) {
            this.manager = soundManager;
        }

        @Override // android.media.SoundPool.OnLoadCompleteListener
        public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        }
    }
}

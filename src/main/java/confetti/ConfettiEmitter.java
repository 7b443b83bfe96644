/*
 * Runs a frame loop posted on an overlay view. Each frame ages and moves the live particles by the
 * real time passed, drops those older than timeToLive, adds new ones at the set rate up to
 * maxParticles, and redraws. All particles share one drawable, which gets new bounds and alpha
 * before each draw. The range setters affect only particles made after the call, since newParticle
 * reads them at creation. cancel() also ends the loop, because onFrame returns once overlay is
 * null.
 */
package confetti;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Confetti: copies of a drawable fly out of the centre of a view, at a random speed (dp per ms),
 * angle (degrees, 0 to the right, 90 down) and scale, and fade out at the end of their life. They
 * are drawn on a view laid over the activity's content, and keep coming until cancel().
 */
public class ConfettiEmitter {
    /**
     * About 60 frames a second. Movement uses the measured gap between frames, so a late frame
     * moves particles further rather than slowing them.
     */
    private static final long FRAME_MILLIS = 16;

    private final Activity activity;
    private final int maxParticles;
    private final Drawable drawable;
    private final long timeToLive;
    private final Random random = new Random();
    private final List<Particle> particles = new ArrayList<>();
    /**
     * A single Runnable instance, so that removeCallbacks in cancel() finds the posted frame.
     */
    private final Runnable frame = this::onFrame;

    private float minSpeed, maxSpeed;
    /**
     * Scale defaults to 1, the intrinsic size, until setScaleRange is called.
     */
    private float minScale = 1f, maxScale = 1f;
    private int minAngle, maxAngle;
    private long fadeOutDuration;
    private Interpolator fadeOutInterpolator;

    private ParticleView overlay;
    private float originX, originY;
    private int perSecond;
    /**
     * Fraction of a particle owed. At 30 per second, each 16 ms frame adds 0.48, so the third
     * frame reaches 1.44, makes one particle and keeps 0.44.
     */
    private float due;
    private long lastFrame;

    public ConfettiEmitter(Activity activity, int maxParticles, int drawableRes, long timeToLive) {
        this.activity = activity;
        this.maxParticles = maxParticles;
        // mutate() gives this drawable its own state, so the per-particle setAlpha does not change
        // other users of the same resource.
        this.drawable = ContextCompat.getDrawable(activity, drawableRes).mutate();
        this.timeToLive = timeToLive;
    }

    public void setSpeedRange(float min, float max) {
        minSpeed = min;
        maxSpeed = max;
    }

    public void setScaleRange(float min, float max) {
        minScale = min;
        maxScale = max;
    }

    public void setAngleRange(int min, int max) {
        minAngle = min;
        maxAngle = max;
    }

    public void setFadeOut(long duration, Interpolator interpolator) {
        fadeOutDuration = duration;
        fadeOutInterpolator = interpolator;
    }

    /**
     * Starts emitting particlesPerSecond from the centre of the emitter view.
     */
    public void emit(View emitter, int particlesPerSecond) {
        // A second emit first removes the old overlay and particles, so two loops never run at
        // once.
        cancel();
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        int[] at = new int[2];
        int[] contentAt = new int[2];
        emitter.getLocationInWindow(at);
        content.getLocationInWindow(contentAt);
        // Origin in content coordinates, which the full-size overlay shares. For example, an
        // emitter at (300, 500), 100x40, inside content at (0, 80), gives (350, 440).
        originX = at[0] - contentAt[0] + emitter.getWidth() / 2f;
        originY = at[1] - contentAt[1] + emitter.getHeight() / 2f;
        perSecond = particlesPerSecond;
        due = 0;
        overlay = new ParticleView(activity);
        content.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        lastFrame = SystemClock.uptimeMillis();
        overlay.postDelayed(frame, FRAME_MILLIS);
    }

    /**
     * Stops emitting and removes every particle.
     */
    public void cancel() {
        particles.clear();
        if (overlay != null) {
            overlay.removeCallbacks(frame);
            // The check covers an overlay that has no parent.
            if (overlay.getParent() instanceof ViewGroup) {
                ((ViewGroup) overlay.getParent()).removeView(overlay);
            }
            overlay = null;
        }
    }

    private void onFrame() {
        if (overlay == null) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        long elapsed = now - lastFrame;
        lastFrame = now;

        Iterator<Particle> it = particles.iterator();
        while (it.hasNext()) {
            Particle p = it.next();
            p.age += elapsed;
            // Particles are removed once their life is over, before they move. The fade is handled
            // in alphaOf.
            if (p.age >= timeToLive) {
                it.remove();
            } else {
                p.x += p.speedX * elapsed;
                p.y += p.speedY * elapsed;
            }
        }

        due += perSecond * elapsed / 1000f;
        while (due >= 1) {
            due--;
            // Past the cap, the owed particle is dropped rather than deferred, so no burst follows
            // when room frees up.
            if (particles.size() < maxParticles) {
                particles.add(newParticle());
            }
        }

        overlay.invalidate();
        // Reposts itself until cancel() removes the callback or clears overlay.
        overlay.postDelayed(frame, FRAME_MILLIS);
    }

    private Particle newParticle() {
        float density = activity.getResources().getDisplayMetrics().density;
        // dp per ms times density gives px per ms. For example, 0.2 at density 2 is 0.4 px/ms, or
        // 6.4 px per 16 ms frame.
        float speed = (minSpeed + random.nextFloat() * (maxSpeed - minSpeed)) * density;
        // Whole degrees with both ends included. Needs maxAngle >= minAngle, or nextInt throws.
        // Screen y grows downward, so 90 points down.
        double angle = Math.toRadians(minAngle + random.nextInt(maxAngle - minAngle + 1));
        Particle p = new Particle();
        p.x = originX;
        p.y = originY;
        p.speedX = (float) (speed * Math.cos(angle));
        p.speedY = (float) (speed * Math.sin(angle));
        p.scale = minScale + random.nextFloat() * (maxScale - minScale);
        return p;
    }

    private int alphaOf(Particle p) {
        // The fade covers the last fadeOutDuration ms. With life 2000 and fade 500, alpha stays
        // 255 until age 1500 and is about 128 at 1750 when linear.
        long fadeStart = timeToLive - fadeOutDuration;
        if (fadeOutDuration <= 0 || p.age < fadeStart) {
            return 255;
        }
        float t = (p.age - fadeStart) / (float) fadeOutDuration;
        if (fadeOutInterpolator != null) {
            t = fadeOutInterpolator.getInterpolation(t);
        }
        // Clamped at 0 for interpolators that go past 1.
        return Math.max(0, Math.round(255 * (1 - t)));
    }

    /**
     * Position in overlay pixels, speed in px per ms, age in ms.
     */
    private static class Particle {
        float x, y, speedX, speedY, scale;
        long age;
    }

    private class ParticleView extends View {
        ParticleView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int width = drawable.getIntrinsicWidth();
            int height = drawable.getIntrinsicHeight();
            for (Particle p : particles) {
                // For example, a 20x20 drawable at scale 1.5 reaches 15 px each way from the
                // particle's centre.
                int halfWidth = Math.round(width * p.scale / 2);
                int halfHeight = Math.round(height * p.scale / 2);
                drawable.setBounds(Math.round(p.x) - halfWidth, Math.round(p.y) - halfHeight,
                        Math.round(p.x) + halfWidth, Math.round(p.y) + halfHeight);
                // Alpha is set before every draw because all particles share this drawable.
                drawable.setAlpha(alphaOf(p));
                drawable.draw(canvas);
            }
        }
    }
}

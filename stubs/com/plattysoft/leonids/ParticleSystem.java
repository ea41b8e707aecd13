/*
 * Replaces the Leonids particle library, which no registry that these machines reach serves: own
 * code written from this app's calls. Particles of a drawable are drawn in a view laid over the
 * activity's content. Speeds are in pixels a millisecond, accelerations in pixels a millisecond
 * squared, angles in degrees clockwise from the x axis (270 is up).
 */
package com.plattysoft.leonids;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.plattysoft.leonids.modifiers.ParticleModifier;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class ParticleSystem {
    private static final long FRAME_MS = 33;

    /** One particle; the modifiers change its alpha and scale. */
    public static class Particle {
        public int alpha = 255;
        public float scale = 1;
        float x0, y0, vx, vy, rotation;
        long born;
    }

    private final Activity activity;
    private final int maxParticles;
    private final Drawable drawable;
    private final long timeToLive;
    private final List<ParticleModifier> modifiers = new ArrayList<ParticleModifier>();
    private final List<Particle> particles = new ArrayList<Particle>();
    private final Random random = new Random();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean byComponents;
    private float speedMin, speedMax, speedMinY, speedMaxY;
    private int angleMin, angleMax;
    private float accelerationX, accelerationY;
    private int rotationMin, rotationMax;
    private volatile int emitX, emitY;
    private int particlesPerSecond;
    private long emitStart;
    private long emitted;
    private ParticleField field;
    private boolean running;

    public ParticleSystem(Activity activity, int maxParticles, int drawableResId, long timeToLive) {
        this.activity = activity;
        this.maxParticles = maxParticles;
        this.drawable = activity.getResources().getDrawable(drawableResId);
        this.timeToLive = timeToLive;
        int w = drawable.getIntrinsicWidth(), h = drawable.getIntrinsicHeight();
        drawable.setBounds(-w / 2, -h / 2, w - w / 2, h - h / 2);
    }

    /** Speeds between min and max, in any direction. */
    public ParticleSystem setSpeedRange(float speedMin, float speedMax) {
        return setSpeedModuleAndAngleRange(speedMin, speedMax, 0, 360);
    }

    public ParticleSystem setSpeedByComponentsRange(float speedMinX, float speedMaxX, float speedMinY,
                                                    float speedMaxY) {
        byComponents = true;
        speedMin = speedMinX;
        speedMax = speedMaxX;
        this.speedMinY = speedMinY;
        this.speedMaxY = speedMaxY;
        return this;
    }

    public ParticleSystem setSpeedModuleAndAngleRange(float speedMin, float speedMax, int minAngle,
                                                      int maxAngle) {
        byComponents = false;
        this.speedMin = speedMin;
        this.speedMax = speedMax;
        angleMin = minAngle;
        angleMax = maxAngle;
        return this;
    }

    public ParticleSystem setAcceleration(float acceleration, int angle) {
        accelerationX = (float) (acceleration * Math.cos(Math.toRadians(angle)));
        accelerationY = (float) (acceleration * Math.sin(Math.toRadians(angle)));
        return this;
    }

    public ParticleSystem setInitialRotationRange(int minAngle, int maxAngle) {
        rotationMin = minAngle;
        rotationMax = maxAngle;
        return this;
    }

    public ParticleSystem addModifier(ParticleModifier modifier) {
        modifiers.add(modifier);
        return this;
    }

    /** Emits particlesPerSecond from (x, y), in the content's coordinates, until the view goes. */
    public void emit(int x, int y, int particlesPerSecond) {
        emitX = x;
        emitY = y;
        this.particlesPerSecond = particlesPerSecond;
        emitStart = SystemClock.uptimeMillis();
        emitted = 0;
        start();
    }

    /** Moves the emitter; may be called from any thread. */
    public void updateEmitPoint(int x, int y) {
        emitX = x;
        emitY = y;
    }

    /** Fires count particles once from the emitter view's centre, once it is laid out. */
    public void oneShot(final View emitter, final int count) {
        emitter.post(new Runnable() {
            @Override
            public void run() {
                start();
                int[] at = new int[2], origin = new int[2];
                emitter.getLocationInWindow(at);
                field.getLocationInWindow(origin);
                for (int i = 0; i < count; i++) {
                    add(at[0] - origin[0] + emitter.getWidth() / 2, at[1] - origin[1] + emitter.getHeight() / 2);
                }
            }
        });
    }

    private void start() {
        if (field == null) {
            field = new ParticleField(activity);
            ((ViewGroup) activity.findViewById(android.R.id.content)).addView(field,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (!running) {
            running = true;
            handler.post(frame);
        }
    }

    private void add(int x, int y) {
        if (particles.size() >= maxParticles) {
            return;
        }
        Particle p = new Particle();
        p.x0 = x;
        p.y0 = y;
        if (byComponents) {
            p.vx = between(speedMin, speedMax);
            p.vy = between(speedMinY, speedMaxY);
        } else {
            double speed = between(speedMin, speedMax);
            double angle = Math.toRadians(between(angleMin, angleMax));
            p.vx = (float) (speed * Math.cos(angle));
            p.vy = (float) (speed * Math.sin(angle));
        }
        p.rotation = between(rotationMin, rotationMax);
        p.born = SystemClock.uptimeMillis();
        particles.add(p);
    }

    private float between(float min, float max) {
        return min + random.nextFloat() * (max - min);
    }

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.uptimeMillis();
            if (particlesPerSecond > 0) {
                long due = (now - emitStart) * particlesPerSecond / 1000;
                for (; emitted < due; emitted++) {
                    add(emitX, emitY);
                }
            }
            for (Iterator<Particle> it = particles.iterator(); it.hasNext(); ) {
                Particle p = it.next();
                long age = now - p.born;
                if (age > timeToLive) {
                    it.remove();
                } else {
                    for (ParticleModifier modifier : modifiers) {
                        modifier.apply(p, age);
                    }
                }
            }
            field.invalidate();
            running = particlesPerSecond > 0 || !particles.isEmpty();
            if (running) {
                handler.postDelayed(this, FRAME_MS);
            }
        }
    };

    private class ParticleField extends View {
        ParticleField(Context context) {
            super(context);
        }

        /** The activity is gone: the system stops. */
        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            handler.removeCallbacks(frame);
            particlesPerSecond = 0;
            particles.clear();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            long now = SystemClock.uptimeMillis();
            for (Particle p : particles) {
                float t = now - p.born;
                canvas.save();
                canvas.translate(p.x0 + p.vx * t + accelerationX * t * t / 2,
                        p.y0 + p.vy * t + accelerationY * t * t / 2);
                canvas.rotate(p.rotation);
                canvas.scale(p.scale, p.scale);
                drawable.setAlpha(p.alpha);
                drawable.draw(canvas);
                canvas.restore();
            }
        }
    }
}

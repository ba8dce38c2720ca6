package bribetro.embellishapi.core.anim;

import bribetro.embellishapi.core.math.EmbMath;

/**
 * Camera shake driven by trauma: hits add trauma, it drains with time, and the camera shakes by
 * its square, so a small knock barely moves the view and a large one jolts it.
 */
public final class CameraShake {

    /** Trauma drained per tick: a full shake dies out in 25 ticks. */
    private static final double DECAY_PER_TICK = 0.04;
    private static final double MAX_PITCH = 5.0;
    private static final double MAX_ROLL = 4.0;

    private double trauma;
    private double time;

    /** Adds trauma, capped at 1. */
    public void addTrauma(double amount) {
        trauma = EmbMath.clamp01(trauma + amount);
    }

    public double trauma() {
        return trauma;
    }

    /** Advances the shake by {@code dt} ticks. */
    public void update(double dt) {
        time += dt;
        trauma = Math.max(0.0, trauma - DECAY_PER_TICK * dt);
    }

    /** Degrees to add to the camera pitch now. */
    public double pitch() {
        return MAX_PITCH * trauma * trauma * Math.sin(time * 2.3);
    }

    /** Degrees to add to the camera roll now. */
    public double roll() {
        return MAX_ROLL * trauma * trauma * Math.sin(time * 1.7 + 1.3);
    }
}

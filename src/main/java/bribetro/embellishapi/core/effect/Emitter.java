package bribetro.embellishapi.core.effect;

import bribetro.embellishapi.core.math.Vec;

/**
 * A burst of particles to fire through {@code EmbContext.fire}: where, which particle, how the
 * burst spreads, how many and at most how many.
 */
public final class Emitter {

    private final Vec origin;
    private ParticleRef particle = ParticleRef.POOF;
    private EmitterShape shape = EmitterShape.sphere(0.0, 0.0);
    private double count = 1.0;
    private Vec baseVelocity = Vec.ZERO;
    private int hardMax = Integer.MAX_VALUE;

    private Emitter(Vec origin) {
        this.origin = origin;
    }

    public static Emitter at(Vec origin) {
        return new Emitter(origin);
    }

    public Emitter particle(ParticleRef particle) {
        this.particle = particle;
        return this;
    }

    public Emitter shape(EmitterShape shape) {
        this.shape = shape;
        return this;
    }

    /** How many particles on average; a fraction is met on average over many bursts. */
    public Emitter count(double count) {
        this.count = count;
        return this;
    }

    /** Added to the velocity each particle takes from the shape. */
    public Emitter baseVelocity(Vec velocity) {
        this.baseVelocity = velocity;
        return this;
    }

    /** The most particles one burst may spawn, whatever the count. */
    public Emitter hardMax(int max) {
        this.hardMax = max;
        return this;
    }

    public Vec origin() {
        return origin;
    }

    public ParticleRef particle() {
        return particle;
    }

    public EmitterShape shape() {
        return shape;
    }

    public double count() {
        return count;
    }

    public Vec baseVelocity() {
        return baseVelocity;
    }

    public int hardMax() {
        return hardMax;
    }
}

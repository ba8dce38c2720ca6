package bribetro.embellishapi.core.anim;

/**
 * A damped spring pulling a value toward its target. Time is in ticks, stiffness in 1/tick² and
 * damping in 1/tick.
 *
 * <p>{@link #update} solves the motion exactly rather than stepping it, so the result does not
 * depend on how a stretch of time is split into frames and no frame length makes it unstable.
 */
public final class Spring {

    private static final double CRITICAL_STIFFNESS = 0.3;
    private static final double SNAPPY_STIFFNESS = 0.6;
    /** Damping as a share of critical: below 1 the spring passes its target before settling. */
    private static final double SNAPPY_DAMPING_RATIO = 0.45;

    private double value;
    private double velocity;
    private double target;
    private double stiffness;
    private double damping;

    public Spring(double initial, double stiffness, double damping) {
        this.value = initial;
        this.target = initial;
        this.stiffness = stiffness;
        this.damping = damping;
    }

    /** Settles as fast as it can without passing the target. */
    public static Spring critical(double initial) {
        return new Spring(initial, CRITICAL_STIFFNESS, criticalDampingFor(CRITICAL_STIFFNESS));
    }

    /** Stiffer and underdamped: it overshoots its target once before it settles. */
    public static Spring snappy(double initial) {
        return new Spring(initial, SNAPPY_STIFFNESS,
                SNAPPY_DAMPING_RATIO * criticalDampingFor(SNAPPY_STIFFNESS));
    }

    public static double criticalDampingFor(double stiffness) {
        return 2.0 * Math.sqrt(stiffness);
    }

    public double value() {
        return value;
    }

    public double target() {
        return target;
    }

    public void setTarget(double target) {
        this.target = target;
    }

    /** Puts value and target at {@code position}, at rest. */
    public void snapTo(double position) {
        this.value = position;
        this.target = position;
        this.velocity = 0.0;
    }

    /** Adds velocity, in units per tick. */
    public void impulse(double velocityChange) {
        this.velocity += velocityChange;
    }

    public void configure(double stiffness, double damping) {
        this.stiffness = stiffness;
        this.damping = damping;
    }

    /** Advances the spring by {@code dt} ticks. */
    public void update(double dt) {
        if (dt <= 0.0) {
            return;
        }
        double x0 = value - target;
        double v0 = velocity;
        double a = damping / 2.0;
        double disc = a * a - stiffness;
        double decay = Math.exp(-a * dt);
        double x;
        double v;
        if (Math.abs(disc) <= 1.0e-9 * Math.max(1.0, stiffness)) {
            // Critically damped.
            double b = v0 + a * x0;
            x = decay * (x0 + b * dt);
            v = decay * (v0 - a * b * dt);
        } else if (disc < 0.0) {
            // Underdamped: a decaying oscillation.
            double w = Math.sqrt(-disc);
            double cos = Math.cos(w * dt);
            double sin = Math.sin(w * dt);
            x = decay * (x0 * cos + (v0 + a * x0) / w * sin);
            v = decay * (v0 * cos - (a * v0 + stiffness * x0) / w * sin);
        } else {
            // Overdamped: the sum of two decays.
            double root = Math.sqrt(disc);
            double r1 = -a + root;
            double r2 = -a - root;
            double c1 = (v0 - r2 * x0) / (r1 - r2);
            double c2 = x0 - c1;
            double e1 = Math.exp(r1 * dt);
            double e2 = Math.exp(r2 * dt);
            x = c1 * e1 + c2 * e2;
            v = r1 * c1 * e1 + r2 * c2 * e2;
        }
        this.value = target + x;
        this.velocity = v;
    }
}

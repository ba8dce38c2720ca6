package bribetro.embellishapi.core.math;

/** An easing curve: 0 at {@code t = 0}, 1 at {@code t = 1}. */
@FunctionalInterface
public interface Easing {

    Easing QUAD_IN = t -> t * t;

    Easing CUBIC_OUT = t -> 1.0 - Math.pow(1.0 - t, 3.0);

    /** Passes 1 on the way and settles back onto it. */
    Easing BACK_OUT = t -> {
        double overshoot = 1.70158;
        double u = t - 1.0;
        return 1.0 + (overshoot + 1.0) * u * u * u + overshoot * u * u;
    };

    double apply(double t);
}

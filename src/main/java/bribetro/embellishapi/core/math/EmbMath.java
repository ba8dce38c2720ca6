package bribetro.embellishapi.core.math;

/** Small numeric helpers shared by the features. */
public final class EmbMath {

    private EmbMath() {}

    public static double clamp(double value, double lo, double hi) {
        return Math.max(lo, Math.min(hi, value));
    }

    public static double clamp01(double value) {
        return clamp(value, 0.0, 1.0);
    }

    /** {@code a} at {@code t = 0}, {@code b} at {@code t = 1}; t is not clamped. */
    public static double lerp(double a, double b, double t) {
        return a + (b - a) * t;
    }

    /**
     * Maps {@code value} from the input range onto the output range. The result is held inside the
     * output range, so a value below {@code inLo} gives {@code outLo} and one above {@code inHi}
     * gives {@code outHi}.
     */
    public static double remap(double value, double inLo, double inHi, double outLo, double outHi) {
        return lerp(outLo, outHi, clamp01((value - inLo) / (inHi - inLo)));
    }

    /**
     * The share of the remaining distance to cover in {@code dt} so that half of it is covered
     * every {@code halfLife}, whatever the step length.
     */
    public static double smoothingFactor(double halfLife, double dt) {
        return 1.0 - Math.pow(0.5, dt / halfLife);
    }
}

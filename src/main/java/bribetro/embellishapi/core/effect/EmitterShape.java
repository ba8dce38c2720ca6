package bribetro.embellishapi.core.effect;

import java.util.Random;

import bribetro.embellishapi.core.math.Vec;

/** How a burst spreads: each particle takes an offset from the origin and a velocity. */
@FunctionalInterface
public interface EmitterShape {

    record Sample(Vec offset, Vec velocity) {}

    Sample sample(Random random);

    /**
     * Particles leave within {@code radius} of the origin, each flying at {@code speed} in a
     * direction at most {@code halfAngleDegrees} off {@code direction} (straight up if it is zero).
     */
    static EmitterShape cone(Vec direction, double halfAngleDegrees, double speed, double radius) {
        Vec axis = direction.lengthSquared() > 0.0 ? direction.normalize() : new Vec(0.0, 1.0, 0.0);
        Vec helper = Math.abs(axis.y()) < 0.99 ? new Vec(0.0, 1.0, 0.0) : new Vec(1.0, 0.0, 0.0);
        Vec side = cross(helper, axis).normalize();
        Vec up = cross(axis, side);
        double cosMax = Math.cos(Math.toRadians(halfAngleDegrees));
        return random -> {
            double cos = 1.0 - random.nextDouble() * (1.0 - cosMax);
            double sin = Math.sqrt(Math.max(0.0, 1.0 - cos * cos));
            double phi = random.nextDouble() * 2.0 * Math.PI;
            Vec dir = axis.scale(cos).add(side.scale(sin * Math.cos(phi))).add(up.scale(sin * Math.sin(phi)));
            return new Sample(inBall(random, radius), dir.scale(speed));
        };
    }

    /** Particles leave within {@code radius} of the origin at {@code speed} in any direction. */
    static EmitterShape sphere(double radius, double speed) {
        return random -> new Sample(inBall(random, radius), unit(random).scale(speed));
    }

    /**
     * A burst over a surface: particles start inside a dome {@code spread} wide and
     * {@code spreadY} high, and rise at up to {@code lift} while moving out at half that.
     */
    static EmitterShape dome(double spread, double spreadY, double lift) {
        return random -> {
            Vec dir = unit(random);
            Vec up = dir.withY(Math.abs(dir.y()));
            double reach = Math.cbrt(random.nextDouble());
            Vec offset = new Vec(up.x() * spread, up.y() * spreadY, up.z() * spread).scale(reach);
            double speed = lift * (0.5 + 0.5 * random.nextDouble());
            return new Sample(offset, new Vec(up.x() * speed * 0.5, speed, up.z() * speed * 0.5));
        };
    }

    /** Particles start on a flat circle of {@code radius} and move out at {@code speed} and up at {@code lift}. */
    static EmitterShape ring(double radius, double speed, double lift) {
        return random -> {
            Vec out = flat(random.nextDouble() * 2.0 * Math.PI);
            return new Sample(out.scale(radius), out.scale(speed).add(0.0, lift, 0.0));
        };
    }

    /** Particles start on a flat disc of {@code radius} and move out from its centre at {@code outwardSpeed}. */
    static EmitterShape disc(double radius, double outwardSpeed) {
        return random -> {
            Vec out = flat(random.nextDouble() * 2.0 * Math.PI);
            return new Sample(out.scale(radius * Math.sqrt(random.nextDouble())), out.scale(outwardSpeed));
        };
    }

    /**
     * Particles start along {@code span} from the origin, scattered by up to {@code jitter}, and
     * drift at {@code speed} in any direction.
     */
    static EmitterShape line(Vec span, double jitter, double speed) {
        return random -> new Sample(span.scale(random.nextDouble()).add(inBall(random, jitter)),
                unit(random).scale(speed));
    }

    private static Vec unit(Random random) {
        double y = random.nextDouble() * 2.0 - 1.0;
        double r = Math.sqrt(1.0 - y * y);
        double phi = random.nextDouble() * 2.0 * Math.PI;
        return new Vec(r * Math.cos(phi), y, r * Math.sin(phi));
    }

    private static Vec inBall(Random random, double radius) {
        return unit(random).scale(radius * Math.cbrt(random.nextDouble()));
    }

    private static Vec flat(double angle) {
        return new Vec(Math.cos(angle), 0.0, Math.sin(angle));
    }

    private static Vec cross(Vec a, Vec b) {
        return new Vec(a.y() * b.z() - a.z() * b.y(), a.z() * b.x() - a.x() * b.z(),
                a.x() * b.y() - a.y() * b.x());
    }
}

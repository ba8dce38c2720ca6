/*
 * Checks the library's maths helpers and springs against fixed figures: remapping that clamps to
 * its output range, smoothing that does not depend on step size, easing end points and curve
 * shape, normalising a zero vector, and springs that reach the same place however a stretch of
 * time is cut into frames.
 */
package bribetro.embellishapi.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import bribetro.embellishapi.core.anim.Spring;
import bribetro.embellishapi.core.math.Easing;
import bribetro.embellishapi.core.math.EmbMath;
import bribetro.embellishapi.core.math.Vec;

class MathAndSpringTest {

    @Test
    void remapHoldsInsideTheOutputRange() {
        // Inputs outside the input range clamp: 0.0 lies below 0.02 and gives the low output 0.45,
        // while 3.0 lies above 0.28 and gives 1.0.
        assertEquals(0.45, EmbMath.remap(0.0, 0.02, 0.28, 0.45, 1.0), 1e-12);
        assertEquals(1.0, EmbMath.remap(3.0, 0.02, 0.28, 0.45, 1.0), 1e-12);
        // 0.15 is halfway from 0.1 to 0.2, so it lands halfway from 0.0 to 1.0.
        assertEquals(0.5, EmbMath.remap(0.15, 0.1, 0.2, 0.0, 1.0), 1e-12);
        assertEquals(0.25, EmbMath.remap(9.0, 0.0, 4.0, 1.0, 0.25), 1e-12, "a falling output range holds too");
    }

    @Test
    void smoothingCoversHalfTheWayEachHalfLifeWhateverTheStep() {
        assertEquals(0.5, EmbMath.smoothingFactor(0.8, 0.8), 1e-12);
        double step = EmbMath.smoothingFactor(0.8, 0.25);
        // Each quarter-length step leaves (1 - step) of the gap, so four of them together cover 1
        // - (1 - step)^4, which must equal one full-length step.
        double fourSteps = 1.0 - Math.pow(1.0 - step, 4);
        assertEquals(EmbMath.smoothingFactor(0.8, 1.0), fourSteps, 1e-12);
    }

    @Test
    void easingsRunFromZeroToOneAndBackOutOvershoots() {
        for (Easing e : List.of(Easing.QUAD_IN, Easing.CUBIC_OUT, Easing.BACK_OUT)) {
            assertEquals(0.0, e.apply(0.0), 1e-12);
            assertEquals(1.0, e.apply(1.0), 1e-12);
        }
        assertTrue(Easing.BACK_OUT.apply(0.7) > 1.0);
        assertTrue(Easing.QUAD_IN.apply(0.5) < 0.5 && Easing.CUBIC_OUT.apply(0.5) > 0.5);
    }

    @Test
    void aZeroVectorNormalisesToZero() {
        assertEquals(Vec.ZERO, Vec.ZERO.normalize());
        assertEquals(1.0, new Vec(3, 0, 4).normalize().length(), 1e-12);
    }

    @Test
    void criticalSettlesWithoutOvershootAndSnappyOvershoots() {
        Spring critical = Spring.critical(0.0);
        Spring snappy = Spring.snappy(0.0);
        critical.setTarget(1.0);
        snappy.setTarget(1.0);
        double criticalMax = 0.0;
        double snappyMax = 0.0;
        // 200 frames of 0.25 make 50 time units, after which both springs must sit within 1e-4 of
        // the target.
        for (int frame = 0; frame < 200; frame++) {
            critical.update(0.25);
            snappy.update(0.25);
            criticalMax = Math.max(criticalMax, critical.value());
            snappyMax = Math.max(snappyMax, snappy.value());
        }
        assertTrue(criticalMax <= 1.0 + 1e-9, "critical passed its target: " + criticalMax);
        assertTrue(snappyMax > 1.05, "snappy did not overshoot: " + snappyMax);
        assertEquals(1.0, critical.value(), 1e-4);
        assertEquals(1.0, snappy.value(), 1e-4);
    }

    @Test
    void aSpringDoesNotDependOnHowTimeIsSplitIntoFrames() {
        // Critically, under- and overdamped.
        for (double[] kc : new double[][] {{0.3, Spring.criticalDampingFor(0.3)}, {0.22, 0.8}, {0.1, 2.0}}) {
            Spring steps = new Spring(0.0, kc[0], kc[1]);
            Spring once = new Spring(0.0, kc[0], kc[1]);
            for (Spring s : List.of(steps, once)) {
                s.setTarget(1.0);
                s.impulse(-0.5);
            }
            // 40 frames of 0.25 cover the same 10 time units as the single update below, so the
            // two springs must agree to 1e-9.
            for (int i = 0; i < 40; i++) {
                steps.update(0.25);
            }
            once.update(10.0);
            assertEquals(once.value(), steps.value(), 1e-9);

            once.update(1.0e6);
            assertEquals(1.0, once.value(), 1e-9, "a huge frame lands at rest on the target");
        }
    }

    @Test
    void snapToPutsTheSpringAtRest() {
        Spring spring = Spring.snappy(0.0);
        spring.impulse(2.0);
        spring.update(1.0);
        spring.snapTo(3.0);
        // snapTo leaves no velocity, so a later update keeps the value at exactly 3.0, which is
        // checked with no tolerance.
        spring.update(5.0);
        assertEquals(3.0, spring.value());
        assertEquals(3.0, spring.target());
    }
}

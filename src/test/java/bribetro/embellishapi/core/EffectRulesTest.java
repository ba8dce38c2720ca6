/*
 * Checks the effect building blocks on their own. An EmbContext whose sink appends to a list lets
 * each fired emitter be counted and compared. Other tests cover shape sampling, label and decal
 * life, and the cap and drain of camera shake. Floating text, decals and camera shake are all
 * advanced by update calls.
 */
package bribetro.embellishapi.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.jupiter.api.Test;

import bribetro.embellishapi.core.anim.CameraShake;
import bribetro.embellishapi.core.client.EmbContext;
import bribetro.embellishapi.core.effect.Decals;
import bribetro.embellishapi.core.effect.Emitter;
import bribetro.embellishapi.core.effect.EmitterShape;
import bribetro.embellishapi.core.effect.FloatingText;
import bribetro.embellishapi.core.effect.Particle;
import bribetro.embellishapi.core.effect.ParticleRef;
import bribetro.embellishapi.core.math.Vec;

/** Particle bursts, their shapes, floating text, decals and camera shake. */
class EffectRulesTest {

    private final List<Particle> spawned = new ArrayList<>();
    /**
     * Every particle the context fires lands in spawned.
     */
    private final EmbContext ctx = new EmbContext(spawned::add);

    @Test
    void aFractionalCountIsMetOnAverageAndHardMaxIsNeverPassed() {
        // 20000 fires at 0.3 each average to 6000 particles, with 300 allowed either way.
        for (int i = 0; i < 20000; i++) {
            ctx.fire(Emitter.at(Vec.ZERO).count(0.3));
        }
        assertEquals(6000, spawned.size(), 300);

        for (int i = 0; i < 100; i++) {
            spawned.clear();
            // 11.5 gives 11 or 12 particles, and the cap of 11 cuts the 12, so every trial gives
            // exactly 11.
            ctx.fire(Emitter.at(Vec.ZERO).count(11.5).hardMax(11));
            assertEquals(11, spawned.size());
        }
        spawned.clear();
        ctx.fire(Emitter.at(Vec.ZERO).count(-2.0));
        assertEquals(0, spawned.size());
    }

    @Test
    void eachParticleTakesItsPlaceAndVelocityFromTheShapePlusTheBase() {
        // The shape returns the same sample every time, so a particle's position is 10 + 1 = 11 on
        // x and its velocity is (0.1, 0, 0) + (0, 0.5, 0).
        EmitterShape fixed = random -> new EmitterShape.Sample(new Vec(1, 0, 0), new Vec(0, 0.5, 0));
        ctx.fire(Emitter.at(new Vec(10, 64, 10)).particle(ParticleRef.CRIT).shape(fixed).count(2)
                .baseVelocity(new Vec(0.1, 0, 0)));
        assertEquals(List.of(new Particle(ParticleRef.CRIT, new Vec(11, 64, 10), new Vec(0.1, 0.5, 0)),
                new Particle(ParticleRef.CRIT, new Vec(11, 64, 10), new Vec(0.1, 0.5, 0))), spawned);
    }

    @Test
    void shapesKeepToTheirGeometry() {
        // A fixed seed makes the 500 samples repeatable.
        Random random = new Random(7);
        Vec east = new Vec(1, 0, 0);
        for (int i = 0; i < 500; i++) {
            // The axis is 3 long, yet the velocity's length is 0.2; it stays within 30 degrees of
            // east, which is a dot product of at least cos 30, about 0.866.
            EmitterShape.Sample cone = EmitterShape.cone(east.scale(3), 30, 0.2, 0.1).sample(random);
            assertEquals(0.2, cone.velocity().length(), 1e-9);
            assertTrue(cone.velocity().normalize().dot(east) >= Math.cos(Math.toRadians(30)) - 1e-9);
            assertTrue(cone.offset().length() <= 0.1 + 1e-9);

            // Ring points lie exactly 0.9 out and rise at 0.03 while moving away from the centre.
            EmitterShape.Sample ring = EmitterShape.ring(0.9, 0.3, 0.03).sample(random);
            assertEquals(0.9, ring.offset().length(), 1e-9);
            assertEquals(0.03, ring.velocity().y(), 1e-9);
            assertTrue(ring.velocity().withY(0).dot(ring.offset()) > 0, "a ring moves outward");

            EmitterShape.Sample disc = EmitterShape.disc(0.5, 0.02).sample(random);
            assertTrue(disc.offset().length() <= 0.5 + 1e-9 && disc.offset().y() == 0.0);

            // The dome's offsets rise between 0 and 0.2, and its particles always move up.
            EmitterShape.Sample dome = EmitterShape.dome(0.6, 0.2, 0.1).sample(random);
            assertTrue(dome.offset().y() >= 0.0 && dome.offset().y() <= 0.2 && dome.velocity().y() > 0.0);
        }
    }

    @Test
    void floatingTextDriftsFadesAndExpires() {
        FloatingText text = new FloatingText();
        // The label starts at y 64 and rises 0.75 a second; 26 is its life in ticks.
        text.add("-6", new Vec(0, 64, 0), new Vec(0, 0.75, 0), 0xFFFF0000, 1.0, 26);
        FloatingText.Label label = text.live().get(0);
        // Twelve ticks is under half of 26, so the colour is still full.
        text.update(12.0);
        assertEquals(0xFFFF0000, label.colour(), "full colour for the first half");
        text.update(8.0);
        // After 20 ticks, one second, the label has risen 0.75 and is partly faded.
        assertEquals(64.75, label.position().y(), 1e-9, "20 ticks at 0.75 blocks a second");
        assertTrue((label.colour() >>> 24) < 0xFF && (label.colour() >>> 24) > 0);
        text.update(6.0);
        assertTrue(text.live().isEmpty());
    }

    @Test
    void decalsFadeEvenlyAndExpire() {
        Decals decals = new Decals();
        // The last value, 0.8, halves to 0.4 by tick 250 of 500, an even fade; at tick 500 the
        // decal is gone.
        decals.add(Vec.ZERO, 90, 0.34, 0.6f, 0.7f, 0.8f, 0.8f, 500);
        Decals.Decal decal = decals.live().get(0);
        decals.update(250);
        assertEquals(0.4, decal.alpha(), 1e-6);
        decals.update(250);
        assertTrue(decals.live().isEmpty());
    }

    @Test
    void cameraShakeIsCappedAndDrainsAway() {
        CameraShake shake = new CameraShake();
        // 0.7 + 0.7 caps at 1.0; update(10) drains that to 0.6, which is 0.04 per unit.
        shake.addTrauma(0.7);
        shake.addTrauma(0.7);
        assertEquals(1.0, shake.trauma());
        shake.update(10);
        assertEquals(0.6, shake.trauma(), 1e-9);
        // A longer update stops at zero rather than going negative, and with no trauma the pitch
        // is 0.
        shake.update(100);
        assertEquals(0.0, shake.trauma());
        assertEquals(0.0, shake.pitch());
    }
}

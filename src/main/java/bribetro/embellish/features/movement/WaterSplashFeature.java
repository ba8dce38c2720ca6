package bribetro.embellish.features.movement;

import bribetro.embellishapi.EmbellishApi;
import bribetro.embellishapi.core.client.EmbContext;
import bribetro.embellishapi.core.client.PlayerSnapshot;
import bribetro.embellishapi.core.config.ConfigSpec;
import bribetro.embellishapi.core.config.Option;
import bribetro.embellishapi.core.effect.Emitter;
import bribetro.embellishapi.core.effect.EmitterShape;
import bribetro.embellishapi.core.effect.ParticleRef;
import bribetro.embellishapi.core.feature.Feature;
import bribetro.embellishapi.core.feature.FeatureCategory;
import bribetro.embellishapi.core.feature.Stability;
import bribetro.embellishapi.core.math.EmbMath;
import bribetro.embellishapi.core.math.Vec;

/**
 * The water presence layer: splashes, wakes and drips for every way the player touches water.
 *
 * <p>The mechanic is about the {@code inWater} boundary, not any single particle. Crossing it
 * downward fires a splash whose size is driven by how fast the player was falling when they
 * went in. Crossing it upward leaves a few drips. While in the water but not submerged, a small
 * bow wave trails off the heading.
 */
public final class WaterSplashFeature extends Feature {

    /** Fall speed (positive, blocks/tick) below which entering water is treated as a soft touch-down. */
    private static final double MIN_ENTRY_SPEED = 0.12;

    private Option.DoubleOption intensity;
    private Option.BoolOption entrySplash;
    private Option.BoolOption surfaceWake;
    private Option.BoolOption exitDrips;
    private Option.BoolOption shake;

    private boolean wasInWater;
    private boolean wasUnderwater;

    /** Fall speed captured on the last tick outside the water. */
    private double pendingEntrySpeed;

    public WaterSplashFeature() {
        super("water_splash", FeatureCategory.MOVEMENT, Stability.STABLE);
    }

    public String description() {
        return "Entering, crossing and leaving water throws spray scaled to how fast you were moving.";
    }

    @Override
    public void defineOptions(ConfigSpec.Category c) {
        super.defineOptions(c);
        intensity = c.intensity("water_splash.intensity",
                "Multiplier for all of the water spray.");
        entrySplash = c.bool("water_splash.entry", true,
                "A splash when you hit the water, scaled to how fast you were falling.");
        surfaceWake = c.bool("water_splash.surface_wake", true,
                "A bow wave while swimming along the surface.");
        exitDrips = c.bool("water_splash.exit_drips", true,
                "A few drips when you climb out.");
        shake = c.bool("water_splash.shake", true, "Shake the camera on a hard entry.");
    }

    public void reset() {
        wasInWater = false;
        wasUnderwater = false;
        pendingEntrySpeed = 0.0;
    }

    public void onClientTick(EmbContext context) {
        PlayerSnapshot player = context.player();
        double scale = intensity.asDouble();

        // Hold the last fall speed sampled outside the water; the splash uses it on the
        // transition tick.
        if (!player.inWater()) pendingEntrySpeed = player.fallSpeed();

        // The branches are exclusive, so entry and exit ticks produce no wake. A fully submerged
        // player produces none of the three.
        if (player.inWater() && !wasInWater) {
            if (entrySplash.isTrue()) splashIn(context, player, pendingEntrySpeed, scale);
        } else if (!player.inWater() && wasInWater) {
            if (exitDrips.isTrue()) drip(context, player, scale);
        } else if (player.inWater() && !player.underwater()) {
            if (surfaceWake.isTrue()) wake(context, player, scale);
        }

        // State is saved after the branches, so the next tick detects edges against this one.
        wasInWater = player.inWater();
        wasUnderwater = player.underwater();
    }

    private void splashIn(EmbContext context, PlayerSnapshot player, double fallSpeed, double scale) {
        // Below a gentle touch-down there is nothing to throw.
        double strength = EmbMath.remap(fallSpeed, MIN_ENTRY_SPEED, 1.4, 0.0, 1.0);
        if (strength <= 0.0) return;

        Vec entry = player.feet().add(0, 0.1, 0);

        // The crown: water flung up and radiating out from where the player broke the surface.
        context.fire(Emitter.at(entry)
                .particle(ParticleRef.SPLASH)
                .shape(EmitterShape.dome(0.28 + strength * 0.35, 0.10 + strength * 0.20, 0.14 + strength * 0.30))
                .count((6 + 26 * strength) * scale)
                .hardMax(36));

        // The ring: a fast shockwave kicked sideways and slightly up.
        context.fire(Emitter.at(entry)
                .particle(ParticleRef.SPLASH)
                .shape(EmitterShape.ring(0.32 + strength * 0.55, 0.09 + strength * 0.14, 0.05))
                .count((5 + 14 * strength) * scale)
                .hardMax(22));

        // A billow of bubbles up from under the surface where the player sank.
        context.fire(Emitter.at(player.feet().add(0, -0.25, 0))
                .particle(ParticleRef.BUBBLE)
                .shape(EmitterShape.sphere(0.22, 0.05))
                .count((4 + 14 * strength) * scale)
                .hardMax(24));

        // Only hard entries shake the camera.
        if (shake.isTrue() && strength > 0.45) {
            // At strength 1 the trauma is 0.16. Intensity does not scale it.
            EmbellishApi.cameraShake().addTrauma(0.16 * strength);
        }
    }

    private void wake(EmbContext context, PlayerSnapshot player, double scale) {
        // A horizontal speed of 0.15 gives 0.5, or 1.1 particles at intensity 1. At 0.06 or below,
        // no wake is emitted.
        double speed = EmbMath.remap(player.horizontalSpeed(), 0.06, 0.24, 0.0, 1.0);
        if (speed <= 0.0) return;

        // Sit the wake just off the bow so spray trails off the heading rather than off our centre.
        Vec bow = player.facing().scale(0.35);
        context.fire(Emitter.at(player.feet().add(bow).add(0, 0.55, 0))
                .particle(ParticleRef.SPLASH)
                .shape(EmitterShape.disc(0.22, 0.05))
                .count(2.2 * speed * scale)
                .baseVelocity(player.velocity().withY(0).scale(0.30).add(0, 0.03, 0))
                .hardMax(5));
    }

    private void drip(EmbContext context, PlayerSnapshot player, double scale) {
        // The drip count is fixed and does not depend on how fast the player left the water.
        context.fire(Emitter.at(player.feet().add(0, 0.7, 0))
                .particle(ParticleRef.SPLASH)
                .shape(EmitterShape.sphere(0.28, 0.01))
                .count(7.0 * scale)
                .baseVelocity(new Vec(0, -0.04, 0))
                .hardMax(12));
    }
}

/*
 * Emits ambient movement trails from the player's snapshot each client tick. onClientTick reads
 * the intensity multiplier once and calls each enabled emitter, passing it in as a scale on
 * particle counts. Each emitter checks its own movement state, remaps a speed onto a factor, and
 * fires one emitter through the context. Three fields carry state across ticks: the previous
 * powder-snow flag, and a lava scan cooldown with its cached result. reset clears them, so the
 * next tick that reaches the lava check rescans at once and no snow puff fires.
 */
package bribetro.embellish.features.movement;

import bribetro.embellishapi.core.client.EmbContext;
import bribetro.embellishapi.core.client.PlayerSnapshot;
import bribetro.embellishapi.core.client.WorldProbe;
import bribetro.embellishapi.core.config.ConfigSpec;
import bribetro.embellishapi.core.config.Option;
import bribetro.embellishapi.core.effect.Emitter;
import bribetro.embellishapi.core.effect.EmitterShape;
import bribetro.embellishapi.core.effect.ParticleRef;
import bribetro.embellishapi.core.feature.Feature;
import bribetro.embellishapi.core.feature.FeatureCategory;
import bribetro.embellishapi.core.feature.Stability;
import bribetro.embellishapi.core.material.MaterialProfile;
import bribetro.embellishapi.core.material.SurfaceMaterial;
import bribetro.embellishapi.core.math.EmbMath;
import bribetro.embellishapi.core.math.Vec;

/**
 * Movement display layer: the ambient, "you are moving" particle trails — sprint dust, swim
 * bubbles, elytra wind, speed streaks, lava heat and a powder snow puff.
 *
 * <p>Every sub-effect is individually toggleable and scaled by {@link #intensity} so a player
 * can keep, say, elytra wind but drop the swim bubbles.
 */
public final class MovementParticlesFeature extends Feature {

    /** Horizontal speed (blocks/tick) above which a sprint counts as "full" for scaling. */
    private static final double SPRINT_FULL_SPEED = 0.30;

    /** Speed above which a fast streak trail kicks in. */
    private static final double STREAK_SPEED = 0.95;

    /** Lava heat: horizontal radius, in blocks, of the scan for nearby lava. */
    private static final int LAVA_SCAN_RADIUS = 3;

    private Option.DoubleOption intensity;

    private Option.BoolOption sprintDust;
    private Option.BoolOption swimBubbles;
    private Option.BoolOption elytraWind;
    private Option.BoolOption speedStreaks;
    private Option.BoolOption lavaHeat;
    private Option.BoolOption powderSnowPuff;

    /**
     * Powder-snow state from the previous tick; the puff fires only when this is true and the
     * current snapshot is false.
     */
    private boolean wasInPowderSnow;
    /**
     * Drops by one on each tick the lava check runs (lava heat enabled and player not in lava); at
     * zero or below it triggers a rescan and is set back to 20.
     */
    private int lavaScanCooldown;
    /**
     * Result of the last lava scan, reused on every tick between rescans.
     */
    private boolean lavaNearby;

    public MovementParticlesFeature() {
        super("movement_particles", FeatureCategory.MOVEMENT, Stability.STABLE);
    }

    public String description() {
        return "Sprinting, swimming, gliding and high speed leave subtle trails behind you.";
    }

    @Override
    public void defineOptions(ConfigSpec.Category c) {
        super.defineOptions(c);
        intensity = c.intensity("movement_particles.intensity",
                "Multiplier for movement particle counts.");
        sprintDust = c.bool("movement_particles.sprint_dust", true,
                "Dust kicked up behind you while sprinting.");
        swimBubbles = c.bool("movement_particles.swim_bubbles", true,
                "A bubble trail when swimming quickly.");
        elytraWind = c.bool("movement_particles.elytra_wind", true,
                "Faint wind particles trailing the elytra.");
        speedStreaks = c.bool("movement_particles.speed_streaks", true,
                "Streaks behind you at very high speed.");
        lavaHeat = c.bool("movement_particles.lava_heat", true,
                "Faint heat particles when walking near lava.");
        powderSnowPuff = c.bool("movement_particles.powder_snow_puff", true,
                "A puff of snow when you climb out of powder snow.");
    }

    public void reset() {
        wasInPowderSnow = false;
        lavaScanCooldown = 0;
        lavaNearby = false;
    }

    public void onClientTick(EmbContext context) {
        PlayerSnapshot player = context.player();
        double scale = intensity.asDouble();

        if (sprintDust.isTrue()) emitSprintDust(context, player, scale);
        if (swimBubbles.isTrue()) emitSwimBubbles(context, player, scale);
        if (elytraWind.isTrue()) emitElytraWind(context, player, scale);
        if (speedStreaks.isTrue()) emitSpeedStreaks(context, player, scale);
        if (lavaHeat.isTrue()) emitLavaHeat(context, player, scale);
        if (powderSnowPuff.isTrue()) emitPowderSnowExit(context, player, scale);

        // Recorded after all the emitters run, so emitPowderSnowExit compares against the previous
        // tick. It is updated even while the puff is disabled, so turning the puff back on
        // compares against current state.
        wasInPowderSnow = player.inPowderSnow();
    }

    private void emitSprintDust(EmbContext context, PlayerSnapshot player, double scale) {
        if (!player.sprinting() || !player.onGround() || player.inWater()) return;
        if (!player.hasBlockUnderfoot()) return;

        // Speeds up to 0.12 blocks/tick give no dust and the factor rises toward 1 at
        // SPRINT_FULL_SPEED; for example 0.21 maps to 0.5, which requests 0.45 particles at scale
        // 1.
        double factor = EmbMath.remap(player.horizontalSpeed(), 0.12, SPRINT_FULL_SPEED, 0.0, 1.0);
        if (factor <= 0.0) return;

        SurfaceMaterial material = context.materials().resolve(player.standingOnBlockId());
        MaterialProfile profile = context.materials().profile(material);
        // Surfaces without step particles throw no sprint dust.
        if (profile.stepCount() <= 0.0) return;

        // Block-dust surfaces use the standing block's texture, falling back to the generic poof
        // when no standing state is available; other surfaces use the profile's own particle.
        ParticleRef dust = profile.usesBlockDust()
                ? (player.standingOnState() == null ? ParticleRef.POOF
                : new ParticleRef.BlockDust(player.standingOnState()))
                : profile.particle();

        // Drop the puff a little behind the player and a touch above the ground.
        Vec back = player.facing().scale(-0.35);
        double count = 0.9 * factor * scale;
        // The base velocity drags particles backward at 15% of horizontal velocity with a small
        // upward lift, and hardMax(3) bounds each burst.
        context.fire(Emitter.at(player.feet().add(back).add(0, 0.05, 0))
                .particle(dust)
                .shape(EmitterShape.disc(0.16, 0.02))
                .count(count)
                .baseVelocity(player.velocity().withY(0).scale(-0.15).add(0, 0.02, 0))
                .hardMax(3));
    }

    private void emitSwimBubbles(EmbContext context, PlayerSnapshot player, double scale) {
        if (!player.underwater()) return;
        // Returns before the remap sees a speed below its lower bound. At 0.14 the factor is 0.2,
        // so even a slow swim requests 0.28 bubbles; at 0.24 it is 0.6.
        if (player.horizontalSpeed() < 0.14) return;

        double factor = EmbMath.remap(player.horizontalSpeed(), 0.14, 0.34, 0.2, 1.0);
        // The speed check above guarantees a nonzero velocity before it is normalized; bubbles
        // spawn 0.4 blocks back along travel, at 60% of eye height.
        Vec behind = player.velocity().normalize().scale(-0.40);
        context.fire(Emitter.at(player.position().add(0, player.eyeHeight() * 0.6, 0).add(behind))
                .particle(ParticleRef.BUBBLE)
                .shape(EmitterShape.sphere(0.14, 0.01))
                .count(1.4 * factor * scale)
                .baseVelocity(player.velocity().scale(-0.20).add(0, 0.02, 0))
                .hardMax(4));
    }

    private void emitElytraWind(EmbContext context, PlayerSnapshot player, double scale) {
        if (!player.elytraFlying()) return;

        double speed = player.velocity().length();
        // Uses full 3D speed, not horizontal: 0.6 or below gives nothing, while 1.1 gives a factor
        // of 0.5 and requests 0.8 particles.
        double factor = EmbMath.remap(speed, 0.6, 1.6, 0.0, 1.0);
        if (factor <= 0.0) return;

        // Trail off the back of travel so faster flight reads as wind streaming past.
        Vec back = player.velocity().normalize().scale(-1.0);
        // The emitter sits 0.6 blocks behind along travel at 70% of eye height, and the cone opens
        // along the backward direction.
        context.fire(Emitter.at(player.position().add(0, player.eyeHeight() * 0.7, 0).add(back.scale(0.6)))
                .particle(ParticleRef.CLOUD)
                .shape(EmitterShape.cone(back, 18.0, 0.05, 0.35))
                .count(1.6 * factor * scale)
                .baseVelocity(player.velocity().scale(0.15))
                .hardMax(5));
    }

    private void emitSpeedStreaks(EmbContext context, PlayerSnapshot player, double scale) {
        double speed = player.velocity().length();
        // Full 3D speed is used, so streaks also appear during fast falls and alongside elytra
        // wind. At 0.95 the factor is 0.2 (0.4 gusts), and at 2.2 it is 1.0 (2 gusts).
        if (speed < STREAK_SPEED) return;

        double factor = EmbMath.remap(speed, STREAK_SPEED, 2.2, 0.2, 1.0);
        Vec back = player.velocity().normalize().scale(-1.0);
        Vec origin = player.position().add(0, player.eyeHeight() * 0.8, 0);

        // A short line of gusts behind the player sells "going fast".
        context.fire(Emitter.at(origin.add(back.scale(0.4)))
                .particle(ParticleRef.SMALL_GUST)
                .shape(EmitterShape.line(back.scale(1.6), 0.55, 0.06))
                .count(2.0 * factor * scale)
                .baseVelocity(player.velocity().scale(0.30))
                .hardMax(6));
    }

    private void emitLavaHeat(EmbContext context, PlayerSnapshot player, double scale) {
        if (player.inLava()) return; // no heat particles while in the lava itself
        // Re-scan for nearby lava every 20 ticks to keep it cheap.
        if (--lavaScanCooldown <= 0) {
            lavaScanCooldown = 20;
            lavaNearby = scanForLava(context.world(), player.position());
        }
        if (!lavaNearby) return;

        // Only let it rise a fraction of ticks so it reads as faint warmth, not a flame wall.
        if (context.random().nextDouble() > 0.35) return;
        context.fire(Emitter.at(player.feet().add(0, 0.4, 0))
                .particle(ParticleRef.SMOKE)
                .shape(EmitterShape.disc(0.6, 0.005))
                .count(0.8 * scale)
                .baseVelocity(new Vec(0, 0.03, 0))
                .hardMax(2));
    }

    private boolean scanForLava(WorldProbe world, Vec position) {
        // Math.floor before the cast keeps negative coordinates on the lower block: -0.3 becomes
        // -1, where a bare cast would give 0.
        int px = (int) Math.floor(position.x());
        int py = (int) Math.floor(position.y());
        int pz = (int) Math.floor(position.z());
        for (int dx = -LAVA_SCAN_RADIUS; dx <= LAVA_SCAN_RADIUS; dx++) {
            // The vertical range is fixed at two blocks above and below, while horizontal reach
            // follows LAVA_SCAN_RADIUS.
            for (int dy = -2; dy <= 2; dy++) {
                for (int dz = -LAVA_SCAN_RADIUS; dz <= LAVA_SCAN_RADIUS; dz++) {
                    String id = world.blockIdAt(px + dx, py + dy, pz + dz);
                    // Returns on the first lava or magma block, so the scan stops early once a
                    // match is found.
                    if (id.equals("minecraft:lava") || id.equals("minecraft:magma_block")) return true;
                }
            }
        }
        return false;
    }

    private void emitPowderSnowExit(EmbContext context, PlayerSnapshot player, double scale) {
        // Fires only on the single tick the player leaves powder snow, not while they stay in it
        // or stay out of it.
        if (!wasInPowderSnow || player.inPowderSnow()) return;

        context.fire(Emitter.at(player.position().add(0, 0.5, 0))
                .particle(ParticleRef.SNOWFLAKE)
                .shape(EmitterShape.dome(0.35, 0.08, 0.10))
                .count(10.0 * scale)
                .hardMax(20));
    }
}

package bribetro.embellish.features.combat;

import java.util.HashMap;
import java.util.Map;

import bribetro.embellishapi.core.client.EmbContext;
import bribetro.embellishapi.core.client.EntitySnapshot;
import bribetro.embellishapi.core.config.ConfigSpec;
import bribetro.embellishapi.core.config.Option;
import bribetro.embellishapi.core.effect.Emitter;
import bribetro.embellishapi.core.effect.EmitterShape;
import bribetro.embellishapi.core.effect.ParticleRef;
import bribetro.embellishapi.core.feature.Feature;
import bribetro.embellishapi.core.feature.FeatureCategory;
import bribetro.embellishapi.core.feature.FeatureRegistry;
import bribetro.embellishapi.core.feature.Stability;
import bribetro.embellishapi.core.math.EmbMath;
import bribetro.embellishapi.core.math.Vec;

/**
 * Trident trails, firework trails, arrow dust on impact, and near-miss air
 * streaks. One class, because they are all "the projectile has a state and that
 * gets a mark".
 */
public class ProjectileEffectFeature extends Feature {

    /**
     * Each instance runs exactly one mode for every projectile its fragments match.
     */
    public enum Mode {
        /** Small continuous trail while the projectile flies, strength scaling with speed. */
        TRAIL,
        /** One puff where the projectile lands or stops. */
        IMPACT,
        /** A streak when a projectile passes close to the player. */
        NEAR_MISS
    }

    private static final double MAX_DISTANCE = 48;
    private static final double NEAR_MISS_RANGE = 3.5;

    private final Mode mode;
    private final ParticleRef particle;
    /**
     * Matching uses typeContainsAny. A trident matches three of the registered instances, so it
     * gets a trail, impact dust and an air streak.
     */
    private final String[] typeFragments;
    private final String description;

    private Option.DoubleOption intensity;

    /** For IMPACT: last speed seen, to detect the tick a projectile stopped. */
    private final Map<Integer, Double> lastSpeed = new HashMap<>();
    /** For NEAR_MISS: whether it was streaked last tick, so it fires on entry not every tick. */
    private final Map<Integer, Boolean> streaked = new HashMap<>();

    public ProjectileEffectFeature(String id, String description, Mode mode,
                                   ParticleRef particle, String... typeFragments) {
        super(id, FeatureCategory.COMBAT, Stability.STABLE);
        this.description = description;
        this.mode = mode;
        this.particle = particle;
        this.typeFragments = typeFragments;
    }

    public String description() {
        return description;
    }

    @Override
    public void defineOptions(ConfigSpec.Category c) {
        super.defineOptions(c);
        // The option key is built from the id, so each registered id gets its own intensity
        // setting.
        intensity = c.intensity(id() + ".intensity", "How many particles this uses.");
    }

    public void reset() {
        lastSpeed.clear();
        streaked.clear();
    }

    public void onClientTick(EmbContext ctx) {
        double k = intensity.asDouble();
        // While intensity is 0, nothing is emitted and neither map is updated, so they keep
        // whatever they last held.
        if (k <= 0) return;

        for (EntitySnapshot e : ctx.entities().nearby()) {
            if (!e.projectile() || e.distanceToPlayer() > MAX_DISTANCE) continue;
            if (!e.typeContainsAny(typeFragments)) continue;

            switch (mode) {
                case TRAIL -> trail(ctx, e, k);
                case IMPACT -> impact(ctx, e, k);
                case NEAR_MISS -> nearMiss(ctx, e, k);
            }
        }

        // Entries are never removed per projectile, so both maps are cleared together. After a
        // clear, IMPACT needs one tick to re-seed, and NEAR_MISS treats a projectile that is still
        // close as a fresh entry.
        if (lastSpeed.size() > 256 || streaked.size() > 256) {
            lastSpeed.clear();
            streaked.clear();
        }
    }

    private void trail(EmbContext ctx, EntitySnapshot e, double k) {
        double speed = e.speed();
        if (speed < 0.35) return;                       // sitting still, or just a slow arrow nub
        // Speed mapped into 0.3..1.0 so fast shots don't drown the screen.
        double strength = EmbMath.remap(speed, 0.35, 2.5, 0.3, 1.0);

        // Speed is at least 0.35 here, so the velocity has a direction to normalize. The line runs
        // 0.8 back along the flight path.
        Vec back = e.velocity().normalize().scale(-1);
        ctx.fire(Emitter.at(e.centre())
                .particle(particle)
                .shape(EmitterShape.line(back.scale(0.8), 0.06, 0.01))
                .count(2.5 * strength * k)
                .hardMax(6));
    }

    private void impact(EmbContext ctx, EntitySnapshot e, double k) {
        Double prev = lastSpeed.put(e.id(), e.speed());
        // A first sighting only seeds the speed. A projectile first seen already stopped never
        // puffs.
        if (prev == null) return;
        // It was moving and now it is not: it just hit something.
        if (prev < 0.3 || e.speed() > 0.05) return;

        // The strength comes from the speed before stopping. A prev of 0.3 gives 0.4 and a prev of
        // 2.5 gives 1.0.
        double strength = EmbMath.remap(prev, 0.3, 2.5, 0.4, 1.0);
        ctx.fire(Emitter.at(e.centre())
                .particle(particle)
                .shape(EmitterShape.dome(0.14, 0.1, 0.12))
                .count(6 * strength * k)
                .hardMax(12));
    }

    private void nearMiss(EmbContext ctx, EntitySnapshot e, double k) {
        boolean close = e.distanceToPlayer() < NEAR_MISS_RANGE && e.speed() > 0.5;
        // The flag is recorded every tick, even on return. Leaving the zone resets it to false, so
        // re-entering fires again.
        Boolean was = streaked.put(e.id(), close);
        // Only on entry to the near-miss zone, so an arrow hanging beside you
        // does not pump out a puff every tick.
        if (!close || Boolean.TRUE.equals(was)) return;

        Vec along = e.velocity().normalize();
        ctx.fire(Emitter.at(e.centre())
                .particle(particle)
                .shape(EmitterShape.line(along.scale(1.6), 0.1, 0.03))
                .count(6 * k)
                .hardMax(10));
    }

    /**
     * Each registration is an independent feature with its own id, option and state maps.
     */
    public static void registerAll(FeatureRegistry r) {
        r.register(new ProjectileEffectFeature(
                "trident_trail", "A thrown trident leaves a trail.",
                Mode.TRAIL, ParticleRef.BUBBLE_POP, "trident"));

        r.register(new ProjectileEffectFeature(
                "firework_trail", "A rising firework leaves a richer trail.",
                Mode.TRAIL, ParticleRef.FIREWORK, "firework"));

        r.register(new ProjectileEffectFeature(
                "arrow_impact_dust", "Arrows kick up a little dust where they stick.",
                Mode.IMPACT, ParticleRef.POOF, "arrow", "trident"));

        r.register(new ProjectileEffectFeature(
                "projectile_air_streak", "A projectile passing close by leaves an air streak.",
                Mode.NEAR_MISS, ParticleRef.SMALL_GUST,
                "arrow", "trident", "snowball", "fireball", "shulker_bullet"));
    }
}

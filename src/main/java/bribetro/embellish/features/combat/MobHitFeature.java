package bribetro.embellish.features.combat;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import bribetro.embellishapi.core.client.EmbContext;
import bribetro.embellishapi.core.client.EntitySnapshot;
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
 * Landing a hit throws particles off the thing you struck, kicked away from the
 * player.
 */
public final class MobHitFeature extends Feature {

    /**
     * Entities beyond this distance are neither tracked nor reacted to.
     */
    private static final double MAX_DISTANCE = 24;

    private Option.DoubleOption intensity;
    private Option.BoolOption onlyMyHits;
    private Option.BoolOption scaleWithDamage;

    /** id -> last seen hurtTime. hurtTime jumping up is the robust "landed a hit". */
    private final Map<Integer, Integer> lastHurtTime = new HashMap<>();
    /** id -> last seen health, to read how much the hit actually dealt. */
    private final Map<Integer, Double> lastHealth = new HashMap<>();

    public MobHitFeature() {
        super("mob_hit_particles", FeatureCategory.COMBAT, Stability.STABLE);
    }

    public String description() {
        return "Landing a hit throws particles off the target, away from you.";
    }

    @Override
    public void defineOptions(ConfigSpec.Category c) {
        super.defineOptions(c);
        intensity = c.intensity("mob_hit_particles.intensity", "How many particles a hit throws.");
        onlyMyHits = c.bool("mob_hit_particles.only_my_hits", false,
                "Only react to things you are looking at, rather than every hit nearby.");
        scaleWithDamage = c.bool("mob_hit_particles.scale_with_damage", true,
                "Bigger hits throw more.");
    }

    public void reset() {
        lastHurtTime.clear();
        lastHealth.clear();
    }

    public void onClientTick(EmbContext ctx) {
        Optional<EntitySnapshot> lookedAt = ctx.entities().lookingAt();
        // The value -1 stands for nothing being looked at.
        int lookedId = lookedAt.map(EntitySnapshot::id).orElse(-1);

        for (EntitySnapshot e : ctx.entities().nearby()) {
            if (!e.living() || e.distanceToPlayer() > MAX_DISTANCE) continue;

            // put records the new value and returns the old one in one step, so the baseline is
            // current even for entities skipped below.
            Integer prevHurt = lastHurtTime.put(e.id(), e.hurtTime());
            Double prevHealth = lastHealth.put(e.id(), e.health());
            if (prevHurt == null || prevHealth == null) continue;     // first sighting

            // Only react when hurtTime is actually newer than what we last saw.
            boolean fresh = e.hurtTime() > prevHurt;
            if (!fresh) continue;
            // This filter comes after recording, so entities you are not looking at keep
            // up-to-date baselines.
            if (onlyMyHits.isTrue() && e.id() != lookedId) continue;

            // Healing between ticks clamps to 0 damage rather than going negative.
            double damage = Math.max(0, prevHealth - e.health());
            emit(ctx, e, damage);
        }

        // Entries are never removed per entity, so both maps are dropped together once they grow
        // large. On the next tick every entity is a first sighting again, and a hit landing on
        // that tick is missed.
        if (lastHurtTime.size() > 256) {
            lastHurtTime.clear();
            lastHealth.clear();
        }
    }

    private void emit(EmbContext ctx, EntitySnapshot e, double damage) {
        double k = intensity.asDouble();
        // Damage of 1 gives ×0.6 and damage of 10 gives ×2.0. An intensity of 0 returns before
        // anything is emitted.
        if (scaleWithDamage.isTrue()) k *= EmbMath.remap(damage, 1, 10, 0.6, 2.0);
        if (k <= 0) return;

        // "Off the thing, away from you": from the player through the target.
        Vec away = e.centre().sub(ctx.player().eyes()).withY(0).normalize();
        // When the target's centre sits straight above or below the eyes, the horizontal direction
        // vanishes, so the player's facing is used instead.
        if (away.lengthSquared() < 1e-6) away = ctx.player().facing();

        // Start on the side facing the player, so particles stream off the near side.
        Vec origin = e.centre().add(away.scale(-e.width() * 0.4));

        ctx.fire(Emitter.at(origin)
                .particle(ParticleRef.CRIT)
                .shape(EmitterShape.cone(away, 50, 0.2, e.width() * 0.5))
                .count(7 * k)
                .baseVelocity(new Vec(0, 0.04, 0))
                .hardMax(14));

        // Stronger hits strike sparks.
        if (damage >= 6) {
            ctx.fire(Emitter.at(e.centre())
                    .particle(ParticleRef.ENCHANTED_HIT)
                    .shape(EmitterShape.sphere(e.width() * 0.35, 0.1))
                    .count(5 * k)
                    .hardMax(10));
        }
    }
}

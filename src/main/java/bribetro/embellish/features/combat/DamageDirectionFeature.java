/*
 * Reads the player snapshot on each client tick. When hurtTime rises and the player is not
 * blocking, it fires a cone of crit particles out of the side the hit came from. A negative
 * lastHealth means no baseline has been read yet, so the next tick records one and emits nothing.
 * When damage scaling is on, the health lost between ticks sizes the burst. ShieldBlockFeature
 * covers hits taken while blocking.
 */
package bribetro.embellish.features.combat;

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
 * When the player is hit, throw particles out of the side the hit came from.
 */
public final class DamageDirectionFeature extends Feature {

    private Option.DoubleOption strength;
    private Option.BoolOption scaleWithDamage;

    private int lastHurtTime;
    /**
     * -1 marks that no baseline has been read yet, and reset restores it.
     */
    private double lastHealth = -1;

    public DamageDirectionFeature() {
        super("damage_direction_particles", FeatureCategory.COMBAT, Stability.STABLE);
    }

    public String description() {
        return "Damage throws particles from the direction it came from.";
    }

    @Override
    public void defineOptions(ConfigSpec.Category c) {
        super.defineOptions(c);
        strength = c.intensity("damage_direction_particles.strength", "How many particles a hit throws.");
        scaleWithDamage = c.bool("damage_direction_particles.scale_with_damage", true,
                "Bigger hits throw more. Off means every hit looks the same.");
    }

    public void reset() {
        lastHurtTime = 0;
        lastHealth = -1;
    }

    public void onClientTick(EmbContext ctx) {
        PlayerSnapshot p = ctx.player();

        if (lastHealth < 0) {
            lastHealth = p.health();
            lastHurtTime = p.hurtTime();
            return;
        }

        // A rising hurtTime marks a fresh hit.
        int hurt = p.hurtTime();
        boolean struck = hurt > lastHurtTime;
        // Clamped at zero so healing between ticks never counts as damage.
        double taken = Math.max(0, lastHealth - p.health());
        // The baseline advances before the early return below, so a blocked hit still moves it and
        // cannot fire on a later tick.
        lastHurtTime = hurt;
        lastHealth = p.health();

        // Shield handling is its own feature. Don't double-fire.
        if (!struck || ctx.heldItems().blocking()) return;

        double amount = strength.asDouble();
        if (scaleWithDamage.isTrue()) {
            // Example: losing 4.5 health remaps to 1.25, so at strength 1 the count is 9 × 1.25 =
            // 11.25, under the hardMax of 16.
            amount *= EmbMath.remap(taken, 1, 8, 0.5, 2.0);
        }

        Vec from = p.hurtDirection();
        // Sit the emitter chest-height, pushed out toward the attacker a little
        // so the burst reads as coming from outside the player.
        Vec origin = p.position()
                .add(0, p.eyeHeight() * 0.6, 0)
                .add(from.scale(0.45));

        ctx.fire(Emitter.at(origin)
                .particle(ParticleRef.CRIT)
                .shape(EmitterShape.cone(from, 45, 0.18, 0.22))
                .count(9 * amount)
                .hardMax(16));
    }
}

/*
 * Infers that a totem fired by comparing readings between client ticks. A totem was held last tick
 * and is gone now, and the hurt player's health has risen. When both hold and no cooldown is
 * running, it fires three particle emitters around the middle of the body and can add camera
 * shake. hadTotem, lastHealth and cooldown carry state from one tick to the next. A lastHealth
 * below zero marks that no baseline has been taken yet.
 */
package bribetro.embellish.features.combat;

import bribetro.embellishapi.EmbellishApi;
import bribetro.embellishapi.core.client.EmbContext;
import bribetro.embellishapi.core.client.HeldItems;
import bribetro.embellishapi.core.client.PlayerSnapshot;
import bribetro.embellishapi.core.config.ConfigSpec;
import bribetro.embellishapi.core.config.Option;
import bribetro.embellishapi.core.effect.Emitter;
import bribetro.embellishapi.core.effect.EmitterShape;
import bribetro.embellishapi.core.effect.ParticleRef;
import bribetro.embellishapi.core.feature.Feature;
import bribetro.embellishapi.core.feature.FeatureCategory;
import bribetro.embellishapi.core.feature.Stability;
import bribetro.embellishapi.core.math.Vec;

/**
 * Detects a totem firing by inference: the totem item disappears from the
 * player's hands while the hurt player's health goes up.
 */
public final class TotemBurstFeature extends Feature {

    private static final String TOTEM = "totem_of_undying";
    /**
     * After a burst, 40 more ticks must pass before another burst can fire.
     */
    private static final int COOLDOWN_TICKS = 40;

    private Option.DoubleOption strength;
    private Option.BoolOption shake;

    private boolean hadTotem;
    private double lastHealth = -1;
    private int cooldown;

    public TotemBurstFeature() {
        super("totem_radial_burst", FeatureCategory.COMBAT, Stability.EXPERIMENTAL);
    }

    public String description() {
        return "A firing totem throws out an expanding ring and a shockwave.";
    }

    protected boolean enabledByDefault() {
        return true;
    }

    @Override
    public void defineOptions(ConfigSpec.Category c) {
        super.defineOptions(c);
        strength = c.intensity("totem_radial_burst.strength", "Size of the burst.");
        shake = c.bool("totem_radial_burst.shake", true, "Shake the camera when a totem fires.");
    }

    public void reset() {
        hadTotem = false;
        lastHealth = -1;
        cooldown = 0;
    }

    public void onClientTick(EmbContext ctx) {
        PlayerSnapshot p = ctx.player();
        HeldItems held = ctx.heldItems();

        // There are three checks: the full id through isHolding, or either hand's id merely
        // containing the totem name. Any id with that substring counts.
        boolean holding = held.isHolding("minecraft:" + TOTEM)
                || held.mainHandId().contains(TOTEM) || held.offHandId().contains(TOTEM);

        // The cooldown counts down before the seeding check, so it runs even on a seeding tick.
        // Trace: a burst sets 40, the next tick takes it to 39, and the 40th tick after the burst
        // reaches 0 and may fire again.
        if (cooldown > 0) cooldown--;

        if (lastHealth < 0) {
            lastHealth = p.health();
            hadTotem = holding;
            // The first tick only records a baseline. Without it, a lastHealth of -1 would make
            // any positive health count as a rise.
            return;
        }

        // Totem consumed = had one, lost it, and health went back up while hurt.
        boolean consumed = hadTotem && !holding;
        // A lost totem with no health rise, or a rise while the totem is still held, does nothing.
        boolean revived = p.isHurt() && p.health() > lastHealth;

        if (consumed && revived && cooldown == 0) {
            burst(ctx, p);
            cooldown = COOLDOWN_TICKS;
        }

        // Updated on every tick, burst or not, so the next tick compares against this tick's
        // readings.
        hadTotem = holding;
        lastHealth = p.health();
    }

    private void burst(EmbContext ctx, PlayerSnapshot p) {
        double k = strength.asDouble();
        // Half the eye height places the bursts around the middle of the body.
        Vec centre = p.position().add(0, p.eyeHeight() * 0.5, 0);

        // A ring of light, a sphere of fireworks sparks and a dome of crits.
        ctx.fire(Emitter.at(centre)
                .particle(ParticleRef.END_ROD)
                .shape(EmitterShape.ring(0.9, 0.3, 0.03))
                .count(28 * k)
                .hardMax(40));
        ctx.fire(Emitter.at(centre)
                .particle(ParticleRef.FIREWORK)
                .shape(EmitterShape.sphere(0.5, 0.24))
                .count(20 * k)
                .hardMax(30));
        ctx.fire(Emitter.at(centre)
                .particle(ParticleRef.CRIT)
                .shape(EmitterShape.dome(0.6, 0.18, 0.22))
                .count(16 * k)
                .hardMax(24));

        // The trauma is 0.5 × strength, more than twice the shield block's 0.22 × strength.
        if (shake.isTrue()) {
            EmbellishApi.cameraShake().addTrauma(0.5 * k);
        }
    }
}

/*
 * Reacts to hits taken while blocking with sparks, an optional camera shake and a shield recoil.
 * onClientTick detects a hit from a rising hurtTime. It fires two particle emitters at a point out
 * in front of the chest and gives the recoil spring a negative impulse. onClientFrame steps that
 * spring back toward zero, and applyHand reads its value to move and turn any held item whose id
 * contains "shield". The tick starts the motion, and the frame and hand calls play it out.
 */
package bribetro.embellish.features.combat;

import bribetro.embellishapi.EmbellishApi;
import bribetro.embellishapi.core.anim.HandTransform;
import bribetro.embellishapi.core.anim.Spring;
import bribetro.embellishapi.core.client.EmbContext;
import bribetro.embellishapi.core.client.HandState;
import bribetro.embellishapi.core.client.PlayerSnapshot;
import bribetro.embellishapi.core.config.ConfigSpec;
import bribetro.embellishapi.core.config.Option;
import bribetro.embellishapi.core.effect.Emitter;
import bribetro.embellishapi.core.effect.EmitterShape;
import bribetro.embellishapi.core.effect.ParticleRef;
import bribetro.embellishapi.core.feature.Feature;
import bribetro.embellishapi.core.feature.FeatureCategory;
import bribetro.embellishapi.core.feature.HandAnimation;
import bribetro.embellishapi.core.feature.Stability;
import bribetro.embellishapi.core.math.Vec;

/**
 * Blocking a hit sparks and punches outward. Sparks burst along the direction
 * the hit came from and the shield bats back.
 */
public final class ShieldBlockFeature extends Feature implements HandAnimation {

    private Option.DoubleOption strength;
    private Option.BoolOption shake;

    private final Spring recoil = Spring.snappy(0.0);

    /**
     * Starts at 0 with no seeding tick, so a first tick that sees a positive hurtTime counts as a
     * hit.
     */
    private int lastHurtTime;

    public ShieldBlockFeature() {
        super("shield_block_radial", FeatureCategory.COMBAT, Stability.STABLE);
    }

    public String description() {
        return "Blocking a hit sparks off the shield and knocks it back.";
    }

    @Override
    public void defineOptions(ConfigSpec.Category c) {
        super.defineOptions(c);
        strength = c.intensity("shield_block_radial.strength", "Size of the spark burst and the shield recoil.");
        shake = c.bool("shield_block_radial.shake", true,
                "Add a small camera shake when a hit lands on the shield.");
    }

    public void reset() {
        recoil.snapTo(0.0);
        lastHurtTime = 0;
    }

    public void onClientTick(EmbContext ctx) {
        PlayerSnapshot p = ctx.player();
        int hurt = p.hurtTime();
        boolean struck = hurt > lastHurtTime;
        // Stored before the blocking check, so a hit taken without blocking still updates the
        // baseline and cannot trigger sparks on a later tick.
        lastHurtTime = hurt;

        if (!struck || !ctx.heldItems().blocking()) return;

        double k = strength.asDouble();
        // With k = 1 the spring gets a kick of -0.9, and applyHand works from the resulting
        // negative values.
        recoil.impulse(-0.9 * k);

        Vec from = p.hurtDirection();
        // 0.72 of eye height puts the emitters near chest level.
        Vec chest = p.position().add(0, p.eyeHeight() * 0.72, 0);
        // The hit lands on the face of the shield, which sits out ahead.
        Vec onShield = chest.add(from.scale(0.55));

        // Sparks spray out toward the attacker.
        ctx.fire(Emitter.at(onShield)
                .particle(ParticleRef.ELECTRIC_SPARK)
                .shape(EmitterShape.cone(from, 55, 0.22, 0.1))
                .count(14 * k)
                .hardMax(22));

        // A little radial kick so it reads as an impact and not just a spray.
        ctx.fire(Emitter.at(onShield)
                .particle(ParticleRef.CRIT)
                .shape(EmitterShape.ring(0.28, 0.16, 0.02))
                .count(8 * k)
                .hardMax(12));

        if (shake.isTrue()) {
            // Trauma scales with strength, so a strength of 0 adds none.
            EmbellishApi.cameraShake().addTrauma(0.22 * k);
        }
    }

    public void onClientFrame(EmbContext ctx, double partialTicks, double frameDelta) {
        // Setting the target to zero on every frame makes each impulse decay back to rest.
        recoil.setTarget(0.0);
        recoil.update(frameDelta);
    }

    public void applyHand(HandState hand, HandTransform out, EmbContext ctx) {
        if (!hand.itemContains("shield")) return;
        double r = recoil.value();
        // Near-rest values are skipped, so once the recoil has faded the hand transform is left
        // untouched.
        if (Math.abs(r) < 1e-4) return;
        // Example: r = -0.5 shifts the shield by (0, -0.015, 0.035) and rotates it by (10, -4.5,
        // -3).
        out.translate(0, r * 0.03, -r * 0.07);
        out.rotate(-r * 20, r * 9, r * 6);
    }
}

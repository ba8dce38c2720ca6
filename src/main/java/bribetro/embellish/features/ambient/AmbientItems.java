package bribetro.embellish.features.ambient;

import bribetro.embellishapi.core.client.EmbContext;
import bribetro.embellishapi.core.client.PlayerSnapshot;
import bribetro.embellishapi.core.config.ConfigSpec;
import bribetro.embellishapi.core.config.Option;
import bribetro.embellishapi.core.effect.Emitter;
import bribetro.embellishapi.core.effect.EmitterShape;
import bribetro.embellishapi.core.effect.ParticleRef;
import bribetro.embellishapi.core.feature.Feature;
import bribetro.embellishapi.core.feature.FeatureCategory;
import bribetro.embellishapi.core.feature.FeatureRegistry;
import bribetro.embellishapi.core.feature.Stability;
import bribetro.embellishapi.core.math.Vec;

/**
 * Held items that give off a little of themselves: a torch smokes, a water bucket drips, a cold
 * item sheds flakes. One class, because each is "a hand holds this, so now and then a faint
 * particle rises from it".
 */
public class AmbientItems extends Feature {

    /** Particles per tick for each matching hand at intensity 1, met on average. */
    private static final double RATE = 0.2;

    private final ParticleRef particle;
    /** An item matches when any of these stands as whole words of its name, as "ice" in "blue_ice". */
    private final String[] itemFragments;
    private final String description;

    private Option.DoubleOption intensity;

    public AmbientItems(String id, String description, ParticleRef particle, String... itemFragments) {
        super(id, FeatureCategory.AMBIENT, Stability.STABLE);
        this.description = description;
        this.particle = particle;
        this.itemFragments = itemFragments;
    }

    public String description() {
        return description;
    }

    @Override
    public void defineOptions(ConfigSpec.Category c) {
        super.defineOptions(c);
        intensity = c.intensity(id() + ".intensity", "How often the particles appear.");
    }

    public void onClientTick(EmbContext ctx) {
        double k = intensity.asDouble();
        if (k <= 0) return;

        PlayerSnapshot p = ctx.player();
        // The main hand is on the right, the off hand on the left.
        if (matches(ctx.heldItems().mainHandId())) emit(ctx, p, 1.0, k);
        if (matches(ctx.heldItems().offHandId())) emit(ctx, p, -1.0, k);
    }

    private boolean matches(String itemId) {
        String name = "_" + itemId.substring(itemId.indexOf(':') + 1) + "_";
        for (String fragment : itemFragments) {
            if (name.contains("_" + fragment + "_")) return true;
        }
        return false;
    }

    private void emit(EmbContext ctx, PlayerSnapshot p, double side, double k) {
        // Where the hand sits in the world: ahead of the eyes, to its side and below them.
        Vec hand = p.eyes().add(p.facing().scale(0.45)).add(p.right().scale(0.3 * side)).add(0, -0.35, 0);

        // The count stays below one, so a particle rises only now and then.
        ctx.fire(Emitter.at(hand)
                .particle(particle)
                .shape(EmitterShape.sphere(0.04, 0.005))
                .count(RATE * k)
                .baseVelocity(new Vec(0, 0.02, 0))
                .hardMax(1));
    }

    /**
     * Each registration is an independent feature with its own id and option.
     */
    public static void registerAll(FeatureRegistry r) {
        r.register(new AmbientItems(
                "held_torch_smoke", "A held torch, lantern or campfire gives off a wisp of smoke.",
                ParticleRef.SMOKE, "torch", "lantern", "campfire"));

        r.register(new AmbientItems(
                "water_bucket_drips", "A held water bucket drips now and then.",
                ParticleRef.SPLASH, "water_bucket"));

        r.register(new AmbientItems(
                "cold_item_flakes", "Snowballs, powder snow and ice shed the odd snowflake.",
                ParticleRef.SNOWFLAKE, "snowball", "powder_snow_bucket", "ice"));
    }
}

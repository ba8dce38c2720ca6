/*
 * Stamps coloured ground decals where FootstepEvents land, subscribing to the bus at priority 1000
 * in onRegister. Each event that is enabled, not cancelled, passes the sprint-only check and maps
 * to a known material becomes one decal in EmbellishApi.decals(). Its alpha is the material's base
 * alpha × the opacity option × a gait and intensity depth factor, its size is scaled per material
 * and by the size option, and its lifetime is taken from the config in seconds. reset() clears the
 * decal store.
 */
package bribetro.embellish.features.footstep;

import bribetro.embellishapi.EmbellishApi;
import bribetro.embellishapi.core.config.ConfigSpec;
import bribetro.embellishapi.core.config.Option;
import bribetro.embellishapi.core.event.EventBus;
import bribetro.embellishapi.core.event.events.FootstepEvent;
import bribetro.embellishapi.core.feature.Feature;
import bribetro.embellishapi.core.feature.FeatureCategory;
import bribetro.embellishapi.core.feature.Stability;
import bribetro.embellishapi.core.material.SurfaceMaterial;
import bribetro.embellishapi.core.math.EmbMath;
import bribetro.embellishapi.core.math.Vec;
import bribetro.embellishapi.core.platform.Hook;

/**
 * Real footprints pressed into snow, mud and sand.
 *
 * <p>Rather than particles, this stamps ground decals at the point of each footstep. Prints are
 * coloured per surface, darken with sprinting and step intensity, and fade out over a configurable
 * lifetime.
 */
public final class FootprintFeature extends Feature {

    /**
     * Assigned in defineOptions and read on every footstep event.
     */
    private Option.DoubleOption size;
    private Option.DoubleOption opacity;
    private Option.IntOption lifetime;
    private Option.BoolOption sprintOnly;

    public FootprintFeature() {
        super("footprints", FeatureCategory.FOOTSTEPS, Stability.STABLE);
    }

    public Hook requiredHook() {
        return Hook.WORLD_GEOMETRY;
    }

    public String description() {
        return "Leaves real footprints on snow, sand, mud and other soft ground.";
    }

    @Override
    public void defineOptions(ConfigSpec.Category category) {
        super.defineOptions(category);
        this.size = category.decimal("footprints.size", 1.0, 0.3, 2.0, "Footprint size multiplier.");
        this.opacity = category.decimal("footprints.opacity", 1.0, 0.0, 2.0,
                "How dark the prints are. 0 turns them off without disabling the feature.");
        this.lifetime = category.integer("footprints.lifetime_seconds", 25, 3, 120,
                "How long a print lasts before it has fully faded.");
        this.sprintOnly = category.bool("footprints.sprint_only", false,
                "Only leave prints while sprinting.");
    }

    @Override
    public void onRegister(EventBus bus) {
        super.onRegister(bus);
        bus.subscribe(FootstepEvent.class, 1000, this::onFootstep);
    }

    public void reset() {
        // This clears the decal store from EmbellishApi as a whole, not a list of prints kept by
        // this class.
        EmbellishApi.decals().clear();
    }

    private void onFootstep(FootstepEvent event) {
        // The bus subscription stays in place, so the enabled flag must be checked on each event.
        if (!isEnabled() || event.isCancelled()) {
            return;
        }
        if (sprintOnly.isTrue() && !event.isSprinting()) {
            return;
        }
        Print print = printFor(event.material());
        if (print == null) {
            return;
        }

        // Sand at opacity 1 while walking with intensity 0.725 gives depth 0.8 × 0.747 ≈ 0.598, so
        // alpha ≈ 0.70 × 0.598 ≈ 0.42.
        double alpha = print.alpha * opacity.asDouble() * depthFactor(event);
        // An opacity of 0 always lands here, which is how prints are hidden without disabling the
        // feature.
        if (alpha <= 0.01) {
            return;
        }

        Vec at = event.position().add(0.0, 0.015, 0.0);
        // Opacity can reach 2, so alpha is clamped to 1. Lifetime is multiplied by 20, so the
        // default 25 becomes 500.
        EmbellishApi.decals().add(at, yawFromFacing(event),
                0.34 * print.scale * size.asDouble(),
                print.red, print.green, print.blue,
                (float) EmbMath.clamp(alpha, 0.0, 1.0),
                lifetime.asInt() * 20.0);
    }

    /** Sprinting presses deeper, sneaking lighter, and stronger steps darken the print. */
    private static double depthFactor(FootstepEvent event) {
        double base = event.isSprinting() ? 1.0 : 0.8;
        if (event.isSneaking()) {
            // A sneaking sprint gets 0.55 and a sneaking walk gets 0.8 × 0.55 = 0.44, before the
            // intensity term.
            base *= 0.55;
        }
        return base * EmbMath.remap(event.intensity(), 0.2, 1.4, 0.55, 1.0);
    }

    private static double yawFromFacing(FootstepEvent event) {
        // Orient the decal to the player's facing rather than the motion direction.
        Vec facing = EmbellishApi.context().player().facing();
        // The facing is read from the context when the event is handled, not from the event.
        // Facing +z gives 0° and +x gives 90°.
        return Math.toDegrees(Math.atan2(facing.x(), facing.z()));
    }

    private static Print printFor(SurfaceMaterial material) {
        // Colours are muted so prints read as pressed-in ground, not paint.
        return switch (material) {
            case SNOW, POWDER_SNOW -> new Print(0.62f, 0.68f, 0.78f, 0.85f, 1.0);
            case SAND -> new Print(0.55f, 0.48f, 0.34f, 0.70f, 1.05);
            case MUD, CLAY -> new Print(0.26f, 0.21f, 0.17f, 0.80f, 1.0);
            case DIRT -> new Print(0.32f, 0.24f, 0.17f, 0.55f, 0.95);
            case GRAVEL -> new Print(0.36f, 0.34f, 0.32f, 0.45f, 0.95);
            case GRASS, FOLIAGE -> new Print(0.30f, 0.36f, 0.20f, 0.40f, 0.95);
            case SOUL -> new Print(0.30f, 0.27f, 0.24f, 0.75f, 1.0);
            case NETHER -> new Print(0.28f, 0.16f, 0.14f, 0.50f, 0.95);
            default -> null;
        };
    }

    /**
     * Holds a surface's RGB colour, base alpha and a size factor that multiplies the 0.34 base
     * decal size.
     */
    private static final class Print {
        private final float red;
        private final float green;
        private final float blue;
        private final float alpha;
        private final double scale;

        Print(float red, float green, float blue, float alpha, double scale) {
            this.red = red;
            this.green = green;
            this.blue = blue;
            this.alpha = alpha;
            this.scale = scale;
        }

        public float red() {
            return red;
        }

        public float green() {
            return green;
        }

        public float blue() {
            return blue;
        }

        public float alpha() {
            return alpha;
        }

        public double scale() {
            return scale;
        }
    }
}

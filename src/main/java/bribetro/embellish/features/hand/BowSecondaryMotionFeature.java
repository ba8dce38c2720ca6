package bribetro.embellish.features.hand;

import bribetro.embellishapi.core.anim.HandTransform;
import bribetro.embellishapi.core.client.EmbContext;
import bribetro.embellishapi.core.client.HandState;
import bribetro.embellishapi.core.config.ConfigSpec;
import bribetro.embellishapi.core.config.Option;
import bribetro.embellishapi.core.feature.Feature;
import bribetro.embellishapi.core.feature.FeatureCategory;
import bribetro.embellishapi.core.feature.HandAnimation;
import bribetro.embellishapi.core.feature.Stability;
import bribetro.embellishapi.core.math.EmbMath;

/**
 * A bow held drawn too long develops a slow, growing tremor.
 *
 * <p>Pulling the bow back works as a normal reach animation. The secondary part is the
 * sustained hold: the longer you keep drawing past full draw, the more the hand starts to
 * waver, feeding a low-frequency rotational sway.
 */
public final class BowSecondaryMotionFeature extends Feature implements HandAnimation {

    /**
     * Use ticks at which the draw counts as full.
     */
    private static final double FULL_DRAW_TICKS = 20.0;

    private Option.DoubleOption strength;
    private Option.DoubleOption sway;

    private double phase;

    public BowSecondaryMotionFeature() {
        super("bow_secondary_motion", FeatureCategory.ANIMATION, Stability.STABLE);
    }

    public String description() {
        return "A drawn bow pulls back and develops a slow, growing unsteadiness.";
    }

    @Override
    public void defineOptions(ConfigSpec.Category category) {
        super.defineOptions(category);
        this.strength = category.intensity("bow_secondary_motion.strength",
                "How far the bow pulls back as the draw builds.");
        this.sway = category.intensity("bow_secondary_motion.sway",
                "How much unsteadiness a long draw develops. 0 keeps the aim rock steady.");
    }

    public void reset() {
        this.phase = 0.0;
    }

    public void onClientFrame(EmbContext ctx, double partialTick, double frameDelta) {
        this.phase += frameDelta;
    }

    public void applyHand(HandState state, HandTransform transform, EmbContext ctx) {
        // Holding a bow without drawing it gives no animation.
        if (!isDrawable(state) || !ctx.heldItems().usingItem()) {
            return;
        }
        double ticks = ctx.heldItems().useTicks();
        // Example: 10 ticks gives a draw of 0.5. Past 20 ticks the draw stays at 1.
        double draw = EmbMath.clamp01(ticks / FULL_DRAW_TICKS);
        if (draw <= 0.0) {
            return;
        }

        // Pull-back eases out (quick start, long tail) rather than following linear time.
        double pull = Math.sqrt(draw) * strength.asDouble();
        transform.translate(0.0, pull * 0.022, pull * 0.08);
        transform.rotate(-pull * 9.0, 0.0, 0.0);

        // Fatigue only starts accumulating after the draw is already full.
        double overdraw = EmbMath.remap(ticks, FULL_DRAW_TICKS, FULL_DRAW_TICKS * 4.0, 0.0, 1.0);
        double swayAmount = overdraw * sway.asDouble();
        if (swayAmount > 0.0001) {
            // Each axis uses a different slow frequency and phase, so the sway wanders instead of
            // repeating a simple path.
            transform.rotate(Math.sin(phase * 0.90 + 0.7) * swayAmount * 1.6,
                    Math.sin(phase * 0.60) * swayAmount * 2.0,
                    Math.sin(phase * 1.30 + 2.1) * swayAmount * 1.1);
        }
    }

    private static boolean isDrawable(HandState state) {
        return state.itemContains("bow") || state.itemContains("crossbow");
    }
}

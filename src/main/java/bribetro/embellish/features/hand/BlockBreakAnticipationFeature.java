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
 * The hand trembles when a block is about to break.
 *
 * <p>Past the onset point, strength ramps with the fourth power of the break progress, so the
 * shake is barely there early on and becomes clearly legible close to the break.
 */
public final class BlockBreakAnticipationFeature extends Feature implements HandAnimation {

    /**
     * Break progress at or below this leaves the hand still.
     */
    private static final double ONSET = 0.55;

    private Option.DoubleOption strength;

    private double phase;

    public BlockBreakAnticipationFeature() {
        super("block_break_anticipation", FeatureCategory.ANIMATION, Stability.STABLE);
    }

    public String description() {
        return "The hand trembles as a block gets close to breaking.";
    }

    @Override
    public void defineOptions(ConfigSpec.Category category) {
        super.defineOptions(category);
        this.strength = category.intensity("block_break_anticipation.strength",
                "How strong the tremor gets at full break progress.");
    }

    public void reset() {
        this.phase = 0.0;
    }

    public void onClientFrame(EmbContext ctx, double partialTick, double frameDelta) {
        // Phase advances with the frame delta, so the shake speed does not depend on frame rate.
        this.phase += frameDelta;
    }

    public void applyHand(HandState state, HandTransform transform, EmbContext ctx) {
        double progress = ctx.heldItems().breakProgress();
        if (progress <= ONSET) {
            return;
        }
        // Example: progress 0.775 gives a ramp of 0.5, and 0.5⁴ = 0.0625 of full strength. At
        // progress 1.0 it is full strength.
        double ramp = EmbMath.remap(progress, ONSET, 1.0, 0.0, 1.0);
        double amount = Math.pow(ramp, 4.0) * strength.asDouble();
        if (amount < 0.0001) {
            return;
        }
        // The X and Y axes use unrelated frequencies plus an offset, so the tremor does not trace
        // a repeating diagonal.
        double shakeX = Math.sin(phase * 5.3) * amount;
        double shakeY = Math.sin(phase * 7.9 + 1.3) * amount;
        transform.translate(shakeX * 0.022, shakeY * 0.018, 0.0);
        transform.rotate(shakeY * 4.5, shakeX * 3.6, shakeX * 2.4);
    }
}

package bribetro.embellish.features.hand;

import bribetro.embellishapi.core.anim.HandTransform;
import bribetro.embellishapi.core.anim.Spring;
import bribetro.embellishapi.core.client.EmbContext;
import bribetro.embellishapi.core.client.HandState;
import bribetro.embellishapi.core.config.ConfigSpec;
import bribetro.embellishapi.core.config.Option;
import bribetro.embellishapi.core.feature.Feature;
import bribetro.embellishapi.core.feature.FeatureCategory;
import bribetro.embellishapi.core.feature.HandAnimation;
import bribetro.embellishapi.core.feature.Stability;

/**
 * <h2>Item switch dip</h2>
 * <p><b>Behavior.</b> Selecting a new slot (or the item in it changing) dips the hand down and back. Reselecting the
 * current slot with the same item in it never dips.</p>
 * <p><b>Approach.</b> A spring impulse on selection change.</p>
 * <p><b>Tuning.</b> Strength 0 disables it without disabling the feature. Rotation is optional for people who want a
 * pure translation.</p>
 */
public final class ItemSwitchDipFeature extends Feature implements HandAnimation {

    private Option.DoubleOption strength;
    private Option.BoolOption rotate;

    private final Spring dip = Spring.snappy(0.0);

    private int lastSlot = -1;
    private String lastMainHandId = "";

    public ItemSwitchDipFeature() {
        super("item_switch_dip", FeatureCategory.ANIMATION, Stability.STABLE);
    }

    public String description() {
        return "The held item dips and springs back when you switch slots.";
    }

    @Override
    public void defineOptions(ConfigSpec.Category c) {
        super.defineOptions(c);
        strength = c.intensity("item_switch_dip.strength",
                "How far the item dips. 0 disables the motion without disabling the feature.");
        rotate = c.bool("item_switch_dip.rotate", true,
                "Add a slight rotation to the dip, not just a downward move.");
    }

    public void reset() {
        dip.snapTo(0.0);
        lastSlot = -1;
        lastMainHandId = "";
    }

    public void onClientTick(EmbContext ctx) {
        int slot = ctx.heldItems().selectedSlot();
        String id = ctx.heldItems().mainHandId();
        // The first tick after construction or reset only records the selection, so it does not
        // dip.
        if (lastSlot < 0) {
            lastSlot = slot;
            lastMainHandId = id;
            return;
        }
        // A change of slot, or of the item in the same slot, dips the hand; an unchanged selection
        // never does.
        if (slot != lastSlot || !id.equals(lastMainHandId)) {
            // Dip down first; the spring carries it back to zero.
            dip.impulse(-0.55);
            lastSlot = slot;
            lastMainHandId = id;
        }
    }

    public void onClientFrame(EmbContext ctx, double partialTicks, double dt) {
        // The target is pinned to 0 every frame so the tick-time impulse always springs back.
        dip.setTarget(0.0);
        dip.update(dt);
    }

    public void applyHand(HandState hand, HandTransform transform, EmbContext ctx) {
        double value = dip.value() * strength.asDouble();
        // Skips once the spring has settled or while strength is 0.
        if (Math.abs(value) < 1.0e-4) {
            return;
        }
        // A dip value of -0.5 at strength 1 translates by -0.08 on y and -0.03 on z, and rotates
        // by -12 degrees of pitch and -4.5 of roll.
        transform.translate(0.0, value * 0.16, value * 0.06);
        if (rotate.isTrue()) {
            transform.rotate(value * 24.0, 0.0, value * 9.0);
        }
    }
}

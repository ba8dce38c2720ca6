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
 * Eases the shield into its blocking pose and lowers it again, instead of the
 * arm snapping to the guarding position.
 *
 * <p>A critically damped spring chases the blocking target, and its remaining
 * lag drives an extra pose on top of the held item, so the shield visibly
 * moves into position and settles back down on release.
 */
public final class ShieldRaiseEasingFeature extends Feature implements HandAnimation {
  private Option.DoubleOption strength;

  // The spring state lives in the feature, not in applyHand, because the hand
  // pose is rebuilt every frame. It is snapped back to rest in reset().
  private final Spring raise = Spring.critical(0.0);

  public ShieldRaiseEasingFeature() {
    super("shield_raise_easing", FeatureCategory.ANIMATION, Stability.STABLE);
  }

  @Override
  public String description() {
    return "The shield eases into its blocking pose instead of snapping up.";
  }

  @Override
  public void defineOptions(ConfigSpec.Category category) {
    super.defineOptions(category);
    strength = category.intensity("shield_raise_easing.strength",
        "How pronounced the raise and lower motion is.");
  }

  @Override
  public void reset() {
    raise.snapTo(0.0);
  }

  @Override
  public void onClientFrame(EmbContext ctx, double partialTicks, double frameDelta) {
    raise.setTarget(ctx.heldItems().blocking() ? 1.0 : 0.0);
    raise.update(frameDelta);
  }

  @Override
  public void applyHand(HandState hand, HandTransform t, EmbContext ctx) {
    // Only held items whose id contains "shield" are posed, but the spring in onClientFrame keeps
    // running for every hand.
    if (!hand.itemContains("shield")) return;

    final double blocking = ctx.heldItems().blocking() ? 1.0 : 0.0;

    // How far the spring still lags behind the blocking target. This residual
    // is what carries the easing in both directions.
    final double residual = blocking - raise.value();
    // Blocking starts with the spring at 0 and the target at 1, so the residual is 1 and the lift
    // is the full strength. It shrinks towards zero as the spring catches up. On release the
    // residual turns negative, so the pose runs the other way.
    final double lift = residual * strength.asDouble();
    // Once the spring has settled the lift is negligible, so no transform is applied rather than a
    // near-zero one.
    if (Math.abs(lift) < 1.0e-4) return;

    // Offset and tilt the shield by the remaining lag, so it reads as moving
    // into place rather than appearing there.
    t.translate(0.0, -lift * 0.18, lift * 0.11);
    t.rotate(lift * 28.0, lift * 11.0, 0.0);
  }
}

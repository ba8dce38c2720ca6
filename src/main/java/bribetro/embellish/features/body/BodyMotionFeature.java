package bribetro.embellish.features.body;

import bribetro.embellishapi.core.anim.HandTransform;
import bribetro.embellishapi.core.anim.Spring;
import bribetro.embellishapi.core.client.EmbContext;
import bribetro.embellishapi.core.client.HandState;
import bribetro.embellishapi.core.client.PlayerSnapshot;
import bribetro.embellishapi.core.config.ConfigSpec;
import bribetro.embellishapi.core.config.Option;
import bribetro.embellishapi.core.feature.Feature;
import bribetro.embellishapi.core.feature.FeatureCategory;
import bribetro.embellishapi.core.feature.HandAnimation;
import bribetro.embellishapi.core.feature.Stability;

/**
 * The hands follow the body's posture: they draw in and drop while sneaking, and lean forward
 * into a sprint.
 *
 * <p>Each posture is a critically damped spring whose target is set on the tick and which is
 * advanced every frame, so the hands ease into a posture and back out of it.
 */
public final class BodyMotionFeature extends Feature implements HandAnimation {
  private Option.DoubleOption strength;

  // Both springs run from 0 (standing) to 1 (fully in the posture).
  private final Spring crouch = Spring.critical(0.0);
  private final Spring lean = Spring.critical(0.0);

  public BodyMotionFeature() {
    super("body_motion", FeatureCategory.ANIMATION, Stability.STABLE);
  }

  @Override
  public String description() {
    return "The hands follow your posture, drawing in while sneaking and leaning into a sprint.";
  }

  @Override
  public void defineOptions(ConfigSpec.Category category) {
    super.defineOptions(category);
    strength = category.intensity("body_motion.strength", "How far the hands move with your posture.");
  }

  @Override
  public void reset() {
    crouch.snapTo(0.0);
    lean.snapTo(0.0);
  }

  @Override
  public void onClientTick(EmbContext ctx) {
    final PlayerSnapshot player = ctx.player();
    crouch.setTarget(player.sneaking() ? 1.0 : 0.0);
    // A sneaking player is not leaning into a sprint, whatever the sprint flag says.
    lean.setTarget(player.sprinting() && !player.sneaking() ? 1.0 : 0.0);
  }

  @Override
  public void onClientFrame(EmbContext ctx, double partialTicks, double frameDelta) {
    crouch.update(frameDelta);
    lean.update(frameDelta);
  }

  @Override
  public void applyHand(HandState hand, HandTransform t, EmbContext ctx) {
    final double amount = strength.asDouble();
    final double c = crouch.value() * amount;
    final double l = lean.value() * amount;
    // Once both springs have settled at rest, the hand is left untouched.
    if (Math.abs(c) < 1.0e-4 && Math.abs(l) < 1.0e-4) return;

    // Sneaking drops the hand and draws it in toward the body, tipped slightly up.
    t.translate(0.0, -c * 0.06, c * 0.04);
    t.rotate(c * 4.0, 0.0, 0.0);
    // Sprinting pushes the hand forward and tips it down, as the body leans into the run.
    t.translate(0.0, -l * 0.02, -l * 0.05);
    t.rotate(-l * 8.0, 0.0, 0.0);
  }
}

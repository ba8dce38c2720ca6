package bribetro.embellish.features.hand;

import bribetro.embellishapi.core.anim.HandTransform;
import bribetro.embellishapi.core.client.EmbContext;
import bribetro.embellishapi.core.client.HandState;
import bribetro.embellishapi.core.client.PlayerSnapshot;
import bribetro.embellishapi.core.config.ConfigSpec;
import bribetro.embellishapi.core.config.Option;
import bribetro.embellishapi.core.feature.Feature;
import bribetro.embellishapi.core.feature.FeatureCategory;
import bribetro.embellishapi.core.feature.HandAnimation;
import bribetro.embellishapi.core.feature.Stability;
import bribetro.embellishapi.core.math.EmbMath;

/**
 * Swimming strokes. While the player is underwater or swimming the held item
 * travels with the motion instead of holding the walking pose: the arm drags
 * behind, and a stroke oscillates in phase with how fast the player is moving.
 *
 * <p>The stroke phase is advanced by the player's speed each frame, so a faster
 * swim beats faster and a player hanging still in the water stays still. The
 * pose is weighted by {@code swimAmount}, so there is no hard edge when it
 * starts or stops.
 */
public final class SwimStrokeFeature extends Feature implements HandAnimation {

  /** Distance, in blocks, that advances the stroke by half a cycle. */
  private static final double STROKE_LENGTH = 1.9;

  private Option.DoubleOption strength;
  private Option.DoubleOption drag;

  private double strokePhase;

  public SwimStrokeFeature() {
    super("swim_stroke", FeatureCategory.ANIMATION, Stability.STABLE);
  }

  @Override
  public String description() {
    return "Hands stroke and drag while swimming instead of holding the walking pose.";
  }

  @Override
  public void defineOptions(ConfigSpec.Category category) {
    super.defineOptions(category);
    strength = category.intensity("swim_stroke.strength", "How large the stroke motion is.");
    drag = category.intensity("swim_stroke.drag", "How far the hand trails behind while moving through water.");
  }

  @Override
  public void reset() {
    strokePhase = 0.0;
  }

  @Override
  public void onClientFrame(EmbContext ctx, double partialTicks, double frameDelta) {
    final PlayerSnapshot player = ctx.player();
    if (player == null) return;
    // Accumulate distance-proportional phase so the stroke is speed-locked.
    if (player.underwater() || player.swimming()) {
      final double planar = player.velocity().length();
      // Phase gains pi per STROKE_LENGTH of travel. At a speed of 0.2 with a frameDelta of 1 it
      // gains about 0.33 radians, and a full sine cycle takes 3.8 blocks.
      strokePhase += planar * (Math.PI / STROKE_LENGTH) * frameDelta;
    }
  }

  @Override
  public void applyHand(HandState hand, HandTransform t, EmbContext ctx) {
    final PlayerSnapshot player = ctx.player();
    if (player == null) return;

    // Being underwater counts as fully submerged even when not swimming. Otherwise swimAmount
    // supplies the fade in and out.
    final double submerged = Math.max(player.swimAmount(), player.underwater() ? 1.0 : 0.0);
    // Below this weight the pose would not be visible, so nothing is applied.
    if (submerged <= 0.01) return;

    // A speed of 0.25 or more counts as full, and 0.1 gives 0.4.
    final double speed = EmbMath.clamp01(player.velocity().length() / 0.25);
    // Even at rest the stroke keeps 35% of its size, rising to 100% at full speed. The phase
    // itself only moves while the player does.
    final double stroke = Math.sin(strokePhase) * submerged * strength.asDouble() * (0.35 + speed * 0.65);

    // Main-hand and off-hand strokes are opposed so the two arms read as a pull.
    final double side = hand.mainHand() ? 1.0 : -1.0;

    // The arm reaches forward and sweeps across, alternating per arm.
    t.translate(stroke * 0.03 * side, Math.sin(strokePhase * 2.0) * 0.02 * submerged * strength.asDouble(),
        stroke * 0.025);
    t.rotate(stroke * 9.0, stroke * 7.0 * side, stroke * 5.0 * side);

    // Drag: the held item trails, proportional to how fast the player moves.
    final double lag = speed * submerged * drag.asDouble();
    // Lag is zero when standing still or when drag is set to zero, so the extra transform is
    // skipped.
    if (lag > 0.0) {
      t.translate(0.0, -lag * 0.02, -lag * 0.035);
      t.rotate(lag * 8.0, 0.0, 0.0);
    }
  }
}

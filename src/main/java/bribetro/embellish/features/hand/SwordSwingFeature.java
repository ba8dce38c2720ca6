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
import bribetro.embellishapi.core.math.Easing;

/**
 * A swing with a deliberate wind-up and follow-through.
 *
 * <p>The swing progress is spent on an anticipation beat first, pulling the
 * blade back and up, and only then on the strike and a follow-through.
 *
 * <p>The contribution is zero while no swing is in progress
 * ({@code swingProgress <= 0}) and only exists mid-swing.
 */
public final class SwordSwingFeature extends Feature implements HandAnimation {

  /** Fraction of the swing spent winding up before the strike begins. */
  private static final double WINDUP_END = 0.22;

  private Option.DoubleOption strength;

  public SwordSwingFeature() {
    super("sword_swing", FeatureCategory.COMBAT, Stability.STABLE);
  }

  @Override
  public String description() {
    return "Swings wind up before the strike and follow through after it.";
  }

  @Override
  public void defineOptions(ConfigSpec.Category category) {
    super.defineOptions(category);
    strength = category.intensity("sword_swing.strength",
        "How pronounced the wind-up and follow-through are.");
  }

  @Override
  public void applyHand(HandState hand, HandTransform t, EmbContext ctx) {
    if (!isWeapon(hand.itemId())) return;

    final double swing = hand.swingProgress();
    // Zero progress means no swing is running, so the hand is left untouched.
    if (swing <= 0.0) return;

    final double amount = strength.asDouble();

    if (swing < WINDUP_END) {
      // Wind-up: ease the blade back and up, away from the strike vector.
      final double t0 = Easing.QUAD_IN.apply(swing / WINDUP_END);
      t.translate(0.0, t0 * 0.030 * amount, -t0 * 0.045 * amount);
      t.rotate(-t0 * 14.0 * amount, t0 * 8.0 * amount, -t0 * 6.0 * amount);
    } else {
      // Strike, then a follow-through that fades out towards the end of the
      // swing. The back-out easing overshoots and settles.
      final double t1 = Easing.BACK_OUT.apply((swing - WINDUP_END) / (1.0 - WINDUP_END));
      // The follow-through is scaled by what is left of the swing, so it reaches zero at swing 1
      // whatever BACK_OUT returns there.
      final double settle = 1.0 - swing;
      t.translate(0.0, -t1 * 0.022 * amount * settle, t1 * 0.050 * amount * settle);
      t.rotate(t1 * 18.0 * amount * settle, -t1 * 10.0 * amount * settle, t1 * 7.0 * amount * settle);
      // The wind-up pose eases out as the strike comes in, so the blade moves on from where the
      // wind-up left it instead of popping back at WINDUP_END.
      final double held = 1.0 - t1;
      t.translate(0.0, held * 0.030 * amount, -held * 0.045 * amount);
      t.rotate(-held * 14.0 * amount, held * 8.0 * amount, -held * 6.0 * amount);
    }
  }

  /** Swords, axes, tridents and maces count as weapons. */
  static boolean isWeapon(String itemId) {
    // These are plain substring checks. The underscore in "_axe" keeps ids such as iron_pickaxe
    // from matching.
    return itemId.contains("sword")
        || itemId.contains("_axe")
        || itemId.contains("trident")
        || itemId.contains("mace");
  }
}

package bribetro.embellish.features.hud;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import bribetro.embellishapi.EmbellishApi;
import bribetro.embellishapi.core.client.EmbContext;
import bribetro.embellishapi.core.client.EntitySnapshot;
import bribetro.embellishapi.core.client.PlayerSnapshot;
import bribetro.embellishapi.core.config.ConfigSpec;
import bribetro.embellishapi.core.config.Option;
import bribetro.embellishapi.core.feature.Feature;
import bribetro.embellishapi.core.feature.FeatureCategory;
import bribetro.embellishapi.core.feature.Stability;
import bribetro.embellishapi.core.math.EmbMath;
import bribetro.embellishapi.core.math.Vec;

/**
 * Floating numbers showing the damage, or healing, that nearby living entities
 * and the player just took.
 *
 * <p>Health is watched on living entities each tick and the change since the
 * previous tick is turned into a number over their head. The player's own
 * changes appear in front of the camera instead.
 *
 * <p>The numbers are spawned from the tick rather than the frame. Floating text
 * handles its own motion, so the numbers still rise smoothly.
 */
public final class DamageNumbersFeature extends Feature {

  /** Entities further away than this are not tracked. */
  private static final double MAX_DISTANCE = 28.0;

  /** Health changes smaller than this are ignored. */
  private static final double MIN_DAMAGE = 0.35;

  private Option.DoubleOption scale;
  private Option.IntOption lifetimeTicks;
  private Option.BoolOption showHealing;
  private Option.BoolOption showSelf;
  private Option.BoolOption decimals;

  /** Last health seen per entity id. */
  private final Map<Integer, Double> lastHealth = new HashMap<>();

  private double lastPlayerHealth = -1.0;

  public DamageNumbersFeature() {
    super("damage_numbers", FeatureCategory.QOL, Stability.STABLE);
  }

  @Override
  public String description() {
    return "Floating numbers over anything that takes damage, including you.";
  }

  @Override
  public void defineOptions(ConfigSpec.Category category) {
    super.defineOptions(category);
    scale = category.decimal("damage_numbers.scale", 1.0, 0.4, 2.5, "Text size multiplier.");
    lifetimeTicks = category.integer("damage_numbers.lifetime_ticks", 26, 8, 100,
        "How long a number stays before it has fully faded. 20 ticks is a second.");
    showHealing = category.bool("damage_numbers.show_healing", true,
        "Show healing in green as well as damage.");
    showSelf = category.bool("damage_numbers.show_self", true, "Show numbers for damage you take.");
    decimals = category.bool("damage_numbers.decimals", false,
        "Show half hearts as .5 rather than rounding.");
  }

  @Override
  public void reset() {
    lastHealth.clear();
    lastPlayerHealth = -1.0;
    EmbellishApi.floatingText().clear();
  }

  @Override
  public void onClientTick(EmbContext ctx) {
    trackEntities(ctx);
    trackSelf(ctx);

    // The map gains an entry for every entity seen and never removes one, so
    // it is dropped once it grows too large.
    if (lastHealth.size() > 256) {
      // Clearing drops every baseline, so each tracked entity skips one reading before its numbers
      // resume.
      lastHealth.clear();
    }
  }

  private void trackEntities(EmbContext ctx) {
    for (EntitySnapshot entity : ctx.entities().nearby()) {
      // Skipped entities keep whatever baseline they already had.
      if (!entity.living() || entity.distanceToPlayer() > MAX_DISTANCE) continue;

      // put stores the new reading and returns the old one, so the baseline moves forward even
      // when the change is too small to show.
      final Double previous = lastHealth.put(entity.id(), entity.health());

      // First sighting has no baseline, and pretending it is zero would print the
      // entity's full health as a hit. Wait for the next reading.
      if (previous == null) continue;

      // Positive for damage and negative for healing: a drop from 20 to 14 gives 6.
      final double delta = previous - entity.health();
      // Changes under 0.35 either way spawn nothing. Since the baseline has already moved on, such
      // small changes are never summed.
      if (Math.abs(delta) < MIN_DAMAGE) continue;

      final Vec at = entity.position().add(0.0, entity.height() + 0.35, 0.0)
          .add(spread(ctx), 0.0, spread(ctx));
      spawn(ctx, at, delta);
    }
  }

  private void trackSelf(EmbContext ctx) {
    if (!showSelf.isTrue()) {
      // The baseline is dropped while off, so turning it back on takes a fresh reading first.
      lastPlayerHealth = -1.0;
      return;
    }
    final PlayerSnapshot player = ctx.player();

    // The -1 value means no reading yet. As with entities, the first tick only takes a baseline,
    // and reset restores -1.
    if (lastPlayerHealth < 0.0) {
      lastPlayerHealth = player.health();
      return;
    }
    final double delta = lastPlayerHealth - player.health();
    // Updated before the threshold check, so small changes are dropped rather than accumulated.
    lastPlayerHealth = player.health();
    if (Math.abs(delta) < MIN_DAMAGE) return;

    // A little in front of the camera and slightly above eye height, so it
    // reads as something that happened to you rather than a label in the world.
    final Vec at = player.eyes().add(player.facing().scale(1.6)).add(0.0, 0.35, 0.0);
    spawn(ctx, at, delta);
  }

  private void spawn(EmbContext ctx, Vec at, double delta) {
    final boolean damage = delta > 0.0;
    // Healing is dropped here when disabled, after the baselines have already been updated.
    if (!damage && !showHealing.isTrue()) return;

    final double amount = Math.abs(delta);
    final String label = (damage ? "-" : "+") + format(amount);
    final double velocity = 0.75;

    // Each number rises at 0.75, with sideways drift between -0.35 and 0.35 on x and z.
    final Vec drift = new Vec(spread(ctx) * 2.0, velocity, spread(ctx) * 2.0);

    EmbellishApi.floatingText().add(label, at, drift,
        colourFor(damage, amount),
        scale.asDouble() * sizeFor(amount),
        lifetimeTicks.asInt());
  }

  private String format(double amount) {
    if (decimals.isTrue()) {
      return String.format(Locale.ROOT, "%.1f", amount);
    }
    // Whole numbers never show 0: a 0.4 hit passes MIN_DAMAGE, rounds to 0 and is printed as 1.
    return Integer.toString((int) Math.max(1, Math.round(amount)));
  }

  /** Bigger hits read as bigger. */
  private static double sizeFor(double amount) {
    // A 1-point hit maps to 0.85 and a 12-point hit to 1.5, so 6.5 gives about 1.18 times the
    // scale option.
    return EmbMath.remap(amount, 1.0, 12.0, 0.85, 1.5);
  }

  /** Green for healing; damage goes from pale for a small hit to red for a large one. */
  private static int colourFor(boolean damage, double amount) {
    if (!damage) {
      return 0xFF66DD66;
    }
    // Clamped so that 10 or more is fully red. A 5.5 hit gives t 0.5, with green 0x98 and blue
    // 0x88.
    final double t = EmbMath.clamp01(EmbMath.remap(amount, 1.0, 10.0, 0.0, 1.0));
    final int r = 0xFF;
    final int g = (int) EmbMath.lerp(0xF0, 0x40, t);
    final int b = (int) EmbMath.lerp(0xE0, 0x30, t);
    // Packs opaque alpha and the three channels into ARGB.
    return 0xFF000000 | (r << 16) | (g << 8) | b;
  }

  /** A small sideways spread so simultaneous numbers do not stack exactly. */
  private static double spread(EmbContext ctx) {
    // Uniform between -0.175 and 0.175 blocks.
    return (ctx.random().nextDouble() - 0.5) * 0.35;
  }
}

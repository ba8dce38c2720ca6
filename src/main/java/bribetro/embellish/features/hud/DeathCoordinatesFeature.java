package bribetro.embellish.features.hud;

import java.util.Locale;
import java.util.Optional;
import java.util.function.Consumer;

import bribetro.embellishapi.core.client.EmbContext;
import bribetro.embellishapi.core.client.PlayerSnapshot;
import bribetro.embellishapi.core.config.ConfigSpec;
import bribetro.embellishapi.core.config.Option;
import bribetro.embellishapi.core.feature.Feature;
import bribetro.embellishapi.core.feature.FeatureCategory;
import bribetro.embellishapi.core.feature.Stability;
import bribetro.embellishapi.core.math.Vec;

/**
 * Records where you died and can print it in chat.
 *
 * <p>The death is detected by watching the player's health go from alive to
 * dead on the client each tick. The position recorded is the last one at which
 * the player was seen alive.
 */
public final class DeathCoordinatesFeature extends Feature {

  private Option.BoolOption announce;

  /** Last position the player was seen alive at, which is where they died. */
  private Vec lastAlivePosition;
  private String lastAliveDimension = "";
  private boolean wasAlive = true;

  private Vec deathPosition;
  private String deathDimension = "";

  /**
   * Starts as a sink that discards, so messenger is never null when accept is called.
   */
  private static Consumer<String> messenger = message -> {};

  /**
   * Sets where the chat message is sent. A null sink discards messages.
   */
  public static void setMessenger(Consumer<String> sink) {
    messenger = sink == null ? message -> {} : sink;
  }

  public DeathCoordinatesFeature() {
    super("death_coordinates", FeatureCategory.QOL, Stability.STABLE);
  }

  @Override
  public String description() {
    return "Records where you died and prints the coordinates in chat.";
  }

  @Override
  public void defineOptions(ConfigSpec.Category category) {
    super.defineOptions(category);
    announce = category.bool("death_coordinates.announce", true,
        "Print the coordinates in chat when you die.");
  }

  @Override
  public void reset() {
    // The recorded death is kept, so the compass still points after a reset. Because wasAlive
    // starts true, a player already dead on the next tick counts as a fresh death, recorded with
    // the current position and dimension.
    wasAlive = true;
    lastAlivePosition = null;
    lastAliveDimension = "";
  }

  /**
   * Empty until the first death is recorded.
   */
  public Optional<Vec> deathPosition() {
    return Optional.ofNullable(deathPosition);
  }

  public String deathDimension() {
    return deathDimension;
  }

  @Override
  public void onClientTick(EmbContext ctx) {
    final PlayerSnapshot player = ctx.player();
    // Health at or below zero counts as dead.
    final boolean alive = player.health() > 0.0;

    if (alive) {
      // Refreshed on every living tick, so the stored position is at most one tick older than the
      // death.
      lastAlivePosition = player.position();
      lastAliveDimension = ctx.world().dimensionId();
      wasAlive = true;
      return;
    }

    // Dead now, but only record and announce on the transition so the same
    // coordinates are not printed every tick.
    if (!wasAlive) return;
    wasAlive = false;

    // Without a living tick since reset, the current position is used instead.
    deathPosition = lastAlivePosition != null ? lastAlivePosition : player.position();
    // An empty dimension means none has been recorded yet, so the current world's id is used.
    deathDimension = lastAliveDimension.isEmpty() ? ctx.world().dimensionId() : lastAliveDimension;

    if (announce.isTrue()) {
      // ROOT makes the number formatting independent of the user's locale, and %.0f rounds each
      // coordinate to a whole number.
      messenger.accept(String.format(Locale.ROOT, "Died at %.0f, %.0f, %.0f in %s",
          deathPosition.x(), deathPosition.y(), deathPosition.z(), prettyDimension(deathDimension)));
    }
  }

  /** Readable names for the vanilla dimensions; other ids are shown as they are. */
  private static String prettyDimension(String id) {
    return switch (id) {
      case "minecraft:overworld" -> "the Overworld";
      case "minecraft:the_nether" -> "the Nether";
      case "minecraft:the_end" -> "the End";
      default -> id.isEmpty() ? "an unknown dimension" : id;
    };
  }
}

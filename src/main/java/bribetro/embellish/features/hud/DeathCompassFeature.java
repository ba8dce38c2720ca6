package bribetro.embellish.features.hud;

import bribetro.embellishapi.core.client.EmbContext;
import bribetro.embellishapi.core.client.PlayerSnapshot;
import bribetro.embellishapi.core.config.ConfigSpec;
import bribetro.embellishapi.core.config.Option;
import bribetro.embellishapi.core.feature.Feature;
import bribetro.embellishapi.core.feature.FeatureCategory;
import bribetro.embellishapi.core.feature.HudElement;
import bribetro.embellishapi.core.feature.Stability;
import bribetro.embellishapi.core.hud.HudCanvas;
import bribetro.embellishapi.core.math.EmbMath;
import bribetro.embellishapi.core.math.Vec;

/**
 * A marker pointing back to where you last died.
 *
 * <p>The position is taken from {@link DeathCoordinatesFeature} rather than being
 * sampled again here.
 *
 * <p>The bearing is compared against the camera yaw and drawn as a marker that
 * slides along a bar, clamping at the ends when the death is behind you.
 */
public final class DeathCompassFeature extends Feature implements HudElement {

  /** Drawn width of the bar, in pixels. */
  private static final int BAR_WIDTH = 120;

  private final DeathCoordinatesFeature deaths;

  private Option.BoolOption showDistance;
  private Option.IntOption hideWithin;
  private Option.IntOption offsetY;

  public DeathCompassFeature(DeathCoordinatesFeature deaths) {
    super("last_death_compass", FeatureCategory.QOL, Stability.STABLE);
    this.deaths = deaths;
  }

  @Override
  public String description() {
    return "A bearing and distance back to where you last died.";
  }

  @Override
  protected boolean enabledByDefault() {
    return false;
  }

  @Override
  public void defineOptions(ConfigSpec.Category category) {
    super.defineOptions(category);
    showDistance = category.bool("last_death_compass.show_distance", true,
        "Show how far away it is in blocks.");
    hideWithin = category.integer("last_death_compass.hide_within", 8, 0, 64,
        "Stop showing it once you are this close, since you can see the spot.");
    offsetY = category.integer("last_death_compass.offset_y", 4, 0, 200,
        "Distance from the top of the screen, in pixels.");
  }

  @Override
  public void drawHud(HudCanvas canvas, EmbContext ctx) {
    final Vec death = deaths.deathPosition().orElse(null);
    // No death has been recorded yet, so there is nothing to point at.
    if (death == null) return;

    final PlayerSnapshot player = ctx.player();
    if (player == null) return;

    final double dx = death.x() - player.position().x();
    final double dz = death.z() - player.position().z();
    // Horizontal distance only, so height differences do not affect hideWithin or the printed
    // metres.
    final double distance = Math.sqrt(dx * dx + dz * dz);

    if (distance <= hideWithin.asInt()) return;

    // Minecraft yaw is measured clockwise from south (+Z), with the look direction
    // (-sin yaw, cos yaw). Solve for the yaw that faces the death point, then take
    // the smallest signed difference so the marker knows which side and whether
    // it is behind.
    final double bearing = Math.toDegrees(Math.atan2(-dx, dz));
    // Example: a bearing of -90 with a yaw of 170 gives -260. That wraps to 100, so the marker
    // clamps to the right end and the point counts as behind.
    final double relative = wrap(bearing - player.yaw());

    final int cx = canvas.width() / 2;
    final int y = offsetY.asInt();

    // Map -90 to +90 degrees onto the bar, and clamp so a marker for a point
    // behind sits at the end instead of off the bar.
    final int half = BAR_WIDTH / 2;
    final double clamped = EmbMath.clamp(relative, -90.0, 90.0);
    // At 45 degrees the marker sits 45/90 × 58 = 29 pixels right of centre. The 2-pixel margin
    // keeps the 3-pixel marker inside the bar.
    final int marker = cx + (int) (clamped / 90.0 * (half - 2));

    canvas.fill(cx - half, y, BAR_WIDTH, 9, 0x70000000);
    // More than 90 degrees either way counts as behind, which dims the marker and the text.
    final boolean behind = Math.abs(relative) > 90.0;
    canvas.fill(marker - 1, y + 1, 3, 7, behind ? 0xFF806060 : 0xFFE06060);
    canvas.fill(cx, y, 1, 2, 0xFFFFFFFF); // forward tick

    if (showDistance.isTrue()) {
      final String text = Math.round(distance) + "m" + (behind ? " behind" : "");
      canvas.centeredText(text, cx, y + 10, behind ? 0xFFA08080 : 0xFFE0A0A0);
    }
  }

  /** -180 to 180, so left and right are decided by the short way round. */
  private static double wrap(double degrees) {
    double d = degrees % 360.0;
    // Java's % keeps the dividend's sign, so the remainder lies between -360 and 360 and must be
    // folded both ways. Exactly 180 becomes -180.
    if (d >= 180.0) d -= 360.0;
    if (d < -180.0) d += 360.0;
    return d;
  }
}

/*
 * Draws how far the block under the crosshair is from breaking, as an optional bar and an optional
 * whole percentage, both read from one progress value in the held-item state on each HUD draw. The
 * percentage sits directly under the bar when both are shown, or in the bar's place when the bar
 * is off.
 */
package bribetro.embellish.features.hud;

import bribetro.embellishapi.core.client.EmbContext;
import bribetro.embellishapi.core.config.ConfigSpec;
import bribetro.embellishapi.core.config.Option;
import bribetro.embellishapi.core.feature.Feature;
import bribetro.embellishapi.core.feature.FeatureCategory;
import bribetro.embellishapi.core.feature.HudElement;
import bribetro.embellishapi.core.feature.Stability;
import bribetro.embellishapi.core.hud.HudCanvas;

/**
 * Shows the progress of breaking the block under the crosshair with a small bar
 * and a percentage.
 *
 * <p>The progress is read from the context; this only draws it, as a number as
 * well as a bar.
 */
public final class BreakProgressFeature extends Feature implements HudElement {

  private static final int BAR_WIDTH = 40;
  private static final int BAR_HEIGHT = 4;

  private Option.BoolOption showBar;
  private Option.BoolOption showPercent;
  private Option.IntOption offsetY;

  public BreakProgressFeature() {
    super("block_break_timer", FeatureCategory.QOL, Stability.STABLE);
  }

  @Override
  public String description() {
    return "Shows how far a block is from breaking, under the crosshair.";
  }

  @Override
  protected boolean enabledByDefault() {
    return false;
  }

  @Override
  public void defineOptions(ConfigSpec.Category category) {
    super.defineOptions(category);
    showBar = category.bool("block_break_timer.show_bar", true, "Draw a small progress bar.");
    showPercent = category.bool("block_break_timer.show_percent", true,
        "Draw the percentage as a number.");
    offsetY = category.integer("block_break_timer.offset_y", 12, -40, 60,
        "Distance below the crosshair, in pixels.");
  }

  @Override
  public void drawHud(HudCanvas canvas, EmbContext ctx) {
    final double progress = ctx.heldItems().breakProgress();
    // With zero or negative progress nothing at all is drawn.
    if (progress <= 0.0) return;

    final int cx = canvas.width() / 2;
    // The option range of -40 to 60 lets a negative offset put the readout above the crosshair.
    int y = canvas.height() / 2 + offsetY.asInt();

    if (showBar.isTrue()) {
      // Centred on the screen: with a canvas 320 wide, cx is 160 and the bar spans 140 to 180.
      canvas.bar(cx - BAR_WIDTH / 2, y, BAR_WIDTH, BAR_HEIGHT, progress, 0xFFE0E0E0, 0x80000000);
      // Moves the text below the bar with a 2 pixel gap so the two never overlap.
      y += BAR_HEIGHT + 2;
    }
    if (showPercent.isTrue()) {
      // Flooring keeps 0.999 at 99%, so 100% appears only once progress reaches 1.0.
      final int percent = (int) Math.floor(progress * 100.0);
      canvas.centeredText(percent + "%", cx, y, 0xFFE0E0E0);
    }
  }
}

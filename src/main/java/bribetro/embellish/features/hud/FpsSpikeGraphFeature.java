package bribetro.embellish.features.hud;

import java.util.Arrays;

import bribetro.embellishapi.core.client.EmbContext;
import bribetro.embellishapi.core.config.ConfigSpec;
import bribetro.embellishapi.core.config.Option;
import bribetro.embellishapi.core.feature.Feature;
import bribetro.embellishapi.core.feature.FeatureCategory;
import bribetro.embellishapi.core.feature.HudElement;
import bribetro.embellishapi.core.feature.Stability;
import bribetro.embellishapi.core.hud.HudCanvas;

/**
 * A small frame time graph that appears only while the game is hitching and
 * goes away again shortly after it stops.
 *
 * <p>Every frame is recorded, but the graph only draws while the linger counter
 * is non-zero, and the counter is refreshed whenever a frame exceeds the
 * threshold. Nothing is drawn while frames are fine.
 */
public final class FpsSpikeGraphFeature extends Feature implements HudElement {

  private static final int SAMPLES = 120;
  private static final int BAR_WIDTH = 2;
  private static final int GRAPH_HEIGHT = 32;

  /** How many frames the graph stays after the last spike. */
  private static final int LINGER_FRAMES = 90;

  /** Frame time, in ms, that fills the full graph height. */
  private static final double SCALE_MS = 33.3;

  private final double[] frameMs = new double[SAMPLES];
  private int cursor;
  private int lingering;
  private double worstInWindow;

  private Option.DoubleOption threshold;
  private Option.BoolOption showWorst;

  public FpsSpikeGraphFeature() {
    super("fps_spike_graph", FeatureCategory.QOL, Stability.STABLE);
  }

  @Override
  public String description() {
    return "A small frame time graph that appears only during a stutter, then fades.";
  }

  @Override
  protected boolean enabledByDefault() {
    return false;
  }

  @Override
  public void defineOptions(ConfigSpec.Category category) {
    super.defineOptions(category);
    threshold = category.decimal("fps_spike_graph.threshold_ms", 50.0, 20.0, 500.0,
        "A frame longer than this counts as a spike and brings the graph up.");
    showWorst = category.bool("fps_spike_graph.show_worst", true,
        "Print the worst frame time in the window above the graph.");
  }

  @Override
  public void onClientFrame(EmbContext ctx, double partialTicks, double frameDelta) {
    // frameDelta is measured in ticks, and a tick is 50 ms, so this converts
    // without asking the client for a timer.
    final double ms = frameDelta * 50.0;
    // At 20 FPS frameDelta is about 1, giving 50 ms. At 60 FPS it is about 0.33, giving 16.7 ms.
    frameMs[cursor] = ms;
    // The cursor always points at the oldest sample, which the next frame overwrites.
    cursor = (cursor + 1) % SAMPLES;

    // Any spike resets the countdown to 90 frames, so a run of spikes keeps the graph up.
    // Otherwise the counter falls to 0, and the graph stops drawing.
    if (ms >= threshold.asDouble()) {
      lingering = LINGER_FRAMES;
    } else if (lingering > 0) {
      lingering--;
    }
  }

  @Override
  public void reset() {
    Arrays.fill(frameMs, 0.0);
    cursor = 0;
    // Zeroed samples draw nothing, because they give zero-height bars.
    lingering = 0;
  }

  @Override
  public void drawHud(HudCanvas canvas, EmbContext ctx) {
    // Frames are recorded while hidden too, so the graph shows the frames before the spike as soon
    // as it appears.
    if (lingering <= 0) return;

    final int width = SAMPLES * BAR_WIDTH;
    // The graph is 240 pixels wide (120 samples of 2) and sits 8 pixels from the right edge.
    final int x = canvas.width() - width - 8;
    final int y = 8;

    canvas.fill(x, y, width, GRAPH_HEIGHT, 0x90000000);

    double worst = 0.0;
    for (int i = 0; i < SAMPLES; i++) {
      // Oldest at the left, newest at the right, so the eye reads it as time
      // running the way time runs.
      final double ms = frameMs[(cursor + i) % SAMPLES];
      worst = Math.max(worst, ms);

      // A frame of 33.3 ms or more fills the 32-pixel height, and 16.7 ms gives 16 pixels. Bars of
      // zero height, including empty samples, are skipped.
      final int h = (int) Math.min(GRAPH_HEIGHT, ms / SCALE_MS * GRAPH_HEIGHT);
      if (h <= 0) continue;
      canvas.fill(x + i * BAR_WIDTH, y + GRAPH_HEIGHT - h, BAR_WIDTH, h, colourFor(ms));
    }

    // The 60 FPS line, so it is obvious which spikes matter and which are noise.
    final int sixty = GRAPH_HEIGHT / 2;
    canvas.fill(x, y + GRAPH_HEIGHT - sixty, width, 1, 0x60FFFFFF);

    worstInWindow = worst;
    if (showWorst.isTrue()) {
      // The worst value covers the whole 120-sample window, not only the spike that raised the
      // graph.
      canvas.text(String.format("%.0f ms", worst), x, y - canvas.lineHeight() - 1, 0xFFFFFFFF);
    }
  }

  /** Green within a 60 FPS frame, amber within a 30 FPS frame, red beyond. */
  private static int colourFor(double ms) {
    if (ms <= 16.7) return 0xFF60E060;
    if (ms <= 33.3) return 0xFFE0C040;
    return 0xFFE05050;
  }
}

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
 * {@code memory_warning} — an overlay that appears when the heap is close to full.
 *
 * <p>It warns only when usage stays above the threshold for a sustained run of ticks, so brief
 * spikes that the collector clears right away do not trigger it.
 */
public final class MemoryWarningFeature extends Feature implements HudElement {
	/** How long usage must stay high before it is shown. At 20 ticks a second, four seconds. */
	private static final int SUSTAIN_TICKS = 80;
	/**
	 * This is a binary megabyte, 1048576 bytes.
	 */
	private static final long MEGABYTE = 1024L * 1024L;

	private int highTicks;
	/**
	 * This is computed on the tick and reused when drawing, so the percentage can lag the megabyte
	 * figures, which are read again at draw time.
	 */
	private double lastFraction;

	private Option.DoubleOption warnAbove;
	private Option.BoolOption showNumbers;

	public MemoryWarningFeature() {
		super("memory_warning", FeatureCategory.QOL, Stability.STABLE);
	}

	@Override public String description() {
		return "Warns when memory stays nearly full long enough to matter, not on every spike.";
	}

	@Override protected boolean enabledByDefault() { return false; }

	@Override public void defineOptions(ConfigSpec.Category category) {
		super.defineOptions(category);
		warnAbove = category.decimal("memory_warning.warn_above", 0.90, 0.50, 0.99,
			"Fraction of the heap in use that counts as high.");
		showNumbers = category.bool("memory_warning.show_numbers", true,
			"Show used and maximum memory in megabytes as well as the warning.");
	}

	@Override public void onClientTick(EmbContext context) {
		Runtime runtime = Runtime.getRuntime();
		long max = runtime.maxMemory();
		// Heap currently in use, measured against the maximum the JVM may grow to.
		long used = runtime.totalMemory() - runtime.freeMemory();
		// The guard avoids dividing by a non-positive maximum.
		lastFraction = max <= 0L ? 0.0 : (double) used / max;

		// Usage exactly at the threshold counts as high. One tick below it resets the run.
		if (lastFraction >= warnAbove.asDouble()) {
			highTicks++;
		} else {
			highTicks = 0;
		}
	}

	@Override public void reset() {
		highTicks = 0;
	}

	@Override public void drawHud(HudCanvas canvas, EmbContext context) {
		// The overlay appears only after 80 consecutive high ticks.
		if (highTicks < SUSTAIN_TICKS) {
			return;
		}

		Runtime runtime = Runtime.getRuntime();
		// Integer division truncates, so 1536.9 MB shows as 1536.
		long max = runtime.maxMemory() / MEGABYTE;
		long used = (runtime.totalMemory() - runtime.freeMemory()) / MEGABYTE;

		String message = showNumbers.isTrue()
			? "Memory " + Math.round(lastFraction * 100.0) + "%  (" + used + " / " + max + " MB)"
			: "Memory " + Math.round(lastFraction * 100.0) + "%";

		// Eight pixels of padding, four per side. The box height adds two above and two below the
		// text line.
		int width = canvas.textWidth(message) + 8;
		int x = canvas.width() / 2 - width / 2;
		int y = 8;
		canvas.fill(x, y, width, canvas.lineHeight() + 4, 0xA0400000);
		canvas.outline(x, y, width, canvas.lineHeight() + 4, 0xFFE05050);
		canvas.centeredText(message, canvas.width() / 2, y + 2, 0xFFFFC0C0);
	}
}

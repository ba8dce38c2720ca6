/*
 * Draws a durability bar for the held item, centred above the hotbar, on each HUD draw, and skips
 * items without durability. defineOptions must run before drawHud, because drawHud reads the three
 * options it creates. Above the warning fraction the fill colour comes from colourFor. At or below
 * it, the fill flashes between two reds. The optional number label above the bar uses the same
 * colour.
 */
package bribetro.embellish.features.hud;

import bribetro.embellishapi.core.client.EmbContext;
import bribetro.embellishapi.core.client.HeldItems;
import bribetro.embellishapi.core.config.ConfigSpec;
import bribetro.embellishapi.core.config.Option;
import bribetro.embellishapi.core.feature.Feature;
import bribetro.embellishapi.core.feature.FeatureCategory;
import bribetro.embellishapi.core.feature.HudElement;
import bribetro.embellishapi.core.feature.Stability;
import bribetro.embellishapi.core.hud.HudCanvas;
import bribetro.embellishapi.core.math.EmbMath;

/**
 * {@code durability_indicator} — a durability bar for the held item, rendered via
 * {@link HudCanvas} above the hotbar, optionally labelled with the exact numbers.
 */
public final class HeldItemHudFeature extends Feature implements HudElement {
	private static final int BAR_WIDTH = 80;
	private static final int BAR_HEIGHT = 6;

	private Option.BoolOption showNumbers;
	private Option.DoubleOption warnBelow;
	private Option.IntOption offsetY;

	public HeldItemHudFeature() {
		super("durability_indicator", FeatureCategory.QOL, Stability.STABLE);
	}

	@Override public String description() {
		return "A readable durability bar for the held item, above the hotbar.";
	}

	@Override protected boolean enabledByDefault() { return false; }

	@Override public void defineOptions(ConfigSpec.Category category) {
		super.defineOptions(category);
		showNumbers = category.bool("durability_indicator.show_numbers", true,
			"Show the remaining and maximum durability as numbers as well.");
		warnBelow = category.decimal("durability_indicator.warn_below", 0.15, 0.0, 1.0,
			"Fraction of durability below which the bar turns red and flashes.");
		offsetY = category.integer("durability_indicator.offset_y", 0, -80, 40,
			"Move the bar up or down from its default place above the hotbar.");
	}

	@Override public void drawHud(HudCanvas canvas, EmbContext context) {
		HeldItems items = context.heldItems();
		if (!items.hasDurability()) {
			return;
		}
		double fraction = items.durabilityFraction();
		// The test is inclusive: with the default 0.15, an item at exactly 15% already warns.
		boolean warn = fraction <= warnBelow.asDouble();
		// The warning state flashes, switching every five ticks.
		boolean bright = !warn || (context.player().tickCount() / 5) % 2 == 0;
		int fill = warn
			? (bright ? 0xFFFF4040 : 0xFF802020)
			: colourFor(fraction);

		// Centres the 80-pixel bar: on a canvas 320 wide, x is 160 - 40 = 120.
		int x = canvas.width() / 2 - BAR_WIDTH / 2;
		// The bar sits 60 pixels above the bottom by default; a negative offset_y moves it up and
		// a positive one moves it down.
		int y = canvas.height() - 60 + offsetY.asInt();

		// Filled bar over a translucent dark backdrop.
		canvas.bar(x, y, BAR_WIDTH, BAR_HEIGHT, fraction, fill, 0x90000000);

		if (showNumbers.isTrue()) {
			String label = items.durabilityLeft() + " / " + items.durabilityMax();
			// The label sits one line height plus one pixel above the bar's top edge.
			canvas.centeredText(label, canvas.width() / 2, y - canvas.lineHeight() - 1, fill);
		}
	}

	/** Green when healthy, shading towards orange as the item wears down. */
	private static int colourFor(double fraction) {
		// At fraction 1, red is 80 and green 255; at 0, red is 255 and green 144, giving orange.
		// Blue stays 0x50, and clamping keeps the colour between these two ends.
		int red = (int) EmbMath.lerp(255, 80, EmbMath.clamp01(fraction));
		int green = (int) EmbMath.lerp(144, 255, EmbMath.clamp01(fraction));
		return 0xFF000000 | (red << 16) | (green << 8) | 0x50;
	}
}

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
import bribetro.embellishapi.core.math.Easing;
import bribetro.embellishapi.core.math.EmbMath;

/**
 * {@code xp_gain_popup} — shows "+47 XP" near the experience bar when the total rises.
 *
 * <p>Experience often arrives in bursts of several orbs, so gains are held for a few ticks and
 * merged before they are shown, rather than showing one popup per orb.
 */
public final class XpGainPopupFeature extends Feature implements HudElement {
	/** Gains within this many ticks are treated as one event. */
	private static final int MERGE_TICKS = 6;
	private static final int SHOW_TICKS = 40;
	private static final int FADE_TICKS = 12;

	/**
	 * -1 means no baseline yet. The first tick only records the total, so experience already held
	 * does not pop up as a gain.
	 */
	private int lastTotal = -1;
	private int pending;
	private int mergeCountdown;

	private int shownAmount;
	private int shownTicks;

	private Option.BoolOption showLosses;
	private Option.IntOption offsetY;

	public XpGainPopupFeature() {
		super("xp_gain_popup", FeatureCategory.QOL, Stability.STABLE);
	}

	@Override public String description() {
		return "Briefly shows how much experience something was worth, above the XP bar.";
	}

	@Override protected boolean enabledByDefault() { return false; }

	@Override public void defineOptions(ConfigSpec.Category category) {
		super.defineOptions(category);
		showLosses = category.bool("xp_gain_popup.show_losses", false,
			"Also show experience spent, on an anvil or an enchanting table.");
		offsetY = category.integer("xp_gain_popup.offset_y", 34, 10, 120,
			"Height above the bottom of the screen, in pixels.");
	}

	@Override public void onClientTick(EmbContext context) {
		PlayerSnapshot player = context.player();
		if (player == null) {
			return;
		}

		int total = player.totalExperience();
		if (lastTotal < 0) {
			lastTotal = total;
			return;
		}

		int delta = total - lastTotal;
		lastTotal = total;

		// Losses are gathered only when show_losses is on. Each new gain restarts the window, so a
		// steady stream of orbs keeps merging.
		if (delta != 0 && (delta > 0 || showLosses.isTrue())) {
			pending += delta;
			mergeCountdown = MERGE_TICKS;
		}

		// Merge window elapsed: the burst is over, so the total is shown.
		if (mergeCountdown > 0 && --mergeCountdown == 0 && pending != 0) {
			shownAmount = pending;
			// The same tick decrements this below, so the popup is drawn for 39 ticks.
			shownTicks = SHOW_TICKS;
			pending = 0;
		}

		if (shownTicks > 0) {
			shownTicks--;
		}
	}

	@Override public void reset() {
		lastTotal = -1;
		pending = 0;
		mergeCountdown = 0;
		shownTicks = 0;
	}

	@Override public void drawHud(HudCanvas canvas, EmbContext context) {
		if (shownTicks <= 0 || shownAmount == 0) {
			return;
		}

		// Life runs from 0 to 1 over the display time, lifting the text by up to 10 pixels.
		double life = 1.0 - (shownTicks / (double) SHOW_TICKS);
		int rise = (int) (Easing.CUBIC_OUT.apply(life) * 10.0);
		// Alpha stays full until the last 12 ticks, then fades. At 6 ticks left it is 0.5, or
		// alpha 127.
		double alpha = EmbMath.clamp01(shownTicks / (double) FADE_TICKS);
		int alphaBits = ((int) (alpha * 255.0)) << 24;

		String text = (shownAmount > 0 ? "+" : "") + shownAmount + " XP";
		int colour = alphaBits | (shownAmount > 0 ? 0x80FF20 : 0xFF6060);

		canvas.centeredText(text, canvas.width() / 2, canvas.height() - offsetY.asInt() - rise, colour);
	}
}

package bribetro.embellish.features.hud;

import java.util.Locale;

import bribetro.embellishapi.EmbellishApi;
import bribetro.embellishapi.core.client.EmbContext;
import bribetro.embellishapi.core.client.EntitySnapshot;
import bribetro.embellishapi.core.client.LookTarget;
import bribetro.embellishapi.core.config.ConfigSpec;
import bribetro.embellishapi.core.config.Option;
import bribetro.embellishapi.core.feature.Feature;
import bribetro.embellishapi.core.feature.FeatureCategory;
import bribetro.embellishapi.core.feature.Stability;
import bribetro.embellishapi.core.math.Vec;

/**
 * The two "what am I looking at" labels, built on {@link EmbellishApi#floatingText() floating
 * text}.
 *
 * <ul>
 *   <li>{@code block_info} — the block under your crosshair, a little above its centre.</li>
 *   <li>{@code mob_look_indicator} — the mob under your crosshair, above its eyes, with its health.</li>
 * </ul>
 *
 * <p>Off by default, and each is independently switchable.
 */
public final class LookInfoFeature extends Feature {
	/** How often the look target is rechecked, in ticks. */
	private static final int REFRESH_TICKS = 4;

	/**
	 * Fixed at construction, this flag picks the label variant and which options exist.
	 */
	private final boolean forBlocks;
	private final String description;

	private Option.DoubleOption scale;
	private Option.DoubleOption maxDistance;
	/**
	 * This is only created for the mob variant and stays null for blocks, hence the null check
	 * before it is read.
	 */
	private Option.BoolOption showHealth;

	/**
	 * Starting at zero, the pre-decrement gives -1, so the first tick after a reset refreshes at
	 * once.
	 */
	private int cooldown;

	private LookInfoFeature(String id, String description, boolean forBlocks) {
		super(id, FeatureCategory.QOL, Stability.STABLE);
		this.description = description;
		this.forBlocks = forBlocks;
	}

	/** Labels the block you are looking at. */
	public static LookInfoFeature blocks() {
		return new LookInfoFeature("block_info",
			"Names the block you are looking at, next to the block itself.", true);
	}

	/** Labels the mob you are looking at. */
	public static LookInfoFeature mobs() {
		return new LookInfoFeature("mob_look_indicator",
			"Marks the mob you are looking at, at its eye line.", false);
	}

	@Override public String description() { return description; }

	@Override protected boolean enabledByDefault() { return false; }

	@Override public void defineOptions(ConfigSpec.Category category) {
		super.defineOptions(category);
		scale = category.decimal(id() + ".scale", 0.7, 0.3, 2.0, "Label size.");
		maxDistance = category.decimal(id() + ".max_distance", 12.0, 2.0, 40.0,
			"How far away the label still appears, in blocks.");
		if (!forBlocks) {
			showHealth = category.bool(id() + ".show_health", true,
				"Include the mob's health in the label.");
		}
	}

	@Override public void reset() {
		cooldown = 0;
	}

	@Override public void onClientTick(EmbContext context) {
		// With REFRESH_TICKS at 4, the label is rebuilt on every fourth tick.
		if (--cooldown > 0) {
			return;
		}
		cooldown = REFRESH_TICKS;

		if (forBlocks) {
			blockLabel(context);
		} else {
			mobLabel(context);
		}
	}

	private void blockLabel(EmbContext context) {
		LookTarget target = context.lookTarget();
		if (!target.isPresent()) {
			return;
		}
		if (target.distance() > maxDistance.asDouble()) {
			return;
		}
		// The label lives two ticks longer than the refresh interval, so the next refresh adds its
		// replacement before it expires. It floats 0.75 above the block centre.
		EmbellishApi.floatingText().add(
			prettify(target.blockId()),
			target.blockCenter().add(0.0, 0.75, 0.0),
			Vec.ZERO,
			0xFFDDDDDD,
			scale.asDouble(),
			REFRESH_TICKS + 2);
	}

	private void mobLabel(EmbContext context) {
		EntitySnapshot entity = context.entities().lookingAt().orElse(null);
		if (entity == null) {
			return;
		}
		if (entity.distanceToPlayer() > maxDistance.asDouble()) {
			return;
		}

		String label = prettify(entity.typeId());
		// Locale.ROOT keeps the digits and separators the same in every user locale. %.0f shows
		// whole numbers, so 13.5/20 becomes "14/20".
		if (entity.living() && showHealth != null && showHealth.isTrue() && entity.maxHealth() > 0.0) {
			label += String.format(Locale.ROOT, "  %.0f/%.0f", entity.health(), entity.maxHealth());
		}
		EmbellishApi.floatingText().add(
			label,
			entity.eyes().add(0.0, 0.45, 0.0),
			Vec.ZERO,
			healthColour(entity),
			scale.asDouble(),
			REFRESH_TICKS + 2);
	}

	/** Green when unhurt, through yellow, to red as it dies. Non-living entities stay neutral. */
	private static int healthColour(EntitySnapshot entity) {
		// Non-living entities and a non-positive maximum get neutral grey, which also keeps the
		// division below away from zero.
		if (!entity.living() || entity.maxHealth() <= 0.0) {
			return 0xFFDDDDDD;
		}
		double fraction = entity.health() / entity.maxHealth();
		// Full health gives red 0 and green 255. Half health gives 255 and 255, which is yellow. A
		// quarter gives red 255 and green 127.
		int red = (int) (255 * Math.min(1.0, 2.0 * (1.0 - fraction)));
		int green = (int) (255 * Math.min(1.0, 2.0 * fraction));
		return 0xFF000000 | (red << 16) | (green << 8) | 0x40;
	}

	/**
	 * {@code iron_ore} becomes {@code Iron Ore}: the namespace is dropped, underscores become
	 * spaces and each word is capitalised.
	 */
	static String prettify(String id) {
		// With no colon, indexOf returns -1 and the whole id is kept. So "mod:iron_ore" and
		// "iron_ore" both give "iron_ore".
		String path = id.substring(id.indexOf(':') + 1);
		StringBuilder out = new StringBuilder(path.length());
		boolean capitalise = true;
		for (char c : path.toCharArray()) {
			// Each underscore becomes one space, so doubled underscores give doubled spaces.
			// Letters after a word's first are left as they are.
			if (c == '_') {
				out.append(' ');
				capitalise = true;
			} else if (capitalise) {
				out.append(Character.toUpperCase(c));
				capitalise = false;
			} else {
				out.append(c);
			}
		}
		return out.toString();
	}
}

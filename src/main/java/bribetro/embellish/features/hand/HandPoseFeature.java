/*
 * Chooses a grip family for the held item by matching substrings of its item id, then applies that
 * family's configured rotation, offset and scale to the hand transform, all multiplied by one
 * global strength. defineOptions must run before applyHand. It registers a strength option, an
 * off-hand toggle and seven decimal options per family, and stores each family's set in the grips
 * map. applyHand reads those options live on every call, so the enum values serve only as
 * defaults.
 */
package bribetro.embellish.features.hand;

import java.util.EnumMap;
import java.util.Map;

import bribetro.embellishapi.core.anim.HandTransform;
import bribetro.embellishapi.core.client.EmbContext;
import bribetro.embellishapi.core.client.HandState;
import bribetro.embellishapi.core.config.ConfigSpec;
import bribetro.embellishapi.core.config.Option;
import bribetro.embellishapi.core.feature.Feature;
import bribetro.embellishapi.core.feature.FeatureCategory;
import bribetro.embellishapi.core.feature.HandAnimation;
import bribetro.embellishapi.core.feature.Stability;

/**
 * <h2>Hand pose</h2>
 * <p><b>Behavior.</b> When the hand is empty nothing changes, so bare-handed animation is vanilla.</p>
 * <p><b>Approach.</b> A grip preset per item family adds a pose transform on top of the hand transform, so it
 * composes with everything else instead of competing with it.</p>
 * <p><b>Tuning.</b> Each family's pose is fully adjustable. The strength multiplier scales every family's pose at once
 * without touching the individual values.</p>
 * <p><b>Off hand.</b> Posed too unless turned off in the options.</p>
 */
public final class HandPoseFeature extends Feature implements HandAnimation {

    /** Item families with their own grip. */
    public enum Family {
        /**
         * Argument order is key, label, pitch, yaw, roll in degrees, scale, then x, y, z offsets
         * in blocks. These are only the defaults for the options registered in defineOptions.
         */
        BLADE("blade", "Swords, tridents, maces", -3.0, 8.0, -6.0, 1.0, 0.0, 0.0, 0.0),
        TOOL("tool", "Pickaxes, axes, shovels, hoes", -5.0, 6.0, -3.0, 1.0, 0.0, 0.0, 0.0),
        BOW("bow", "Bows and crossbows", -2.0, -4.0, 0.0, 1.0, 0.0, 0.0, 0.0),
        SHIELD("shield", "Shields", -4.0, 6.0, 0.0, 1.0, 0.0, 0.0, 0.0),
        UPRIGHT("upright", "Torches, lanterns, rods, sticks", -12.0, 0.0, 10.0, 1.0, 0.0, 0.0, 0.0),
        /**
         * With their defaults, VESSEL and BLOCK are the only families whose scale differs from 1
         * and whose offsets are nonzero. They are therefore the only ones that reach translateItem
         * with nonzero values and reach scaleBy.
         */
        VESSEL("vessel", "Buckets, bottles, potions", -6.0, 6.0, 2.0, 0.95, 0.0, 0.045, -0.02),
        FOOD("food", "Anything edible", -4.0, 10.0, 0.0, 1.0, 0.0, 0.0, 0.0),
        BLOCK("block", "Placeable blocks", -2.0, -14.0, 3.0, 0.8, 0.0, 0.085, -0.03),
        DEFAULT("default", "Everything else", -2.0, 3.0, 0.0, 1.0, 0.0, 0.0, 0.0);

        /**
         * The key forms the config path prefix "hand_pose.<key>.", so renaming a key changes which
         * saved settings load. The label prefixes every option description.
         */
        private final String key;
        private final String label;
        private final double pitch;
        private final double yaw;
        private final double roll;
        private final double scale;
        private final double x;
        private final double y;
        private final double z;

        Family(String key, String label, double pitch, double yaw, double roll, double scale,
                double x, double y, double z) {
            this.key = key;
            this.label = label;
            this.pitch = pitch;
            this.yaw = yaw;
            this.roll = roll;
            this.scale = scale;
            this.x = x;
            this.y = y;
            this.z = z;
        }

        public String key() { return key; }

        public String label() { return label; }
    }

    /** One family's adjustable grip. */
    private static final class Grip {
        /**
         * Holds the option objects rather than their values, so edits in the config take effect on
         * the next applyHand without rebuilding anything.
         */
        private final Option.DoubleOption pitch;
        private final Option.DoubleOption yaw;
        private final Option.DoubleOption roll;
        private final Option.DoubleOption scale;
        private final Option.DoubleOption x;
        private final Option.DoubleOption y;
        private final Option.DoubleOption z;

        Grip(Option.DoubleOption pitch, Option.DoubleOption yaw, Option.DoubleOption roll,
                Option.DoubleOption scale, Option.DoubleOption x, Option.DoubleOption y,
                Option.DoubleOption z) {
            this.pitch = pitch;
            this.yaw = yaw;
            this.roll = roll;
            this.scale = scale;
            this.x = x;
            this.y = y;
            this.z = z;
        }

        public Option.DoubleOption pitch() { return pitch; }

        public Option.DoubleOption yaw() { return yaw; }

        public Option.DoubleOption roll() { return roll; }

        public Option.DoubleOption scale() { return scale; }

        public Option.DoubleOption x() { return x; }

        public Option.DoubleOption y() { return y; }

        public Option.DoubleOption z() { return z; }
    }

    /**
     * Filled with one entry per Family during defineOptions; until then every lookup returns null.
     */
    private final Map<Family, Grip> grips = new EnumMap<>(Family.class);
    private Option.DoubleOption strength;
    private Option.BoolOption affectOffHand;

    public HandPoseFeature() {
        super("hand_pose", FeatureCategory.ANIMATION, Stability.STABLE);
    }

    public String description() {
        return "Items are held in a grip that suits them instead of vanilla's single flat pose.";
    }

    @Override
    public void defineOptions(ConfigSpec.Category c) {
        // The base options are defined first, before this feature's own options.
        super.defineOptions(c);
        strength = c.decimal("hand_pose.strength", 1.0, 0.0, 2.0,
                "How far from the vanilla pose to go. 0 is vanilla, 2 is exaggerated.");
        affectOffHand = c.bool("hand_pose.affect_off_hand", true,
                "Pose the off hand too, mirrored. With both hands full this is what keeps them looking like "
                        + "a matched pair rather than one posed and one not.");
        // Each family registers seven options with its own defaults. Angles range over plus or
        // minus 90, scale over 0.5 to 2, and offsets over plus or minus 0.3. For example, BLADE
        // produces "hand_pose.blade.pitch" with a default of -3.0.
        for (Family family : Family.values()) {
            String prefix = "hand_pose." + family.key() + ".";
            grips.put(family, new Grip(
                    c.decimal(prefix + "pitch", family.pitch, -90.0, 90.0,
                            family.label() + ": tilt forward and back, degrees."),
                    c.decimal(prefix + "yaw", family.yaw, -90.0, 90.0,
                            family.label() + ": turn left and right, degrees."),
                    c.decimal(prefix + "roll", family.roll, -90.0, 90.0,
                            family.label() + ": twist in the wrist, degrees."),
                    c.decimal(prefix + "scale", family.scale, 0.5, 2.0,
                            family.label() + ": size multiplier."),
                    c.decimal(prefix + "offset_x", family.x, -0.3, 0.3,
                            family.label() + ": move outward from the body, blocks."),
                    c.decimal(prefix + "offset_y", family.y, -0.3, 0.3,
                            family.label() + ": raise or lower in the hand, blocks."),
                    c.decimal(prefix + "offset_z", family.z, -0.3, 0.3,
                            family.label() + ": push away from or toward the camera, blocks.")));
        }
    }

    /**
     * The guards run in order: an empty hand, then the off hand (mainHand false) when it is
     * switched off, then zero strength, then a missing grip. Any of them leaves the transform
     * untouched.
     */
    public void applyHand(HandState hand, HandTransform transform, EmbContext ctx) {
        if (hand.isEmpty()) {
            return;
        }
        if (!hand.mainHand() && !affectOffHand.isTrue()) {
            return;
        }
        double amount = strength.asDouble();
        if (amount <= 0.0) {
            return;
        }
        // familyFor returns a Family for every id, so a null grip here only means grips has no
        // entry for it.
        Grip grip = grips.get(familyFor(hand.itemId()));
        if (grip == null) {
            return;
        }
        // Rotation and offset scale linearly with strength. BLADE at strength 0.5 rotates by
        // (-1.5, 4.0, -3.0) and translates by zero.
        transform.rotate(grip.pitch().asDouble() * amount,
                grip.yaw().asDouble() * amount, grip.roll().asDouble() * amount);
        transform.translateItem(grip.x().asDouble() * amount, grip.y().asDouble() * amount,
                grip.z().asDouble() * amount);
        // Scale is blended toward 1 rather than multiplied, so strength 0 genuinely means vanilla.
        double scale = grip.scale().asDouble();
        // Example: BLOCK has scale 0.8. At strength 0.5 this gives 1 + (-0.2 × 0.5) = 0.9, and at
        // strength 2 it gives 0.6. A scale of exactly 1 skips the call, since it would change
        // nothing.
        if (scale != 1.0) {
            transform.scaleBy(1.0 + (scale - 1.0) * amount);
        }
    }

    /** Map an item id onto a grip family. Heuristic and deliberately broad. */
    static Family familyFor(String id) {
        // Plain case-sensitive substring checks in which the first match wins, so order decides
        // ties. "carrot_on_a_stick" hits "stick" and becomes UPRIGHT before the food check sees
        // "carrot". "crossbow" reaches BOW through "bow". The "_axe" check catches ids like
        // "iron_axe", while "pickaxe" is matched by its own substring.
        if (id.contains("shield")) {
            return Family.SHIELD;
        }
        if (id.contains("sword") || id.contains("trident") || id.contains("mace")) {
            return Family.BLADE;
        }
        if (id.contains("bow")) {
            return Family.BOW;
        }
        if (id.contains("pickaxe") || id.contains("_axe") || id.contains("shovel") || id.contains("hoe")) {
            return Family.TOOL;
        }
        if (id.contains("torch") || id.contains("lantern") || id.contains("rod")
                || id.contains("stick") || id.contains("candle")) {
            return Family.UPRIGHT;
        }
        if (id.contains("bucket") || id.contains("potion") || id.contains("bottle")) {
            return Family.VESSEL;
        }
        // The food and block checks come after every named family. So "stone_sword" is BLADE and
        // "glass_bottle" is VESSEL even though they also contain block substrings.
        if (isFood(id)) {
            return Family.FOOD;
        }
        if (isBlockish(id)) {
            return Family.BLOCK;
        }
        return Family.DEFAULT;
    }

    /**
     * Returns true if the id contains any listed food word anywhere, for example "cooked_beef" or
     * "baked_potato".
     */
    private static boolean isFood(String id) {
        return id.contains("apple") || id.contains("bread") || id.contains("beef") || id.contains("porkchop")
                || id.contains("chicken") || id.contains("mutton") || id.contains("rabbit") || id.contains("cod")
                || id.contains("salmon") || id.contains("carrot") || id.contains("potato") || id.contains("berries")
                || id.contains("melon") || id.contains("cookie") || id.contains("stew") || id.contains("soup");
    }

    private static boolean isBlockish(String id) {
        // Returns true if the id contains any listed material substring. Because matching is by
        // substring, ids such as "redstone" or "sandstone_stairs" also count as blocks.
        return id.contains("_block") || id.contains("planks") || id.contains("stone") || id.contains("dirt")
                || id.contains("log") || id.contains("sand") || id.contains("brick") || id.contains("wool")
                || id.contains("concrete") || id.contains("terracotta") || id.contains("glass") || id.contains("ore");
    }
}

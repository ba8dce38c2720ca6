/*
 * Builds the module's full feature list in one call to registerAll, which adds the implemented
 * features first and then one group of placeholder entries per category. Each placeholder goes
 * through a plan overload that wraps an id, a category and a description in a PlannedFeature. The
 * longer overload also attaches one of four shared reason strings as the roadmap note. The class
 * keeps no state between calls: it holds only constants and static helpers, and every entry lands
 * in whatever registry the caller passes.
 */
package bribetro.embellish.features;

import bribetro.embellish.features.ambient.AmbientItems;
import bribetro.embellish.features.awareness.BlockAwareness;
import bribetro.embellish.features.body.BodyMotionFeature;
import bribetro.embellish.features.camera.LandingCameraBobFeature;
import bribetro.embellish.features.camera.SprintFovEasingFeature;
import bribetro.embellish.features.combat.DamageDirectionFeature;
import bribetro.embellish.features.combat.MobHitFeature;
import bribetro.embellish.features.combat.ProjectileEffectFeature;
import bribetro.embellish.features.combat.ShieldBlockFeature;
import bribetro.embellish.features.combat.TotemBurstFeature;
import bribetro.embellish.features.footstep.DynamicFootstepsFeature;
import bribetro.embellish.features.footstep.FootprintFeature;
import bribetro.embellish.features.hand.BlockBreakAnticipationFeature;
import bribetro.embellish.features.hand.BowSecondaryMotionFeature;
import bribetro.embellish.features.hand.ElytraLeanFeature;
import bribetro.embellish.features.hand.HandPoseFeature;
import bribetro.embellish.features.hand.HandSwayFeature;
import bribetro.embellish.features.hand.ItemSwitchDipFeature;
import bribetro.embellish.features.hand.ShieldRaiseEasingFeature;
import bribetro.embellish.features.hand.SwimStrokeFeature;
import bribetro.embellish.features.hand.SwordSwingFeature;
import bribetro.embellish.features.hud.BreakProgressFeature;
import bribetro.embellish.features.hud.DamageNumbersFeature;
import bribetro.embellish.features.hud.DeathCompassFeature;
import bribetro.embellish.features.hud.DeathCoordinatesFeature;
import bribetro.embellish.features.hud.FpsSpikeGraphFeature;
import bribetro.embellish.features.hud.HeldItemHudFeature;
import bribetro.embellish.features.hud.LookInfoFeature;
import bribetro.embellish.features.hud.MemoryWarningFeature;
import bribetro.embellish.features.hud.XpGainPopupFeature;
import bribetro.embellish.features.impact.ImpactSystemFeature;
import bribetro.embellish.features.movement.MovementParticlesFeature;
import bribetro.embellish.features.movement.WaterSplashFeature;
import bribetro.embellishapi.core.feature.FeatureCategory;
import bribetro.embellishapi.core.feature.FeatureRegistry;

/**
 * The catalog of every feature the Embellish module provides.
 *
 * Implemented features are registered in {@link #registerImplemented}; the
 * rest register as planned, most carrying a note on what blocks them:
 * {@code HUD_BLOCKED}, {@code GEOMETRY_BLOCKED}, {@code SCREEN_BLOCKED}
 * or {@code EVENT_BLOCKED}.
 */
public final class EmbellishFeatures {

    /**
     * Roadmap note for entries that need to draw on the HUD; used by three animation entries and
     * by every QoL entry.
     */
    private static final String HUD_BLOCKED =
            "Needs the 26.2 HUD draw hook (Gui/Hud split, FeatureRenderer + SubmitNodeCollector).";
    /**
     * Used only by the three ambient entries, which animate parts of held items.
     */
    private static final String GEOMETRY_BLOCKED =
            "Needs custom geometry through SubmitNodeCollector, not just a hand transform.";
    /**
     * Used for screen-wide effects in the animation, block, camera and awareness groups.
     */
    private static final String SCREEN_BLOCKED =
            "Needs a post-processing or overlay hook; must stay shader-free to avoid conflicts.";
    /**
     * The most frequently used note, shared by event-triggered effects in the animation, combat,
     * block and camera groups.
     */
    private static final String EVENT_BLOCKED =
            "Needs a client-side detection hook for the triggering game event.";

    /**
     * Not instantiable; all access goes through the static registerAll.
     */
    private EmbellishFeatures() {}

    /**
     * The order of these calls sets the order in which entries reach the registry: implemented
     * features first, then the planned groups in category order. Every call builds new objects and
     * writes them into the same registry, so calling registerAll a second time registers every
     * entry again.
     */
    public static void registerAll(FeatureRegistry registry) {
        registerImplemented(registry);
        registerAnimation(registry);
        registerMovement(registry);
        registerCombat(registry);
        registerBlock(registry);
        registerCamera(registry);
        registerAmbient(registry);
        registerAwareness(registry);
        registerQol(registry);
    }

    /**
     * Most implemented features are constructed directly here. A few classes instead expose
     * factories, or their own registerAll, that add entries straight into r, so the exact count is
     * not fixed in this method.
     */
    private static void registerImplemented(FeatureRegistry r) {
        r.register(new DynamicFootstepsFeature());
        r.register(new FootprintFeature());
        r.register(new MovementParticlesFeature());
        r.register(new WaterSplashFeature());
        r.register(new ImpactSystemFeature());
        r.register(new HandPoseFeature());
        r.register(new HandSwayFeature());
        r.register(new BodyMotionFeature());
        r.register(new ItemSwitchDipFeature());
        r.register(new BlockBreakAnticipationFeature());
        r.register(new BowSecondaryMotionFeature());
        r.register(new ShieldRaiseEasingFeature());
        r.register(new SwordSwingFeature());
        r.register(new SwimStrokeFeature());
        r.register(new ElytraLeanFeature());
        r.register(new ShieldBlockFeature());
        r.register(new DamageDirectionFeature());
        r.register(new TotemBurstFeature());
        r.register(new MobHitFeature());
        r.register(new DamageNumbersFeature());
        // One class supplies two separate registrations through its blocks() and mobs() factories.
        r.register(LookInfoFeature.blocks());
        r.register(LookInfoFeature.mobs());
        // Kept in a local so the compass receives the very instance that is registered, not a
        // second unregistered copy, and both features work on one object.
        DeathCoordinatesFeature deathFeature = new DeathCoordinatesFeature();
        r.register(deathFeature);
        r.register(new DeathCompassFeature(deathFeature));
        r.register(new HeldItemHudFeature());
        r.register(new BreakProgressFeature());
        r.register(new XpGainPopupFeature());
        r.register(new FpsSpikeGraphFeature());
        r.register(new MemoryWarningFeature());
        // These three helpers register their own groups into the same registry. In onReady their
        // entries count as active unless they carry PLANNED stability.
        ProjectileEffectFeature.registerAll(r);
        r.register(new SprintFovEasingFeature());
        r.register(new LandingCameraBobFeature());
        AmbientItems.registerAll(r);
        BlockAwareness.registerAll(r);
    }

    // region Animation — remaining

    private static void registerAnimation(FeatureRegistry r) {
        // Each group method holds its category in c, so every plan call in the group shares one
        // FeatureCategory.
        FeatureCategory c = FeatureCategory.ANIMATION;
        plan(r, "item_pickup_bounce", c, "A short scale and bounce as an item enters the inventory.", HUD_BLOCKED);
        plan(r, "xp_gain_shimmer", c, "A shimmer across the XP bar and a counting-up level number.", HUD_BLOCKED);
        plan(r, "hotbar_slide", c, "The hotbar highlight slides between slots instead of snapping.", HUD_BLOCKED);
        plan(r, "critical_hit_burst", c, "A short directional particle burst on a critical hit.", EVENT_BLOCKED);
        plan(r, "eating_final_bite", c, "A small particle burst on the last bite of a meal.", EVENT_BLOCKED);
        plan(r, "drinking_ripple", c, "A brief liquid ripple across the screen when drinking a potion.", SCREEN_BLOCKED);
        plan(r, "fishing_catch_trail", c, "A particle trail from the bobber to the player on a catch.", EVENT_BLOCKED);
    }

    // endregion

    // region Movement — remaining

    private static void registerMovement(FeatureRegistry r) {
        // Unlike the other groups, all six movement entries use the three-argument plan, so each
        // carries an empty roadmap note.
        FeatureCategory c = FeatureCategory.MOVEMENT;
        // sneak_foot_dust is folded into dynamic_footsteps.
        plan(r, "sneak_foot_dust", c, "Almost invisible dust while sneaking. Currently folded into dynamic_footsteps.");
        plan(r, "sand_run_trail", c, "A dedicated sand trail while sprinting over sand.");
        plan(r, "gravel_run_chips", c, "Small stone chips while sprinting over gravel.");
        plan(r, "snow_run_puff", c, "Snow puffs while sprinting over snow.");
        plan(r, "grass_run_blades", c, "Grass blades kicked up while sprinting over grass.");
        plan(r, "soul_sand_walk", c, "Soul particles while walking on soul sand.");
    }

    // endregion

    // region Combat

    private static void registerCombat(FeatureRegistry r) {
        // All six combat entries share the event-detection note.
        FeatureCategory c = FeatureCategory.COMBAT;
        plan(r, "axe_hit_chips", c, "Wood or metal chips on an axe hit.", EVENT_BLOCKED);
        plan(r, "knockback_dust_trail", c, "A short dust trail along the knockback direction.", EVENT_BLOCKED);
        plan(r, "sweep_attack_arc", c, "A clearer but still small arc on a sweep attack.", EVENT_BLOCKED);
        plan(r, "armor_hit_spark", c, "A metal spark when a hit lands on armour.", EVENT_BLOCKED);
        plan(r, "fire_aspect_embers", c, "A short ember burst on a Fire Aspect hit.", EVENT_BLOCKED);
        plan(r, "clean_starburst_crit", c, "A cleaner starburst shape for critical hits.", EVENT_BLOCKED);
    }

    // endregion

    // region Block — remaining

    private static void registerBlock(FeatureRegistry r) {
        FeatureCategory c = FeatureCategory.BLOCK;
        plan(r, "placement_puff", c, "A dust puff when a block is placed.", EVENT_BLOCKED);
        plan(r, "break_debris_burst", c, "A brief debris burst alongside the vanilla break particles.", EVENT_BLOCKED);
        plan(r, "falling_block_dust", c, "Dust trailing falling sand and gravel.", EVENT_BLOCKED);
        plan(r, "door_handle_dust", c, "Tiny dust around the handle when a door opens.", EVENT_BLOCKED);
        plan(r, "chest_open_sparkle", c, "A short sparkle when a chest opens.", EVENT_BLOCKED);
        plan(r, "crafting_table_particles", c, "Small particles while using a crafting table.", EVENT_BLOCKED);
        plan(r, "furnace_heat_shimmer", c, "Heat distortion above a lit furnace.", SCREEN_BLOCKED);
        plan(r, "anvil_sparks", c, "Metal sparks when an anvil is used.", EVENT_BLOCKED);
        plan(r, "enchanting_runes", c, "Rune particles around an enchanting table.", EVENT_BLOCKED);
        // beacon_stream and campfire_smoke_variation are the only block entries registered without
        // a reason note.
        plan(r, "beacon_stream", c, "A faint particle stream rising from a beacon.");
        plan(r, "note_block_rings", c, "A coloured ring matching the note played.", EVENT_BLOCKED);
        plan(r, "jukebox_particles", c, "Particles reacting to the music playing.", EVENT_BLOCKED);
        plan(r, "campfire_smoke_variation", c, "More natural variation in campfire smoke.");
    }

    // endregion

    // region Camera — remaining

    private static void registerCamera(FeatureRegistry r) {
        // Every camera entry except explosion_shake needs a screen overlay; explosion_shake waits
        // on event detection instead.
        FeatureCategory c = FeatureCategory.CAMERA;
        plan(r, "explosion_shake", c, "Screen shake from nearby explosions.", EVENT_BLOCKED);
        plan(r, "crit_hit_flash", c, "A one- or two-frame flash on a critical hit.", SCREEN_BLOCKED);
        plan(r, "nether_portal_edge", c, "A purple distortion at the screen edge near a portal.", SCREEN_BLOCKED);
        plan(r, "powder_snow_vignette", c, "A vignette while in powder snow.", SCREEN_BLOCKED);
        plan(r, "underwater_distortion", c, "Gentle screen distortion underwater.", SCREEN_BLOCKED);
        plan(r, "lava_heat_haze", c, "Heat haze near lava.", SCREEN_BLOCKED);
        plan(r, "lightning_flash", c, "A brief brightness flash on a nearby lightning strike.", SCREEN_BLOCKED);
        plan(r, "potion_vignette", c, "A faint vignette tinted to the potion you drank.", SCREEN_BLOCKED);
        plan(r, "low_health_pulse", c, "A subtler low-health vignette than vanilla's.", SCREEN_BLOCKED);
        plan(r, "elytra_edge_streaks", c, "Edge streaks at high elytra speed.", SCREEN_BLOCKED);
    }

    // endregion

    // region Ambient — remaining

    private static void registerAmbient(FeatureRegistry r) {
        FeatureCategory c = FeatureCategory.AMBIENT;
        plan(r, "compass_needle_motion", c, "Extra needle movement on the compass.", GEOMETRY_BLOCKED);
        plan(r, "clock_ticking", c, "A subtle ticking animation on the clock.", GEOMETRY_BLOCKED);
        plan(r, "potion_liquid_motion", c, "Liquid moving inside a held potion bottle.", GEOMETRY_BLOCKED);
    }

    // endregion

    // region Awareness — remaining

    private static void registerAwareness(FeatureRegistry r) {
        // A single placeholder, noted as needing a screen overlay.
        FeatureCategory c = FeatureCategory.AWARENESS;
        plan(r, "end_portal_distortion", c, "Distortion when looking into an end portal.", SCREEN_BLOCKED);
    }

    // endregion

    // region QoL

    private static void registerQol(FeatureRegistry r) {
        // Every QoL entry uses HUD_BLOCKED as its note.
        FeatureCategory c = FeatureCategory.QOL;
        plan(r, "item_pickup_preview", c, "Briefly show the icon and count of an item you just picked up.", HUD_BLOCKED);
        plan(r, "projectile_indicator", c, "Predicted landing point for arrows and tridents.", HUD_BLOCKED);
        plan(r, "container_preview", c, "Preview chest and shulker contents before opening.", HUD_BLOCKED);
        plan(r, "crafting_helper", c, "Show how much of each ingredient you have in the recipe screen.", HUD_BLOCKED);
        plan(r, "fuel_time_tooltip", c, "Show burn time in seconds in fuel tooltips.", HUD_BLOCKED);
        plan(r, "effect_timer_readability", c, "More readable potion effect durations.", HUD_BLOCKED);
        plan(r, "ping_indicator", c, "A three-or-four level ping icon instead of a number.", HUD_BLOCKED);
    }

    // endregion

    private static void plan(FeatureRegistry r, String id, FeatureCategory category, String description) {
        // Uses the PlannedFeature constructor that supplies an empty note, so entries made here
        // never carry a null note.
        r.register(new PlannedFeature(id, category, description));
    }

    /** Registers a planned feature carrying the reason it is not implemented yet. */
    private static void plan(FeatureRegistry r, String id, FeatureCategory category,
                             String description, String note) {
        // The note is stored exactly as given; nothing here checks that it is one of the four
        // constants.
        r.register(new PlannedFeature(id, category, description, note));
    }
}

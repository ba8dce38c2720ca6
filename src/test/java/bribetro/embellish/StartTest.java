/*
 * Starts the game through its entrypoint and checks what that start reports and writes. It checks
 * the settings file under config/embellish.properties: header order, per-key comments and
 * defaults, and the planned-feature notes. The edit tests rewrite that file between starts, since
 * settings are read only when the game starts. They then check that out-of-range values are
 * clamped and unreadable ones keep their default.
 */
package bribetro.embellish;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 1 and 2: the start through fabric.mod.json's entrypoint, and the settings file. */
class StartTest {

    /**
     * Forty feature ids in the order the start registers them; the file's "# [id]" headers must
     * match this list exactly.
     */
    private static final List<String> CATALOG = List.of("dynamic_footsteps", "footprints", "movement_particles",
            "water_splash", "impact_system", "hand_pose", "hand_sway", "body_motion", "item_switch_dip",
            "block_break_anticipation", "bow_secondary_motion", "shield_raise_easing", "sword_swing", "swim_stroke",
            "elytra_lean", "shield_block_radial", "damage_direction_particles", "totem_radial_burst",
            "mob_hit_particles", "damage_numbers", "block_info", "mob_look_indicator", "death_coordinates",
            "last_death_compass", "durability_indicator", "block_break_timer", "xp_gain_popup", "fps_spike_graph",
            "memory_warning", "trident_trail", "firework_trail", "arrow_impact_dust", "projectile_air_streak",
            "sprint_fov_easing", "landing_camera_bob", "held_torch_smoke", "water_bucket_drips", "cold_item_flakes",
            "powder_snow_hint", "magma_block_hint");

    @TempDir
    Path dir;

    @Test
    void startRegistersTheCatalogInOrderAndReportsTheCounts() throws Exception {
        Game game = Game.start(dir);
        // game.started holds the output of the start.
        assertTrue(game.started.contains("[Embellish] 40 feature(s) active, 53 planned"), game.started);

        String settings = Files.readString(dir.resolve("config/embellish.properties"));
        // Each section header is "# [id]" with a word-character id, so the headers list the
        // features in file order.
        Matcher headers = Pattern.compile("# \\[(\\w+)]").matcher(settings);
        List<String> order = headers.results().map(r -> r.group(1)).toList();
        assertEquals(CATALOG, order);
        // Planned features come after "# Planned" as "# id: note" comment lines, 53 of them.
        String plannedPart = settings.substring(settings.indexOf("# Planned"));
        List<String> planned = Pattern.compile("# (\\w+): ").matcher(plannedPart).results().map(r -> r.group(1)).toList();
        assertEquals(53, planned.size());
        assertEquals(List.of("item_pickup_bounce", "ping_indicator"), List.of(planned.get(0), planned.get(52)));
    }

    @Test
    void settingsFileHoldsEveryKeyWithItsDefaultAndCommentAndThePlannedFeatures() throws Exception {
        Game.start(dir);
        String settings = Files.readString(dir.resolve("config/embellish.properties"));

        // Each key sits directly under a comment giving its meaning, range and default.
        assertTrue(settings.contains("# Distance below the crosshair, in pixels. (-40 to 60; default 12)\n"
                + "block_break_timer.offset_y=12\n"));
        assertTrue(settings.contains("block_break_timer.enabled=false\n"));
        assertTrue(settings.contains("hand_pose.blade.yaw=8.0\n"));
        // Planned features are comments, with their roadmap note where they have one.
        assertTrue(settings.contains("# hotbar_slide: The hotbar highlight slides between slots instead of snapping. "
                + "Needs the 26.2 HUD draw hook"));
        assertTrue(settings.contains("# sand_run_trail: A dedicated sand trail while sprinting over sand.\n"));
        // A planned feature has no enabled key, only its comment.
        assertFalse(settings.contains("hotbar_slide.enabled"));
    }

    @Test
    void editedSettingsApplyAtTheNextStartClampedOrKeptAtTheirDefault() throws Exception {
        // A block half broken, one tick, then a dump of what the HUD drew.
        String[] breaking = {"held breakProgress=0.5", "tick", "hud"};
        Game.start(dir);
        Path file = dir.resolve("config/embellish.properties");
        String written = Files.readString(file);
        // The second start reads the file the first start wrote; the timer is off there, so
        // nothing is drawn.
        assertTrue(Game.start(dir).play(breaking).contains("hud: nothing drawn"));

        Files.writeString(file, written.replace("block_break_timer.enabled=false", "block_break_timer.enabled=true")
                .replace("block_break_timer.offset_y=12", "block_break_timer.offset_y=30"));
        // The bar's y is the centre, 135, plus the offset: 135 + 30 = 165.
        assertTrue(Game.start(dir).play(breaking).contains("hud fill 220,165 40x4"), "centre 135 + 30");

        Files.writeString(file, "block_break_timer.enabled=true\nblock_break_timer.offset_y=500\n");
        // 500 is clamped to the top of the range, 60, so the bar lands at 135 + 60 = 195.
        assertTrue(Game.start(dir).play(breaking).contains("hud fill 220,195 40x4"), "clamped to 60");

        // "yes please" is not a boolean, so enabled keeps its default of false.
        Files.writeString(file, "block_break_timer.enabled=yes please\nblock_break_timer.offset_y=abc\n");
        assertTrue(Game.start(dir).play(breaking).contains("hud: nothing drawn"), "garbage keeps enabled=false");
        // "TRUE" reads as true whatever its case, and "abc" leaves the offset at 12, giving 135 +
        // 12 = 147.
        Files.writeString(file, "block_break_timer.enabled=TRUE\nblock_break_timer.offset_y=abc\n");
        assertTrue(Game.start(dir).play(breaking).contains("hud fill 220,147 40x4"), "garbage keeps 12");
    }

    @Test
    void aFeatureSwitchedOffGetsNothing() throws Exception {
        // Entity 1 is seen on one tick, then shows health 14 while hurt; the -6 is the drop to 14
        // from its first-tick health.
        String[] hit = {"entity 1", "tick", "entity 1 health=14 hurtTime=10", "tick"};
        assertTrue(Game.start(dir).play(hit).contains("text \"-6\""));
        // With damage numbers switched off, no text is drawn at all.
        assertFalse(Game.start(dir, "damage_numbers.enabled=false").play(hit).contains("text "));
    }
}

/*
 * Switches on one readout per test through the settings file and checks the printed HUD, world
 * text or camera line, where the camera line's index 0 is the landing dip, 2 the shake and 3 the
 * field of view. Several tests step through ticks or frames one at a time to pin the exact point a
 * readout appears or disappears.
 */
package bribetro.embellish;

import static bribetro.embellish.Game.numbers;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 23, 24, 26 to 31, 33 and 34: the readouts switched on in the settings file, and the camera. */
class HudJobsTest {

    @TempDir
    Path dir;

    @Test
    void theBlockUnderTheCrosshairGetsALabel() throws Exception {
        Game game = Game.start(dir, "block_info.enabled=true");
        String near = game.play("look blockId=minecraft:iron_ore blockCenter=2.5,64.5,0.5 distance=3", "tick");
        // The label floats 0.75 above the block centre: 64.5 becomes 65.25 while x and z stay as
        // given.
        assertTrue(near.contains("text \"Iron Ore\" at 2.50,65.25,0.50"), near);
        assertFalse(game.play("look blockId=minecraft:stone distance=20", "tick 8").contains("text"), "too far");
    }

    @Test
    void theMobUnderTheCrosshairGetsItsNameAndHealth() throws Exception {
        Game game = Game.start(dir, "mob_look_indicator.enabled=true", "damage_numbers.enabled=false");
        // Health 7.5 prints as 8, and two spaces separate the name from health over maximum
        // health.
        assertTrue(game.play("entity 3 typeId=minecraft:cave_spider health=7.5 maxHealth=12", "lookat 3", "tick")
                .contains("text \"Cave Spider  8/12\""));
    }

    @Test
    void afterADeathTheCompassPointsBackWithTheDistance() throws Exception {
        Game game = Game.start(dir, "last_death_compass.enabled=true");
        // Before any death there is no point to aim at, so the HUD draws nothing.
        assertTrue(game.play("tick", "hud").contains("nothing drawn"));
        game.play("player health=0", "tick", "player health=20 position=0.5,64,100.5", "tick");
        assertTrue(game.play("hud").contains("hud text \"100m behind\""), "facing +Z, away from it");
        // Turning to yaw 180 faces the death point, and the same distance is shown without behind.
        assertTrue(game.play("player yaw=180", "tick", "hud").contains("hud text \"100m\""));
    }

    @Test
    void aWornToolShowsItsDurabilityAndFlashesBelowTheWarning() throws Exception {
        Game game = Game.start(dir, "durability_indicator.enabled=true");
        String worn = game.play("held durabilityLeft=100 durabilityMax=250", "tick", "hud");
        assertTrue(worn.contains("hud fill 200,210 80x6 #90000000") && worn.contains("\"100 / 250\""), worn);
        // Two outputs five ticks apart are joined so that both flash colours can be found
        // whichever phase the first sample lands on.
        String low = game.play("held durabilityLeft=20", "tick", "hud") + game.play("tick 5", "hud");
        assertTrue(low.contains("#FFFF4040") && low.contains("#FF802020"), low);
    }

    @Test
    void breakingABlockShowsABarAndAPercentage() throws Exception {
        Game game = Game.start(dir, "block_break_timer.enabled=true");
        String out = game.play("held breakProgress=0.426", "tick", "hud");
        // 0.426 prints as 42%, so the percentage is cut down rather than rounded to 43.
        assertTrue(out.contains("hud fill 220,147 17x4 #FFE0E0E0") && out.contains("hud text \"42%\""), out);
    }

    @Test
    void gainedExperienceShowsMerged() throws Exception {
        Game game = Game.start(dir, "xp_gain_popup.enabled=true");
        game.play("player totalExperience=50", "tick");
        // Experience starts at 50, so gains of 3 and 7 on consecutive ticks must merge into one
        // +10 popup, and six ticks later the HUD is empty again.
        String out = game.play("player totalExperience=53", "tick", "player totalExperience=60", "tick", "hud",
                "tick 6", "hud");
        assertTrue(out.contains("nothing drawn") && out.contains("hud text \"+10 XP\""), out);
        assertEquals(1, out.lines().filter(l -> l.contains("XP\"")).count(), out);
    }

    @Test
    void aLongFrameBringsUpTheGraphFor90Frames() throws Exception {
        Game game = Game.start(dir, "fps_spike_graph.enabled=true");
        // Ninety short frames draw nothing; a single 3-tick frame then shows as 150 ms, at 50 ms
        // per tick.
        assertTrue(game.play("tick", "frame 90 dt=0.3", "hud").contains("nothing drawn"));
        assertTrue(game.play("frame dt=3", "hud").contains("hud text \"150 ms\""));
        assertFalse(game.play("frame 89 dt=0.3", "hud").contains("nothing drawn"));
        // Counting the spike frame, the graph shows for 90 frames: it is still up after 89 more
        // and gone on the next.
        assertTrue(game.play("frame dt=0.3", "hud").contains("nothing drawn"));
    }

    @Test
    void heapHeldHighShowsTheWarning() throws Exception {
        Game game = Game.start(dir, "memory_warning.enabled=true", "memory_warning.warn_above=0.5");
        List<byte[]> ballast = new ArrayList<>();
        // Allocates 1 MiB arrays until used heap reaches 60% of the maximum, above the 0.5
        // threshold set for this test; the list keeps them reachable until cleared.
        while (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()
                < Runtime.getRuntime().maxMemory() * 0.6) {
            ballast.add(new byte[1 << 20]);
        }
        assertTrue(game.play("tick 79", "hud").contains("nothing drawn"));
        // The warning waits for heap held high over 80 ticks: after 79 nothing shows, and the 80th
        // tick brings it up.
        assertTrue(game.play("tick", "hud").contains("hud text \"Memory "), "after 80 ticks held high");
        ballast.clear();
    }

    @Test
    void theSprintFovChangeEasesOverFrames() throws Exception {
        Game game = Game.start(dir);
        game.play("tick");
        double first = numbers(game.play("player sprinting=true", "tick", "camera"), "camera")[3];
        // One tick after sprinting starts, the field of view must lie between 70 and 78, and 40
        // ticks later it must reach 80.5.
        assertTrue(first > 70.0 && first < 78.0, "eased, not snapped: " + first);
        assertEquals(80.5, numbers(game.play("tick 40", "camera"), "camera")[3], 0.01);
    }

    @Test
    void aLandingDipsTheCameraAndItSettles() throws Exception {
        Game game = Game.start(dir);
        game.play("player onGround=false velocity=0,-0.5,0", "tick 12");
        double[] landed = numbers(game.play("player onGround=true velocity=0,0,0", "tick", "camera"), "camera");
        assertTrue(landed[0] > 0.3 && landed[2] == 0.0, "a dip without shake: " + landed[0]);
        assertEquals(0.0, numbers(game.play("tick 40", "camera"), "camera")[0], 0.01);
    }
}

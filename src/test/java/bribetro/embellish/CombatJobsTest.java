package bribetro.embellish;

import static bribetro.embellish.Game.numbers;
import static bribetro.embellish.Game.particles;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 18 to 22 and 25: hits taken, hits landed, totems, damage numbers and the death report. */
class CombatJobsTest {

    @TempDir
    Path dir;

    @Test
    void aHitOnARaisedShieldSparksRecoilsAndShakes() throws Exception {
        Game game = Game.start(dir, Game.handsOnly("shield_block_radial"));
        // The shield is raised and held for a tick before the hit, so the hit lands on a shield
        // already up.
        game.play("held blocking=true", "tick", "hand main itemId=minecraft:shield");
        String hit = game.play("player hurtTime=10 hurtDirection=1,0,0 health=16", "tick", "camera", "hand main");
        assertEquals(14, particles(hit, "minecraft:electric_spark"), hit);
        assertEquals(8, particles(hit, "minecraft:crit"), "the ring alone: an unblocked-hit burst would add crits");
        // Index 2 of the camera line is the shake, which HudJobsTest expects to stay zero on a
        // plain landing; index 2 of a hand line is its z move.
        assertTrue(numbers(hit, "camera")[2] > 0.0);
        assertTrue(numbers(hit, "hand main")[2] > 0.0, "the shield bats back");
    }

    @Test
    void anUnblockedHitThrowsCrits() throws Exception {
        Game game = Game.start(dir);
        assertEquals(0, particles(game.play("tick 3"), "minecraft:crit"));
        String hit = game.play("player hurtTime=10 hurtDirection=0,0,1 health=12", "tick");
        assertEquals(16, particles(hit, "minecraft:crit"), "8 taken asks for 18, held to 16");
    }

    @Test
    void aTotemThatFiresBurstsAndShakes() throws Exception {
        Game game = Game.start(dir);
        game.play("held offHandId=minecraft:totem_of_undying", "player health=2", "tick 2");
        // Emptying the off hand while health rises from 2 to 4 with a fresh hurt time is the
        // pattern this test uses for a totem firing.
        String fired = game.play("held offHandId=", "player health=4 hurtTime=10", "tick", "camera");
        assertEquals(28, particles(fired, "minecraft:end_rod"), fired);
        assertEquals(20, particles(fired, "minecraft:firework"), fired);
        assertTrue(numbers(fired, "camera")[2] > 0.3, fired);
    }

    @Test
    void aHitMobThrowsCritsAndABigHitSparks() throws Exception {
        Game game = Game.start(dir, "damage_numbers.enabled=false");
        // Entity 7 is placed and ticked first so its health is known before the hits; the big hit
        // drops it 8, from 17 to 9.
        game.play("entity 7 position=4,64,0", "tick");
        String small = game.play("entity 7 health=17 hurtTime=10", "tick");
        assertTrue(particles(small, "minecraft:crit") > 0, small);
        assertEquals(0, particles(small, "minecraft:enchanted_hit"));
        game.play("tick 5");
        String big = game.play("entity 7 health=9 hurtTime=10", "tick");
        assertTrue(particles(big, "minecraft:enchanted_hit") > 0, big);
    }

    @Test
    void damageAndHealingFloatAsNumbers() throws Exception {
        Game game = Game.start(dir);
        game.play("entity 1 position=3,64,0", "tick");
        assertTrue(game.play("entity 1 health=14 hurtTime=10", "tick").contains("text \"-6\" at "));
        String self = game.play("player health=15 hurtTime=10", "tick");
        assertTrue(self.contains("text \"-5\""), self);
        String healed = game.play("player health=18", "tick");
        // A rise from 15 to 18 prints as +3, in the ARGB colour #FF66DD66.
        assertTrue(healed.contains("text \"+3\"") && healed.contains("colour #FF66DD66"), healed);
    }

    @Test
    void dyingPrintsWhereInChat() throws Exception {
        Game game = Game.start(dir);
        game.play("player position=120.4,70,-33.6", "tick");
        // The coordinates are rounded to whole blocks: 120.4 gives 120 and -33.6 gives -34.
        assertTrue(game.play("player health=0", "tick").contains("chat: Died at 120, 70, -34 in the Overworld"));
        assertFalse(game.play("tick 3").contains("chat:"), "said once");
        // Health is restored in the Nether before the second death, so the report names the
        // dimension the player is in at that time.
        game.play("dimension minecraft:the_nether", "player health=20", "tick");
        assertTrue(game.play("player health=0", "tick").contains("in the Nether"));
    }
}

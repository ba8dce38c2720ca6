/*
 * Checks that a world entered with the player hurt, experience already held, a slot already
 * picked, a hurt mob and an arrow nearby draws nothing for any of it over the first ticks.
 */
package bribetro.embellish;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** State the game already holds on the first tick is a baseline, not a change to react to. */
class BaselinesTest {

    @TempDir
    Path dir;

    @Test
    void nothingFiresOnTheFirstTickFromStateAlreadyThere() throws Exception {
        // Of the hand animations only item_switch_dip is on, so any hand movement here could only
        // come from the slot already selected.
        List<String> settings = new ArrayList<>(List.of(Game.handsOnly("item_switch_dip")));
        settings.add("xp_gain_popup.enabled=true");
        Game game = Game.start(dir, settings.toArray(new String[0]));
        String first = game.play(
                "player hurtTime=10 health=6 totalExperience=90 hurtDirection=1,0,0",
                "held selectedSlot=5 mainHandId=minecraft:stick",
                "entity 1 health=4 hurtTime=10",
                "entity 2 typeId=minecraft:arrow living=false projectile=true position=20,64,0",
                "tick", "tick 6", "hud", "hand main");
        assertFalse(first.contains("particles") || first.contains("text "), first);
        assertTrue(first.contains("nothing drawn"), "no experience popup");
        // The text between move and turn on the hand line is the hand's offset, which stays zero
        // because slot 5 was held from the start.
        assertEquals("0.0000,0.0000,0.0000", first.substring(first.indexOf("move ") + 5, first.indexOf(" turn")));
    }
}

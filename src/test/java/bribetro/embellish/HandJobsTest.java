/*
 * Checks each hand animation alone by reading the main hand line after scripted ticks and frames,
 * comparing chosen indices of its ten numbers against VANILLA or against earlier samples. Tests
 * that need several clean scenarios start new games in subdirectories of the temporary directory.
 */
package bribetro.embellish;

import static bribetro.embellish.Game.handsOnly;
import static bribetro.embellish.Game.numbers;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Jobs 8 to 17: hand and camera animations, each with the other hand animations switched off. A
 * hand line reads move x,y,z, turn pitch,yaw,roll, item x,y,z and scale.
 */
class HandJobsTest {

    /**
     * Zero move, turn and item offsets with scale 1: the hand as the game draws it untouched.
     */
    private static final double[] VANILLA = {0, 0, 0, 0, 0, 0, 0, 0, 0, 1};

    @TempDir
    Path dir;

    /**
     * Plays the setup lines, then asks for the main hand line on its own so only that line's
     * numbers come back.
     */
    private double[] hand(Game game, String... lines) throws Exception {
        game.play(lines);
        return numbers(game.play("hand main"), "hand main");
    }

    @Test
    void eachItemFamilyHasItsGripAndAnEmptyHandStaysVanilla() throws Exception {
        Game game = Game.start(dir, handsOnly("hand_pose"));
        game.play("tick");
        // Indices 3 to 5 are pitch, yaw and roll, so a sword only tilts the hand, while stone also
        // moves the item and scales it to 0.8.
        assertArrayEquals(new double[] {0, 0, 0, -3, 8, -6, 0, 0, 0, 1},
                hand(game, "hand main itemId=minecraft:iron_sword"));
        assertArrayEquals(new double[] {0, 0, 0, -2, -14, 3, 0, 0.085, -0.03, 0.8},
                hand(game, "hand main itemId=minecraft:stone"));
        assertArrayEquals(new double[] {0, 0, 0, -12, 0, 10, 0, 0, 0, 1}, hand(game, "hand main itemId=minecraft:torch"));
        assertArrayEquals(VANILLA, hand(game, "hand main itemId="));
    }

    @Test
    void theHandTrailsTurnsRollsIntoStrafesPunchesOnLandingAndBobs() throws Exception {
        // handsOnly gives one line per entry of HAND_FEATURES and index 1 is hand_sway, so this
        // adds hand_sway.enabled=true; with drift and bob at zero, what remains is the response to
        // turns, strafes and landings.
        String[] quiet = {"hand_sway.idle_drift=0", "hand_sway.walk_bob=0", handsOnly("hand_sway")[1]};
        Game game = Game.start(dir, quiet);
        game.play("tick");
        assertTrue(hand(game, "frame 20 dt=0.25 yaw=60")[4] < -1.0, "a turn right swings the hand left");
        // Each scenario gets a fresh game and settings file in its own subdirectory, so no sway
        // from the earlier turn carries over.
        game = Game.start(dir.resolve("b"), quiet);
        game.play("tick");
        assertTrue(hand(game, "frame 20 dt=0.25 yaw=-60")[4] > 1.0);

        game = Game.start(dir.resolve("c"), quiet);
        assertTrue(hand(game, "player velocity=-0.2,0,0", "tick 10")[5] > 3.0, "strafing right rolls the wrist");

        game = Game.start(dir.resolve("d"), quiet);
        double[] falling = hand(game, "player onGround=false velocity=0,-0.9,0", "tick 15");
        // Index 1 is the vertical move and index 2 the depth; landing on stone after falling must
        // drop the hand more than 0.03 below where it was while falling.
        double[] landed = hand(game, "player onGround=true velocity=0,0,0 standingOnBlockId=minecraft:stone", "tick");
        assertTrue(landed[1] < falling[1] - 0.03 && landed[2] < -0.003, "landing drives the hand down");

        // Walk bob is left at its default here, so the hand stays vanilla while standing but
        // differs between two samples three ticks apart once walking.
        game = Game.start(dir.resolve("e"), "hand_sway.idle_drift=0", handsOnly("hand_sway")[1]);
        assertArrayEquals(VANILLA, hand(game, "tick 5"), 1e-4);
        double[] a = hand(game, "player velocity=0,0,0.2", "tick 3");
        double[] b = hand(game, "tick 3");
        assertNotEquals(a[1], b[1], "walking bobs the hand");
    }

    @Test
    void sneakingAndSprintingEaseTheHandsIntoTheirPosture() throws Exception {
        Game game = Game.start(dir, handsOnly("body_motion"));
        double[] crouched = hand(game, "player sneaking=true", "tick 20");
        assertEquals(-0.06, crouched[1], 0.002);
        double[] rising = hand(game, "player sneaking=false", "tick");
        // One tick after standing up the hand must sit between -0.02 and -0.059, partway from the
        // crouched -0.06 back to zero.
        assertTrue(rising[1] < -0.02 && rising[1] > -0.059, "eases back rather than snapping: " + rising[1]);
        assertArrayEquals(VANILLA, hand(game, "tick 40"), 1e-4);
        assertEquals(-0.05, hand(game, "player sprinting=true", "tick 20")[2], 0.002);
    }

    @Test
    void aSlotChangeDipsTheHandAndItSpringsBack() throws Exception {
        Game game = Game.start(dir, handsOnly("item_switch_dip"));
        assertArrayEquals(VANILLA, hand(game, "tick 3"));
        // Changing the selected slot after the starting ticks drops the hand's vertical move below
        // -0.01 on the next tick.
        assertTrue(hand(game, "held selectedSlot=4", "tick")[1] < -0.01);
        assertArrayEquals(VANILLA, hand(game, "tick 60"), 1e-4);
    }

    @Test
    void aBlockNearlyBrokenTremblesTheHand() throws Exception {
        Game game = Game.start(dir, handsOnly("block_break_anticipation"));
        // Break progress of 0.55 leaves the hand untouched while 0.95 tilts its pitch, so the
        // tremble begins somewhere between them.
        assertArrayEquals(VANILLA, hand(game, "held breakProgress=0.55", "tick 3"));
        assertNotEquals(0.0, hand(game, "held breakProgress=0.95", "tick")[3]);
    }

    @Test
    void drawingABowPullsBackAndALongDrawSways() throws Exception {
        Game game = Game.start(dir, handsOnly("bow_secondary_motion"));
        game.play("tick 3", "hand main itemId=minecraft:bow");
        double[] drawn = hand(game, "held usingItem=true useTicks=10", "tick");
        assertTrue(drawn[2] > 0.0 && drawn[3] < 0.0, "pulled back");
        assertEquals(0.0, drawn[4], "no sway before full draw");
        assertNotEquals(0.0, hand(game, "held useTicks=70", "tick")[4]);
    }

    @Test
    void raisingAShieldEasesIntoThePose() throws Exception {
        Game game = Game.start(dir, handsOnly("shield_raise_easing"));
        game.play("tick", "hand main itemId=minecraft:shield");
        double[] first = hand(game, "held blocking=true", "tick");
        double[] second = hand(game, "tick");
        assertTrue(first[1] < second[1] && second[1] < 0.0, "the lag shrinks as the shield rises");
        assertArrayEquals(VANILLA, hand(game, "tick 40"), 1e-4);
    }

    @Test
    void aSwordSwingWindsUpThenFollowsThrough() throws Exception {
        Game game = Game.start(dir, handsOnly("sword_swing"));
        game.play("tick");
        assertArrayEquals(VANILLA, hand(game, "hand main itemId=minecraft:iron_sword"));
        assertTrue(hand(game, "hand main swingProgress=0.15")[3] < 0.0, "wind-up pulls back");
        // Samples just either side of swing progress 0.22 must match within 0.5 per number, so no
        // jump appears where the wind-up gives way to the strike.
        assertArrayEquals(hand(game, "hand main swingProgress=0.219"), hand(game, "hand main swingProgress=0.221"),
                0.5, "the strike starts from the wind-up");
        assertTrue(hand(game, "hand main swingProgress=0.6")[3] > 0.0, "the strike follows through");
    }

    @Test
    void movingUnderwaterStrokesTheHands() throws Exception {
        Game game = Game.start(dir, handsOnly("swim_stroke"));
        double[] one = hand(game, "player underwater=true onGround=false velocity=0.2,0,0", "tick 3");
        double[] two = hand(game, "tick 2");
        assertNotEquals(one[3], two[3]);
        double[] off = numbers(game.play("hand off"), "hand off");
        // The off hand is read after the same ticks with nothing played in between, so both yaws
        // come from the same moment.
        assertEquals(-two[4], off[4], 1e-9, "the arms stroke opposed");
    }

    @Test
    void glidingSweepsTheHandsBackAndBanksTheCameraIntoTurns() throws Exception {
        Game game = Game.start(dir, handsOnly("elytra_lean"));
        double[] glide = hand(game, "player onGround=false elytraFlying=true velocity=1.2,0,0", "tick 3");
        assertTrue(glide[2] < 0.0 && glide[3] < 0.0, "swept back");
        assertEquals(0.0, numbers(game.play("camera"), "camera")[1], 1e-9, "straight flight stays level");
        // Ten ticks, each adding 6 degrees of yaw, make a steady turn from 6 to 60.
        for (int yaw = 6; yaw <= 60; yaw += 6) {
            game.play("player yaw=" + yaw, "tick");
        }
        assertTrue(numbers(game.play("camera"), "camera")[1] > 1.0, "a turn banks the view");
    }
}

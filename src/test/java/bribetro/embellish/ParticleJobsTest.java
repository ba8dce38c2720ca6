/*
 * Drives a simulated game through scripted text commands and counts the particles each feature
 * logs. Each test keeps one game, so player, entity and block state carries from one play call to
 * the next. Earlier commands, such as a fall velocity, set up what a later command observes.
 * Game.particles reads a particle type's count out of the returned log. Settings passed to
 * Game.start switch off features whose particles would mix into a count.
 */
package bribetro.embellish;

import static bribetro.embellish.Game.particles;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 3 to 7, 32, 35 and 36: the features that throw particles or lay decals. */
class ParticleJobsTest {

    /**
     * Each test gets a fresh game directory, so settings written by one test never reach another.
     */
    @TempDir
    Path dir;

    @Test
    void footstepsFollowTheSurfaceAndTheGait() throws Exception {
        Game game = Game.start(dir);
        // The player stands still on snow, and 20 ticks with no motion give no footstep
        // snowflakes.
        String still = game.play("player standingOnBlockId=minecraft:snow_block", "tick 20");
        assertEquals(0, particles(still, "minecraft:snowflake"));

        // 19 ticks of 0.2 blocks is four walking strides of 0.92, each a burst.
        String walk = game.play("player velocity=0.2,0,0", "tick 20");
        // Each burst logs one "particles: " line, so counting those lines counts bursts; passing
        // the whole log prints it on failure.
        assertEquals(4, walk.lines().filter(l -> l.contains("particles: ")).count(), walk);
        int walked = particles(walk, "minecraft:snowflake");
        // Twelve over four bursts means about three snowflakes per stride.
        assertTrue(walked >= 12, walk);

        // The 0.2 velocity from the previous command still holds, so only the gait changes here.
        String sneak = game.play("player sneaking=true", "tick 20");
        assertTrue(particles(sneak, "minecraft:snowflake") < walked, sneak);

        // Sand throws block particles rather than snowflakes: the surface picks the particle.
        String sand = game.play("player sneaking=false standingOnBlockId=minecraft:sand", "tick 20");
        assertTrue(particles(sand, "minecraft:block") > 0, sand);

        String shallow = game.play("player inWater=true", "tick 20");
        assertTrue(particles(shallow, "minecraft:splash") >= 8, shallow);
    }

    @Test
    void footprintsStayOnSoftGroundOnly() throws Exception {
        Game game = Game.start(dir);
        for (String soft : new String[] {"snow_block", "sand", "mud"}) {
            // Walking at 0.2 on each soft block must lay a decal within 10 ticks; the block name
            // leads the failure message.
            String out = game.play("player velocity=0.2,0,0 standingOnBlockId=minecraft:" + soft, "tick 10");
            assertTrue(out.contains("decal at"), soft + out);
        }
        // Only the block changes here, and stone lays no decal even over 30 ticks.
        assertFalse(game.play("player standingOnBlockId=minecraft:stone", "tick 30").contains("decal"));
    }

    @Test
    void movementLeavesTrails() throws Exception {
        // Footsteps are off so that their particles don't count as trail particles.
        Game game = Game.start(dir, "dynamic_footsteps.enabled=false");
        assertTrue(particles(game.play("player sprinting=true velocity=0.3,0,0", "tick 10"), "minecraft:block") > 0);
        assertTrue(particles(game.play("player sprinting=false underwater=true", "tick 10"), "minecraft:bubble") > 0);
        // Underwater is cleared first so that bubbles stop and only the glide's cloud and gust
        // particles are tested.
        String glide = game.play("player underwater=false onGround=false elytraFlying=true velocity=1.5,0,0", "tick 10");
        assertTrue(particles(glide, "minecraft:cloud") > 0, glide);
        assertTrue(particles(glide, "minecraft:small_gust") > 0, glide);

        // With everything still and no lava placed, no smoke appears; the lava two blocks away
        // then gives smoke within 60 ticks.
        String calm = game.play("player onGround=true elytraFlying=false velocity=0,0,0 position=0.5,64,0.5", "tick 60");
        assertEquals(0, particles(calm, "minecraft:smoke"));
        assertTrue(particles(game.play("block 2 63 0 minecraft:lava", "tick 60"), "minecraft:smoke") > 0);

        // One tick in powder snow, then leaving it, sheds exactly 10 snowflakes on the tick after.
        game.play("player inPowderSnow=true", "tick");
        assertEquals(10, particles(game.play("player inPowderSnow=false", "tick"), "minecraft:snowflake"));
    }

    @Test
    void waterSplashesInByFallSpeedWakesAndDrips() throws Exception {
        Game game = Game.start(dir);
        // A slow fall of 0.1 per tick into water counts as a soft touch-down, with no splash.
        game.play("player onGround=false velocity=0,-0.1,0", "tick");
        assertEquals(0, particles(game.play("player inWater=true", "tick"), "minecraft:splash"), "a soft touch-down");

        // A fall of 1.2 per tick into water gives at least 20 splashes, bubbles and a positive
        // third camera number.
        game.play("player inWater=false velocity=0,-1.2,0", "tick");
        String hard = game.play("player inWater=true velocity=0,0,0", "tick", "camera");
        assertTrue(particles(hard, "minecraft:splash") >= 20, hard);
        assertTrue(particles(hard, "minecraft:bubble") > 0, hard);
        assertTrue(Game.numbers(hard, "camera")[2] > 0.0, "a hard entry shakes");

        assertTrue(particles(game.play("player velocity=0.2,0,0", "tick 5"), "minecraft:splash") > 0, "the wake");
        // Leaving water drips exactly 7 splash particles on that tick.
        assertEquals(7, particles(game.play("player inWater=false velocity=0,0,0", "tick"), "minecraft:splash"));
    }

    @Test
    void aLandingPostsAnImpactScaledToTheFall() throws Exception {
        Game game = Game.start(dir);
        // A fall of three ticks at 0.5 lands on stone with at most one dust particle and no shake.
        game.play("player onGround=false velocity=0,-0.5,0", "tick 3");
        String light = game.play("player onGround=true velocity=0,0,0 standingOnBlockId=minecraft:stone", "tick", "camera");
        assertTrue(particles(light, "minecraft:block") <= 1, light);
        assertEquals(0.0, Game.numbers(light, "camera")[2]);

        // Twenty ticks at 0.9 per tick make a heavy landing: at least 24 dust particles and shake.
        game.play("player onGround=false velocity=0,-0.9,0", "tick 20");
        String heavy = game.play("player onGround=true velocity=0,0,0", "tick", "camera");
        assertTrue(particles(heavy, "minecraft:block") >= 24, heavy);
        assertTrue(Game.numbers(heavy, "camera")[2] > 0.0, heavy);

        game.play("player onGround=false velocity=0,-0.9,0", "tick 20");
        // The same fall into water throws no block dust.
        assertEquals(0, particles(game.play("player onGround=true inWater=true", "tick"), "minecraft:block"));
    }

    @Test
    void projectilesLeaveTrailsDustAndStreaks() throws Exception {
        Game game = Game.start(dir);
        // A trident and a firework rocket fly as non-living projectiles, each with its own trail.
        String flight = game.play("entity 2 typeId=minecraft:trident living=false projectile=true position=10,64,0 "
                + "velocity=1.5,0,0", "entity 3 typeId=minecraft:firework_rocket living=false projectile=true "
                + "position=-10,64,0 velocity=0,1,0", "tick 5");
        assertTrue(particles(flight, "minecraft:bubble_pop") > 0, flight);
        assertTrue(particles(flight, "minecraft:firework") > 0, flight);

        // The earlier projectiles are removed so that their trails don't count; the arrow flies
        // two ticks and then stops.
        game.play("remove 2", "remove 3", "entity 4 typeId=minecraft:arrow living=false projectile=true "
                + "position=10,64,0 velocity=1,0,0", "tick 2");
        // An arrow stopping dead gives at least three poof particles.
        assertTrue(particles(game.play("entity 4 velocity=0,0,0", "tick"), "minecraft:poof") >= 3);

        // An arrow passing close by gives exactly 6 gust particles on the tick it enters the zone.
        String pass = game.play("entity 5 typeId=minecraft:arrow living=false projectile=true "
                + "position=2,65,0 velocity=0,0,1", "tick");
        assertEquals(6, particles(pass, "minecraft:small_gust"), pass);
        assertEquals(0, particles(game.play("tick"), "minecraft:small_gust"), "only on entering the zone");
    }

    @Test
    void heldItemsGiveOffParticlesNowAndThen() throws Exception {
        Game game = Game.start(dir);
        // Held-item particles come now and then, so each check runs 100 ticks.
        assertTrue(particles(game.play("held mainHandId=minecraft:torch", "tick 100"), "minecraft:smoke") > 0);
        // An empty value clears a hand, so the torch's smoke is gone before the bucket is checked.
        assertTrue(particles(game.play("held mainHandId= offHandId=minecraft:water_bucket", "tick 100"),
                "minecraft:splash") > 0);
        assertTrue(particles(game.play("held offHandId=minecraft:snowball", "tick 100"), "minecraft:snowflake") > 0);
        // With both hands empty, 100 ticks log no particles at all.
        assertFalse(game.play("held offHandId=", "tick 100").contains("particles"));
        // A fragment matches whole words only: "ice" is not in melon_slice, nor "torch" in torchflower_seeds.
        assertFalse(game.play("held mainHandId=minecraft:melon_slice offHandId=minecraft:torchflower_seeds",
                "tick 100").contains("particles"));
        // "blue_ice" holds the whole word "ice" and "soul_torch" the whole word "torch", so both
        // match.
        String words = game.play("held mainHandId=minecraft:blue_ice offHandId=minecraft:soul_torch", "tick 100");
        assertTrue(particles(words, "minecraft:snowflake") > 0 && particles(words, "minecraft:smoke") > 0, words);
    }

    @Test
    void hazardsNearbyShowAHint() throws Exception {
        // Movement particles are off, so the first 100 ticks show none and later particles come
        // only from the placed hazards.
        Game game = Game.start(dir, "movement_particles.enabled=false");
        assertFalse(game.play("tick 100").contains("particles"));
        assertTrue(particles(game.play("block 2 63 1 minecraft:powder_snow", "tick 100"), "minecraft:snowflake") > 0);
        assertTrue(particles(game.play("block -3 62 0 minecraft:magma_block", "tick 100"), "minecraft:smoke") > 0);
    }
}

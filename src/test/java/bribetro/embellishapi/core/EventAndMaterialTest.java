/*
 * Checks how the event bus delivers events, how a landing's magnitude maps to an impact tier, and
 * how block ids resolve to surface materials. Tiers are read through impact events built by one
 * helper, in which only the magnitude varies.
 */
package bribetro.embellishapi.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import bribetro.embellishapi.core.event.EventBus;
import bribetro.embellishapi.core.event.events.ImpactEvent;
import bribetro.embellishapi.core.material.Materials;
import bribetro.embellishapi.core.material.SurfaceMaterial;
import bribetro.embellishapi.core.math.Vec;

class EventAndMaterialTest {

    /**
     * A landing on stone going straight down.
     */
    private static ImpactEvent impact(double magnitude) {
        return new ImpactEvent(Vec.ZERO, new Vec(0, -1, 0), ImpactEvent.Source.LANDING, SurfaceMaterial.STONE, null,
                magnitude);
    }

    @Test
    void postDeliversByPriorityAndLaterListenersSeeACancellation() {
        // Delivery order: priority 10 before 1000, and equal priorities in subscription order. A
        // cancelled event still reaches later listeners, which see it as cancelled.
        EventBus bus = new EventBus();
        List<String> seen = new ArrayList<>();
        bus.subscribe(ImpactEvent.class, 1000, e -> seen.add("1000a cancelled=" + e.isCancelled()));
        bus.subscribe(ImpactEvent.class, 10, e -> {
            seen.add("10");
            e.cancel();
        });
        bus.subscribe(ImpactEvent.class, 1000, e -> seen.add("1000b"));
        // A listener for another event type never hears an ImpactEvent.
        bus.subscribe(String.class, 0, e -> seen.add("a string"));

        ImpactEvent event = impact(0.5);
        // post hands back the very event it delivered.
        assertSame(event, bus.post(event));
        assertEquals(List.of("10", "1000a cancelled=true", "1000b"), seen);
    }

    @Test
    void theTierFollowsTheMagnitudeInDeclaredOrder() {
        // Tiers rise with magnitude: 0.05 is MICRO, 0.12 LIGHT, 0.5 MEDIUM and 0.55 HEAVY, so a
        // boundary lies between 0.5 and 0.55.
        assertEquals(ImpactEvent.Tier.MICRO, impact(0.05).tier());
        assertEquals(ImpactEvent.Tier.LIGHT, impact(0.12).tier());
        assertEquals(ImpactEvent.Tier.MEDIUM, impact(0.5).tier());
        assertEquals(ImpactEvent.Tier.HEAVY, impact(0.55).tier());
        assertEquals(ImpactEvent.Tier.EXTREME, impact(1.0).tier());
    }

    @Test
    void blockIdsResolveToTheirSurfaceAndEverySurfaceHasAProfile() {
        Materials materials = new Materials();
        assertEquals(SurfaceMaterial.SNOW, materials.resolve("minecraft:snow_block"));
        assertEquals(SurfaceMaterial.POWDER_SNOW, materials.resolve("minecraft:powder_snow"));
        assertEquals(SurfaceMaterial.SOUL, materials.resolve("minecraft:soul_sand"));
        // red_sand is SAND but sandstone is STONE, so "sand" inside an id does not by itself make
        // it sand.
        assertEquals(SurfaceMaterial.SAND, materials.resolve("minecraft:red_sand"));
        assertEquals(SurfaceMaterial.STONE, materials.resolve("minecraft:sandstone"));
        assertEquals(SurfaceMaterial.STONE, materials.resolve("minecraft:deepslate_iron_ore"));
        assertEquals(SurfaceMaterial.GRASS, materials.resolve("minecraft:grass_block"));
        // Unknown ids and null both fall back to GENERIC.
        assertEquals(SurfaceMaterial.GENERIC, materials.resolve("somemod:mystery_block"));
        assertEquals(SurfaceMaterial.GENERIC, materials.resolve(null));
        // Every material, GENERIC included, has a profile.
        for (SurfaceMaterial material : SurfaceMaterial.values()) {
            assertNotNull(materials.profile(material), material.name());
        }
    }
}

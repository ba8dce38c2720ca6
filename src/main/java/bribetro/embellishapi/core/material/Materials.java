/*
 * Turns a block id into a surface material by substring search, and maps each surface material to
 * a fixed particle and impact profile. Both tables are static and filled once by the static block:
 * the fragment table keeps insertion order, and resolve walks it front to back so an earlier
 * fragment wins, while the profile table holds one entry for each of the fifteen materials.
 * Callers resolve a block id first, then pass the result to profile.
 */
package bribetro.embellishapi.core.material;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

import bribetro.embellishapi.core.effect.ParticleRef;

/** Resolves block ids to surfaces, and gives each surface its profile. */
public final class Materials {

    /**
     * Block path fragments in the order they are tried; the first one the id contains wins, so
     * {@code powder_snow} is matched before {@code snow} and {@code soul_sand} before {@code sand}.
     */
    private static final Map<String, SurfaceMaterial> FRAGMENTS = new LinkedHashMap<>();
    /**
     * Every SurfaceMaterial constant is given a profile below, so profile never returns null for a
     * non-null material.
     */
    private static final Map<SurfaceMaterial, MaterialProfile> PROFILES = new EnumMap<>(SurfaceMaterial.class);

    static {
        fragments(SurfaceMaterial.POWDER_SNOW, "powder_snow");
        fragments(SurfaceMaterial.SNOW, "snow");
        fragments(SurfaceMaterial.SOUL, "soul_sand", "soul_soil");
        // These STONE fragments sit ahead of the sand, mud and metal fragments they contain:
        // sandstone would otherwise hit sand, mud_bricks would hit mud, and minecraft:iron_ore
        // would hit iron; with _ore tried first, iron_ore resolves to STONE.
        fragments(SurfaceMaterial.STONE, "sandstone", "mud_bricks", "_ore");
        fragments(SurfaceMaterial.SAND, "sand");
        fragments(SurfaceMaterial.MUD, "mud");
        fragments(SurfaceMaterial.CLAY, "clay");
        fragments(SurfaceMaterial.GRAVEL, "gravel");
        fragments(SurfaceMaterial.GRASS, "grass_block", "moss_block", "moss_carpet", "mycelium", "podzol");
        fragments(SurfaceMaterial.DIRT, "dirt", "farmland");
        fragments(SurfaceMaterial.FOLIAGE, "leaves", "hay_block");
        fragments(SurfaceMaterial.NETHER, "netherrack", "nylium", "magma_block");
        fragments(SurfaceMaterial.METAL, "iron", "gold_block", "copper", "netherite_block", "anvil");
        fragments(SurfaceMaterial.WOOD, "planks", "_log", "_wood", "stem", "hyphae");
        // A second STONE call only appends fragments; placing these general ones last lets any id
        // that also holds an earlier fragment, such as copper or planks, resolve to that earlier
        // material.
        fragments(SurfaceMaterial.STONE, "stone", "deepslate", "andesite", "diorite", "granite", "brick",
                "basalt", "tuff", "calcite", "obsidian", "concrete", "terracotta");

        // Only the two snow profiles leave usesBlockDust false, so this particle is stored for the
        // others but not thrown.
        ParticleRef dust = ParticleRef.POOF;
        profile(SurfaceMaterial.SNOW, 4.0, 1.5, 0.14, 0.035, 0.04, false, ParticleRef.SNOWFLAKE, 0.75);
        profile(SurfaceMaterial.POWDER_SNOW, 5.0, 1.5, 0.16, 0.04, 0.05, false, ParticleRef.SNOWFLAKE, 0.6);
        profile(SurfaceMaterial.SAND, 4.0, 1.6, 0.14, 0.04, 0.03, true, dust, 0.85);
        profile(SurfaceMaterial.MUD, 3.0, 1.3, 0.10, 0.02, 0.02, true, dust, 0.6);
        profile(SurfaceMaterial.CLAY, 3.0, 1.3, 0.10, 0.02, 0.02, true, dust, 0.8);
        profile(SurfaceMaterial.DIRT, 3.0, 1.4, 0.12, 0.03, 0.03, true, dust, 0.9);
        profile(SurfaceMaterial.GRAVEL, 3.0, 1.5, 0.12, 0.04, 0.03, true, dust, 1.0);
        profile(SurfaceMaterial.GRASS, 2.0, 1.4, 0.12, 0.03, 0.03, true, dust, 0.9);
        profile(SurfaceMaterial.FOLIAGE, 2.0, 1.3, 0.14, 0.03, 0.03, true, dust, 0.5);
        profile(SurfaceMaterial.SOUL, 3.0, 1.4, 0.12, 0.03, 0.05, true, dust, 0.7);
        profile(SurfaceMaterial.NETHER, 2.0, 1.4, 0.12, 0.03, 0.03, true, dust, 1.0);
        profile(SurfaceMaterial.STONE, 1.0, 1.3, 0.10, 0.03, 0.02, true, dust, 1.0);
        profile(SurfaceMaterial.WOOD, 1.0, 1.3, 0.10, 0.03, 0.02, true, dust, 0.95);
        // A step count of 0 means metal throws no particles on a step, however far the sprint
        // boost scales it.
        profile(SurfaceMaterial.METAL, 0.0, 1.0, 0.10, 0.03, 0.02, true, dust, 1.0);
        profile(SurfaceMaterial.GENERIC, 1.5, 1.3, 0.12, 0.03, 0.02, true, dust, 1.0);
    }

    private static void fragments(SurfaceMaterial material, String... fragments) {
        for (String fragment : fragments) {
            // putIfAbsent keeps the first material given a fragment, so a repeated fragment can
            // neither move to a later material nor change its place in the try order.
            FRAGMENTS.putIfAbsent(fragment, material);
        }
    }

    private static void profile(SurfaceMaterial material, double stepCount, double sprintBoost, double radius,
                                double outwardSpeed, double lift, boolean usesBlockDust, ParticleRef particle,
                                double impactWeight) {
        PROFILES.put(material, new MaterialProfile(stepCount, sprintBoost, radius, outwardSpeed, lift,
                usesBlockDust, particle, impactWeight));
    }

    /** The surface of a block id such as {@code minecraft:snow_block}; GENERIC when unknown. */
    public SurfaceMaterial resolve(String blockId) {
        if (blockId == null) {
            return SurfaceMaterial.GENERIC;
        }
        // Strips the namespace: minecraft:snow_block gives snow_block; with no colon, indexOf
        // returns -1, so the whole id is searched.
        String path = blockId.substring(blockId.indexOf(':') + 1);
        for (Map.Entry<String, SurfaceMaterial> entry : FRAGMENTS.entrySet()) {
            // Containment, not equality: snow_block matches snow, while a bare grass matches no
            // fragment, not even grass_block, and falls through to GENERIC.
            if (path.contains(entry.getKey())) {
                return entry.getValue();
            }
        }
        return SurfaceMaterial.GENERIC;
    }

    public MaterialProfile profile(SurfaceMaterial material) {
        return PROFILES.get(material);
    }
}

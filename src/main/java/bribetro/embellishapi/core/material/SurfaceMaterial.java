package bribetro.embellishapi.core.material;

/** What a block feels like underfoot. */
public enum SurfaceMaterial {
    SNOW,
    POWDER_SNOW,
    SAND,
    MUD,
    CLAY,
    DIRT,
    GRAVEL,
    GRASS,
    FOLIAGE,
    SOUL,
    NETHER,
    /** Hard surfaces: they take no print. */
    STONE,
    WOOD,
    METAL,
    /** Any block not known to be one of the others. */
    GENERIC
}

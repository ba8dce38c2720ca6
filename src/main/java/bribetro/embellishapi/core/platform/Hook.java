package bribetro.embellishapi.core.platform;

/** A draw hook of the game's that a feature needs beyond the ticks, frames, HUD and hands. */
public enum Hook {
    /** Drawing into the world's geometry, which decals need. */
    WORLD_GEOMETRY
}

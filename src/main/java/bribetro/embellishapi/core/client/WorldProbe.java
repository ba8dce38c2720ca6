package bribetro.embellishapi.core.client;

/** Read access to the world the player is in; the game implements it. */
public interface WorldProbe {

    /** The block id at a block position, {@code minecraft:air} where there is none. */
    String blockIdAt(int x, int y, int z);

    String dimensionId();
}

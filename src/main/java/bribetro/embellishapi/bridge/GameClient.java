package bribetro.embellishapi.bridge;

import java.nio.file.Path;

import bribetro.embellishapi.core.effect.Particle;

/** What the library asks of the game; the game side implements it and connects it to the driver. */
public interface GameClient {

    /** The game's directory; settings files go in its {@code config} folder. */
    Path gameDirectory();

    void spawnParticle(Particle particle);

    /** Shows a line in the game's chat, to the player alone. */
    void showChat(String message);
}

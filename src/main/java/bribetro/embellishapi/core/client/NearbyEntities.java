package bribetro.embellishapi.core.client;

import java.util.List;
import java.util.Optional;

/** The entities near the player, and the one under the crosshair. */
public record NearbyEntities(List<EntitySnapshot> nearby, Optional<EntitySnapshot> lookingAt) {

    public static final NearbyEntities NONE = new NearbyEntities(List.of(), Optional.empty());
}

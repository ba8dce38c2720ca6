package bribetro.embellishapi.core.client;

import bribetro.embellishapi.core.math.Vec;

/** A nearby entity as the game saw it on one client tick; position is at its feet. */
public record EntitySnapshot(int id, String typeId, boolean living, boolean projectile, Vec position,
                             Vec velocity, double width, double height, double health,
                             double maxHealth, int hurtTime, double distanceToPlayer) {

    public Vec centre() {
        return position.add(0.0, height / 2.0, 0.0);
    }

    /** Eye height is 85% of the height, the game's default. */
    public Vec eyes() {
        return position.add(0.0, height * 0.85, 0.0);
    }

    public double speed() {
        return velocity.length();
    }

    public boolean typeContainsAny(String... fragments) {
        for (String fragment : fragments) {
            if (typeId.contains(fragment)) {
                return true;
            }
        }
        return false;
    }
}

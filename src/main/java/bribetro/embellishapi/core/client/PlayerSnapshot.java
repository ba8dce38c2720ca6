package bribetro.embellishapi.core.client;

import bribetro.embellishapi.core.math.Vec;

/**
 * The player as the game saw it on one client tick. Yaw is in degrees, Minecraft's way: 0 faces
 * +Z and it turns clockwise seen from above. Speeds are in blocks per tick.
 *
 * @param standingOnState the game's block state under the player, or null
 * @param hurtDirection   unit vector from the player toward what last hurt them
 */
public record PlayerSnapshot(Vec position, Vec velocity, double yaw, double eyeHeight, double health,
                             boolean onGround, boolean sprinting, boolean sneaking, boolean swimming,
                             double swimAmount, boolean elytraFlying, boolean creativeFlying,
                             boolean inWater, boolean underwater, boolean inLava, boolean inPowderSnow,
                             String standingOnBlockId, Object standingOnState, double fallDistance,
                             int hurtTime, Vec hurtDirection, int totalExperience, int tickCount) {

    public Vec eyes() {
        return position.add(0.0, eyeHeight, 0.0);
    }

    public Vec feet() {
        return position;
    }

    /** The horizontal look direction, {@code (-sin yaw, 0, cos yaw)}. */
    public Vec facing() {
        double rad = Math.toRadians(yaw);
        return new Vec(-Math.sin(rad), 0.0, Math.cos(rad));
    }

    /** The horizontal direction to the player's right. */
    public Vec right() {
        double rad = Math.toRadians(yaw);
        return new Vec(-Math.cos(rad), 0.0, -Math.sin(rad));
    }

    public double horizontalSpeed() {
        return velocity.withY(0.0).length();
    }

    /** Downward speed, positive, in blocks per tick; 0 while rising. */
    public double fallSpeed() {
        return Math.max(0.0, -velocity.y());
    }

    public boolean isHurt() {
        return hurtTime > 0;
    }

    public boolean hasBlockUnderfoot() {
        return standingOnBlockId != null && !standingOnBlockId.isEmpty()
                && !standingOnBlockId.endsWith(":air");
    }
}

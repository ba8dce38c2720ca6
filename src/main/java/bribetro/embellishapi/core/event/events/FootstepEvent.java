/*
 * Carries one footstep through the EventBus: the position, foot, movement state and block are
 * fixed when it is built, while the profile and intensity can be replaced. Because the bus
 * delivers the same object to each listener in priority order, a listener sees any profile or
 * intensity set by one before it. The poster reads the final values from the returned event before
 * throwing particles, and skips the step if it ends up cancelled.
 */
package bribetro.embellishapi.core.event.events;

import bribetro.embellishapi.core.event.Event;
import bribetro.embellishapi.core.material.MaterialProfile;
import bribetro.embellishapi.core.material.SurfaceMaterial;
import bribetro.embellishapi.core.math.Vec;

/**
 * One footstep of the player's, posted before its particles are thrown. Listeners may cancel the
 * step or replace its profile and intensity.
 */
public final class FootstepEvent extends Event {

    private final Vec position;
    private final boolean leftFoot;
    private final double speed;
    private final boolean sprinting;
    private final boolean sneaking;
    private final String blockId;
    private final Object blockState;
    private final SurfaceMaterial material;
    /**
     * Only this and intensity are mutable, so listeners can change how the step looks but not
     * where or on what it happened.
     */
    private MaterialProfile profile;
    private double intensity;

    public FootstepEvent(Vec position, boolean leftFoot, double speed, boolean sprinting, boolean sneaking,
                         String blockId, Object blockState, SurfaceMaterial material, MaterialProfile profile,
                         double intensity) {
        this.position = position;
        this.leftFoot = leftFoot;
        this.speed = speed;
        this.sprinting = sprinting;
        this.sneaking = sneaking;
        this.blockId = blockId;
        this.blockState = blockState;
        this.material = material;
        this.profile = profile;
        this.intensity = intensity;
    }

    public Vec position() {
        return position;
    }

    public boolean isLeftFoot() {
        return leftFoot;
    }

    /** Horizontal speed, in blocks per tick. */
    public double speed() {
        return speed;
    }

    public boolean isSprinting() {
        return sprinting;
    }

    public boolean isSneaking() {
        return sneaking;
    }

    public String blockId() {
        return blockId;
    }

    public Object blockState() {
        return blockState;
    }

    public SurfaceMaterial material() {
        return material;
    }

    public MaterialProfile profile() {
        return profile;
    }

    /**
     * The newest set wins, and listeners that run later see the replaced value.
     */
    public void setProfile(MaterialProfile profile) {
        this.profile = profile;
    }

    public double intensity() {
        return intensity;
    }

    /**
     * Taken as given; no range is checked here.
     */
    public void setIntensity(double intensity) {
        this.intensity = intensity;
    }
}

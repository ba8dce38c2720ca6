package bribetro.embellishapi.core.event.events;

import bribetro.embellishapi.core.event.Event;
import bribetro.embellishapi.core.material.SurfaceMaterial;
import bribetro.embellishapi.core.math.Vec;

/** Something striking a surface, with a magnitude from 0 (barely) to about 1 (as hard as it gets). */
public final class ImpactEvent extends Event {

    public enum Source {
        LANDING
    }

    /** Magnitude bands, lightest first. */
    public enum Tier {
        MICRO,
        LIGHT,
        MEDIUM,
        HEAVY,
        EXTREME
    }

    private final Vec position;
    private final Vec direction;
    private final Source source;
    private final SurfaceMaterial material;
    private final Object blockState;
    private final double magnitude;

    public ImpactEvent(Vec position, Vec direction, Source source, SurfaceMaterial material, Object blockState,
                       double magnitude) {
        this.position = position;
        this.direction = direction;
        this.source = source;
        this.material = material;
        this.blockState = blockState;
        this.magnitude = magnitude;
    }

    public Vec position() {
        return position;
    }

    /** The direction of travel into the surface. */
    public Vec direction() {
        return direction;
    }

    public Source source() {
        return source;
    }

    public SurfaceMaterial material() {
        return material;
    }

    /** The game's block state that was struck, or null. */
    public Object blockState() {
        return blockState;
    }

    public double magnitude() {
        return magnitude;
    }

    /** MICRO below 0.12, LIGHT below 0.3, MEDIUM below 0.55, HEAVY below 0.8, EXTREME from there. */
    public Tier tier() {
        if (magnitude < 0.12) {
            return Tier.MICRO;
        }
        if (magnitude < 0.3) {
            return Tier.LIGHT;
        }
        if (magnitude < 0.55) {
            return Tier.MEDIUM;
        }
        return magnitude < 0.8 ? Tier.HEAVY : Tier.EXTREME;
    }
}
